// Stand-in for the social sharing SDK's QZone platform name (ShareSDK).
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
