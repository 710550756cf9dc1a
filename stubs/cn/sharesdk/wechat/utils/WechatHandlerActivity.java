// Stand-in for the ShareSDK screen cn.sharesdk.wechat.utils.WechatHandlerActivity: the base of the
// app's WXEntryActivity, which WeChat starts. WeChat is not installed here, so no message ever
// arrives: the two hooks below are for subclasses and do nothing by default.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    /** WeChat asks the app to open for this message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat asks the app to show this message. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
