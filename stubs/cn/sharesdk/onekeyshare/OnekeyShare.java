// Stand-in for the social sharing SDK's one-step share dialog (ShareSDK onekeyshare): keeps what it is given; show() shares nothing and says so.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String title, titleUrl, text, imagePath, imageUrl, url, comment, site, siteUrl;
    private String venueName, venueDescription, platform;
    private float latitude, longitude;
    private boolean silent;
    private ShareContentCustomizeCallback customizeCallback;
    private Bitmap customerLogo;
    private String customerLabel;
    private View.OnClickListener customerListener;

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setUrl(String url) { this.url = url; }
    public void setComment(String comment) { this.comment = comment; }
    public void setSite(String site) { this.site = site; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    public void setVenueName(String venueName) { this.venueName = venueName; }
    public void setVenueDescription(String venueDescription) { this.venueDescription = venueDescription; }
    public void setLatitude(float latitude) { this.latitude = latitude; }
    public void setLongitude(float longitude) { this.longitude = longitude; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void setPlatform(String platform) { this.platform = platform; }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        this.customerLogo = logo;
        this.customerLabel = label;
        this.customerListener = listener;
    }

    /** There is no platform to share on: a named platform gets the share (and fails), then the user is told. */
    public void show(Context context) {
        // Only the title, text, image path and URL reach the platform. The other values set above
        // are kept but never read. With no platform set, no choice of platforms opens, unlike the
        // ShareSDK one-step share, which shows one.
        if (platform != null) {
            Platform.ShareParams params = new Platform.ShareParams();
            params.setTitle(title);
            params.setText(text);
            params.setImagePath(imagePath);
            params.setUrl(url);
            Platform target = ShareSDK.getPlatform(platform);
            if (customizeCallback != null)
                customizeCallback.onShare(target, params);
            target.share(params);
        }
        Toast.makeText(context, "Sharing is not available", Toast.LENGTH_SHORT).show();
    }
}
