/*
 * Shows the privacy protocol page in a WebView, with an agree button whose behaviour depends on
 * the arguments. When need_record_info is set, agreeing posts the agreement for the current user
 * key, and the screen closes only when the response reports agreePrivacyPolicy as true. Without
 * that flag, agreeing simply closes the screen. The arguments can also hide the back button or the
 * agree bar, and the back key must be pressed twice within two seconds to exit the app.
 */
package com.cyvorio.en.modules.profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlinePrivacyInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.utils.Post;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;

public class PrivacyProtoclFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_agree)
    private View agreeView;
    @AttachViewId(R.id.fl_agree)
    private View agreeLayout;
    @AttachViewId(R.id.wv_view)
    private WebView webView;

    /**
     * Stays false when no arguments are given, so agreeing then just closes the screen.
     */
    private boolean needRecordInfo;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_agree:
                    if (needRecordInfo) {
                        // This is the only loadData call here, so onProcess always builds the
                        // agreement post.
                        loadData(0, 2);
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_privacy_protocl, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            needRecordInfo = getArguments().getBoolean("need_record_info", false);
        }

        // A true show_back argument hides the back view. A false or missing value, or no arguments
        // at all, leaves it visible.
        if (getArguments() != null && getArguments().getBoolean("show_back", false)) {
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
        }

        if (getArguments() != null && getArguments().getBoolean("dont_show_agree", false)) {
            agreeLayout.setVisibility(View.GONE);
        } else {
            agreeLayout.setVisibility(View.VISIBLE);
        }

        backView.setOnClickListener(clickListener);
        agreeView.setOnClickListener(clickListener);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("https://docs.example/english/privacy-protocl-android.html");
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // The action and type are ignored. The post is built from the current user key and parsed
        // into an OnlinePrivacyInfo.
        Post post = OnlineServices.buildAgreePrivacyPolicyPost(Utils.getUserKey());
        DataAcquirer<OnlinePrivacyInfo> mDataAcquier = new DataAcquirer<>();
        return mDataAcquier.post(post.url, post.params, new OnlinePrivacyInfo());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        OnlinePrivacyInfo info = (OnlinePrivacyInfo)result;
        // If the server does not confirm the agreement, the screen stays open and the user can
        // agree again.
        if (info.agreePrivacyPolicy) {
            finish();
        }
    }

    /**
     * Set by a first back press and cleared by a delayed task 2000 ms later. Only a second press
     * inside that window exits.
     */
    private boolean exitPending = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN) {
            // The second press within the window exits the whole app and finishes the host
            // activity, not just this fragment.
            if (exitPending) {
                ((App)BaseApp.getAppContext()).exitApp();
                getActivity().finish();
            } else {
                // The hint toast is skipped while the activity is missing or finishing. The
                // pending flag is still set either way.
                if (getActivity()!=null&&!getActivity().isFinishing()){
                    ToastUtil.showShortToast(getContext(),"再按一次后退键退出程序");
                }
                exitPending = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
            // Only back-key ACTION_DOWN events are consumed. Every other key or action returns
            // false for default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

}
