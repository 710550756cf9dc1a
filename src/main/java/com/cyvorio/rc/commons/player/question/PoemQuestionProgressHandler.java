/*
 * Drives the progress ticker: message 1 refreshes the poem view's progress and posts itself again
 * one second later. Ticks continue until stopProgressUpdates removes the pending messages.
 */
package com.cyvorio.rc.commons.player.question;

import android.os.Handler;
import android.os.Message;

class PoemQuestionProgressHandler extends Handler {
    PoemQuestionView questionView;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                questionView.updateProgress();
                // Reposting from inside the handler is what keeps the loop running; other message
                // codes do nothing.
                sendEmptyMessageDelayed(1, 1000);
                break;
            default:
                break;
        }
    }
}
