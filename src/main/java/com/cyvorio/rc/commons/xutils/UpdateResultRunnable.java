/*
 * Reports an update outcome: resultCode 1 shows a success toast, and any other value shows the
 * failure dialog and logs a download-failure event.
 */
package com.cyvorio.rc.commons.xutils;

import com.hyena.framework.utils.ToastUtils;

/**
 * 升级结果
 */
class UpdateResultRunnable implements Runnable {
	int resultCode;
	UpdateCallback owner;
	int code;
	@Override
	public void run() {
		if (resultCode == 1) {
			ToastUtils.showShortToast(owner.owner.activity, "更新成功");
		} else {
			Utils.showUpdateFailedDialog(owner.owner.activity, code);
			UMengUtils.onEvent("event_downloadfailure");
		}

	}
}
