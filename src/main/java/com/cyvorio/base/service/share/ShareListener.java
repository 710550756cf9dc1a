/*
 * Receives ShareSDK's result for a share and writes it to the debug log together with the
 * platform's name: completion, error with its throwable, or cancellation. Subclasses override a
 * callback to react to the outcome beyond logging.
 */
package com.cyvorio.base.service.share;

import com.hyena.framework.clientlog.LogUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Share result callbacks; the base versions only log the outcome.
 */
public class ShareListener implements PlatformActionListener {
    private static final String TAG = "ShareListener";

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        LogUtil.d(TAG, "share complete: " + platform.getName());
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The throwable is joined by string concatenation, so a null one prints as "null".
        LogUtil.d(TAG, "share error: " + platform.getName() + ", " + throwable);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.d(TAG, "share cancelled: " + platform.getName());
    }
}
