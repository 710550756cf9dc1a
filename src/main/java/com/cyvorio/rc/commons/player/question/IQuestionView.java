/*
 * Defines listener types for question views: index changes between positions, and next-button
 * clicks.
 */
package com.cyvorio.rc.commons.player.question;

public interface IQuestionView<T> {

    public static interface IndexChangeListener {
        public void onIndexChanged(int prePosition, int curPosition, boolean isSubPage);
    }

    public static interface NextClickListener {
        void onNextClicked();
    }
}
