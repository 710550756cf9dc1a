/*
 * Callbacks for a version check: one carries a result code, the other a newer version found.
 */
package com.cyvorio.en.services.upgrade;

import com.cyvorio.en.beans.OnlineVersion;

public interface CheckVersionListener {
	// 检查版本结果：1-无新版本，2-失败
	public void onCheckResult(boolean isPrompt, int result);
	public void onVersionFound(boolean isPrompt, OnlineVersion onlineVersion);
}
