/*
 * Runs a spoken-word head-to-head round against an opponent whose per-question scores arrive with
 * the match data. After the match loads, each word is shown, a 3-2-1 countdown runs, a "ding"
 * sound plays, and recording starts once the player service reports that sound's status. Each
 * evaluated score is compared with the opponent's score at the same index and moves one point
 * between two running totals; those totals drive the weights of the score bars. After the last
 * word the collected scores are posted, and a result dialog offers leaving or starting a fresh
 * round. The evaluation callback reads questionList, enemyAnswerList and currentIndex, so the
 * match response must arrive before any recording is evaluated.
 */
package com.cyvorio.en.question.carnival;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineMatchAndResultInfo;
import com.cyvorio.en.beans.OnlinePKSubmitResultInfo;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.dialog.pk.PKResultDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.question.carnival.util.PKRoundBitmapDisplayer;
import com.cyvorio.en.question.carnival.widgets.MetchOrleView;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.widgets.RecordVoiceWidget;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口语对抗
 */
public class OralContestFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.left_score_view)
    private View leftScoreView;
    @AttachViewId(R.id.right_score_view)
    private View rightScoreView;
    @AttachViewId(R.id.tv_left_score)
    private TextView leftScoreText;
    @AttachViewId(R.id.tv_right_score)
    private TextView rightScoreText;
    @AttachViewId(R.id.iv_left_head)
    private ImageView leftHeadImage;
    @AttachViewId(R.id.iv_right_head)
    private ImageView rightHeadImage;
    @AttachViewId(R.id.tv_left_nickname)
    private TextView leftNicknameText;
    @AttachViewId(R.id.tv_right_nickname)
    private TextView rightNicknameText;
    @AttachViewId(R.id.metchOrleView)
    private MetchOrleView matchView;
    @AttachViewId(R.id.tv_arena_question_count)
    private TextView questionCountText;
    @AttachViewId(R.id.layout_voice_container)
    private RecordVoiceWidget recordVoiceWidget;
    @AttachViewId(R.id.iv_word_pic)
    private ImageView wordImage;
    @AttachViewId(R.id.tv_word_en)
    private TextView wordText;
    @AttachViewId(R.id.layout_current_score_left)
    private FrameLayout currentScoreLeftLayout;//弹出的得分条
    @AttachViewId(R.id.iv_current_left_head)
    private ImageView currentLeftHeadImage;
    @AttachViewId(R.id.tv_current_left_score)
    private TextView currentLeftScoreText;
    @AttachViewId(R.id.layout_current_score_right)
    private FrameLayout currentScoreRightLayout;//弹出的得分条
    @AttachViewId(R.id.iv_current_right_head)
    private ImageView currentRightHeadImage;
    @AttachViewId(R.id.tv_current_right_score)
    private TextView currentRightScoreText;
    @AttachViewId(R.id.iv_count_down)
    private ImageView countDownImage;//倒计时开始的动画

    @AttachViewId(R.id.view_mask_back)
    private View maskBackView;
    @AttachViewId(R.id.view_mask_middle)
    private View maskMiddleView;
    @AttachViewId(R.id.iv_word_img_anim)
    private ImageView wordAnimImage;
    @AttachViewId(R.id.tv_word_en_anim)
    private TextView wordAnimText;
    @AttachViewId(R.id.ll_image_content_anim)
    private RelativeLayout imageContentAnimLayout;

    /**
     * Obtained in onCreateImpl, where the play listener is registered; finish removes that
     * listener.
     */
    private PlayerBusService playerBusService;
    private String lessonDay;
    private OnlineMatchAndResultInfo matchInfo;
    /**
     * Besides word and image, each entry receives the player's own sdkScore in onEvalResult, and
     * buildAnswerArray later sends those scores.
     */
    private List<OnlineMatchAndResultInfo.OralContestQuestion> questionList;
    private int currentIndex = 0;//当前是第几个单词
    private int questionCount;//总的单词个数
    /**
     * Starts at questionCount, like enemyTotalScore. Every change moves one point from one total
     * to the other, so their sum stays 2 × questionCount.
     */
    private int myTotalScore;//我的得分
    private int enemyTotalScore;//对手得分
    /**
     * Read at the same index as questionList, so it needs at least as many entries as there are
     * questions.
     */
    private List<OnlineMatchAndResultInfo.OralContestEnemyAnswer> enemyAnswerList;
    /**
     * Non-null from startCountdown until cancelCountdown cancels it and sets it to null.
     */
    private Timer countDownTimer;
    /**
     * playStatusChangeListener recognizes this sound by the "pk_ding.mp3" part of its path, so the
     * name must stay the same.
     */
    private File dingSoundFile;//顶的声音文件

    /**
     * Reads the lesson day that both the match request and the submit request send. It also
     * registers the play listener that starts recording after the ding.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            lessonDay = getArguments().getString("lesson_day");
        }
        playerBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBusService.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusChangeListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_pk_oral_contest, null);
    }

    /**
     * Wires the widgets, starts copying the ding sound in the background and requests the match
     * with id 1.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        recordVoiceWidget.setStatusListener(audioPlayCallback);
        recordVoiceWidget.showPkLayout();
        matchView.setOnMetchListener(metchListener);
        backView.setOnClickListener(onClickListener);
        dingSoundFile = new File(DirContext.getAudioDir(), "pk_ding.mp3");
        copyDingSound();
        // Id 1 selects the match-fetch branch in both onProcess and onGet.
        loadData(1, 1);
    }

    /**
     * Id 1 fetches the match and questions for lessonDay. Any other id posts the collected
     * answers; id 2 is used after the last question.
     */
    @Override
    public BaseObject onProcess(int id, int what, Object... param) {
        BaseObject baseObject = null;
        if (id == 1) {
            String url = OnlineServices.getMatchingAndResultUrl(lessonDay, "2");
            DataAcquirer<OnlineMatchAndResultInfo> acquirer = new DataAcquirer<>();
            baseObject = acquirer.get(url, new OnlineMatchAndResultInfo());
        } else {
            String params = buildSubmitParams();
            String url = OnlineServices.getSubmitPkUrl();
            DataAcquirer<OnlinePKSubmitResultInfo> acquirer = new DataAcquirer<>();
            baseObject = acquirer.post(url, params, new OnlinePKSubmitResultInfo());
        }
        return baseObject;
    }

    /**
     * For id 1, stores the match and resets both totals to the question count. With 10 questions
     * the bars start at 10:10. Any other id opens the result dialog.
     */
    @Override
    public void onGet(int id, int what, BaseObject baseObject, Object... param) {
        super.onGet(id, what, baseObject, param);
        if(id==1){
            matchInfo = (OnlineMatchAndResultInfo) baseObject;
            questionList = matchInfo.oralQuestions;
            questionCount = questionList.size();
            myTotalScore = questionCount;
            enemyTotalScore = questionCount;
            enemyAnswerList = matchInfo.oralEnemyAnswers;
            showMatchInfo();
            notifyFriendsRefresh();
        }else{
            showResultDialog((OnlinePKSubmitResultInfo) baseObject);
        }
    }

    /**
     * Copy the sound "pk_ding.mp3" from assets to DirContext.getAudioDir() directory.
     */
    private void copyDingSound(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // An existing file is reused as it is, so the asset is copied only the first time.
                if(!dingSoundFile.exists()){
                    try {
                        dingSoundFile.createNewFile();
                        FileUtils.copyStreamToFile(getContext().getAssets().open("sound/pk_ding.mp3"), dingSoundFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The opponent goes on the left and the user on the right, both in the header and in the
     * pop-up score bars. The matching view shows the two players, and its onMatchStarted callback
     * starts the first countdown.
     */
    private void showMatchInfo(){
        leftNicknameText.setText(matchInfo.enemyNickName);
        rightNicknameText.setText(matchInfo.userNickName);
        ImageFetcher.getFetcher().loadImage(matchInfo.enemyHeadPhoto, new RoundDisplayer(leftHeadImage, Color.parseColor("#ffffff"), UIUtils.dip2px(3.0f)), R.mipmap.bg_play_drag_male);
        ImageFetcher.getFetcher().loadImage(matchInfo.enemyHeadPhoto, new RoundDisplayer(currentLeftHeadImage, Color.parseColor("#ffffff"), UIUtils.dip2px(3.0f)), R.mipmap.bg_play_drag_male);
        ImageFetcher.getFetcher().loadImage(matchInfo.userHeadPhoto, new RoundDisplayer(rightHeadImage, Color.parseColor("#ffffff"), UIUtils.dip2px(3.0f)), R.mipmap.bg_play_drag_male);
        ImageFetcher.getFetcher().loadImage(matchInfo.userHeadPhoto, new RoundDisplayer(currentRightHeadImage, Color.parseColor("#ffffff"), UIUtils.dip2px(3.0f)), R.mipmap.bg_play_drag_male);
        matchView.setVisibility(View.VISIBLE);
        matchView.setPlayers(matchInfo.enemyNickName, matchInfo.enemyHeadPhoto, matchInfo.userNickName, matchInfo.userHeadPhoto);
        // prepareWordAnim reads the word text and image tag that showCurrentQuestion sets, so this
        // order is required.
        showCurrentQuestion();
        prepareWordAnim();
        updateScoreWeights();
    }

    /**
     * Builds the JSON body for the submit request. If any step throws, it returns "" and the
     * exception is only printed.
     */
    protected String buildSubmitParams() {
        String result = "";
        try {
            JSONObject obj = OnlineServices.buildBaseJsonParams();
            obj.put("lessonDay", lessonDay);
            obj.put("partId", matchInfo.partId);
            obj.put("pkType", 2);
            obj.put("answerJson", buildAnswerArray());
            result = obj.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds one object per question, holding questionId and the sdkScore written in onEvalResult.
     * If a put fails, that question's object is left out of the array.
     */
    private JSONArray buildAnswerArray() {
        JSONArray result = new JSONArray();
        for (OnlineMatchAndResultInfo.OralContestQuestion question : questionList) {
            try {
                JSONObject object = new JSONObject();
                object.put("questionId", question.questionId);
                object.put("sdkScore", question.sdkScore);
                result.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 显示当前的单词
     */
    private void showCurrentQuestion(){
        // With no question list nothing is shown; otherwise currentIndex must be within the list.
        if(questionList!=null){
            OnlineMatchAndResultInfo.OralContestQuestion question = questionList.get(currentIndex);
            OralEvalInfo info = new OralEvalInfo();
            info.sampleWord = question.word;
            info.audioId = question.questionId;
            recordVoiceWidget.setEvalInfo(info);
            // The current number comes first, followed by the total in a colored font. At
            // currentIndex 2 of 10 it reads "3/10".
            Spanned string = Html.fromHtml((currentIndex+1)+"<font color='#1e207e'>/"+questionCount+"</font>");
            questionCountText.setText(string);
            wordText.setText(question.word);
            // The image URL is kept in the tag so prepareWordAnim can load the same picture into
            // the overlay.
            wordImage.setTag(question.image);
            ImageFetcher.getFetcher().loadImage(question.image, new PKRoundBitmapDisplayer(wordImage, UIUtils.dip2px(9.0f)), R.mipmap.icon_default_img);
        }
    }

    /**
     * 为单词动画做准备
     */
    private void prepareWordAnim(){
        if(currentIndex==questionCount-1){
            maskMiddleView.setVisibility(View.INVISIBLE);
        }
        if(currentIndex==questionCount-2){
            maskBackView.setVisibility(View.INVISIBLE);
        }
        imageContentAnimLayout.setVisibility(View.GONE);
        wordAnimText.setText(wordText.getText());
        ImageFetcher.getFetcher().loadImage((String) wordImage.getTag(), new PKRoundBitmapDisplayer(wordAnimImage, UIUtils.dip2px(9.0f)), R.mipmap.icon_default_img);
    }

    /**
     * 单词放大并淡出的动画
     */
    private void playWordFlyAnim(){
        imageContentAnimLayout.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageContentAnimLayout, "scaleX", 1f, 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageContentAnimLayout, "scaleY", 1f, 1.2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageContentAnimLayout, "alpha", 1f, 0f);
        set.setDuration(1500);
        set.play(scaleX).with(scaleY).with(alpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                prepareWordAnim();
                startCountdown();//动画结束，开始倒计时
            }
        });
        set.start();
    }

    /**
     * 根据分数更新进度条
     */
    private void updateScoreWeights(){
        LinearLayout.LayoutParams leftScoreParams = (LinearLayout.LayoutParams) leftScoreView.getLayoutParams();
        leftScoreParams.weight = enemyTotalScore;
        leftScoreView.setLayoutParams(leftScoreParams);
        LinearLayout.LayoutParams rightScoreParams = (LinearLayout.LayoutParams) rightScoreView.getLayoutParams();
        rightScoreParams.weight = myTotalScore;
        rightScoreView.setLayoutParams(rightScoreParams);
        rightScoreText.setText(""+myTotalScore);
        leftScoreText.setText(""+enemyTotalScore);
    }

    /**
     * 评测不合格
     */
    private void showEvalFailDialog() {
        // Button index 0 restarts the countdown without advancing currentIndex, so the same word
        // is recorded again. Back-press cancel is off, so the button is the only way out.
        CommonDialog commonDialog = DialogUtils.showCommonDialog(getContext(),
                "评测失败",
                "请在安静环境下重新录音",
                "我知道了", "",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        if (which == 0) {
                            startCountdown();
                        }
                        dialog.dismiss();
                    }
                });
        commonDialog.setEnableCancelOnBackPressed(false);
        commonDialog.show(null);
    }

    /**
     * 网络错误
     */
    private void showNetworkErrorDialog() {
        // Shown when the network is down at the end of the countdown. Button index 0 closes the
        // fragment, which ends the round without submitting.
        CommonDialog commonDialog = DialogUtils.showCommonDialog(getContext(),
                "网络错误",
                "请确保网络连接良好的情况下再重新作答",
                "我知道了", "",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        if (which == 0) {
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
        commonDialog.setEnableCancelOnBackPressed(false);
        commonDialog.show(null);
    }

    /**
     * 显示得分条
     */
    private void showScoreBar(int myScore, int enemyScore){
        currentScoreLeftLayout.setVisibility(View.VISIBLE);
        currentScoreRightLayout.setVisibility(View.VISIBLE);
        currentLeftScoreText.setText(""+enemyScore);
        currentRightScoreText.setText(""+myScore);
        currentScoreLeftLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideScoreBar();
            }
        }, 1500);
    }

    /**
     * 得分条收回动画
     */
    private void hideScoreBar(){
        // Over 500 ms the outer margin animates from 36 dp to -160 dp, moving the bars off their
        // sides. At the end the 36 dp margin is restored and the bars are hidden, so the next
        // showScoreBar displays them at the start position.
        final int startMargin = UIUtils.dip2px(36.0f);
        ValueAnimator animator = ValueAnimator.ofInt(startMargin, UIUtils.dip2px(-160.0f));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                setScoreBarMargin(margin);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setScoreBarMargin(startMargin);
                currentScoreLeftLayout.setVisibility(View.GONE);
                currentScoreRightLayout.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * The left bar gets a left margin and the right bar a right margin, so one value moves the two
     * bars as mirror images.
     */
    private void setScoreBarMargin(int margin){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentScoreLeftLayout.getLayoutParams();
        params.setMargins(margin, 0, 0, 0);
        currentScoreLeftLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) currentScoreRightLayout.getLayoutParams();
        params1.setMargins(0, 0, margin, 0);
        currentScoreRightLayout.setLayoutParams(params1);
    }

    /**
     * 设置通知到主界面刷新的类
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // These fragment classes receive the bundles sent by notifyFriendsDataChange.
        return new Class[]{MainHomeworkFragment.class, CarnivalEntranceFragment.class};
    }

    /**
     * 通知相关页面数据变化
     */
    private void notifyFriendsRefresh() {
        // Sent once the match has loaded, with an action that marks user info as changed.
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        notifyFriendsDataChange(bundle);
    }

    /**
     * The timer ticks at 0, 1000, 2000 and 3000 ms on its own thread. Each tick posts to the UI
     * thread, which checks elapsedMillis and then adds 1000. Traced: the tick at 0 leaves "3"
     * showing, the next shows "2", then "1", and at 3000 the timer is cancelled and the image
     * hidden. Then the network is checked and the ding plays if it is up.
     */
    private void startCountdown(){
        countDownImage.setVisibility(View.VISIBLE);
        countDownImage.setImageResource(R.mipmap.icon_arena_competition_number_3);
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            // Belongs to this task instance, and only the posted runnables change it, one after
            // another on the UI thread.
            long elapsedMillis = 0;
            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(elapsedMillis>=3000){
                            cancelCountdown();
                            countDownImage.setVisibility(View.GONE);
                            if(!NetworkHelpers.isNetworkAvailable(getContext())){
                                showNetworkErrorDialog();
                            }else{
                                playDingSound();
                            }
                        }else if(elapsedMillis==1000){
                            countDownImage.setImageResource(R.mipmap.icon_arena_competition_number_2);
                        }else if(elapsedMillis==2000){
                            countDownImage.setImageResource(R.mipmap.icon_arena_competition_number_1);
                        }
                        elapsedMillis += 1000;
                    }
                });
            }
        },0,1000);
    }

    /**
     * 播放"顶"的声音
     */
    private void playDingSound(){
        // A failed play is only printed. Recording starts only from playStatusChangeListener, so
        // after a failure it does not begin.
        if(!isFinishing()){
            try {
                playerBusService.play(new Song(false, "", dingSoundFile.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the timer keeps a pending tick from playing the ding after the fragment is
     * closed. Removing the listener detaches it from the shared player service.
     */
    @Override
    public void finish() {
        super.finish();
        cancelCountdown();
        if (playerBusService != null) {
            playerBusService.getPlayerBusServiceObserver().removePlayStatusChangeListener(playStatusChangeListener);
        }
    }

    /**
     * The null check makes repeated calls harmless, for example the call at the end of the
     * countdown followed by finish.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 展示对战结果
     */
    private void showResultDialog(OnlinePKSubmitResultInfo resultInfo){
        final PKResultDialog dialog = (PKResultDialog) com.cyvorio.en.dialog.base.FrameDialog.createDialog(getActivity(), PKResultDialog.class, 0, null);
        PKResultDialog.PKResultInfo resultInfo1 = new PKResultDialog.PKResultInfo();
        resultInfo1.myPhotoUrl = matchInfo.userHeadPhoto;
        resultInfo1.myRate = ""+myTotalScore;
        resultInfo1.myName = matchInfo.userNickName;
        resultInfo1.enemyPhotoUrl = matchInfo.enemyHeadPhoto;
        resultInfo1.enemyName = matchInfo.enemyNickName;
        resultInfo1.enemyRate = ""+enemyTotalScore;
        resultInfo1.integral = resultInfo.addPkIntegral;
        resultInfo1.pkIconValue = resultInfo.addCoin;
        resultInfo1.ticketCount = resultInfo.pkTicket;
        resultInfo1.isWin = resultInfo.result==1;
        // "2" matches the pkType 2 sent in the requests.
        resultInfo1.resultType = "2";
        resultInfo1.exchangeTicketId = lessonDay;
        resultInfo1.coinCount = resultInfo.coin;
        dialog.bindData(resultInfo1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                restartContest();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(null);
    }

    /**
     * Opens a new instance with the same lesson day, so a new match is fetched, and then finishes
     * this one.
     */
    private void restartContest(){
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        BaseUIFragment fragment = newFragment(getContext(), OralContestFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
        finish();
    }

    /**
     * PK赛所需的录音评测回调
     */
    private RecordVoiceWidget.AudioPlayCallback audioPlayCallback = new RecordVoiceWidget.AudioPlayCallback() {

        // Traced: a score of 80 against the opponent's 70 moves the totals from 10:10 to 11:9, and
        // equal scores change nothing. On the last word the answers are submitted. Otherwise the
        // next word is shown and the fly animation leads into its countdown, ding and recording.
        @Override
        public void onEvalResult(VoxResult event) {
            int myScore = event.overall;
            questionList.get(currentIndex).sdkScore = myScore;//将自己本次得分记入到题目中
            int enemyScore = enemyAnswerList.get(currentIndex).sdkScore;
            if(myScore>enemyScore){
                myTotalScore ++;
                enemyTotalScore --;
            }else if(myScore<enemyScore){
                myTotalScore --;
                enemyTotalScore ++;
            }
            updateScoreWeights();//更新得分比例
            showScoreBar(myScore, enemyScore);//显示得分条
            // Id 2 selects the submit branch in onProcess and the result branch in onGet.
            if(currentIndex==questionCount-1){
                //本次对战结束
                loadData(2, 2);
            }else{
                //进入下一题
                currentIndex ++;
                showCurrentQuestion();
                playWordFlyAnim();
            }
        }

        @Override
        public void onStatusChanged(int result) {
            // The code treats status 5 as a failed evaluation: it shows the retry dialog and logs
            // the "fail_record_pk" event.
            if(result==5){
                showEvalFailDialog();
                UMengUtils.onEvent("fail_record_pk");
            }
        }
    };

    /**
     * PK赛所需的播放监听器
     */
    private PlayStatusChangeListener playStatusChangeListener = new PlayStatusChangeListener() {
        // The player service is shared, so only events for the ding file count. Messages -1 and 7
        // for that file start recording, and other messages are ignored.
        @Override
        public void onStatusChange(Song musicInfo, int msg) {
            File mp3File = musicInfo.getLocalFile();
            if(mp3File!=null&&mp3File.toString().contains("pk_ding.mp3")){
                switch (msg){
                    case -1:
                    case 7:
                        recordVoiceWidget.startRecording();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Only the back view is handled, and it closes the fragment.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * onMatchStarted starts the first countdown unless the fragment is finishing; its back action
     * closes the fragment.
     */
    MetchOrleView.OnMetchListener metchListener = new MetchOrleView.OnMetchListener() {
        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onMatchStarted() {
            if(!isFinishing()){
                startCountdown();
            }
        }
    };

}
