// Stand-in for the social sharing SDK's result callback (ShareSDK): the stand-in only ever reports cancel or failure.
package cn.sharesdk.framework;

public interface PlatformActionListener {
    void onError(Platform platform, Throwable error);

    void onCancel(Platform platform);
}
