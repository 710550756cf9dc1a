/*
 * Compares a submitted AnswerInfo against a list of answer keys, looking only at entries with the
 * same id. containsAnswer matches on the key text and accepts any '|'-separated alternative, while
 * containsMatchingItem matches on the extra field. Both return false for an empty list.
 */
package com.cyvorio.rc.commons.player.utils;

import com.cyvorio.rc.commons.bean.AnswerInfo;

import java.util.List;

public class QuestionUtil {

    public static boolean containsAnswer(AnswerInfo envAnswerInfo, List<AnswerInfo> answerKeyList) {
        for (AnswerInfo answerKey : answerKeyList) {
            if (envAnswerInfo.id != answerKey.id) {
                continue;
            }
            // The whole key is compared first; failing that, the loop below tries each
            // alternative, so the first matching entry with this id ends the search.
            if (envAnswerInfo.key.equals(answerKey.key)) {
                return true;
            }
            // alternative answers are separated by '|'
            String[] keys = answerKey.key.split("\\|");
            for (String key : keys) {
                if (envAnswerInfo.key.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsMatchingItem(AnswerInfo envMatchingInfo, List<AnswerInfo> answerKeyList) {
        for (AnswerInfo answerInfo : answerKeyList) {
            if (envMatchingInfo.id == answerInfo.id && envMatchingInfo.extra.equals(answerInfo.extra)) {
                return true;
            }
        }
        return false;
    }
}
