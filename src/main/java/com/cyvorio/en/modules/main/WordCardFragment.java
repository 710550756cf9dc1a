/*
 * Shows a bag of word cards grouped by unit. The whole bag is fetched over the network by
 * onProcess and arrives in onGet, which fills the unit list, selects the bag's current unit and
 * writes the owned/total count. showUnit then finds that unit's words, loads them into the pager
 * and rebuilds the page dots. Tapping a unit repeats that selection, and tapping a card opens
 * SmartAudioFragment; when that panel closes, statuses of the words it passed are copied onto the
 * cards shown. Some load failures notify MainHomeworkFragment through the friend mechanism instead
 * of the default failure handling.
 */
package com.cyvorio.en.modules.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.OnlineWordCardBagInfo;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.beans.UnitWordWrapInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.adapter.OnItemClickListener;
import com.cyvorio.en.modules.main.adapter.WordCardPagerAdapter;
import com.cyvorio.en.modules.main.adapter.WordCardUnitAdapter;
import com.cyvorio.en.question.smartaudio.SmartAudioFragment;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词卡模块.
 */
public class WordCardFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.rv_unit)
    private RecyclerView unitRecycler;

    @AttachViewId(R.id.viewpager)
    private ViewPager viewPager;

    @AttachViewId(R.id.ll_bottom_index)
    private LinearLayout indexLayout;

    @AttachViewId(R.id.tv_index)
    private EnTextView indexText;

    @AttachViewId(R.id.view_empty)
    private View emptyView;

    private WordCardUnitAdapter unitAdapter;
    private WordCardPagerAdapter pagerAdapter;

    /**
     * Whole bag from the last successful load; showUnit and the unit click listener read it
     * without a null check, so they rely on onGet having stored a non-null bag.
     */
    private OnlineWordCardBagInfo bagInfo;

    /**
     * A unit number taken from bagInfo.unitList; showUnit matches it against UnitWordWrapInfo.unit
     * to find the words to show.
     */
    private int currentUnitId; // 当前选中单元

    /**
     * Pixel margin put on both sides of every indicator dot, so adjacent dots end up 2 *
     * indexMargin apart.
     */
    private int indexMargin;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_word_card, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backView.setOnClickListener(this);

        // LinearLayoutManager defaults to a vertical list, so units stack top to bottom.
        unitRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        unitAdapter = new WordCardUnitAdapter(getContext());
        unitAdapter.setItemClickListener(unitClickListener);

        pagerAdapter = new WordCardPagerAdapter(getContext());
        pagerAdapter.setItemClickListener(pagerClickListener);
        viewPager.setAdapter(pagerAdapter);
        // Converted once here; buildIndicator reuses the value for every dot it creates.
        indexMargin = UIUtils.dip2px(5.0F);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled reports the page at the left edge while a drag is still in
                // progress, so the highlighted dot follows the finger rather than waiting for a
                // settled selection.
                updateIndicator(i);
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Starts the bag fetch; onProcess runs it and the result comes back through onGet or
        // onFail.
        loadData(0, 1);
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... params) {
        // type, id and params are ignored, so every load, including a reload with id 2, fetches
        // the same full bag.
        String url = OnlineServices.getWordCardBagUrl();
        return new DataAcquirer<OnlineWordCardBagInfo>().get(url, new OnlineWordCardBagInfo());
    }

    @Override
    public void onGet(int type, int id, BaseObject object, Object... params) {
        super.onGet(type, id, object, params);
        bagInfo = (OnlineWordCardBagInfo) object;
        // The unit adapter is attached only once data exists, so the list stays blank until the
        // first successful load.
        if (bagInfo != null && bagInfo.unitWordData != null) {
            unitAdapter.setUnitNumbers(bagInfo.unitList);
            unitRecycler.setAdapter(unitAdapter);

            // 延迟显示当前学到的单元
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // indexOf gives -1 when currentUnit is not in unitList; this runs 500 ms after
                    // onGet, on the UI thread.
                    int pos = bagInfo.unitList.indexOf(bagInfo.currentUnit);
                    unitRecycler.smoothScrollToPosition(pos);
                }
            }, 500L);

            currentUnitId = bagInfo.currentUnit;
            showUnit();

            // With totalOwnWordCnt 12 and wordCnt 80 this shows "12/80", with "/80" drawn in the
            // given colour.
            Spanned indexTexts = Html.fromHtml(bagInfo.totalOwnWordCnt + "<font color=#ffae13>/" + bagInfo.wordCnt + "</font>");
            indexText.setText(indexTexts);
        }
    }

    /**
     * 小节项点击监听.
     */
    private OnItemClickListener unitClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The adapter position indexes unitList, so the tapped position maps straight to a
            // unit number.
            currentUnitId = bagInfo.unitList.get(position);
            // Cleared first because showUnit sets words only when the unit has an entry in
            // unitWordData; without this, a unit with no words would keep showing the previous
            // unit's cards.
            pagerAdapter.setWords(null);
            showUnit();
        }
    };

    /**
     * ViewPager项点击监听.
     */
    private WordCardPagerAdapter.OnItemClickListener pagerClickListener = new WordCardPagerAdapter.OnItemClickListener() {
        @Override
        public void onWordClick(UnitWordDataBean bean) {
            // Cards with status 3 only show a toast saying they are still locked; every other
            // status opens the speaking screen for that word.
            if (bean.status == 3) {
                ToastUtil.showLongToast(getContext(), "卡片尚未解锁哦");
            } else {
                openSmartAudio(bean.unit, bean.word);
            }
        }
    };

    /**
     * 显示某一单元的单词.
     */
    private void showUnit() {
        // Linear search for the first wrapper whose unit equals currentUnitId; position stays -1
        // if none matches.
        ArrayList<UnitWordWrapInfo> unitWordInfo = bagInfo.unitWordData;
        int position = -1;
        int i = 0;
        for (UnitWordWrapInfo info : unitWordInfo) {
            if (currentUnitId == info.unit) {
                position = i;
                break;
            }
            i++;
        }
        // The adapter shows unitList, so the highlight is looked up there.
        unitAdapter.setDefaultPosition(bagInfo.unitList.indexOf(currentUnitId));
        // On -1 the pager keeps whatever it held, which after a unit tap is the empty list set by
        // the click listener.
        if (position != -1) {
            ArrayList<UnitWordDataBean> words = bagInfo.unitWordData.get(position).unitWords;
            pagerAdapter.setWords(words);
        }

        // The empty view follows the pager count, whether that count came from this call or from
        // earlier content.
        if (pagerAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Dots are rebuilt on every unit change, because the number of pages changes with the
        // unit.
        buildIndicator();
    }

    /**
     * 创建页码指示集合.
     */
    private void buildIndicator() {
        // Old dots are removed first; with fewer than two pages none are added, so a single card
        // shows no indicator.
        indexLayout.removeAllViews();
        int count = pagerAdapter.getCount();
        if (count >= 2) {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(indexMargin, 0, indexMargin, 0);
                imageView.setLayoutParams(params);
                indexLayout.addView(imageView);
            }
            // Marks the first dot as selected.
            updateIndicator(0);
        }
    }

    /**
     * 更新页码指示.
     */
    private void updateIndicator(int position) {
        // Each child is cast to ImageView, so only the dots built by buildIndicator may sit in
        // this layout; a position outside the range leaves every dot unselected.
        for (int i = 0; i < indexLayout.getChildCount(); i++) {
            ImageView img = (ImageView) indexLayout.getChildAt(i);
            if (i == position) {
                img.setBackgroundResource(R.drawable.bg_word_card_indicator_check);
            } else {
                img.setBackgroundResource(R.drawable.bg_word_card_indicator_uncheck);
            }
        }
    }

    /**
     * 打开智能识别模块.
     */
    private void openSmartAudio(String unitId, String word) {
        Bundle bundle = new Bundle();
        // Source value 2 plus the unit and word tell SmartAudioFragment which card it was opened
        // from.
        bundle.putInt("arg_smart_audio_from", 2);
        bundle.putString("arg_unit", unitId);
        bundle.putString("arg_word", word);
        final SmartAudioFragment fragment = (SmartAudioFragment) BaseUIFragment.newFragment(getContext(), SmartAudioFragment.class);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        // The result is read when the panel closes, which is the point where the pushed fragment
        // has finished.
        fragment.setPanelSlideListener(new HSlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelClosed(View panel) {
                super.onPanelClosed(panel);
                List<UnitWordDataBean> words = fragment.getPassedWords();
                updateWordStatus(words);
            }
        });
        showFragment(fragment);
    }

    /**
     * 更新卡片状态.
     */
    private void updateWordStatus(List<UnitWordDataBean> passedWords) {
        // A null or empty result leaves the cards untouched and skips the redraw.
        if (passedWords != null && !passedWords.isEmpty()) {
            List<UnitWordDataBean> pageWords = pagerAdapter.getWords();
            if (pageWords != null) {
                for (UnitWordDataBean bean : pageWords) {
                    for (UnitWordDataBean word : passedWords) {
                        // Cards are matched by questionId; TextUtils.equals treats two null ids as
                        // equal. If several passed words share an id, the last one wins, and the
                        // nested loop costs pages × passed words.
                        if (TextUtils.equals(bean.questionId, word.questionId)) {
                            bean.status = word.status;
                        }
                    }
                }
                // The statuses are changed in place on the adapter's beans, so only a redraw is
                // needed.
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 打开课程目录模块.
     */
    void openCourseDirectory(String lessonDay) {
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        BaseUIFragment fragment = newFragment(getContext(), CourseDirectoryFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onFail(int type, int id, BaseObject object, Object... params) {
        // Treated as a login problem when the login type is 0 with no token, or when the raw
        // result equals that fixed code; otherwise the framework's default failure handling runs.
        if ((Utils.getLoginType() == 0 && TextUtils.isEmpty(Utils.getToken()))
                || TextUtils.equals(object.getRawResult(), "20003")) {
            notifyLoginRequired();
        } else {
            super.onFail(type, id, object, params);
        }
    }

    /**
     * 通知登录过期.
     */
    private void notifyLoginRequired() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.tokenInvalid);
        // Goes to the fragments named by getFriendsTags, here MainHomeworkFragment, carrying the
        // token-invalid action.
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arg) {
        return new Class[]{MainHomeworkFragment.class};
    }

    /**
     * Reloads the bag (loadData with id 2) only when the learn screen reports that it submitted a
     * result; the fragment field must be set before onFinish runs, or the call throws
     * NullPointerException.
     */
    static class ReloadOnLearnFinishListener implements WordLearnFragment.OnFragmentFinishListener {
        @Override
        public void onFinish(boolean dataLoaded) {
            if (dataLoaded) {
                fragment.loadData(0, 2);
            }
        }

        WordCardFragment fragment;
    }

    /**
     * Button id 0 opens the course directory for the word's lessonDay; the dialog is dismissed for
     * every button. Both fields must be set before a click.
     */
    static class LockedCardDialogListener implements CommonDialogUtils.OnDialogButtonClickListener {
        @Override
        public void onButtonClick(FrameDialog dialog, int id) {
            if (id == 0) {
                fragment.openCourseDirectory(word.lessonDay);
            }
            dialog.dismiss();
        }

        WordCardFragment fragment;
        UnitWordDataBean word;
    }
}
