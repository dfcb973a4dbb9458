// Stand-in for the social sharing SDK's Weibo platform name (ShareSDK).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
