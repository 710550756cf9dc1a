/*
 * Receives WeChat callbacks. onCreate builds an IWXAPI, registers the app id and passes the launch
 * intent to handleIntent, which calls back onReq or onResp on this activity. onNewIntent stores
 * each later intent and repeats that step, because onReq reads its data from getIntent(). Both
 * onReq and onResp finish the activity. The two message hooks from WechatHandlerActivity either
 * relaunch the app or toast an extension string.
 */
package com.cyvorio.en.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler { // 已经继承了 WechatHandlerActivity 再处理接口 IWXAPIEventHandler
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("WXEntryActivity", "WXEntryActivity onCreate()");

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("WXEntryActivity", "onNewIntent()");
        // Without this, onReq would keep reading the extras of the first intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // The request data comes from this intent extra parsed as a URI, not from baseReq. Only
        // the subscribemessage response type has its openid, scene and action query parameters
        // read, and they are only logged.
        String message = getIntent().getStringExtra("_wxobject_message_ext");
        Log.i("WXEntryActivity", "onReq baseReq.message=" + message);
        if (message != null) {

            Uri uri = Uri.parse(message);
            if (uri != null) {
                String messageType = uri.getQueryParameter("wx_internal_resptype");
                Log.i("WXEntryActivity", "onReq baseReq.messageType=" + messageType);
                if ("subscribemessage".equals(messageType)) {
                    String openId = uri.getQueryParameter("openid");
                    String scene = uri.getQueryParameter("scene");
                    String action = uri.getQueryParameter("action");
                    if ("confirm".equals(action)) {
                    }
                    Log.i("WXEntryActivity", "onReq baseReq.openId=" + openId);
                    Log.i("WXEntryActivity", "onReq baseReq.scene=" + scene);
                    Log.i("WXEntryActivity", "onReq baseReq.action=" + action);
                }

            }
        }
        // Runs for every request, whatever was parsed.
        finish();
    }

    /**
     * 发送一个sendReq后，收到微信的回应结果
     */
    @Override
    public void onResp(BaseResp resp) {
        finish();
    }

    /**
     * 收到微信的消息时启动本应用的启动界面
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            // Starts this app's launcher activity whenever WeChat delivers a non-null message.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    /**
     * 微信要求展示消息时，提示其中的扩展信息
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only a WXAppExtendObject payload is shown; its extInfo appears as a short toast.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
