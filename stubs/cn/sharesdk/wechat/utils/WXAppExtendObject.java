// Stand-in for the ShareSDK class cn.sharesdk.wechat.utils.WXAppExtendObject: a WeChat message
// payload carrying the app's own extension text.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    public String extInfo;
}
