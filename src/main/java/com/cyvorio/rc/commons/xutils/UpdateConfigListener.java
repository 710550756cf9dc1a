/*
 * Online-config change listener that holds the activity where update results appear.
 */
package com.cyvorio.rc.commons.xutils;

import android.app.Activity;

import com.cyvorio.rc.commons.services.config.OnlineConfigChangeListener;

/**
 * 更新配置监听
 */
class UpdateConfigListener implements OnlineConfigChangeListener {
	Activity activity;
}
