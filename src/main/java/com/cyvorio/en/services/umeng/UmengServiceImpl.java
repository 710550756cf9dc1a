/*
 * Forwards analytics events to Umeng's MobclickAgent using the application context, and returns
 * the Umeng device id from UMConfigure for a given context.
 */
package com.cyvorio.en.services.umeng;

import android.content.Context;

import com.hyena.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.UmengService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class UmengServiceImpl implements UmengService {

    @Override
    public void releaseAll() {
    }

    @Override
    public void onEvent(String event){
        MobclickAgent.a(BaseApp.getAppContext(), event);
    }

    @Override
    public void onEvent(String event, HashMap<String, String> params) {
        MobclickAgent.a(BaseApp.getAppContext(), event, params);
    }

    @Override
    public String getUmid(Context context) {
        return UMConfigure.getUMIDString(context);
    }
}
