package com.cyvorio.en.modules.main;

import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

class WordCardFragment$7 implements CommonDialogUtils.OnDialogButtonClickListener {
    @Override
    public void onButtonClick(FrameDialog dialog, int id) {
        // Button id 0 opens the course directory for the word's lesson day; every button dismisses
        // the dialog.
        if (id == 0) {
            fragment.openCourseDirectory(word.lessonDay);
        }
        dialog.dismiss();
    }

    WordCardFragment fragment;
    UnitWordDataBean word;
}
