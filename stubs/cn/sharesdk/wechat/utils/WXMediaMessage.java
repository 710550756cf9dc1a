// Stand-in for the ShareSDK class cn.sharesdk.wechat.utils.WXMediaMessage: a message WeChat hands
// to the app; mediaObject is its payload (e.g. a WXAppExtendObject).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public Object mediaObject;
}
