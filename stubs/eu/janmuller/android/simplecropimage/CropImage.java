// Stand-in for simplecropimage's eu.janmuller.android.simplecropimage.CropImage: crops the image at IMAGE_PATH in place, without a screen.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cuts the largest centred ASPECT_X:ASPECT_Y rectangle (the whole image without an aspect) out
 * of the image at IMAGE_PATH, scales it to outputX x outputY when SCALE is set and a size is
 * given, writes it back to IMAGE_PATH and finishes with RESULT_OK; RESULT_CANCELED when the
 * image cannot be read or written.
 */
public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // No Intent goes with the result, so the caller's data is null; the library returns one
        // whose extras hold IMAGE_PATH.
        setResult(extras != null && crop(extras) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop(Bundle extras) {
        String path = extras.getString(IMAGE_PATH);
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        int aspectX = extras.getInt(ASPECT_X, 0);
        int aspectY = extras.getInt(ASPECT_Y, 0);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) ((long) height * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(cropWidth, 1), Math.max(cropHeight, 1));
        int outputX = extras.getInt("outputX", 0);
        int outputY = extras.getInt("outputY", 0);
        if (extras.getBoolean(SCALE, false) && outputX > 0 && outputY > 0) {
            result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                return result.compress(format, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("CropImage", "cannot write " + path, e);
            return false;
        }
    }
}
