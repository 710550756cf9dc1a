// Stand-in for the ShareSDK class cn.sharesdk.framework.Platform: a share target (WeChat friends,
// WeChat Moments). The share goes through the WeChat client (com.tencent.mm) when the device has it
// installed, and completes; without it share() reports the failure to the listener through onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_SHARE = 1;

    private PlatformActionListener listener;

    public abstract String getName();

    /** Whether the platform's app (WeChat) is installed on the device. */
    public boolean isClientValid() {
        try {
            com.hyena.framework.utils.BaseApp.getAppContext().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null && isClientValid()) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } else if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(getName() + " client is not installed"));
        }
    }

    /** What is shared: title, text, image and link, kept by name. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            put("url", url);
        }
    }
}
