package com.cyvorio.base.service.push;

import android.app.Activity;

import com.hyena.framework.service.BaseService;

/**
 * Push registration, looked up as "com.jens.base.push" after login.
 */
public interface PushService extends BaseService {

    void register(Activity activity, String apiKey);
}
