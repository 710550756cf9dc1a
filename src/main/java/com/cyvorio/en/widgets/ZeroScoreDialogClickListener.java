/*
 * For any button, resets the view to READY and sends a new VoxResult with overall 0 through
 * onResult. It then dismisses the view's dialog.
 */
package com.cyvorio.en.widgets;

import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

class ZeroScoreDialogClickListener implements CommonDialogUtils.OnDialogButtonClickListener {
    /**
     * This must be set before a click arrives, because every step of onButtonClick goes through
     * it.
     */
    EnBaseVoiceView view;

    @Override
    public void onButtonClick(FrameDialog frameDialog, int btn) {
        view.setState(EnBaseVoiceView.VoxState.READY);
        view.mResult = new VoxResult();
        view.mResult.overall = 0;
        view.onResult(view.mResult);
        view.dialog.dismiss();
    }
}
