/*
 * Pop-up that offers the share reward: tapping the "get" button runs the confirm callback supplied
 * through setConfirmClick, then closes the dialog. The view sets the root background from a color
 * resource and halves the scale of its Lottie animation.
 */
package com.cyvorio.en.modules.complete;

import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.cyvorio.en.R;
import com.cyvorio.en.dialog.base.FrameDialog;

public class ShareAwardDialog extends FrameDialog implements View.OnClickListener{

    @AttachViewId(R.id.tv_get)
    private View shareButton;
    @AttachViewId(R.id.anim_btn_record)
    private LottieAnimationView awardAnimView;
    /**
     * Optional callback. In ReportFragment it logs the click and starts the award claim load.
     */
    private AwardDialog.SetConfirmClick confirmClick;

    public void setConfirmClick(AwardDialog.SetConfirmClick confirmClick) {
        this.confirmClick = confirmClick;
    }

    @Override
    public View onCreateDialogView(Bundle savedInstanceState) {
        View view = View.inflate(getActivityIn(), R.layout.layout_share_award_dialog, null);
        // Views are bound from the freshly inflated layout here, and the click listener is
        // attached at the same time.
        shareButton = view.findViewById(R.id.tv_get);
        awardAnimView = (LottieAnimationView) view.findViewById(R.id.anim_btn_record);
        shareButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_B2000000));
        // Scale 0.5 draws the animation at half of its source size, and hardware acceleration is
        // requested for its drawing.
        awardAnimView.setScale(0.5f);
        awardAnimView.useHardwareAcceleration();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get:
                // The callback runs before finish, so the award claim has started by the time the
                // dialog closes. Without a callback, the tap only closes the dialog.
                if (confirmClick != null) {
                    confirmClick.onConfirm();
                }
                finish();
                break;
        }
    }
}
