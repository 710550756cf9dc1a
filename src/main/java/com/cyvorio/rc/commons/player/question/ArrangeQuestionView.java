/*
 * Holds an arrange question's layout and index listener in package-private fields, which the
 * arrange listeners read. It also defines the data types for the question's choices and answer.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.arrange.ArrangeLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ArrangeQuestionView implements IQuestionView<ArrangeQuestionView.ArrangeQuestionInfo> {

    ArrangeLayout arrangeLayout;
    private static int maxAnswerCount = 10;
    private static float itemSpacing = 5f;
    IndexChangeListener indexChangeListener;

    /**
     * False if any slot's letter list is null or empty; the loop keeps scanning after a miss. For
     * example {0:[a], 1:[]} gives false. An empty answer map gives true, because no entry clears
     * the flag.
     */
    final boolean isAllFilled() {
        boolean allFilled = true;
        for (Map.Entry<Integer, List<String>> entry : arrangeLayout.getAnswer().entrySet()) {
            List<String> letters = entry.getValue();
            if (letters == null || letters.isEmpty()) {
                allFilled = false;
            }
        }
        return allFilled;
    }

    public static class ChoiceInfo implements Serializable {
        public String id;
        public String text;
        public String imageUrl;
        public String audioUrl;
        public int order;
    }

    public static class ArrangeQuestionInfo {
        public List<ChoiceInfo> choices;
        public String answer;
    }
}
