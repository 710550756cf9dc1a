/*
 * Declares a version check service that keeps the last newer version and exposes an observer for
 * results.
 */
package com.cyvorio.en.services.upgrade;

import com.hyena.framework.service.BaseService;
import com.cyvorio.en.beans.OnlineVersion;

public interface UpdateService extends BaseService {
	public OnlineVersion getVersion();

	/**
	 * 检测版本
	 */
	public void checkVersion(boolean isPromt, CheckVersionListener listener);

	public UpdateServiceObserver getObserver();
}
