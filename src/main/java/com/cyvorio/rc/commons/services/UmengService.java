/*
 * Service interface for sending analytics events, with or without string key-value parameters, and
 * for reading the device identifier.
 */
package com.cyvorio.rc.commons.services;

import android.content.Context;

import com.hyena.framework.service.BaseService;

import java.util.HashMap;

/**
 * 友盟统计服务（注册名 "service_umeng"）。
 */
public interface UmengService extends BaseService {

    void onEvent(String event);

    void onEvent(String event, HashMap<String, String> params);

    /** 友盟设备标识 */
    String getUmid(Context context);
}
