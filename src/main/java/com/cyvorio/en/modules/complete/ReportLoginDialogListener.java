/*
 * Handles a login prompt's buttons for the report: button 0 opens the phone-check login page
 * flagged "is_from_tour", and any button dismisses the prompt.
 */
package com.cyvorio.en.modules.complete;

import android.os.Bundle;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

class ReportLoginDialogListener implements CommonDialogUtils.OnDialogButtonClickListener {
    /**
     * Must be assigned before a click, because it supplies the context and shows the login
     * fragment.
     */
    ReportFragment reportFragment;


    @Override
    public void onButtonClick(FrameDialog dialog, int whichButton) {
        // Only button 0 navigates. Every button closes the dialog.
        if (whichButton == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_tour", true);
            LoginCheckPhoneFragment targetFragment = (LoginCheckPhoneFragment) BaseUIFragment.newFragment(reportFragment.getContext(), LoginCheckPhoneFragment.class);
            targetFragment.setArguments(bundle);
            reportFragment.showFragment(targetFragment);
        }
        dialog.dismiss();
    }
}
