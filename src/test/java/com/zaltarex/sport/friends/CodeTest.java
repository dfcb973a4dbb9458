/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, for the personal code
 * screen and the code scanner. MyCodeActivity_ shows a bar code and a QR code loaded from the
 * backend; CaptureActivity.decode reads them back. A gym desk's scan reaches the user and opens
 * ScannedActivity_. CaptureActivity.decodeFrame sends a decoded text either to a user profile or
 * to DecodeResultActivity_. awaitPicture waits until a view shows a bitmap, and qrCode draws a
 * ZXing matrix into a bitmap pixel by pixel.
 */
package com.zaltarex.sport.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltarex.sport.CaptureActivity;
import com.zaltarex.sport.MyCodeActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ScannedActivity_;
import com.zaltarex.sport.UserInfoActivity_;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.zxing.result.DecodeResultActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.VipEndpoints;

/** Codes are real pictures here, so the bitmaps hold real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeTest {
    /**
     * Gives each test its own backend.
     */
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void myCodeShowsMyBarAndQrCodesAndAGymsScanOpensTheResult() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        AccountSupport.logIn(me.phone, me.password);

        MyCodeActivity_ activity = Robolectric.buildActivity(MyCodeActivity_.class).setup().get();
        Bitmap bar = awaitPicture(activity.findViewById(R.id.myBarCode));
        awaitPicture(activity.findViewById(R.id.myZdCode));
        // The bar code decodes to the logged-in user's id.
        assertEquals(me.userId, CaptureActivity.decode(bar).getText());

        // the gym's desk scans the bar code of a member with a card; the server tells the user by a chat command
        VipEndpoints.addGym(server.backend(), "gym1", "Iron Gym");
        String cardId = VipEndpoints.addCard(server.backend(), "gym1", "Gold", 0, "times", "", 10).id;
        VipEndpoints.giveCard(server.backend(), me.userId, cardId);
        // The desk submits the text decoded from the bar code, together with a desk name.
        VipEndpoints.scanAtDesk(server.backend(), "gym1", CaptureActivity.decode(bar).getText(), "Desk");
        // Runs pending main-thread work, so the pushed command is handled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanned = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannedActivity_.class.getName(), scanned.getComponent().getClassName());
        ScannedActivity_ result = Robolectric.buildActivity(ScannedActivity_.class, scanned).setup().get();
        assertEquals("Iron Gym", ((TextView) result.findViewById(R.id.company)).getText().toString());
        assertEquals("Check in", ((TextView) result.findViewById(R.id.action)).getText().toString());
        // The status line shows the gym name and a remaining count.
        assertEquals("Visit at Iron Gym, 9 left", ((TextView) result.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void theLoadingDialogGoesWhenOneCodeFailsToLoad() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        AccountSupport.logIn(me.phone, me.password);
        // The QR code handler answers null, so that image fails while the bar code still loads.
        server.backend().onLoggedIn("userAction!getQRcode.zk", c -> null);

        MyCodeActivity_ activity = Robolectric.buildActivity(MyCodeActivity_.class).setup().get();
        awaitPicture(activity.findViewById(R.id.myBarCode));
        // The loading dialog has to close even though one of the two images never arrived.
        BackendRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scanningAUsersQrCodeOpensTheirProfile() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        AccountSupport.logIn(bob.phone, bob.password);
        // The second account's QR code is taken from its own code screen before switching
        // accounts.
        Bitmap bobsCode = awaitPicture(Robolectric.buildActivity(MyCodeActivity_.class).setup().get().findViewById(R.id.myZdCode));
        // Clears the code screen's starts, so the check below sees only what the scanner starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AccountSupport.logIn(me.phone, me.password);

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // decodeFrame returns true when the frame held a code.
        assertTrue(scanner.decodeFrame(bobsCode));
        Intent profile = shadowOf(scanner).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.userId, profile.getStringExtra("userId"));
        // After handing off to the profile, the scanner finishes.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aScannedTextThatIsNeitherUserNorGymIsShownAsIt() throws WriterException {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A text that matches neither a user code nor a gym code.
        assertTrue(scanner.decodeFrame(qrCode("WIFI:S:IronGym;T:WPA;P:lift;;")));
        Intent shown = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DecodeResultActivity_.class.getName(), shown.getComponent().getClassName());
        DecodeResultActivity_ result = Robolectric.buildActivity(DecodeResultActivity_.class, shown).setup().get();
        assertEquals("WIFI:S:IronGym;T:WPA;P:lift;;", ((TextView) result.findViewById(R.id.content)).getText().toString());
    }

    /** The picture the view shows once the server's image has arrived. */
    private static Bitmap awaitPicture(ImageView view) {
        // Waits until the view holds a BitmapDrawable, meaning the server's image has been set.
        BackendRule.await(() -> view.getDrawable() instanceof BitmapDrawable);
        Drawable drawable = view.getDrawable();
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static Bitmap qrCode(String text) throws WriterException {
        // Encodes the text into a 240 by 240 module matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules are drawn opaque black (0xff000000) and the rest opaque white
                // (0xffffffff).
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return bitmap;
    }
}
