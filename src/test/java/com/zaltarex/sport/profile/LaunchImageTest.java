/*
 * Checks the launch image end to end. The login screen starts the download service, the service
 * stores the server's latest image in the app's files, and the next login screen shows that file
 * as its background. The image is a 48 by 32 PNG made in memory. Its byte size shows when the
 * stored file is complete, and its dimensions show that the shown bitmap came from it.
 */
package com.zaltarex.sport.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zaltarex.sport.LoginActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.service.LauncherImageDownloadService;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.utils.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LaunchImageTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void latestLaunchImageIsFetchedAndShownByTheNextSplash() {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ProfileEndpoints.launchImage(server.backend(), "spring.png", "image/png", png.toByteArray(), "Spring");
        AccountSupport.logIn(server.backend(), "Ida", "", 0, 0, 0);
        PreferencesUtils.putBoolean(app, "first", false);

        shadowOf(app).clearStartedServices(); // those of the app's start
        // Building the login screen is the step that queues the download service.
        Robolectric.buildActivity(LoginActivity_.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LauncherImageDownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the intent service is built and its intent
        // handled directly with the recorded intent.
        Robolectric.buildIntentService(LauncherImageDownloadService.class, started).create().handleIntent();
        File image = new File(app.getFilesDir(), "launcher_image");
        // The file is complete once its length equals the size of the uploaded PNG.
        BackendRule.await(() -> image.length() == png.size());

        // A second login screen has to read the stored file, since the first one started before
        // the file existed.
        LoginActivity_ next = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) next.findViewById(R.id.background)).getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(32, shown.getHeight());
    }
}
