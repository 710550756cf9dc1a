/*
 * Button handler for a dialog shown by EnBaseVoiceView. It resets the view to READY, delivers a
 * new result with overall score 0 through onResult, then dismisses the view's commonDialog.
 */
package com.cyvorio.rc.commons.widgets;

import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 弹框按钮点击后，重置评测状态并以0分结果回调。
 */
class ZeroScoreDialogListener implements CommonDialogUtils.OnDialogButtonClickListener {
    private final EnBaseVoiceView voiceView;

    ZeroScoreDialogListener(EnBaseVoiceView voiceView) {
        this.voiceView = voiceView;
    }

    @Override
    public void onButtonClick(FrameDialog frameDialog, int position) {
        voiceView.setState(EnBaseVoiceView.VoxState.READY);
        voiceView.voxResult = new VoxResult();
        voiceView.voxResult.overall = 0;
        voiceView.onResult(voiceView.voxResult);
        // commonDialog must already be set on the view for this dismissal to work.
        voiceView.commonDialog.dismiss();
    }
}
