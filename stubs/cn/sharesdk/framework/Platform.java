// Stand-in for the social sharing SDK's platform (ShareSDK): never authorized; a share fails and an authorization is cancelled, reported on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Always false, so callers never see a stored authorization, unlike ShareSDK, where this is
     * true once the platform has been authorized.
     */
    public boolean isValid() {
        return false;
    }

    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        final PlatformActionListener l = listener;
        if (l != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onCancel(Platform.this);
                }
            });
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onError(Platform.this, new IllegalStateException(name + " is not available"));
                }
            });
    }

    public static class ShareParams {
        private String text, imagePath, title, url;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
