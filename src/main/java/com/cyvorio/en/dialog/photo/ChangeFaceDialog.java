/*
 * A two-button dialog whose title, button labels and click handlers are supplied by the caller
 * through setContent. setContent writes into views that createView looks up, so it must run after
 * the view is built. Tapping the root layout dismisses the dialog, while the back key is swallowed
 * unless setCancelable(true) was called.
 */
package com.cyvorio.en.dialog.photo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.en.dialog.base.FrameDialog;

public class ChangeFaceDialog extends FrameDialog {
    private View rootLayout;
    private boolean cancelable;

    @Override
    public View createView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_change_face, null);
        mTitleTxtView = (TextView) view.findViewById(R.id.tv_change_face_title);
        // The cancel and confirm fields are bound to the camera and photo text views, so whatever
        // setContent passes as cancel drives the camera button.
        mCancelBtn = (TextView) view.findViewById(R.id.tv_camera);
        mConfirmBtn = (TextView) view.findViewById(R.id.tv_photo);

        rootLayout = view.findViewById(R.id.root_layout);
        // This dismisses on any tap of the root layout, whatever the cancelable flag says.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setContent(String title, String cancelBtnName, String confirmBtnName, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        mTitleTxtView.setText(title);
        mCancelBtn.setText(cancelBtnName);
        mConfirmBtn.setText(confirmBtnName);
        mCancelBtn.setOnClickListener(cancelListener);
        mConfirmBtn.setOnClickListener(confirmListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key and keeps the dialog open; cancelable starts false,
        // so back is blocked by default.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
