// Stand-in for the ShareSDK platform cn.sharesdk.wechat.friends.Wechat (share to a WeChat friend).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
