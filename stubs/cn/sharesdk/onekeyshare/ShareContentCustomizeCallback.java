// Stand-in for the social sharing SDK's per-platform customizing hook (ShareSDK onekeyshare).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
