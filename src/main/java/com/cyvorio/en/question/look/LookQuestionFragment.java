/*
 * Runs a lesson's viewing section: it loads the section data, then shows one question view per
 * entry of mediaTypes in list order ("guide" as GuideLessonView, "picture" as PictureBookView,
 * anything else as VideoPlayView) inside questionPanel. Each view's answer callback calls
 * showReconnectDialog, which ends the current view and consumes the next media type; once none are
 * left it calls submitProgress(true). onProcess fetches the section for type 0 and otherwise posts
 * the answer built by getSubmitAction(1), and onGet turns the post result into the star value for
 * QuestionGuideFragment. The back button pauses the current view and asks for confirmation before
 * quitting.
 */
package com.cyvorio.en.question.look;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.SceneResultListener;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineQuestionLookInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.BaseQuestionFragment;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.question.QuestionGuideFragment;
import com.cyvorio.en.question.play.DragInfo;
import com.cyvorio.en.services.submit.SubmitService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.en.widgets.EnStarView;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘本、视频、动画微课的内容展示
 * 1,绘本Dialog（开场白+绘本）
 * 2,视频动画
 * 3,结束
 */
public class LookQuestionFragment extends BaseQuestionFragment {

    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_star)
    private EnStarView starView;
    @AttachViewId(R.id.fl_question_panel)
    private FrameLayout questionPanel;

    /**
     * Current question view, which is replaced each time a media type is consumed.
     */
    private IQuestionView questionView;
    private SubmitService submitService;
    private OnlineQuestionLookInfo lookInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_look_question_parent, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ViewUtil.hideSoftInput(getActivity());
        submitService = (SubmitService) BaseApp.getAppContext().getSystemService("submit_srv");
        starView.setText(getArguments().getString("lesson_star", "0"));
        backView.setOnClickListener(clickListener);
        // Type 0 selects the fetch branch in onProcess, and onGet then starts the first media
        // type.
        loadData(0, 1);
        logUmengEvent("look_show");
    }

    @Override
    public BaseObject onProcess(int type, int action, Object... objects) {
        BaseObject baseObject = null;
        // Any type other than 0 posts the answer.
        if (type == 0) {
            String year = getArguments().getString("lesson_day");
            String url = OnlineServices.getCourseSectionQuestionUrl(year, 1);
            DataAcquirer<OnlineQuestionLookInfo> dataAcquirer = new DataAcquirer<>();
            baseObject = dataAcquirer.get(url, new OnlineQuestionLookInfo());
        } else {
            // The posted body is always built with status 1, which makes buildAnswerArray compute
            // the ability score.
            String action1 = getSubmitAction(1);
            String url = OnlineServices.getSubmitSectionQuestionUrl();
            DataAcquirer<OnlineSubmitResultInfo> dataAcquirer = new DataAcquirer<>();
            baseObject = dataAcquirer.post(url, action1, new OnlineSubmitResultInfo());
        }
        return baseObject;
    }

    @Override
    public void onGet(int type, int action, BaseObject result, Object... objects) {
        super.onGet(type, action, result, objects);
        if (type == 0) {
            // Its mediaTypes list is consumed by showReconnectDialog, so it does not stay as
            // loaded.
            lookInfo = (OnlineQuestionLookInfo) result;
            showReconnectDialog();
        } else {
            OnlineSubmitResultInfo resultInfo = (OnlineSubmitResultInfo) result;
            // The numeric result is turned into a string because lesson_star is read back as a
            // string.
            showResultFragment(resultInfo.result + "");
        }
    }

    @Override
    protected String getSubmitAction(int status) {
        String submitAction = "";
        try {
            JSONObject object = OnlineServices.getCommonParams();
            object.put("isVisitor", Utils.isVisitor());
            object.put("lessonDay", getArguments().getString("lesson_day"));
            object.put("sectionId", 1);
            object.put("status", status);
            // answerJson is a one-element array holding this section's questionId and ability.
            object.put("answerJson", buildAnswerArray(status));
            object.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
            submitAction = object.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return submitAction;
    }

    private JSONArray buildAnswerArray(int status) {
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("questionId", lookInfo.questionId);
            if (status == 1) {
                // Status 1 sends the computed score; any other status sends 0.
                object.put("ability", notifyStateReset());
            } else {
                object.put("ability", 0);
            }
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Sums the index of every picture book page, or gives 3 when there are no pages; for example,
     * pages with indexes 1, 0 and 2 give 3.
     */
    private int notifyStateReset() {
        int ability = 0;
        if (lookInfo.pictureBooks == null || lookInfo.pictureBooks.size() == 0) {
            ability = 3;
        } else {
            for (OnlineQuestionLookInfo.PictureBookInfo quesionInfo : lookInfo.pictureBooks) {
                ability += quesionInfo.index;
            }
        }
        return ability;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (questionView != null) {
            // start() ends the current view; for GuideLessonView this stops audio and detaches its
            // player listener.
            questionView.start();
        }
    }

    private IAnswerListener answerListener = new IAnswerListener() {
        @Override
        public void onAnswer(AnswerData answerData) {
            // Any answer from the current view moves on to the next media type; the answer data
            // itself is ignored.
            showReconnectDialog();
        }

        @Override
        public void onDragAnswer(DragInfo dragInfo) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    ViewUtil.hideSoftInput(getActivity());
                    // The back button opens the exit confirmation below.
                    reload();
                    break;
            }
        }
    };

    /**
     * 绘制绘本或者动画
     *
     * @param view
     */
    private void showQuestionView(View view) {
        questionPanel.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        questionPanel.addView(view, params);
    }

    /**
     * 依次执行题型的动画
     */
    private void showReconnectDialog() {
        // The previous view is ended before a new one takes the panel, so its audio and listener
        // do not outlive it.
        if (questionView != null) {
            questionView.start();
        }
        if (lookInfo.mediaTypes.size() == 0) {
            submitProgress(true);
        } else {
            String mediaType = lookInfo.mediaTypes.get(0);
            // remove(Object) deletes the first equal element, which is the one just read, so the
            // list shrinks by one per call; for example, ["guide", "picture"] shows the guide,
            // then the picture book, then submits.
            lookInfo.mediaTypes.remove(mediaType);
            if (TextUtils.equals(mediaType, "guide")) {
                //绘本引导对话
                questionView = new GuideLessonView(getContext());
                GuideLessonView.GuideLessonInfo guideLessonInfo = new GuideLessonView.GuideLessonInfo();
                // The view is given the loaded list itself, not a copy.
                guideLessonInfo.openings = lookInfo.openingInfos;
                showQuestionView(questionView.createView(guideLessonInfo, answerListener));
            } else if (TextUtils.equals(mediaType, "picture")) {
                //绘本
                questionView = new PictureBookView(getContext());
                PictureBookView.PictureBook pictureBook = new PictureBookView.PictureBook();
                pictureBook.pages = lookInfo.pictureBooks;
                // The picture book and the video both take their resource path from the fragment
                // arguments.
                pictureBook.bookPath = getArguments().getString("homework_resource_path");
                showQuestionView(questionView.createView(pictureBook, answerListener));
            } else {
                //视频动画
                questionView = new VideoPlayView(getContext());
                VideoPlayView.VideoInfo videoInfo = new VideoPlayView.VideoInfo();
                videoInfo.category = lookInfo.video;
                videoInfo.fileName = getArguments().getString("homework_resource_path");
                showQuestionView(questionView.createView(videoInfo, answerListener));
            }
        }
    }

    /**
     * 结果页展示
     *
     * @param star
     */
    private void showResultFragment(String star) {
        notifyLessonDayChanged();
        QuestionGuideFragment fragment = BaseUIFragment.newFragment(getContext(), QuestionGuideFragment.class);
        // The fragment's own argument bundle is changed and handed on, so the guide fragment
        // receives the new star value and answer type 0.
        getArguments().putString("lesson_star", star);
        getArguments().putInt("question_answer_type", 0);
        fragment.setArguments(getArguments());
        fragment.setSceneResultListener(new SceneResultListener() {
            @Override
            public void onSceneResult(boolean isComplete, Bundle bundle) {
                // Whatever the result scene reports, this fragment closes.
                finish();
            }
        });
        showFragment(fragment);
    }

    /**
     * 关闭页面
     */
    private void reload() {
        if (questionView != null) {
            // The current view is paused while the dialog is open; for GuideLessonView this stops
            // the audio.
            questionView.reset();
        }
        DialogUtils.showCommonDialog(getContext(), "确认退出？", "退出课程将会丢失当前进度\n是否确认退出", "退出", "取消",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int whichButton) {
                        // Button 0 submits with status false, logs the quit and closes; any other
                        // button resumes the paused view.
                        if (whichButton == 0) {
                            submitProgress(false);
                            logUmengEvent("look_quit");
                            finish();
                        } else if (questionView != null) {
                            questionView.release();
                        }
                        dialog.dismiss();
                    }
                }).show(this);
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
