/*
 * Update-result listener that keeps a reference to its owning UpdateConfigListener.
 */
package com.cyvorio.rc.commons.xutils;

import com.cyvorio.rc.commons.services.update.UpdateListener;

/**
 * 更新结果回调
 */
class UpdateCallback implements UpdateListener {
	UpdateConfigListener owner;
}
