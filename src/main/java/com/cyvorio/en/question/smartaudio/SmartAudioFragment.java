/*
 * Runs a word-pronunciation lesson: it fetches a word list, shows one word at a time with its
 * message list, and drives a record, evaluate and retry cycle through the learnStatus field.
 * Results arrive in the voice widget callback and are either scored locally or posted to the
 * server. onGet, onScoreResult and onPartialResult then append messages and move learnStatus.
 * Prompt audio plays through the shared player service, and its play-status listener advances the
 * flow when a given URL stops: it shows the record widget again, enters the retry step or opens a
 * word card.
 */
package com.cyvorio.en.question.smartaudio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.SmartAudioInfo;
import com.cyvorio.en.beans.SmartAudioMessage;
import com.cyvorio.en.beans.SubmitWordResultInfo;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.GetCardFragment;
import com.cyvorio.en.modules.main.adapter.OnItemClickListener;
import com.cyvorio.en.question.smartaudio.adapter.SmartAudioMessageAdapter;
import com.cyvorio.en.question.smartaudio.adapter.SmartAudioWordAdapter;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.widgets.RecordVoiceWidget;
import com.cyvorio.en.widgets.ScrollSpeedLinearLayoutManger;
import com.cyvorio.en.widgets.scroller.TopLinearSmoothScroller;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAudioFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_word_en)
    private TextView enWordText;
    @AttachViewId(R.id.tv_word_cn)
    private TextView cnWordText;
    @AttachViewId(R.id.rv_word)
    private RecyclerView wordRecyclerView;
    @AttachViewId(R.id.rv_message)
    private RecyclerView messageRecyclerView;
    @AttachViewId(R.id.layout_voice_container)
    private RecordVoiceWidget voiceWidget;
    /**
     * 1 loads words by lesson day; any other value loads by unit, and 2 also starts at the word
     * matching targetWord.
     */
    private int sourceType;
    private String lessonDay;
    private String unitId;
    private String targetWord;
    private SmartAudioInfo audioInfo;
    /**
     * True while a word's attempt is unfinished; it gates the confirm dialogs in selectWord and
     * exitLesson and the listener's retry and record steps.
     */
    private boolean learningWord;
    private SmartAudioWordAdapter wordAdapter;
    private SmartAudioMessageAdapter messageAdapter;
    /**
     * Step of the current word: 8 after showWord, 3 once recording starts, 4 after a failed first
     * attempt, 5, 6 and 7 for the retry sequence after a partial result; onEvalResult branches on
     * it.
     */
    private int learnStatus;
    private UnitWordDataBean currentWord;
    /**
     * Set by finish when playback was at status 1, 2 or 3, so the listener stays registered until
     * status 4 arrives and then stops playback and unregisters itself.
     */
    private boolean keepPlayListener;
    private PlayerBusService playerBusService;
    private int playStatus;
    /**
     * Set when a postStatusChange prompt starts; the next end of playback while learningWord shows
     * the voice widget once and clears the flag.
     */
    private boolean readyToRecord;
    /**
     * Audio URL and sound mark of the last partial result; when that URL finishes playing, the
     * retry step 5 begins.
     */
    private String retryAudioUrl;
    private String retryWord;
    private List<SmartAudioMessage> messages = new ArrayList<>();
    /**
     * Words whose priority was 75 or more when praise audio ended; each is added once and also
     * gets status 4.
     */
    private List<UnitWordDataBean> passedWords = new ArrayList<>();

    public List<UnitWordDataBean> getPassedWords() {
        return passedWords;
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(1);
        // Arguments must be present; sourceType picks which keys are read, so the other ids stay
        // null when passed to OnlineServices.getInitWordUrl.
        sourceType = getArguments().getInt("arg_smart_audio_from");
        if (sourceType == 1) {
            lessonDay = getArguments().getString("lesson_day");
        } else {
            unitId = getArguments().getString("arg_unit");
            targetWord = getArguments().getString("arg_word");
        }
        playerBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // Removed again in finish or, if playback was still at status 1, 2 or 3 then, once status
        // 4 arrives.
        playerBusService.getObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View layout = View.inflate(getActivity(), R.layout.smart_audio_layout, null);
        Utils.setFullScreenLayout(getActivity());
        return layout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        voiceWidget.showSmartLayout();
        voiceWidget.setVoxType(VoxEvalService.VoxType.en_word_child);
        voiceWidget.setStatusListener(new RecordVoiceWidget.AudioPlayCallback() {
            @Override
            public void onEvalResult(final VoxResult result) {
                // A result that arrives before recording starts, while learnStatus is still 8 from
                // showWord, is ignored.
                if (learnStatus == 8) {
                    return;
                }
                // Retry steps 5, 6 and 7 show the user's recording, hide the widget and act 500 ms
                // later. Step 5 only replays the word audio and moves to 6. Steps 6 and 7 score
                // locally and also submit, and onGet ignores those submissions because learnStatus
                // is no longer 3 or 4.
                if (learnStatus != 3 && learnStatus != 4) {
                    addErrorMessage(result.audioUrl);
                    voiceWidget.setVisibility(View.GONE);
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.print("learnStatus:" + learnStatus);
                            if (learnStatus == 5) {
                                postStatusChange(6, currentWord.audio);
                            } else if (learnStatus == 6) {
                                onScoreResult(result.overall, true);
                                JSONObject wordDetail = parseWordDetail(result.result);
                                loadData(2, 2, currentWord.questionId, currentWord.lessonDay, result.overall, wordDetail, result.audioUrl);
                            } else if (learnStatus == 7) {
                                onScoreResult(result.overall, false);
                                JSONObject wordDetail = parseWordDetail(result.result);
                                loadData(2, 2, currentWord.questionId, currentWord.lessonDay, result.overall, wordDetail, result.audioUrl);
                            }
                        }
                    }, 500);
                    return;
                }
                // On a first or second regular attempt (3 or 4), the word counts as in progress
                // and its priority takes the raw score.
                learningWord = true;
                currentWord.priority = result.overall;
                // A zero score is never submitted: a first attempt moves to step 4 through
                // postStatusChange(2), and a second ends the word with status message 8.
                if (result.overall == 0) {
                    addErrorMessage(result.audioUrl);
                    voiceWidget.setVisibility(View.GONE);
                    if (learnStatus == 4) {
                        addStatusMessage(8);
                        learningWord = false;
                    } else {
                        postStatusChange(2, currentWord.audio);
                    }
                } else {
                    // Non-zero scores are submitted, and onGet decides the outcome from the server
                    // status.
                    JSONObject wordDetail = parseWordDetail(result.result);
                    loadData(2, 2, currentWord.questionId, currentWord.lessonDay, result.overall, wordDetail, result.audioUrl);
                }
            }

            @Override
            public void onStatusChanged(int newStatus) {
                // Starting a recording after showWord moves from 8 to the first attempt step 3;
                // widget statuses during other steps change nothing here.
                if (newStatus == 3 && learnStatus == 8) {
                    learnStatus = 3;
                }
            }
        });
        backView.setOnClickListener(this);
        // Smooth scrolls on the word list go through TopLinearSmoothScroller instead of the
        // default scroller; showWord triggers them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                TopLinearSmoothScroller scroller = new TopLinearSmoothScroller(recyclerView.getContext());
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        wordRecyclerView.setLayoutManager(linearLayoutManager);
        wordAdapter = new SmartAudioWordAdapter(getContext());
        wordAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectWord(position);
            }
        });
        wordRecyclerView.setAdapter(wordAdapter);
        messageRecyclerView.setLayoutManager(new ScrollSpeedLinearLayoutManger(getContext()));
        messageAdapter = new SmartAudioMessageAdapter(getContext());
        messageAdapter.setOnItemClickListener(new SmartAudioMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a message highlights it alone and replays its audio; when that audio
                // ends, the play-status listener runs as it does for any playback.
                highlightMessage(position);
                playMessageAudio(position);
            }
        });
        messageRecyclerView.setAdapter(messageAdapter);
        // Requests the word list, handled as action 1 in onProcess and onGet, which then shows the
        // starting word.
        loadData(1, 1);
    }

    /**
     * Returns the first entry of details.word from the evaluator's JSON, or null when the string
     * does not parse.
     */
    private JSONObject parseWordDetail(String jsonStr) {
        LogUtil.log("json", jsonStr);
        JSONObject wordDetail = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject detailObject = jsonObject.optJSONObject("details");
            wordDetail = (JSONObject) detailObject.optJSONArray("word").get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wordDetail;
    }

    private void highlightMessage(int position) {
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).highlighted = i == position;
        }
        messageAdapter.notifyDataSetChanged();
    }

    private void clearMessageHighlight() {
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).highlighted = false;
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Stops any current audio first, so replays never overlap. Downloaded audio plays from its
     * local download path; otherwise the Song is built from the URL with an empty path. An empty
     * URL only stops playback.
     */
    private void playMessageAudio(int position) {
        stopPlayback();
        String audioUrl = messages.get(position).audio;
        if (!TextUtils.isEmpty(audioUrl)) {
            Song song;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(audioUrl)) {
                song = new Song(false, audioUrl, FileUtils.getDownloadPath(audioUrl));
            } else {
                song = new Song(true, audioUrl, "");
            }
            try {
                playerBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayback() {
        try {
            playerBusService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectWord(final int position) {
        // While a word is unfinished, switching needs confirmation: button 1 clears learningWord
        // and switches, and the dialog closes either way.
        if (learningWord) {
            DialogUtils.showCommonDialog(getContext(), "确认切换?", "这个单词还没学完，确认切换?",
                    "取消", "切换", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog dialog, int button) {
                            if (button == 1) {
                                learningWord = false;
                                switchToWord(position);
                            }
                            dialog.dismiss();
                        }
                    }).show(this);
        } else {
            switchToWord(position);
        }
    }

    private void switchToWord(int position) {
        stopPlayback();
        showWord(position);
        // A late evaluation after the switch finds learnStatus 8 from showWord and is ignored.
        if (voiceWidget.isEnabled) {
            voiceWidget.stopRecording();
        }
    }

    private void showWord(final int position) {
        // Only the selected word is flagged isNew.
        for (int i = 0; i < audioInfo.wordData.size(); i++) {
            audioInfo.wordData.get(i).isNew = i == position;
        }
        wordAdapter.setWords(audioInfo.wordData);

        // Results are ignored from here until the user starts recording (see onStatusChanged).
        learnStatus = 8;
        currentWord = audioInfo.wordData.get(position);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wordRecyclerView.smoothScrollToPosition(position);
            }
        }, 100);
        // The message list is rebuilt from this word's own messages, dropping the previous word's
        // history.
        List<SmartAudioMessage> wordList = audioInfo.buildMessages(currentWord);
        messages.clear();
        messages.addAll(wordList);
        messageAdapter.setMessages(messages);
        enWordText.setText(currentWord.word);
        cnWordText.setText(currentWord.wordTranslation);
        evaluateWord(currentWord);
        voiceWidget.setVisibility(View.VISIBLE);
    }

    private void evaluateWord(UnitWordDataBean unitWordDataBean) {
        // Gives the voice widget the word text, reference audio and question id to evaluate
        // against.
        final OralEvalInfo info = new OralEvalInfo();
        info.sampleWord = unitWordDataBean.word;
        info.audioUrl = unitWordDataBean.audio;
        info.audioId = unitWordDataBean.questionId;
        voiceWidget.setEvalInfo(info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back key down is always consumed and routed to exitLesson, which may ask for
        // confirmation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            exitLesson();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    public void exitLesson() {
        // Leaving mid-word asks for confirmation, and only button 1 finishes.
        if (!learningWord) {
            finish();
        } else {
            DialogUtils.showCommonDialog(getContext(), "确认退出?", "正在学习单词发 ，确认退出?",
                    "取消",
                    "退出", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog dialog, int button) {
                            if (button == 1) {
                                finish();
                            }
                            dialog.dismiss();
                        }
                    }).show(this);
        }
    }

    @Override
    public void onPreAction(int actionType, int requestCode) {
        // Submissions (action 2) skip the base pre-action handling; the word-list request keeps
        // it.
        if (actionType != 2) {
            super.onPreAction(actionType, requestCode);
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int requestCode, Object... objs) {
        BaseObject baseObject = null;
        if (1 == actionType) {
            // Either lessonDay or unitId is null here, depending on sourceType.
            String url = OnlineServices.getInitWordUrl(sourceType, lessonDay, unitId);
            baseObject = new DataAcquirer<SmartAudioInfo>().get(url, new SmartAudioInfo());
        } else if (actionType == 2) {
            String url = OnlineServices.getSubmitWordStudyUrl();
            // Positional arguments come in the order loadData passes them: question id, lesson
            // day, overall score and word detail JSON. Index 4, the recorded audio URL, is read
            // later by onGet.
            String audioUrl = (String) objs[0];
            String word = (String) objs[1];
            int partId = (int) objs[2];
            JSONObject result = (JSONObject) objs[3];
            String jsonStr = OnlineServices.buildAnswerJsonWithSdk(word, audioUrl, partId, result);
            // An empty answer JSON yields a null result and sends no request.
            baseObject = TextUtils.isEmpty(jsonStr) ? null : new DataAcquirer<SubmitWordResultInfo>().post(url, jsonStr, new SubmitWordResultInfo());
        }
        return baseObject;
    }

    @Override
    public void onFail(int actionType, int requestCode, BaseObject baseObject, Object... objs) {
        if (actionType == 2) {
            // A failed submission only shows a toast; learnStatus and the widget are left as they
            // were.
            ToastUtil.showLongToast(getContext(), "识别识别，稍后再试试吧");
        } else {
            super.onFail(actionType, requestCode, baseObject, objs);
        }
    }

    @Override
    public void onGet(int actionType, int requestCode, BaseObject baseObject, Object... objs) {
        super.onGet(actionType, requestCode, baseObject, objs);
        if (1 == actionType) {
            audioInfo = (SmartAudioInfo) baseObject;
            if (audioInfo != null && audioInfo.wordData != null && !audioInfo.wordData.isEmpty()) {
                int currentIndex = 0;
                // Source 2 starts at the first word equal to targetWord; with no match, or for
                // other sources, it starts at index 0.
                if (sourceType == 2) {
                    for (int i = 0; i < audioInfo.wordData.size(); i++) {
                        if (TextUtils.equals(audioInfo.wordData.get(i).word, targetWord)) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
                showWord(currentIndex);
            }
        } else if (actionType == 2 && (learnStatus == 3 || learnStatus == 4)) {
            // Echoes the user's recording from objs[4] and hides the widget until the next prompt
            // ends.
            addErrorMessage((String) objs[4]);
            voiceWidget.setVisibility(View.GONE);
            SubmitWordResultInfo resultInfo = (SubmitWordResultInfo) baseObject;
            // Status 1 praises and ends the word, and status 2 starts the retry sequence. Any
            // other status fails the attempt: it ends the word on the second try or moves to step
            // 4 on the first.
            if (resultInfo.status == 1) {
                addPromptMessage(audioInfo.praiseAudio);
                learningWord = false;
                LogUtil.log("SmartAudio", "全对");
            } else if (resultInfo.status == 2) {
                onPartialResult(resultInfo);
                LogUtil.log("SmartAudio", "个别错误");
            } else if (learnStatus == 4) {
                addStatusMessage(8);
                learningWord = false;
                LogUtil.log("SmartAudio", "第二次全错");
            } else {
                postStatusChange(2, currentWord.audio);
                LogUtil.log("SmartAudio", "第一次全错");
            }
        }
    }

    /**
     * Type 2 messages carry the user's recorded audio.
     */
    private void addErrorMessage(String audioUrl) {
        SmartAudioMessage message = new SmartAudioMessage();
        message.messageType = 2;
        message.audio = audioUrl;
        addMessage(message);
    }

    /**
     * Type 0 prompts are highlighted and played at once, and the end of their playback drives the
     * play-status listener.
     */
    private void addPromptMessage(String audioUrl) {
        SmartAudioMessage message = new SmartAudioMessage();
        message.messageType = 0;
        message.audio = audioUrl;
        int position = addMessage(message);
        highlightMessage(position);
        playMessageAudio(position);
    }

    private void addStatusMessage(int messageType) {
        addAttemptMessage(messageType, "");
    }

    // Returns false without adding when the message repeats the last one
    private boolean addAttemptMessage(int messageType, String audioUrl) {
        // The given type only selects the text, while the stored message type is always 1.
        // translation holds the second argument, a sound mark or empty. Reads the last message, so
        // the list must not be empty.
        SmartAudioMessage message = new SmartAudioMessage();
        message.messageType = 1;
        message.text = audioInfo.getTextByType(messageType);
        message.word = currentWord.word;
        message.translation = audioUrl;
        SmartAudioMessage lastMessage = messages.get(messages.size() - 1);
        if (lastMessage.messageType == message.messageType
                && TextUtils.equals(message.text, lastMessage.text)
                && TextUtils.equals(message.word, lastMessage.word)
                && TextUtils.equals(message.translation, lastMessage.translation)) {
            return false;
        } else {
            addMessage(message);
            return true;
        }
    }

    /**
     * Adds the status text now, then 500 ms later plays audioUrl and sets the step: type 2 moves
     * to 4, 6 to 6, 7 to 7. readyToRecord makes the end of that prompt show the voice widget
     * again.
     */
    private void postStatusChange(final int messageType, final String audioUrl) {
        addStatusMessage(messageType);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addPromptMessage(audioUrl);
                if (messageType == 2) {
                    learnStatus = 4;
                } else if (messageType == 6) {
                    learnStatus = 6;
                } else if (messageType == 7) {
                    learnStatus = 7;
                }
                readyToRecord = true;
            }
        }, 500);
    }

    /**
     * A score of 50 or more praises and ends the word. A lower score retries through step 7 when
     * needPostAction is set, or otherwise ends with status message 8. Example: 62 in step 6 gets
     * praise, but only a priority of 75 or more later earns a card.
     */
    private void onScoreResult(int score, boolean needPostAction) {
        currentWord.priority = score;
        if (score >= 50) {
            addPromptMessage(audioInfo.praiseAudio);
            learningWord = false;
        } else {
            if (needPostAction) {
                postStatusChange(7, currentWord.audio);
            } else {
                addStatusMessage(8);
                learningWord = false;
            }
        }
    }

    private void onPartialResult(final SubmitWordResultInfo info) {
        // Shows the sound-mark text now. 500 ms later it stores the retry URL and plays it; when
        // that ends, the listener enters step 5.
        addAttemptMessage(4, info.soundMark);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryAudioUrl = info.audioUrl;
                retryWord = info.soundMark;
                addPromptMessage(info.audioUrl);
            }
        }, 500);
    }

    /**
     * Returns the new message's index after scrolling to it.
     */
    private int addMessage(SmartAudioMessage message) {
        messages.add(message);
        messageAdapter.notifyDataSetChanged();
        int position = messages.size() - 1;
        messageRecyclerView.smoothScrollToPosition(position);
        return position;
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int playStatus) {
            // Stored for finish, which keeps the listener when the last status was 1, 2 or 3.
            SmartAudioFragment.this.playStatus = playStatus;
            switch (playStatus) {
                case -1:
                case 7:
                    clearMessageHighlight();
                    // When praise audio ends, a word with a latest priority of 75 or more that has
                    // not passed yet is marked status 4, recorded once in passedWords and shown as
                    // a card. Example: priority 80 earns a card, while 60 got praise for being 50
                    // or more but no card.
                    if (audioInfo != null && TextUtils.equals(audioInfo.praiseAudio, song.getUrl())) {
                        if (currentWord.status != 4
                                && currentWord.priority >= 75
                                && !passedWords.contains(currentWord)) {
                            currentWord.status = 4;
                            passedWords.add(currentWord);
                            showWordCard(currentWord.word, currentWord.image);
                        }
                    } else if (learningWord && TextUtils.equals(retryAudioUrl, song.getUrl())) {
                        // The end of the retry audio enters step 5. Replaying it while that
                        // attempt message is still last adds nothing and leaves the step alone.
                        if (addAttemptMessage(5, retryWord)) {
                            learnStatus = 5;
                            voiceWidget.setVisibility(View.VISIBLE);
                        }
                    } else if (learningWord && readyToRecord) {
                        readyToRecord = false;
                        voiceWidget.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    // Deferred cleanup from finish: playback is stopped and the listener
                    // unregisters itself.
                    if (keepPlayListener && playerBusService != null) {
                        stopPlayback();
                        keepPlayListener = false;
                        playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showWordCard(String word, String image) {
        // Opens GetCardFragment with the word and its image, with no animation.
        Bundle bundle = new Bundle();
        bundle.putString("card_word", word);
        bundle.putString("card_image", image);
        GetCardFragment fragment = (GetCardFragment) BaseUIFragment.newFragment(getContext(), GetCardFragment.class);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(fragment);
    }

    @Override
    public void finish() {
        // Stops audio after leaving; the listener is unregistered now unless playback was at
        // status 1, 2 or 3.
        super.finish();
        if (playerBusService != null) {
            stopPlayback();
            // A playback still starting keeps the listener so it can be stopped once it plays
            if (playStatus == 1
                    || playStatus == 2
                    || playStatus == 3) {
                keepPlayListener = true;
            }
            if (!keepPlayListener && playerBusService != null) {
                playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitLesson();
                break;
        }
    }

}
