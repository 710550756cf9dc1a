/*
 * Runs a listening-quiz session inside one fragment. It fetches a lesson's question list, shows
 * the questions one at a time in a single panel, and calls submitProgress once the index passes
 * the last question. Data flows from loadData(0, 1) through onProcess task 0 into onGet, which
 * stores playInfo and calls showQuestion. Each answer from a question view comes back through
 * answerListener, which advances questionIndex and calls showQuestion again. Playback goes through
 * the shared player bus, whose status callbacks resume the flow after the encourage clip. The quit
 * dialog sets isQuitting so showQuestion waits until the dialog closes, and the submit result
 * picks the follow-up fragment.
 */
package com.cyvorio.en.question.play;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.SceneResultListener;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineQuestionPlayInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.modules.complete.CompleteFragment;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.PractiveLessonEnterFragment;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.BaseQuestionFragment;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.question.PractiveScoreFragment;
import com.cyvorio.en.question.QuestionGuideFragment;
import com.cyvorio.en.services.submit.SubmitService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.widgets.EnStarView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayQuestionFragment extends BaseQuestionFragment {
    @AttachViewId(R.id.fl_question_panel)
    private FrameLayout questionPanel;

    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.tv_guide_video)
    private TextView guideVideoText;

    @AttachViewId(R.id.ll_guide_video)
    private View guideVideoLayout;

    @AttachViewId(R.id.tv_star)
    private EnStarView starView;

    @AttachViewId(R.id.iv_audio)
    private View audioIcon;

    @AttachViewId(R.id.anim_audio)
    private View audioAnimView;

    @AttachViewId(R.id.tv_index)
    private TextView indexView;

    /**
     * Set in onViewCreatedImpl; onDestroyViewImpl checks it for null before stopping playback and
     * unregistering the listener, so teardown works even if setup never ran.
     */
    private PlayerBusService playerBus;
    private SubmitService submitService;
    /**
     * The question view now attached to questionPanel. It is replaced on every showX call and on a
     * drag retry, and the old one gets start() called before it is dropped.
     */
    private IQuestionView currentQuestionView;
    /**
     * Filled by onGet for task 0. showQuestion, getSubmitAction, updateStarCount and the
     * play-status callback all read it, so they must not run before the first load returns.
     */
    private OnlineQuestionPlayInfo playInfo;
    private int questionCount;
    /**
     * The guide clip replayed when the guide text is tapped. Only popAudioUrl changes it, so it
     * keeps its old value when the guide list runs out.
     */
    private String currentAudioUrl;
    /**
     * The value of the last AnswerData, copied into the next question's info so each question view
     * can see how the previous one went. A drag retry resets it to 0.
     */
    private int lastAnswer;
    private int questionIndex = 0;
    /**
     * Becomes true once the encourage clip finishes and is never cleared. This means the encourage
     * clip plays at most once for each fragment instance.
     */
    private boolean audioFinished = false;
    private boolean isFromPractive;
    /**
     * These two flags work together. While the quit dialog is open, isQuitting makes showQuestion
     * store a request in pendingRefresh instead of drawing, and the cancel button replays that
     * request.
     */
    private boolean isQuitting = false;
    private boolean pendingRefresh = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_play_question_parent, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The key is spelled "is_from_parctive" and must match whatever the caller puts in the
        // bundle. Practice mode changes the submit URL, the payload, the star counting and the
        // follow-up screen.
        isFromPractive = getArguments().getBoolean("is_from_parctive", false);
        starView.setText(getArguments().getString("lesson_star", "0"));
        submitService = (SubmitService) BaseApp.getAppContext().getSystemService("submit_srv");
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // The listener is added here and removed in onDestroyViewImpl. Both calls are needed so
        // playback events stop reaching this fragment after its view is gone.
        playerBus.getPlayStatusObserver().addPlayStatusChangeListener(playStatusListener);

        backView.setOnClickListener(clickListener);
        guideVideoLayout.setOnClickListener(clickListener);
        guideVideoText.setOnClickListener(clickListener);

        // Task id 0 is the question fetch handled in onProcess and onGet. Every other task id is
        // treated as the answer submission.
        loadData(0, 1);
        logUmengEvent("play_show");
    }

    @Override
    public BaseObject onProcess(int taskId, int pageAction, Object... params) {
        BaseObject object;
        if (taskId == 0) {
            String url = OnlineServices.getCourseSectionQuestionUrl(getArguments().getString("lesson_day"), 3);
            object = new DataAcquirer<OnlineQuestionPlayInfo>().get(url, new OnlineQuestionPlayInfo());
        } else {
            String action = getSubmitAction(1);
            String url = isFromPractive ? OnlineServices.getSubmitExamCourseUrl() : OnlineServices.getSubmitSectionQuestionUrl();
            object = new DataAcquirer<OnlineSubmitResultInfo>().post(url, action, new OnlineSubmitResultInfo());
        }
        return object;
    }

    @Override
    public void onGet(int taskId, int pageAction, final BaseObject object, Object... params) {
        super.onGet(taskId, pageAction, object, params);
        // The task 0 result drives the whole session. questionCount sets the end index, and
        // showQuestion starts from the current questionIndex, which is 0 on a first load.
        if (taskId == 0) {
            playInfo = (OnlineQuestionPlayInfo) object;
            questionCount = playInfo.getQuestionCount();
            showQuestion(questionIndex);
        } else {
            // After submission, practice mode shows the star total from playInfo.startIndex.
            // Otherwise homework lesson types 5 and 7 go to the complete screen, and every other
            // type goes to the guide screen with the server's result.
            if (isFromPractive) {
                showPractiveScore(playInfo.startIndex + "");
            } else {
                OnlineSubmitResultInfo OnlineSubmitResultInfo = (OnlineSubmitResultInfo) object;
                int homeworkLessonType = getArguments().getInt("homework_lesson_type");
                if (homeworkLessonType == 5 || homeworkLessonType == 7) {
                    showCompleteFragment(homeworkLessonType);
                } else {
                    showGuideFragment("" + OnlineSubmitResultInfo.result);
                }

            }
        }
    }

    /**
     * This reuses and changes this fragment's own arguments bundle rather than copying it. Type 5
     * maps to dubbing_show_type 1 and any other value, in practice 7, maps to 2. This fragment
     * then finishes.
     */
    private void showCompleteFragment(int homeworkLessonType) {
        CompleteFragment completeFragment = (CompleteFragment) BaseUIFragment.newFragment(getContext(), CompleteFragment.class);
        Bundle args = getArguments();
        args.putInt("dubbing_show_type", homeworkLessonType == 5 ? 1 : 2);
        completeFragment.setArguments(args);
        showFragment(completeFragment);
        finish();
    }

    /**
     * The star count arrives as a string, for example "12". This fragment stays underneath and
     * only finishes when the score panel is slid closed.
     */
    private void showPractiveScore(String startIndex) {
        notifyLessonDayChanged();
        PractiveScoreFragment practiveScoreFragment = (PractiveScoreFragment) BaseUIFragment.newFragment(getContext(),
                PractiveScoreFragment.class);
        Bundle arg = new Bundle();
        arg.putString("practive_score", startIndex);
        practiveScoreFragment.setArguments(arg);
        practiveScoreFragment.setAnimationType(AnimType.ANIM_NONE);
        practiveScoreFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                finish();
            }
        });
        showFragment(practiveScoreFragment);
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The outgoing question view gets start() before playback is stopped, the same call
        // showQuestion makes before it replaces a view.
        if (currentQuestionView != null) {
            currentQuestionView.start();
        }
        if (playerBus != null) {
            notifyStateReset();
            playerBus.getPlayStatusObserver().removePlayStatusChangeListener(playStatusListener);
        }

    }

    @Override
    protected String getSubmitAction(int status) {
        String actionStr = "";
        try {
            JSONObject action = OnlineServices.getCommonParams();
            action.put("isVisitor", Utils.isVisitor());
            action.put("lessonDay", getArguments().getString("lesson_day"));
            action.put("sectionId", 3);
            action.put("status", status);
            action.put("answerJson", showReconnectDialog());
            if (isFromPractive) {
                action.put("abilityCnt", playInfo.startIndex);
            } else {
                action.put("answerJson", showReconnectDialog());
            }
            action.put("version", VersionUtils.getVersion(BaseApp.getAppContext()));
            actionStr = action.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return actionStr;
    }

    /**
     * Builds one JSON object for each answered question, in list order, and skips unanswered ones.
     * For example, 5 questions with 3 answered give 3 objects, each carrying questionId, ability,
     * isRight and its questionNumber as sort. The raw-List cast assumes every item in questions is
     * a BaseQusetionInfo.
     */
    private JSONArray showReconnectDialog() {
        JSONArray array = new JSONArray();
        for (BaseQusetionInfo questionInfo : (List<BaseQusetionInfo>) (List) playInfo.questions) {
            if (!questionInfo.answered) {
                continue;
            }
            try {
                JSONObject object = new JSONObject();
                object.put("questionId", questionInfo.questionId);
                object.put("ability", questionInfo.ability);
                object.put("isRight", questionInfo.isRight);
                object.put("sort", questionInfo.questionNumber);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * An empty or null url is ignored. A clip already in the download store plays from its local
     * path with a false first flag. Otherwise it is built from the url with a true flag and an
     * empty path. Player errors are printed, not rethrown.
     */
    public void playAudio(String url) {
        if (!TextUtils.isEmpty(url)) {
            Song song;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(url)) {
                song = new Song(false, url, FileUtils.getDownloadPath(url));
            } else {
                song = new Song(true, url, "");
            }
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyStateReset() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showQuestionView(View view) {
        questionPanel.removeAllViews();
        // The panel is cleared first so only one question view is ever attached.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        questionPanel.addView(view, params);
    }

    /**
     * Shows cur in white and "/all题" in orange. For example, showQuestion(0) with 10 questions
     * displays "1/10题".
     */
    private void setProgressText(int cur, int all, TextView textView) {
        textView.setText(Html.fromHtml("<font color='#ffffff'>" + (cur) + "</font>" +
                "<font color='#ffae13'>" + "/" + all + "题</font>"));
    }

    /**
     * Draws question index, or calls submitProgress(true) when index equals questionCount. It also
     * submits when the item is not one of the five known question types, which ends the session
     * early.
     */
    private void showQuestion(int index) {
        // while the quit dialog is open, remember to refresh once it is cancelled
        if (isQuitting) {
            pendingRefresh = true;
            return;
        }
        pendingRefresh = false;
        if (currentQuestionView != null) {
            currentQuestionView.start();
        }
        // This runs before the end check, so the star total also counts the last question when
        // index reaches questionCount.
        updateStarCount(index);
        if (index == questionCount) {
            submitProgress(true);
        } else {
            Object object = playInfo.questions.get(index);
            // play the encourage audio once between a picture question and an audio question
            if (index > 0
                    && !audioFinished
                    && !TextUtils.isEmpty(playInfo.encourageAudioUrl)
                    && playInfo.questions.get(index - 1) instanceof ListenChoosePicView.SelectWordInfo
                    && object instanceof ListenChooseAudioView.SelectAudioInfo) {
                // This returns without drawing. The play-status listener calls showQuestion again
                // with the same index once the encourage clip ends, and audioFinished stops it
                // from replaying.
                playAudio(playInfo.encourageAudioUrl);
                return;
            }
            setProgressText(index + 1, questionCount, indexView);
            if (object instanceof ListenChoosePicView.SelectWordInfo) {
                showChoosePicView(object);
            } else if (object instanceof ListenChooseAudioView.SelectAudioInfo) {
                showChooseAudioView(object);
            } else if (object instanceof ListenJudgePicView.JudgeImageInfo) {
                showJudgeView(object);
            } else if (object instanceof DragInfo) {
                showDragView(object);
            } else if (object instanceof ListenMatchView.MatchInfo) {
                showMatchView(object);
            } else {
                submitProgress(true);
            }
        }
    }

    /**
     * In practice mode this gives 4 stars for each right answer before index. For example, index 3
     * with questions 0 and 2 right gives 8. The total is stored in playInfo.startIndex, which is
     * later submitted and shown on the score screen.
     */
    private void updateStarCount(int index) {
        if (isFromPractive) {
            int startCount = 0;
            for (int i = 0; i < index; i++) {
                startCount += ((BaseQusetionInfo) playInfo.questions.get(i)).isRight == 1 ? 4 : 0;
            }
            playInfo.startIndex = startCount;
            starView.setText("" + playInfo.startIndex);
        }
    }

    private IAnswerListener answerListener = new IAnswerListener() {
        @Override
        public void onAnswer(AnswerData answerData) {
            if (answerData != null) {
                lastAnswer = answerData.value;
            }
            questionIndex++;
            showQuestion(questionIndex);
        }

        @Override
        public void onDragAnswer(DragInfo question) {
            lastAnswer = 0;
            currentQuestionView.start();
            guideVideoText.setText("将答案拖动到空格中");
            if (TextUtils.equals(question.type, "0")) {
                currentQuestionView = new ListenDragViewA(getContext());
            } else {
                currentQuestionView = new ListenDragViewB(getContext());
            }
            question.lastAnswer = lastAnswer;
            question.questionCount = questionCount;
            View view = currentQuestionView.createView(question, answerListener);
            showQuestionView(view);
        }
    };


    /**
     * Takes the first guide clip off the shared list, so each clip is used once in order. An empty
     * list leaves currentAudioUrl as it was.
     */
    private void popAudioUrl(List<String> guideMatchAudios) {
        if (guideMatchAudios.size() == 0) {
            return;
        }
        currentAudioUrl = guideMatchAudios.get(0);
        guideMatchAudios.remove(0);
    }

    /**
     * The five showX methods follow the same order. Each sets the instruction text, creates the
     * matching view, copies mode, last answer and count into the question info, runs the guide
     * audio check, and then builds and attaches the view.
     */
    private void showMatchView(Object object) {
        guideVideoText.setText("将录音与对应的图片连线");
        currentQuestionView = new ListenMatchView(getContext());
        ListenMatchView.MatchInfo questionInfo = (ListenMatchView.MatchInfo) object;
        questionInfo.fromPractive = isFromPractive;
        questionInfo.lastAnswer = lastAnswer;
        questionInfo.questionCount = questionCount;
        showGuideIfNeeded(questionInfo);
        View view = currentQuestionView.createView(questionInfo, answerListener);
        showQuestionView(view);
    }

    private void showDragView(Object object) {
        guideVideoText.setText("将答案拖动到空格中");
        DragInfo questionInfo = (DragInfo) object;
        // A type of "0" picks the A layout. Any other value, including null, picks the B layout.
        if (TextUtils.equals(questionInfo.type, "0")) {
            currentQuestionView = new ListenDragViewA(getContext());
        } else {
            currentQuestionView = new ListenDragViewB(getContext());
        }
        questionInfo.fromPractive = isFromPractive;
        questionInfo.lastAnswer = lastAnswer;
        questionInfo.questionCount = questionCount;
        showGuideIfNeeded(questionInfo);
        View view = currentQuestionView.createView(questionInfo, answerListener);
        showQuestionView(view);
    }

    private void showJudgeView(Object object) {
        guideVideoText.setText("听录音，判断对错");
        currentQuestionView = new ListenJudgePicView(getContext());
        ListenJudgePicView.JudgeImageInfo questionInfo = (ListenJudgePicView.JudgeImageInfo) object;
        questionInfo.fromPractive = isFromPractive;
        questionInfo.lastAnswer = lastAnswer;
        questionInfo.questionCount = questionCount;
        showGuideIfNeeded(questionInfo);
        View view = currentQuestionView.createView(questionInfo, answerListener);
        showQuestionView(view);
    }

    private void showChooseAudioView(Object object) {
        guideVideoText.setText("听录音，选择听到的单词");
        currentQuestionView = new ListenChooseAudioView(getContext());
        ListenChooseAudioView.SelectAudioInfo questionInfo = (ListenChooseAudioView.SelectAudioInfo) object;
        questionInfo.fromPractive = isFromPractive;
        questionInfo.lastAnswer = lastAnswer;
        questionInfo.questionCount = questionCount;
        showGuideIfNeeded(questionInfo);
        View view = currentQuestionView.createView(questionInfo, answerListener);
        showQuestionView(view);
    }

    private void showChoosePicView(Object object) {
        guideVideoText.setText("听录音，选择正确的图片");
        currentQuestionView = new ListenChoosePicView(getContext());
        ListenChoosePicView.SelectWordInfo questionInfo = (ListenChoosePicView.SelectWordInfo) object;
        questionInfo.fromPractive = isFromPractive;
        questionInfo.lastAnswer = lastAnswer;
        questionInfo.questionCount = questionCount;
        showGuideIfNeeded(questionInfo);
        View view = currentQuestionView.createView(questionInfo, answerListener);
        showQuestionView(view);
    }

    /**
     * Only questions marked isFirst take a new guide clip. The icon is hidden and the animation
     * shown until the player reports that playback has stopped.
     */
    private void showGuideIfNeeded(BaseQusetionInfo baseQusetionInfo) {
        if (baseQusetionInfo.isFirst) {
            popAudioUrl(playInfo.guideAudios);
            audioIcon.setVisibility(View.GONE);
            audioAnimView.setVisibility(View.VISIBLE);
            playAudio(currentAudioUrl);
        }
    }

    /**
     * Again this changes this fragment's own arguments. An isReviewCourse of 0, or a missing key,
     * gives answer type 2 and any other value gives 3. This fragment finishes when the guide
     * screen reports a result.
     */
    private void showGuideFragment(String result) {
        notifyLessonDayChanged();
        Bundle args = getArguments();
        args.putString("lesson_star", result);
        int isReviewCourse = args.getInt("isReviewCourse");
        QuestionGuideFragment guideFragment = (QuestionGuideFragment) BaseUIFragment.newFragment(getContext(), QuestionGuideFragment.class);
        if (isReviewCourse == 0) {
            args.putInt("question_answer_type", 2);
        } else {
            args.putInt("question_answer_type", 3);
        }
        guideFragment.setArguments(args);
        guideFragment.setSceneResultListener(new SceneResultListener() {
            @Override
            public void onSceneResult(boolean b, Bundle bundle) {
                finish();
            }
        });
        showFragment(guideFragment);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The back button does not leave directly. It opens the quit confirmation in
                // reload.
                case R.id.iv_back:
                    reload();
                    break;
                case R.id.tv_guide_video:
                case R.id.ll_guide_video:
                    // Stops the current question view before the guide clip plays so their audio
                    // does not overlap.
                    audioIcon.setVisibility(View.GONE);
                    audioAnimView.setVisibility(View.VISIBLE);
                    if (currentQuestionView != null) {
                        currentQuestionView.stop();
                    }
                    playAudio(currentAudioUrl);
                    break;
            }
        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(final Song song, int status) {
            // The callback may arrive off the UI thread, so view changes are posted to it.
            switch (status) {
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                // For status -1 or 7, the end of the encourage clip resumes the deferred question.
                // Any other clip just switches the audio icon back from the animation.
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals(playInfo.encourageAudioUrl, song.getUrl())) {
                                audioFinished = true;
                                showQuestion(questionIndex);
                            } else {
                                audioIcon.setVisibility(View.VISIBLE);
                                audioAnimView.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Button 0 quits. Outside practice mode it first calls submitProgress(false), then finishes.
     * Any other button cancels and redraws a question whose display was deferred while the dialog
     * was open. Both paths clear isQuitting first.
     */
    private void reload() {
        isQuitting = true;
        DialogUtils.showCommonDialog(getContext(), "确认退出？", "退出课程将会丢失当前进度\n是否确认退出", "退出", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int i) {
                isQuitting = false;
                if (i == 0) {
                    if (!isFromPractive) {
                        submitProgress(false);
                    }
                    logUmengEvent("play_quit");
                    finish();
                } else {
                    if (pendingRefresh) {
                        showQuestion(questionIndex);
                    }
                }
                frameDialog.dismiss();
            }
        }).show(this);
    }

    @Override
    public SubmitService getSubmitService() {
        return submitService;
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle savedInstanceState) {
        return new Class[]{MainHomeworkFragment.class, CourseDirectoryFragment.class, PractiveLessonEnterFragment.class};
    }
}
