/*
 * Runs a word-reading exercise: it fetches a lesson's questions, shows each word over its picture,
 * plays the sample audio, and grades the child's recording through the voice widget. Results pass
 * from audioCallback into handleVoxResult, which updates the question's index, sortOrder and
 * isChecked fields. It then plays award sounds, shows a card fragment or plays feedback audio, and
 * schedules advanceAfterDelay, whose runnable calls reload to move on or to submit. The callbacks
 * and delayed runnables share currentIndex, currentQuestion, retryCount, isPlayingFeedback,
 * isQuitting and pendingResult. questions stays null until onGet handles task 0, and the last
 * question's submit response opens the result fragment.
 */
package com.cyvorio.en.question.read;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.SceneResultListener;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UiThreadHandler;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineQuestionReadInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.GetCardFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.guide.ReadingQuestionGuideComponent;
import com.cyvorio.en.question.BaseQuestionFragment;
import com.cyvorio.en.question.QuestionGuideFragment;
import com.cyvorio.en.services.submit.SubmitService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.widgets.EnStarView;
import com.cyvorio.en.widgets.RecordVoiceWidget;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadQuestionFragment extends BaseQuestionFragment {
    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.vp_picture)
    private ViewPager picturePager;
    @AttachViewId(R.id.ll_indicator)
    private LinearLayout indicatorLayout;
    @AttachViewId(R.id.oral_txt)
    private TextView oralTextView;
    @AttachViewId(R.id.oral_word)
    private TextView wordView;
    @AttachViewId(R.id.tv_translate)
    private TextView translateView;
    @AttachViewId(R.id.tv_star)
    private EnStarView starView;
    @AttachViewId(R.id.view_show_guide)
    private View guideView;
    @AttachViewId(R.id.iv_award)
    private ImageView awardView;
    @AttachViewId(R.id.layout_voice_container)
    private RecordVoiceWidget voiceWidget;

    /**
     * These three services are looked up by string name in onViewCreatedImpl and are not set
     * before it runs.
     */
    private AudioServiceGraded gradedAudioService;
    private PlayerBusService playerBusService;
    private SubmitService submitService;
    private PicturePagerAdapter pagerAdapter;
    /**
     * Set from the fetch response. The pager adapter copies the list, but handleVoxResult changes
     * these same objects, so the answer JSON reads its scoring state from here.
     */
    private List<OnlineQuestionReadInfo.QuestionInfo> questions;

    /**
     * Starts from the lesson_star argument and grows by each earlier question's index in reload;
     * starView shows it.
     */
    private int totalStars;
    /**
     * True while the quit dialog is open. Evaluation results that arrive in that time are parked
     * in pendingResult instead of being graded.
     */
    private boolean isQuitting = false;
    /**
     * Tells playStatusListener whether the end of playback should advance. Each scheduled advance
     * clears it.
     */
    private boolean isPlayingFeedback = false;
    /**
     * Position in questions. reload changes it, and so does a swipe through onPageSelected.
     */
    private int currentIndex = 0;
    /**
     * Low-score retries used on the current question, 0 or 1. Each scheduled advance resets it to
     * 0.
     */
    private int retryCount = 0;
    private OnlineQuestionReadInfo.QuestionInfo currentQuestion;
    /**
     * Result that arrived while the quit dialog was open. It is graded once the dialog is
     * cancelled.
     */
    private VoxResult pendingResult;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_read_question_parent, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        submitService = (SubmitService) BaseApp.getAppContext().getSystemService("submit_srv");
        gradedAudioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        playerBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // The listener is added here and removed in onDestroyViewImpl, so feedback playback can
        // only advance questions while the view exists.
        playerBusService.getObserver().addPlayStatusChangeListener(playStatusListener);

        // When the lesson_star argument is missing, "0" is both shown and parsed as the starting
        // total.
        starView.setText(getArguments().getString("lesson_star", "0"));
        totalStars = Integer.valueOf(getArguments().getString("lesson_star", "0"));

        backView.setOnClickListener(clickListener);
        translateView.setOnClickListener(clickListener);

        pagerAdapter = new PicturePagerAdapter();
        awardView.setVisibility(View.GONE);

        // Task id 0 is the id that onProcess and onGet treat as the question fetch.
        loadData(0, 1);
        logUmengEvent("read_show");
    }

    @Override
    public BaseObject onProcess(int taskId, int type, Object... objects) {
        BaseObject result = null;
        // Task 0 fetches the questions for lesson_day in section 2. Every other id, such as the
        // 1000 used by reload, posts the answers built by getSubmitAction(1) and parses a submit
        // result.
        if (taskId == 0) {
            String url = OnlineServices.getCourseSectionQuestionUrl(getArguments().getString("lesson_day"), 2);
            result = new DataAcquirer<OnlineQuestionReadInfo>().get(url, new OnlineQuestionReadInfo());
        } else {
            String action = getSubmitAction(1);
            String url = OnlineServices.getSubmitSectionQuestionUrl();
            result = new DataAcquirer<OnlineSubmitResultInfo>().post(url, action, new OnlineSubmitResultInfo());
        }
        return result;
    }

    @Override
    public void onGet(int taskId, int type, BaseObject data, Object... objects) {
        super.onGet(taskId, type, data, objects);
        // The split matches onProcess: task 0 sets up the question screen, and any other id opens
        // the result screen.
        if (taskId == 0) {
            //判断引导
            if (!AppPreferences.getBoolValue("show_guide_read_question_btn", false)) {
                // The preference is set right after the guide is shown, so the guide appears only
                // on the first fetch.
                notifyStateReset();
                AppPreferences.setBoolValue("show_guide_read_question_btn", true);
            }
            questions = ((OnlineQuestionReadInfo) data).questions;
            // The adapter is filled before setAdapter, so the pager reads the full page count when
            // it attaches. setCurrentItem then selects currentIndex, which is 0 on a first load.
            pagerAdapter.setItems(questions);
            picturePager.setAdapter(pagerAdapter);
            picturePager.addOnPageChangeListener(pageChangeListener);
            picturePager.setCurrentItem(currentIndex);
            // The evaluation callback is attached only here, after questions is set, so
            // handleVoxResult always has a question list to work on.
            voiceWidget.setStatusListener(audioCallback);
            voiceWidget.setVoxType(VoxEvalService.VoxType.en_word_child);
            // The first call creates one dot per question and highlights the first.
            updateIndicator(0);
            showCurrentQuestion();
        } else {
            // The submit response's numeric result is turned into text and becomes the lesson_star
            // for the result screen.
            showResultFragment(((OnlineSubmitResultInfo) data).result + "");
        }
    }
    private void notifyStateReset() {
        // Dims the screen at alpha 0xB4 and highlights guideView with 4 corner, 35dp padding and
        // the reading guide component.
        GuideBuilder guideViewBuilder = new GuideBuilder(getActivity());
        guideViewBuilder.setAlpha(0xB4);
        guideViewBuilder.setTargetView(guideView).setGraphStyle(0)
                       .setHighTargetCorner(4).addComponent(new ReadingQuestionGuideComponent())
                       .setHighTargetPadding(UIUtils.dip2px(35))
                       .show(getActivity());
    }
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
    }

    @Override
    protected String getSubmitAction(int status) {
        // If any put throws, the catch prints the error and the method returns the empty string
        // set here.
        String result = "";
        try {
            JSONObject object = OnlineServices.getCommonParams();
            object.put("isVisitor", Utils.isVisitor());
            object.put("lessonDay", getArguments().getString("lesson_day"));
            object.put("sectionId", 2);
            // onProcess passes 1 when the last question is submitted, and the quit dialog passes
            // 0.
            object.put("status", status);
            object.put("answerJson", showReconnectDialog());
            object.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
            result = object.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取录音产生的数据
     */
    private JSONArray showReconnectDialog() {
        // Only questions with isChecked set are sent, so a question with only one low score so far is left
        // out.
        JSONArray array = new JSONArray();
        // Each entry maps questionId, index as ability and sortOrder as sdkScore. Example: a
        // question whose index starts at 0 and is scored 40 then 60 is sent with ability 4 and
        // sdkScore 60.
        for (OnlineQuestionReadInfo.QuestionInfo info : questions) {
            if (info.isChecked) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("questionId", info.questionId);
                    object.put("ability", info.index);
                    object.put("sdkScore", info.sortOrder);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * On the last question, reload posts the submission under task id 1000 instead of advancing.
     * The total then comes from the submit response. Only earlier questions add their index to the
     * local star count.
     */
    private void reload() {
        if(currentIndex == questions.size() - 1) {
            loadData(1000, 2);
        } else {
            // Example: totalStars 5 plus a current index of 3 shows 8.
            totalStars += currentQuestion.index;
            starView.setText("" + totalStars);
            currentIndex++;
            // setCurrentItem fires onPageSelected, which redraws the indicator.
            // showCurrentQuestion then loads the new word and plays its sample.
            picturePager.setCurrentItem(currentIndex);
            showCurrentQuestion();
        }
    }

    private void showResultFragment(String stars) {
        notifyLessonDayChanged();
        QuestionGuideFragment fragment = (QuestionGuideFragment) BaseUIFragment.newFragment(getContext(), QuestionGuideFragment.class);
        // The stars and answer type are written into this fragment's own argument bundle. That
        // same bundle goes to the guide fragment, so lesson_day and the other arguments carry
        // over.
        getArguments().putString("lesson_star", stars);
        getArguments().putInt("question_answer_type", 1);
        fragment.setArguments(getArguments());
        // This fragment finishes whenever the result scene reports back, whatever isResultOK says.
        fragment.setSceneResultListener(new SceneResultListener() {
            @Override
            public void onSceneResult(boolean isResultOK, Bundle bnd) {
                finish();
            }
        });
        showFragment(fragment);
    }

    private void confirmQuit() {
            // Set before the dialog shows, so results that arrive while it is open are parked
            // rather than graded.
            isQuitting = true;
            DialogUtils.showCommonDialog(
                    getContext(),
                    "确认退出？",
                    "退出课程将会丢失当前进度\n是否确认退出",
                    "退出", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog frameDialog, int i) {
                            isQuitting = false;
                            // Button index 0 sends the partial answers with status 0 and closes
                            // the exercise. Any other button resumes and grades a result parked
                            // while the dialog was open.
                            if(i == 0) {
                                submitService.submitData(getSubmitAction(0));
                                logUmengEvent("read_quit");
                                finish();
                            } else {
                                if(pendingResult != null) {
                                    handleVoxResult(pendingResult);
                                    pendingResult = null;
                                }
                            }
                            // The dialog is dismissed on both branches, after isQuitting has
                            // already been cleared.
                            frameDialog.dismiss();
                        }
                    }).show(this);
    }

    private void showCurrentQuestion() {
        // The word, its translation and the evaluation info all come from questions[currentIndex];
        // the question id doubles as the audio id. The sample audio starts right away.
        currentQuestion = questions.get(currentIndex);
        oralTextView.setText(currentQuestion.word);
        updateTranslateVisibility();
        wordView.setText(currentQuestion.wordTranslation);
        OralEvalInfo oralEvalInfo = new OralEvalInfo();
        oralEvalInfo.sampleWord = currentQuestion.word;
        oralEvalInfo.audioId = currentQuestion.questionId + "";
        oralEvalInfo.audioUrl = currentQuestion.audio;
        voiceWidget.setEvalInfo(oralEvalInfo);
        voiceWidget.playOrigin();
    }

    private void updateTranslateVisibility() {
        // Once isExpanded is set by tapping the translate button, the word stays shown for that question.
        if(currentQuestion.isExpanded) {
            translateView.setVisibility(View.GONE);
            wordView.setVisibility(View.VISIBLE);
        } else {
            translateView.setVisibility(View.VISIBLE);
            wordView.setVisibility(View.GONE);
        }
    }

    private void updateIndicator(int position) {
        // Dots are created only on the first call, one per question. Later calls only restyle the
        // existing children.
        if(indicatorLayout.getChildCount() == 0) {
            for(int i = 0; i < questions.size(); i++) {
                indicatorLayout.addView(createIndicatorDot());
            }
        }

        // Every dot is first reset to an 8dp circle, then the selected one becomes a 17x9dp
        // rounded bar. Example: position 2 enlarges only the third child.
        for(int i = 0; i < questions.size(); i ++) {
            View child = indicatorLayout.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.height = UIUtils.dip2px(8);
            params.width = UIUtils.dip2px(8);
            child.setLayoutParams(params);
            child.setBackground(getResources().getDrawable(R.drawable.bg_circle_f4bb57));
        }

        View child = indicatorLayout.getChildAt(position);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        params.height = UIUtils.dip2px(9);
        params.width = UIUtils.dip2px(17);
        child.setLayoutParams(params);
        child.setBackground(getResources().getDrawable(R.drawable.bg_corner_4_d28518));
    }

    private View createIndicatorDot() {
        View view = new View(getContext());
        // 5dp margins on each side space the dots apart, and centre gravity lines up the taller
        // selected bar.
        int leftRight = UIUtils.dip2px(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(8), UIUtils.dip2px(8));
        params.setMargins(leftRight, 0, leftRight, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        view.setBackground(getResources().getDrawable(R.drawable.bg_circle_f4bb57));
        return view;
    }

    /**
     * Scores above 74 and scores 51 to 74 both add 3 to index, record the score in sortOrder and
     * set isChecked. The first score of 50 or less adds 1 to index and replays feedbackAudio with
     * the widget enabled for a retry, leaving isChecked unset. A second low score records the score
     * and sets isChecked. Example: a 40 followed by a 60 leaves index 4 higher.
     */
    private void handleVoxResult(final VoxResult result) {
        if(result.overall > 74) {
            currentQuestion.index += 3;
            currentQuestion.sortOrder = result.overall;
            currentQuestion.isChecked = true;
            playPerfectAward(currentQuestion.isCollected == 1);
        } else if (result.overall > 50) {
            currentQuestion.index += 3;
            currentQuestion.sortOrder = result.overall;
            currentQuestion.isChecked = true;
            playGoodAward(currentQuestion.isCollected == 1);
        } else if (retryCount == 0) {
            retryCount ++;
            playAudio(currentQuestion.feedbackAudio);
            currentQuestion.index += 1;
            voiceWidget.setEnabled(true);
        } else {
            currentQuestion.index += 1;
            currentQuestion.sortOrder = result.overall;
            currentQuestion.isChecked = true;
            // The widget stays locked until the scheduled advance re-enables it.
            voiceWidget.setEnabled(false);
            // With this flag set, the play-status listener advances once playback reports status
            // -1 or 7. An uncollected word's card schedules its own advance, so the flag stays off.
            isPlayingFeedback = currentQuestion.isCollected != 0;
            playAudio(currentQuestion.feedbackAudio);
            if(currentQuestion.isCollected == 0) {
                showCardFragment(currentQuestion.word, currentQuestion.squareImage, false);
            }
        }
    }

    /**
     * When isCollected is 1, the next question follows after 1 second. Otherwise the card appears after 1
     * second and schedules its own advance 3 seconds later, about 4 seconds in total.
     */
    private void playPerfectAward(final boolean isMastered) {
        // The one-second advance is scheduled before the sound starts, so it runs while the award
        // is showing.
        if(isMastered) {
            delayNextQuestion();
        }
        gradedAudioService.playWithFallback(ReadQuestionFragment.class.getName(), "english_audio/perfect.mp3", false);
        // The award image is hidden again by the runnable 1000 ms later.
        awardView.setVisibility(View.VISIBLE);
        awardView.setImageResource(R.mipmap.icon_read_award_perfect);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                awardView.setVisibility(View.GONE);
                if(!isMastered) {
                    showCardFragment(currentQuestion.word, currentQuestion.squareImage, true);
                }
            }
        }, 1000);
    }

    /**
     * Works like playPerfectAward, but with the good sound and image, and the card is not marked
     * perfect.
     */
    private void playGoodAward(final boolean isMastered) {
        if(isMastered) {
            delayNextQuestion();
        }
        gradedAudioService.playWithFallback(ReadQuestionFragment.class.getName(), "english_audio/good.mp3", false);
        awardView.setVisibility(View.VISIBLE);
        awardView.setImageResource(R.mipmap.icon_read_award_good);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                awardView.setVisibility(View.GONE);
                if(!isMastered) {
                    showCardFragment(currentQuestion.word, currentQuestion.squareImage, false);
                }
            }
        }, 1000);
    }

    /**
     * The card receives the word, image URL and perfect flag, and is shown without animation.
     */
    private void showCardFragment(String txt, String imgUrl, boolean isPerfect) {
        Bundle bundle = new Bundle();
        bundle.putString("card_word", txt);
        bundle.putString("card_image", imgUrl);
        bundle.putBoolean("card_perfect", isPerfect);
        GetCardFragment cardFragment = (GetCardFragment) BaseUIFragment.newFragment(getContext(),GetCardFragment.class);
        cardFragment.setArguments(bundle);
        cardFragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(cardFragment);
        // The advance runs on this fragment's own 3-second timer, not when the card closes.
        advanceAfterDelay(3000);
    }

    /**
     * Only statuses -1 and 7 can trigger an advance, and only while isPlayingFeedback is set.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int i) {
            switch (i) {
                case -1:
                case 7:
                    if(isPlayingFeedback) {
                        delayNextQuestion();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null or empty path plays nothing. A downloaded file is played from its local download
     * path; otherwise the Song is built with true and the remote path. Errors from play are
     * printed and swallowed.
     */
    public void playAudio(String audioPath) {
        if (!TextUtils.isEmpty(audioPath)) {
            Song song;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(audioPath)) {
                song = new Song(false, audioPath, FileUtils.getDownloadPath(audioPath));
            } else {
                song = new Song(true, audioPath, "");
            }
            try {
                playerBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The one-second advance used after an award for a mastered word and after the final feedback.
     */
    private void delayNextQuestion() {
        advanceAfterDelay(1000);
    }

    private void advanceAfterDelay(int delay) {
        // The widget is disabled for the whole delay, so no new recording can be graded
        // mid-transition. The runnable re-enables it, resets retryCount and isPlayingFeedback,
        // then calls reload.
        voiceWidget.setEnabled(false);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryCount = 0;
                voiceWidget.setEnabled(true);
                isPlayingFeedback = false;
                reload();
            }
        }, delay);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    confirmQuit();
                    break;
                case R.id.tv_translate:
                    // The null check covers taps before the questions have loaded.
                    if(currentQuestion != null) {
                        currentQuestion.isExpanded =true;
                    }
                    updateTranslateVisibility();
                    break;
            }
        }
    };

    private RecordVoiceWidget.AudioPlayCallback audioCallback = new RecordVoiceWidget.AudioPlayCallback() {
        @Override
        public void onEvalResult(VoxResult voxResult) {
            // Clearing first means that, of several results arriving during the quit dialog, only
            // the latest is kept.
            pendingResult = null;
            if(isQuitting) {
                pendingResult = voxResult;
            } else {
                handleVoxResult(voxResult);
            }
        }

        @Override
        public void onStatusChanged(int status) {
            // Status 3 locks the widget until the retry branch or a scheduled advance re-enables
            // it. Status 5 only logs an event.
            if(status == 3) {
                voiceWidget.setEnabled(false);
            } else if(status == 5) {
                UMengUtils.onEvent("fail_record_read");
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the index and the indicator change here. The word, the audio and
            // currentQuestion change only through showCurrentQuestion.
            currentIndex = position;
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private static class PicturePagerAdapter extends PagerAdapter {
        /**
         * The adapter keeps its own copy of the list. setItems(null) leaves it empty.
         */
        private List<OnlineQuestionReadInfo.QuestionInfo> items = new ArrayList<>();

        public void setItems(List<OnlineQuestionReadInfo.QuestionInfo> data) {
            items.clear();
            if(data != null) {
                items.addAll(data);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new centre-cropped ImageView that shows the default icon until the
            // picture loads. The view itself is the page key, which is why isViewFromObject
            // compares by identity.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageFetcher.getInstance().loadImage(items.get(position).image, imageView, R.mipmap.icon_default_img);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }

    @Override
    public SubmitService getSubmitService() {
        return submitService;
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainHomeworkFragment.class, CourseDirectoryFragment.class};
    }

}
