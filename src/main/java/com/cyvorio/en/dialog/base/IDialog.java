/*
 * Callback the queue uses to show a dialog when its turn comes.
 */
package com.cyvorio.en.dialog.base;

public interface IDialog {
    void showDialog();
}
