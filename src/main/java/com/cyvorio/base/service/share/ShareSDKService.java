/*
 * Sends a ShareContent to WeChat friends or WeChat Moments through ShareSDK. Both public methods
 * pass the ShareSDK platform name to one helper, which builds the share params, attaches the
 * caller's listener to that platform and starts the share.
 */
package com.cyvorio.base.service.share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * ShareService on ShareSDK: the content goes to the named platform, which reports to the listener.
 */
public class ShareSDKService implements ShareService {

    @Override
    public void shareToWechat(Activity activity, ShareContent content, ShareListener listener) {
        share(Wechat.NAME, content, listener);
    }

    @Override
    public void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener) {
        share(WechatMoments.NAME, content, listener);
    }

    /**
     * The listener is set on the platform instance from ShareSDK before share() is called, so the
     * callbacks of this share reach it; a null content fails at the first field read.
     */
    private void share(String platformName, ShareContent content, ShareListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(content.title);
        params.setText(content.text);
        params.setImageUrl(content.imageUrl);
        params.setUrl(content.url);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }

    @Override
    public void releaseAll() {
    }
}
