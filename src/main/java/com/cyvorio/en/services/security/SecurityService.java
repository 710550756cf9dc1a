/*
 * Declares a service that returns the app's channel string for a context.
 */
package com.cyvorio.en.services.security;

import android.content.Context;

import com.hyena.framework.service.BaseService;

public interface SecurityService extends BaseService {

    //获取渠道号
    public String getChannel(Context context);
}
