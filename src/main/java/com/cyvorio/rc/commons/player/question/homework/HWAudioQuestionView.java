/*
 * Renders a homework audio question and, when fillAnswer is on, the learner's recorded answer and
 * its score. bindData first fills questionView with the question body: when data.P is 54 it builds
 * a markup string from the JSON in data.A, and otherwise it renders data.A through a custom block
 * builder. It then applies the stored answer, audio and score views. setIsExam and setIsFillAnswer
 * must be called before bindData to take effect, and every exception during binding is printed and
 * dropped.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.hyena.coretext.utils.Const;
import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;

import org.json.JSONObject;

public class HWAudioQuestionView extends FrameLayout implements IHWQuestionView {
    /**
     * Score panel shown when data.Q is not 1; chineseAnswerView is its counterpart for data.Q ==
     * 1.
     */
    private View myAnswerView;

    private View chineseAnswerView;
    private QuestionTextView questionView;
    private MiniAudioView audioView;
    private MiniAudioView chineseAudioView;
    private TextView resultView;
    private ImageView iconView;
    private TextView levelView;

    /**
     * When true, bindData copies data.ao into data.an before the score is read.
     */
    private boolean isExam;

	boolean fillAnswer = true;

    public HWAudioQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

	public void setIsFillAnswer(boolean fillAnswer) {
		this.fillAnswer = fillAnswer;
	}

    protected void initView() {
        addView(View.inflate(getContext(), R.layout.hw_question_audio, null));
        myAnswerView = findViewById(R.id.rl_hw_bottom_my_answer);
        chineseAnswerView = findViewById(R.id.ll_hw_bottom_chinese_answer);
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        audioView = (MiniAudioView) findViewById(R.id.miniAudioView);
        chineseAudioView = (MiniAudioView) findViewById(R.id.ch_miniAudioView);
        levelView = (TextView) findViewById(R.id.tv_level);
        resultView = (TextView) findViewById(R.id.tv_result);
        iconView = (ImageView) findViewById(R.id.iv_emotion);
    }

    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindData(View view, QuestionInfo data, String status) {
        try {
            String tempContent = null;
            // For type 54, data.A holds JSON with text and audio keys. They are wrapped in
            // para_begin/para_end tags so that the audio paragraph comes first and the text
            // paragraph second.
            if (data.P == 54) {
                KeyValuePair keyValuePair = parseKeyValue(data);
                String voiceTag = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#" +
                        "#{\"type\":\"audio\",\"src\":\"" + keyValuePair.b() + "\"}#" +
                        "#{\"type\":\"para_end\"}#";
                String textTag = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":30,\"align\": \"left\",\"color\":\"#333333\"}#"
                        + keyValuePair.a() + "#{\"type\":\"para_end\"}#";
                tempContent = voiceTag + textTag;

                questionView.a(tempContent).c();
            } else {
                VoiceQuestionView.QuestionStatus questionStatus = new VoiceQuestionView.QuestionStatus(data.ak, data.A);
                int width = getContext().getResources().getDisplayMetrics().widthPixels;

                // The body is drawn at 16 times Const.a and laid out to the screen width minus 40
                // times Const.a. For example, a 1080 px screen with Const.a = 3 gives 1080 - 120 =
                // 960.
                questionView.a(data.A).a(16 * Const.a).b(false)
                        .a(new CoreTextBlockBuilder() {
                            @Override
                            protected <T extends CYBlock> T a(TextEnv env, String name, String attrs) {
                                if ("blank".equals(name)) {
                                    BlankBlock b = new BlankBlock(env, attrs) {

                                        @Override
                                        public void setX(int x) {
                                            if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY
                                                    && x == 0) {
                                                // 如果独占占位块并且当前的节点在段落的开头, 为了使居中的效果，需要修改X坐标
                                                x = (getTextEnv().l() - getWidth()) / 2;
                                            }
                                            super.setX(x);
                                        }
                                    };
                                    return (T) b;
                                } else if ("para_begin".equals(name)) {
                                    return (T) new BoxEditParagraphBlock(env, attrs);
                                } else {
                                    return super.a(env, name, attrs);
                                }
                            }

                            @Override
                            public CYTextBlock b(TextEnv env, String c) {
                                // Plain text runs here use ColorTextBlock in place of the default
                                // text block.
                                return new ColorTextBlock(env, c);
                            }
                        }).d(width - 40 * Const.a).b(true).c();
            }

            // With fillAnswer false only the question body is set; the audio and score views keep
            // whatever they last held.
            if (fillAnswer) {
                LogUtil.d("qlog", data.ak);
                try {
                    // This call has its own try, so a failure while applying data.ak still lets
                    // the audio and score views below be filled. The third argument is true unless
                    // data.Q is 2.
                    QuestionRenderHelper.a(questionView, data.ae, data.Q != 2, data.ak);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same data.al goes to both players, but only chineseAudioView has a() called
                // on it.
                audioView.setData(data.al);
                chineseAudioView.setData(data.al);
                chineseAudioView.a();

                if (isExam) {
                    // This writes into the caller's QuestionInfo, so after an exam bind data.an
                    // stays equal to data.ao for any later reader.
                    data.an = data.ao;
                }

                // A Q of 1 uses the text level panel, coloured by data.U; any other Q uses the
                // emotion icon that ScoreUtils.a picks from data.an.
                if (data.Q == 1) {
                    myAnswerView.setVisibility(View.GONE);
                    chineseAnswerView.setVisibility(View.VISIBLE);
                    levelView.setText(ScoreUtils.b(data.an));
                    if (data.U) {
                        levelView.setTextColor(Color.parseColor("#149dfd"));
                    } else {
                        levelView.setTextColor(Color.parseColor("#f93a52"));
                    }
                    resultView.setText(ScoreUtils.a(data.aj));
                } else {
                    myAnswerView.setVisibility(View.VISIBLE);
                    chineseAnswerView.setVisibility(View.GONE);
                    int icon = ScoreUtils.a(data.an);
                    iconView.setImageResource(icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener l) {

    }

    /**
     * Reads text and audio with optString, which yields an empty string for a missing key. A parse
     * failure is printed, and the pair comes back with neither value set.
     */
    private KeyValuePair parseKeyValue(QuestionInfo questionInfo) {
        KeyValuePair keyValuePair = new KeyValuePair();
        try {
            JSONObject jsonObject = new JSONObject(questionInfo.A);
            if (jsonObject != null) {
                keyValuePair.a(jsonObject.optString("text"));
                keyValuePair.b(jsonObject.optString("audio"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyValuePair;
    }
}
