/*
 * Action id 0 opens the VIP center through helper, and every click dismisses the dialog.
 */
package com.cyvorio.rc.commons.xutils;

class VipCenterDialogListener implements CommonDialogUtils.OnDialogButtonClickListener {
	CommonUIFragmentHelper helper;

	@Override
	public void onButtonClick(FrameDialog dialog, int actionId) {
		if (actionId == 0) {
			helper.showVipCenter();
		}
		dialog.dismiss();
	}
};
