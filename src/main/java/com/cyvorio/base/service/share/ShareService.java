package com.cyvorio.base.service.share;

import android.app.Activity;

import com.hyena.framework.service.BaseService;

/**
 * Shares a web page to WeChat friends or Moments ("service_share").
 */
public interface ShareService extends BaseService {

    void shareToWechat(Activity activity, ShareContent content, ShareListener listener);

    void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener);
}
