/*
 * Shows a new word across three pager pages: the first two present the word's information, and the
 * third holds the voice keyboard and a view that receives the scored recording. Paging is locked
 * while recording and unlocked when recording ends or a result arrives. Page 2 must be
 * instantiated before showResult or onRecordFailed run, since that is where wordViewThree and the
 * keyboard are assigned. The word's audio plays once, shortly after the view first becomes
 * visible, and getAnswer serialises the result with per-character scores.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.commons.widgets.indicator.CirclePageIndicator;
import com.cyvorio.rc.commons.widgets.newword.NewWordOneView;
import com.cyvorio.rc.commons.widgets.newword.NewWordThreeView;
import com.cyvorio.rc.commons.widgets.newword.NewWordTwoView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.cyvorio.base.utils.UIUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordQuestionView extends BaseVoiceView {

    CirclePageIndicator pageIndicator;

    ForbidSlideViewPager viewPager;

    View pagerContainer;

    private NewWordThreeView wordViewThree;

    private PreviewNewWordInfo wordInfo;

    private VoiceKeyBoard.ShowDialog showDialog;

    ImageView resultIcon;

    /**
     * True until the first visible window change, so the auto-play below runs once per view.
     */
    private boolean pendingAutoPlay = true;

    @Override
    public void onRecordBegin() {
        super.onRecordBegin();
        viewPager.setScrollable(false);
    }

    @Override
    public void onRecordEnd() {
        super.onRecordEnd();
        viewPager.setScrollable(true);
    }

    /**
     * Each page inflates the same layout and reveals only the child for its position; a position
     * beyond 2 adds a page with nothing revealed.
     */
    public class WordQuestionPagerAdapter extends PagerAdapter {
        WordQuestionView questionView;

        private Context context;

        private List<VoiceQuestionView.VoiceQuestionInfo> infos;

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.layout_word_question_view_item, null);

            if (position == 0) {
                NewWordOneView oneView = (NewWordOneView) view.findViewById(R.id.word_view_one);
                oneView.setWordInfo(questionView.wordInfo);
                oneView.setVisibility(VISIBLE);

                // The activity is bound on page 0 only when the question index is 22; showResult
                // does the same for page 2.
                if (questionView.questionInfo.index == 22) {
                    oneView.bindActivity(questionView.activity, 0);
                }

            } else if (position == 1) {
                NewWordTwoView twoView = (NewWordTwoView) view.findViewById(R.id.word_view_two);
                twoView.setWordInfo(questionView.wordInfo);
                twoView.setVisibility(VISIBLE);
            } else if (position == 2) {

                VoiceKeyBoard keyBoard = (VoiceKeyBoard) view.findViewById(R.id.voice_keyboard);

                keyBoard.setVisibility(VISIBLE);
                // Instantiating page 2 points the outer view's keyboard and word view at this
                // page's children, so a re-created page replaces the earlier references.
                questionView.voiceKeyBoard = keyBoard;
                questionView.voiceKeyBoard.setShowDialog(questionView.showDialog);
                questionView.bindKeyBoard();

                questionView.wordViewThree = (NewWordThreeView) view.findViewById(R.id.word_view_three);
                questionView.wordViewThree.setWordInfo(questionView.wordInfo);

                questionView.wordViewThree.setVisibility(VISIBLE);
            }
            // Pages fill the pager's width, with height wrapping their content.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Call only once a result is held, since voxResult is read directly; spellScore is added only
     * when per-character scores exist, e.g. pairs (a, 90) and (b, 60) give
     * [{"char":"a","score":90},{"char":"b","score":60}].
     */
    @Override
    public String getAnswer() {
        JSONObject answer = new JSONObject();
        try {
            answer.put("audioUrl", voxResult.audioUrl);
            answer.put("colorNote", voxResult.colorNote);
            answer.put("appraise", voxResult.appraise);
            answer.put("audioScore", voxResult.overall);
            if (voxResult.wordScores != null && voxResult.wordScores.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < voxResult.wordScores.size(); i++) {
                    JSONObject object = new JSONObject();
                    KeyValuePair pair = voxResult.wordScores.get(i);
                    object.put("char", pair.getKey());
                    object.put("score", pair.getValue());
                    array.put(object);
                }
                answer.put("spellScore", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    @Override
    public void showResult(VoxResult result) {
        // The base class handles the result first; paging is then unlocked and page 2's word view
        // and the result icon are updated from voxResult.
        super.showResult(result);
        viewPager.setScrollable(true);
        wordViewThree.setQuestionResult(voxResult);

        setResultIcon(voxResult);

        if(questionInfo.index == 22) {
            wordViewThree.bindActivity(activity,1);
        }
    }

    private void setResultIcon(VoxResult result) {
        // The icon resource depends only on the overall score.
        resultIcon.setImageResource(ScoreUtils.getWordVoiceResultIcon(result.overall));
    }

    @Override
    public void onRecordFailed() {
        super.onRecordFailed();

        // Resets the page-2 word view after the base class handles the failure, which again needs
        // page 2 to exist.
        wordViewThree.reset();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Runs only on the first visible change; the word audio starts 200 ms later, and playback
        // errors are printed and ignored.
        if (pendingAutoPlay && visibility == VISIBLE) {
            pendingAutoPlay = false;
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        playerBusService.play(new Song(true, wordInfo.audioUrl, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * Hands every touch to the pager and returns whether it consumed it, so touches on the
     * attached view drive paging.
     */
    static class PagerTouchForwarder implements View.OnTouchListener {
        WordQuestionView questionView;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return questionView.viewPager.dispatchTouchEvent(event);
        }
    }

    static class PageMarginListener implements ViewPager.OnPageChangeListener {
        WordQuestionView questionView;

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            //do nothing
        }

        @Override
        public void onPageSelected(int i) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionView.pageIndicator.getLayoutParams();

            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) questionView.pagerContainer.getLayoutParams();
            // Pages 0 and 1 hide the mic and result icon and keep the indicator 68 dp and the
            // pager 80 dp above the bottom; page 2 shows both and shrinks those gaps to 5 dp and
            // 17 dp, while the pager's top margin stays 43 dp.
            if (i < 2) {
                questionView.micButton.setVisibility(View.GONE);
                params.setMargins(0, 0, 0, UIUtils.dip2px(68));

                containerParams.setMargins(0, UIUtils.dip2px(43), 0, UIUtils.dip2px(80));

                questionView.resultIcon.setVisibility(View.GONE);
            } else {
                questionView.micButton.setVisibility(View.VISIBLE);
                params.setMargins(0, 0, 0, UIUtils.dip2px(5));
                containerParams.setMargins(0, UIUtils.dip2px(43), 0, UIUtils.dip2px(17));

                questionView.resultIcon.setVisibility(View.VISIBLE);
            }

            // The edited params are set back so both views lay out with the new margins.
            questionView.pageIndicator.setLayoutParams(params);
            questionView.pagerContainer.setLayoutParams(containerParams);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
