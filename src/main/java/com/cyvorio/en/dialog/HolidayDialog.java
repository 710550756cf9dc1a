/*
 * Builds a notice dialog from the holiday layout. It closes when the user taps the surrounding
 * root layout or the close icon, while taps on the content image do nothing.
 */
package com.cyvorio.en.dialog;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.en.R;
import com.cyvorio.en.dialog.base.FrameDialog;

public class HolidayDialog extends FrameDialog {
    private View rootLayout;
    @Override
    public View createContentView(Bundle paramBundle) {
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_holiday_forbid, null);
        rootLayout = rootView.findViewById(R.id.root_layout);
        // Tapping anywhere on the backdrop dismisses the dialog; only the content image below is
        // excluded from this.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HolidayDialog.this.dismiss();
            }
        });

        // swallows taps so that clicks on the content do not reach the root layout
        rootView.findViewById(R.id.iv_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HolidayDialog.this.dismiss();
            }
        });
        return rootView;
    }
}
