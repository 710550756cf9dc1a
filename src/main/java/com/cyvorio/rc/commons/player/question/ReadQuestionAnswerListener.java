/*
 * Records each key press from the read question pager. It makes the pressed page current and turns
 * the key into its stored form. It saves that form in the question's textBw, which the pager reads
 * back when it rebuilds a page, and in the answers map. It then either moves to the next page or,
 * once every page is answered, reports completion.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReadQuestionAnswerListener implements ReadQuestionView.AnswerListener {

    /**
     * Sub-questions in page order; each item is cast to QuestionInfo.
     */
    List questions;
    ReadQuestionView readQuestionView;

    @Override
    public void onAnswer(final int position, String answer) {
        LogUtil.a("position:"+position+",key:"+answer);
        readQuestionView.currentIndex = position;
        QuestionInfo questionInfo = readQuestionView.currentQuestion = (QuestionInfo) questions.get(readQuestionView.currentIndex);
        // Judge-keyboard types store "1" for "√" and "0" for any other key, such as "×". The
        // answers map then gets the same digit.
        if (questionInfo.questionType == 5 || questionInfo.questionType == 27 || questionInfo.questionType == 75) {
            readQuestionView.answerJson = answer.equals("√") ? "1" : "0";
            answer = readQuestionView.answerJson;
        }
        // Choice types wrap the key: "B" becomes [{"blank_id":"1","choice":"B"}], while the
        // answers map keeps the bare "B".
        if (questionInfo.questionType == 1 || questionInfo.questionType == 24) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("blank_id", "1");
                jsonObject.put("choice", answer);
                jsonArray.put(jsonObject);
                readQuestionView.answerJson = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        questionInfo.textBw = readQuestionView.answerJson;
        readQuestionView.answers.put(position,answer);

        if( readQuestionView.autoAdvance ){
            // The page change runs in a runnable handed to UiThreadHandler.a with 300L. On the
            // last page nothing is scheduled.
            if( position + 1 < readQuestionView.pagerAdapter.getCount() ){
                UiThreadHandler.a(new Runnable() {
                    @Override
                    public void run() {
                        readQuestionView.viewPager.setCurrentItem(position+1,true);
                    }
                },300L);
            }
        }else{
            // The call with -1, 0, true happens only when every page holds a non-empty answer.
            if (readQuestionView.isAllAnswered() && readQuestionView.indexChangeListener != null) {
                readQuestionView.indexChangeListener.onIndexChanged(-1, 0, true);
            }
        }
    }
}
