/*
 * Runs a word-learning session over the bag's cards. onCreateImpl picks the words with status 2 or
 * 4 from the bag passed in the arguments and finds where the tapped word lands. The pager shows
 * those words, and every page change feeds the current word into the voice widget for
 * pronunciation scoring. A score of at least 75 on a status-2 word moves it to 4, shows
 * GetCardFragment and submits the score through loadData type 1, which onProcess posts as JSON.
 * onGet then records that data was loaded, and finish reports that to the finish listener.
 * currentIndex is the shared state the pager, index text, scoring and translate button all read.
 */
package com.cyvorio.en.modules.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.beans.OnlineWordCardBagInfo;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.beans.UnitWordWrapInfo;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.adapter.LearnWordPagerAdapter;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.en.widgets.RecordVoiceWidget;
import com.cyvorio.en.widgets.pageTransformer.ScalePageTransformer;
import com.cyvorio.en.widgets.wordLearn.LearnWordViewPager;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

import java.util.ArrayList;

/**
 * 单词学习.
 */
public class WordLearnFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.bg_light)
    private View lightView;

    @AttachViewId(R.id.tv_index)
    private TextView indexText;

    @AttachViewId(R.id.iv_grade)
    private ImageView gradeImage;

    @AttachViewId(R.id.viewPager)
    private LearnWordViewPager viewPager;

    @AttachViewId(R.id.viewpager_parent)
    private View parentView;

    @AttachViewId(R.id.layout_voice_container)
    private RecordVoiceWidget voiceWidget;

    private LearnWordPagerAdapter pagerAdapter;

    /**
     * Holds only the status 2 and 4 beans, in bag order, so pager positions index this list.
     */
    private ArrayList<UnitWordDataBean> words = new ArrayList<UnitWordDataBean>();
    /**
     * Pager position of the word being studied; set at creation, after every page change and read
     * by the scoring callback.
     */
    private int currentIndex;

    private OralEvalInfo evalInfo;

    /**
     * Becomes true only after a type-1 result reaches onGet; finish passes it to the listener.
     */
    private boolean dataLoaded;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            UnitWordDataBean currentWord = (UnitWordDataBean) getArguments().getSerializable("currentWord");
            OnlineWordCardBagInfo wordCardBagInfo = (OnlineWordCardBagInfo) getArguments().getSerializable("unitWordBag");
            if (wordCardBagInfo != null) {
                int i = 0;
                for (UnitWordWrapInfo info : wordCardBagInfo.unitWordData) {
                    for (UnitWordDataBean bean : info.unitWords) {
                        // Example: bag statuses 4, 3, 2 with the tapped word last adds two words,
                        // and currentIndex becomes 1. The check uses ==, so only the same bean
                        // instance as currentWord matches; a tapped word that is not added points
                        // at the previous added word, or 0.
                        if (bean.status == 2
                                || bean.status == 4) {
                            // Progress is reset to 0 for each word, so every card starts with the
                            // icon chosen for progress other than 1.
                            bean.progress = 0;
                            words.add(bean);
                            i++;
                        }
                        if (bean == currentWord) {
                            currentIndex = Math.max(0, i - 1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_word_learn, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backView.setOnClickListener(this);
        // Height is the screen height and width keeps an 818:750 ratio, e.g. 1500 px tall gives
        // 1636 px wide.
        lightView.getLayoutParams().height = UIUtils.getScreenHeight(getActivity());
        lightView.getLayoutParams().width = (int) (818 * lightView.getLayoutParams().height / 750.0);

        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the surrounding parent go to the pager, so swipes outside the card
                // area still turn pages.
                return viewPager.dispatchTouchEvent(event);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentIndex in step before the scoring, the index text and the translate
                // button read it.
                currentIndex = i;
                updateEvalInfo();
                updateIndexText(currentIndex, pagerAdapter.getCount());
                updateTranslateButton();

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setPageMargin(UIUtils.dip2px(10.0F));
        // Keeps up to five pages on each side alive, which lets the scale transformer draw nearby
        // cards.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.setTranslateClickListener(new LearnWordViewPager.OnTranslateClickListener() {
            @Override
            public void onTranslateClick() {
                updateTranslateButton();
            }
        });

        pagerAdapter = new LearnWordPagerAdapter(getContext());
        pagerAdapter.setWordList(words);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        updateIndexText(currentIndex, pagerAdapter.getCount());

        updateEvalInfo();

        voiceWidget.initVoxService();
        voiceWidget.setStatusListener(new RecordVoiceWidget.AudioPlayCallback() {
            @Override
            public void onStatusChanged(int status) {
            }

            @Override
            public void onEvalResult(final VoxResult result) {
                // The word is captured when the result arrives, so the delayed step below updates
                // that word even if the page changes during the 800 ms.
                final UnitWordDataBean currentWord = words.get(currentIndex);
                // Scores under 50 show no grade; 50 and above show a grade icon for 800 ms, and
                // only 75 or more on a status-2 word also awards the card.
                if (result.overall < 50) {
                    gradeImage.setVisibility(View.GONE);
                } else {
                    gradeImage.setVisibility(View.VISIBLE);
                    gradeImage.setImageResource(ViewUtil.getLessonGradeIcon(result.overall));
                    gradeImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gradeImage.setVisibility(View.GONE);
                            if (result.overall >= 75 && currentWord.status == 2) {
                                currentWord.status = 4;
                                showGetCard(currentWord.word, currentWord.image);
                                // The parameter order must match onProcess: questionId, lessonDay
                                // as the lesson number, then the score as stars.
                                loadData(1, 2,
                                        currentWord.questionId, currentWord.lessonDay, result.overall);
                            }
                        }
                    }, 800);
                }
            }
        });
        voiceWidget.setTranslateClickListener(translateListener);
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... params) {
        BaseObject baseObject = null;
        // Type 1 posts a study result; if buildAnswerJson gives an empty string, nothing is sent
        // and null is returned.
        if (type == 1) {
            String url = OnlineServices.getSubmitWordStudyUrl();
            String questionId = (String) params[0];
            String lessonNumber = (String) params[1];
            int stars = (Integer) params[2];
            String json = OnlineServices.buildAnswerJson(lessonNumber, questionId, stars);
            if (!TextUtils.isEmpty(json)) {
                baseObject = new DataAcquirer<OnlineSubmitResultInfo>().post(url, json, new OnlineSubmitResultInfo());
            }
        } else {
            // Other types keep the framework's default processing.
            baseObject = super.onProcess(type, id, params);
        }
        return baseObject;
    }

    @Override
    public void onGet(int type, int id, BaseObject object, Object... params) {
        super.onGet(type, id, object, params);

        // After a submission the adapter is rebound and the current page restored, so the card
        // shows its new status.
        if (type == 1) {
            dataLoaded = true;
            pagerAdapter.setWordList(words);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * 获得卡片.
     */
    private void showGetCard(String word, String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("card_word", word);
        bundle.putString("card_image", imgUrl);
        GetCardFragment fragment = (GetCardFragment) BaseUIFragment.newFragment(getContext(), GetCardFragment.class);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(fragment);
    }

    /**
     * 更新评测参数.
     */
    private void updateEvalInfo() {
        // One OralEvalInfo is reused and overwritten for each word, so there is no stale word
        // between pages.
        if (evalInfo == null) {
            evalInfo = new OralEvalInfo();
        }
        // With no words there is nothing to score, so the voice widget keeps its previous
        // settings.
        if (words == null || words.isEmpty()) {
            return;
        }
        UnitWordDataBean word = words.get(currentIndex);
        evalInfo.sampleWord = word.word;
        evalInfo.audioUrl = word.audio;
        evalInfo.audioId = word.questionId;
        voiceWidget.setEvalInfo(evalInfo);
    }

    /**
     * 更新索引.
     */
    private void updateIndexText(int currentIndex, int count) {
        // For currentIndex 0 and count 5 this shows "1/5", with "5" drawn in the given colour.
        Spanned indexTexts = Html.fromHtml((currentIndex + 1) + "/<font color=#ffae13>" + count + "</font>");
        indexText.setText(indexTexts);
    }

    /**
     * 更新翻译按钮.
     */
    private void updateTranslateButton() {
        // Skips when the adapter is not yet built or currentIndex is past the last page.
        if (pagerAdapter == null || currentIndex > pagerAdapter.getCount() - 1) {
            return;
        }
        UnitWordDataBean bean = pagerAdapter.getWord(currentIndex);
        // Progress 1 picks the English button icon; any other value picks the Chinese one.
        voiceWidget.setTranslateIVRes(bean.progress == 1 ? R.mipmap.icon_word_learn_en_button :
                R.mipmap.icon_word_learn_cn_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 切换正反面.
     */
    RecordVoiceWidget.OnTranslateClickListener translateListener = new RecordVoiceWidget.OnTranslateClickListener() {
        @Override
        public void onTranslateClick() {
            // Flips the visible card, then refreshes the button from the card's new progress.
            viewPager.flipCard(viewPager.getCurrentView());
            updateTranslateButton();
        }
    };

    @Override
    public void finish() {
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish(dataLoaded);
        }
    }

    /**
     * Called from finish; when it is null nothing is notified.
     */
    private OnFragmentFinishListener finishListener;

    public static interface OnFragmentFinishListener {
        void onFinish(boolean dataLoaded);
    }
}
