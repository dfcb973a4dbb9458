// Stand-in for the social sharing SDK's authorization page hook (ShareSDK): the stand-in opens no authorization page, so nothing sets its views.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
    private Activity activity;
    private View bodyView;
    private TitleLayout titleLayout;
    private boolean logoHidden, popUpAnimationDisabled;

    public void onCreate() {
    }

    public Activity getActivity() {
        return activity;
    }

    public View getBodyView() {
        return bodyView;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public void hideShareSDKLogo() {
        logoHidden = true;
    }

    public void disablePopUpAnimation() {
        popUpAnimationDisabled = true;
    }
}
