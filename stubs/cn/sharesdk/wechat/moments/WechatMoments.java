// Stand-in for the social sharing SDK's WeChat Moments platform name (ShareSDK).
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
