// Stand-in for the maker's framework class com.hyena.framework.app.fragment.BaseUIFragment:
// a screen of the NavigateActivity stack. It calls the *Impl hooks from the fragment lifecycle,
// wraps the content in a slide-to-close layout with loading and empty views made by the UI helper's
// ViewBuilder, binds @AttachViewId/@AttachViewStrId/@SystemService fields, runs loadData's onProcess
// off the UI thread and delivers onGet/onFail on it, and passes data to "friend" fragments.
package com.hyena.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.annotation.AttachViewStrId;
import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.activity.NavigateActivity;
import com.hyena.framework.app.widget.EmptyView;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.app.widget.LoadingView;
import com.hyena.framework.app.widget.TitleBar;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.error.ErrorManager;
import com.hyena.framework.service.navigate.UIHelperService;
import com.hyena.framework.utils.UiThreadHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseUIFragment<T extends BaseUIFragmentHelper> extends BaseSubFragment {

    /** Page number of a first load: its failure shows the empty view. */
    public static final int PAGE_FIRST = 1;
    /** Title style without a title bar (the default; any other style shows the TitleBar). */
    public static final int TITLE_STYLE_NONE = 1;

    private static final ExecutorService sLoadExecutor = Executors.newCachedThreadPool();

    private T mUIFragmentHelper;
    private HSlidingPaneLayout mSlidingLayout;
    private FrameLayout mRootView;
    private View mContentView;
    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private EmptyView mEmptyView;
    private boolean mSlideable = true;
    private int mTitleStyle = TITLE_STYLE_NONE;
    private boolean mInited;
    private boolean mClosed;
    private HSlidingPaneLayout.PanelSlideListener mPanelSlideListener;
    private SceneResultListener mSceneResultListener;

    @SuppressWarnings("unchecked")
    public static <F extends BaseUIFragment> F newFragment(Context context, Class<F> clz) {
        F fragment = (F) Fragment.instantiate(context, clz.getName());
        fragment.mCreateContext = context;
        return fragment;
    }

    @SuppressWarnings("unchecked")
    public T getUIFragmentHelper() {
        if (mUIFragmentHelper == null) {
            Activity activity = getActivity();
            if (activity instanceof NavigateActivity) {
                mUIFragmentHelper = ((NavigateActivity) activity).getUIFragmentHelper(this);
            }
            if (mUIFragmentHelper == null) {
                UIHelperService helperService = (UIHelperService) getSystemService("ui_helper_svs");
                if (helperService != null) {
                    mUIFragmentHelper = helperService.getUIFragmentHelper(this);
                }
            }
            if (mUIFragmentHelper == null) {
                mUIFragmentHelper = (T) new BaseUIFragmentHelper(this);
            }
        }
        return mUIFragmentHelper;
    }

    // ---- lifecycle, forwarded to the *Impl hooks ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindFields(null);
        getUIFragmentHelper().onCreate();
        onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        mRootView = new FrameLayout(context);
        // A screen keeps the touches off the screens under it.
        mRootView.setClickable(true);
        // The title bar exists before the content, which may set it up while it is made.
        mTitleBar = new TitleBar(context, this);
        mTitleBar.setTitleVisible(mTitleStyle != TITLE_STYLE_NONE);
        mContentView = onCreateViewImpl(savedInstanceState);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(mTitleBar);
        if (mContentView != null) {
            column.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        mRootView.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewBuilder viewBuilder = getUIFragmentHelper().createViewBuilder();
        mEmptyView = viewBuilder.createEmptyView(this);
        mEmptyView.setVisibility(View.GONE);
        mRootView.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLoadingView = viewBuilder.createLoadingView(this);
        mLoadingView.setVisibility(View.GONE);
        mRootView.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mSlidingLayout = new HSlidingPaneLayout(context);
        mSlidingLayout.setSlideable(mSlideable);
        mSlidingLayout.addView(mRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getUIFragmentHelper().getPreferredHeight()));
        mSlidingLayout.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelOpened(panel);
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                finish();
            }
        });
        return mSlidingLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindFields(view);
        mInited = true;
        onViewCreatedImpl(mContentView, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        onStartImpl();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeImpl();
    }

    @Override
    public void onPause() {
        onPauseImpl();
        super.onPause();
    }

    @Override
    public void onStop() {
        onStopImpl();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mInited = false;
        onDestroyViewImpl();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        onDestroyImpl();
        super.onDestroy();
    }

    public void onCreateImpl(Bundle savedInstanceState) {
    }

    public View onCreateViewImpl(Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    }

    public void onStartImpl() {
    }

    public void onResumeImpl() {
    }

    public void onPauseImpl() {
    }

    public void onStopImpl() {
    }

    public void onDestroyViewImpl() {
    }

    public void onDestroyImpl() {
    }

    /**
     * Without a view, fills the @SystemService fields; with the view, the @AttachViewId and
     * @AttachViewStrId fields, for every class from this one up to BaseUIFragment.
     */
    private void bindFields(View view) {
        for (Class<?> clz = getClass(); clz != BaseUIFragment.class && clz != null; clz = clz.getSuperclass()) {
            for (Field field : clz.getDeclaredFields()) {
                Object value = null;
                boolean bind = false;
                if (view == null) {
                    SystemService service = field.getAnnotation(SystemService.class);
                    if (service != null) {
                        value = getSystemService(service.value());
                        bind = true;
                    }
                } else {
                    AttachViewId viewId = field.getAnnotation(AttachViewId.class);
                    AttachViewStrId viewStrId = field.getAnnotation(AttachViewStrId.class);
                    if (viewId != null) {
                        value = view.findViewById(viewId.value());
                        bind = true;
                    } else if (viewStrId != null) {
                        value = view.findViewById(getResources().getIdentifier(viewStrId.value(), "id",
                                getActivity().getPackageName()));
                        bind = true;
                    }
                }
                if (bind) {
                    try {
                        field.setAccessible(true);
                        field.set(this, value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** True while the fragment's view exists. */
    public boolean isInited() {
        return mInited;
    }

    /** Makes sure the fragment is hosted by the NavigateActivity that keeps the fragment stack. */
    public void checkNavigateController() {
        if (!(getActivity() instanceof NavigateActivity)) {
            throw new IllegalStateException(getClass().getName() + " is not hosted by a NavigateActivity");
        }
    }

    // ---- stack, sliding and results ----

    @Override
    public void finish() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        super.finish();
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelClosed(mSlidingLayout);
        }
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
        if (mSlidingLayout != null) {
            mSlidingLayout.setSlideable(slideable);
        }
    }

    /** The listener hears the slide, and onPanelClosed once the fragment has closed. */
    public void setPanelSlideListener(HSlidingPaneLayout.PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /** The screen keeps every touch from the screens under it. */
    public void setDisableTouch() {
        if (mRootView != null) {
            mRootView.setClickable(true);
        }
    }

    public void setSceneResultListener(SceneResultListener listener) {
        mSceneResultListener = listener;
    }

    public void callSceneResult(boolean result, Bundle data) {
        if (mSceneResultListener != null) {
            mSceneResultListener.onSceneResult(result, data);
        }
    }

    // ---- title, loading, empty ----

    public void setTitleStyle(int style) {
        mTitleStyle = style;
        if (mTitleBar != null) {
            mTitleBar.setTitleVisible(style != TITLE_STYLE_NONE);
        }
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    /** Hides the loading and empty views. */
    public void showContent() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    // ---- data loading ----

    public void loadDefaultData(int pageNo, Object... params) {
        loadData(0, pageNo, params);
    }

    /**
     * Runs onProcess(action, pageNo, params) off the UI thread, then onGet (result available) or
     * onFail on the UI thread, unless the fragment has left its activity by then.
     */
    public void loadData(final int action, final int pageNo, final Object... params) {
        onPreAction(action, pageNo);
        sLoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseObject result = null;
                try {
                    result = onProcess(action, pageNo, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final BaseObject loaded = result;
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (loaded != null && loaded.isAvailable()) {
                            onGet(action, pageNo, loaded, params);
                        } else {
                            onFail(action, pageNo, loaded, params);
                        }
                    }
                });
            }
        });
    }

    /** Runs on the UI thread before onProcess: shows the loading view. */
    public void onPreAction(int action, int pageNo) {
        if (mLoadingView != null) {
            mLoadingView.showLoading(null);
        }
    }

    public BaseObject onProcess(int action, int pageNo, Object... params) {
        return null;
    }

    public void onGet(int action, int pageNo, BaseObject result, Object... params) {
        showContent();
    }

    /** A failed first page shows the empty view with the error hint; other failures only end loading. */
    public void onFail(int action, int pageNo, BaseObject result, Object... params) {
        if (pageNo == PAGE_FIRST && mEmptyView != null) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            String rawResult = result == null ? null : result.getRawResult();
            mEmptyView.showEmpty(rawResult, ErrorManager.getInstance().getErrorHint(rawResult,
                    result == null ? null : result.getErrorDescription()));
        } else {
            showContent();
        }
    }

    // ---- friends: fragments told about data changes ----

    /** Fragment classes that notifyFriendsDataChange(bundle) reaches. */
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return null;
    }

    /** Full class names of further fragments that notifyFriendsDataChange(bundle) reaches. */
    public String[] getFriendIds(Bundle bundle) {
        return null;
    }

    public void onFriendsDataChange(Intent intent) {
    }

    /** Hands the bundle, as the extras of an Intent, to the friend fragments in the activity. */
    public void notifyFriendsDataChange(Bundle bundle) {
        if (getActivity() == null) {
            return;
        }
        List<String> friends = new ArrayList<String>();
        Class<? extends BaseUIFragment<?>>[] tags = getFriendsTags(bundle);
        if (tags != null) {
            for (Class<?> tag : tags) {
                friends.add(tag.getName());
            }
        }
        String[] ids = getFriendIds(bundle);
        if (ids != null) {
            friends.addAll(Arrays.asList(ids));
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        List<Fragment> fragments = new ArrayList<Fragment>(getActivity().getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.isAdded()) {
                fragments.addAll(fragment.getChildFragmentManager().getFragments());
            }
            if (fragment != this && fragment instanceof BaseUIFragment && friends.contains(fragment.getClass().getName())) {
                ((BaseUIFragment<?>) fragment).onFriendsDataChange(intent);
            }
        }
    }
}
