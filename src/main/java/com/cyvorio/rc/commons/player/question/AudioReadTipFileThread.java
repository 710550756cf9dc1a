package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.IOException;

class AudioReadTipFileThread extends Thread {

    AudioReadView view;

    @Override
    public void run() {
        super.run();
        // Copies the tip mp3 from assets to tipFile off the UI thread, only if missing. An IO
        // failure is logged and the partial file is removed.
        if (!view.tipFile.exists()) {
            try {
                view.tipFile.createNewFile();
                FileUtils.writeToFile(view.getContext().getAssets().open("sound/audio_read_tip.mp3"), view.tipFile);
            } catch (IOException e) {
                e.printStackTrace();
                view.tipFile.delete();
            }
        }
    }
}
