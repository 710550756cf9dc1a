/*
 * Grades each step a user entered, returning one DegenerateAnswerStatus per entry in input order.
 * A single entry is marked wrong. With more entries, four passes run, each able only to clear
 * flags: a first-entry operator and banned-answer pass, a duplicate pass, a value pass against the
 * last expected answer, and a text match of the final entry.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import com.cyvorio.rc.commons.player.question.DegenerationQuestionView;

import java.util.ArrayList;
import java.util.List;

public class DegenerateUtils {

    /**
     * Null or empty userAnswer or answer gives an empty list; only the last element of answer is
     * ever read.
     */
    public static List<DegenerationQuestionView.DegenerateAnswerStatus> buildDegenerateAnswers(List<String> userAnswer, List<String> answer, String correctDegenerateAnswer) {
        List<DegenerationQuestionView.DegenerateAnswerStatus> data = new ArrayList<>();
        if (userAnswer != null && userAnswer.size() > 0 && answer != null && answer.size() > 0) {
            // Since the list is non-empty, this branch means exactly one entry.
            if (userAnswer.size() < 2) {
                for (int i = 0; i < userAnswer.size(); i++) {
                    DegenerationQuestionView.DegenerateAnswerStatus degenerateAnswerStatus = new DegenerationQuestionView.DegenerateAnswerStatus();
                    degenerateAnswerStatus.answer = userAnswer.get(i);
                    degenerateAnswerStatus.correct = false;
                    data.add(degenerateAnswerStatus);
                }
            } else {
                boolean hasWrongAnswer = false;
                for (int i = 0; i < userAnswer.size(); i++) {
                    DegenerationQuestionView.DegenerateAnswerStatus degenerateAnswerStatus = new DegenerationQuestionView.DegenerateAnswerStatus();
                    degenerateAnswerStatus.answer = userAnswer.get(i);
                    if (hasWrongAnswer) {
                        degenerateAnswerStatus.correct = false;
                        data.add(degenerateAnswerStatus);
                        continue;
                    }
                    // An entry equal to correctDegenerateAnswer is marked not correct, and
                    // hasWrongAnswer then marks every later entry too.
                    if (degenerateAnswerStatus.answer.equals(correctDegenerateAnswer)) {
                        degenerateAnswerStatus.correct = false;
                        hasWrongAnswer = true;
                    } else {
                        degenerateAnswerStatus.correct = true;
                    }

                    // The first entry must contain + - × or ÷; for example, ["12", "3×4"] marks
                    // both entries wrong.
                    if (i == 0 && !(degenerateAnswerStatus.answer.contains("+") || degenerateAnswerStatus.answer.contains("-")
                            || degenerateAnswerStatus.answer.contains("×") || degenerateAnswerStatus.answer.contains("÷"))) {
                        degenerateAnswerStatus.correct = false;
                        hasWrongAnswer = true;
                    }
                    data.add(degenerateAnswerStatus);
                }

                boolean hasWrongAnswer1 = false;
                // Once an entry i has a later duplicate, it and every later entry up to the
                // second-to-last are marked wrong. For example, [a, b, a, c] marks a, b, a and
                // leaves c.
                for (int i = 0; i < data.size()-1; i++) {
                    String answer1 = data.get(i).answer;
                    for (int j = i+1; j < data.size(); j++) {
                        if (hasWrongAnswer1) {
                            data.get(i).correct = false;
                            continue;
                        }
                        String answer2 = data.get(j).answer;

                        if (TextUtils.equals(answer1, answer2)) {
                            data.get(i).correct = false;
                            hasWrongAnswer1 = true;
                        }
                    }
                }
                boolean hasWrongAnswer2 = false;
                for (int i = 0; i < data.size(); i++) {
                    if (hasWrongAnswer2) {
                        data.get(i).correct = false;
                        continue;
                    }
                    // A whole value drops ".0", so 12.0 becomes "12" while 2.5 stays "2.5". The
                    // first entry that differs from the expected answer, and every entry after it,
                    // is marked wrong.
                    double parseIntAnswer = Calculator.calculate(data.get(i).answer);
                    String tempStr;
                    if(parseIntAnswer != (int)parseIntAnswer){
                        tempStr = "" + parseIntAnswer;
                    }else {
                        tempStr = "" + (int)parseIntAnswer;
                    }
                    if (!TextUtils.equals(tempStr, answer.get(answer.size() - 1))) {
                        data.get(i).correct = false;
                        hasWrongAnswer2 = true;
                    }
                }

                // The last entry must also equal the expected answer as text, so "3×4" fails here
                // even if it evaluates to 12.
                if (!TextUtils.equals(data.get(data.size() - 1).answer, answer.get(answer.size() - 1))) {
                    data.get(data.size() - 1).correct = false;
                }
            }
        }
        return data;
    }
}
