// Stand-in for the TileBitmapDrawable that PhotoView forks carry: shows a large image as a preview plus sharp tiles decoded for the part on screen.
package uk.co.senab.photoview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The whole image is kept as a downsampled preview (at most 2048 px a side). When the picture is
 * drawn larger than the preview allows, the squares on screen are decoded at the needed sample
 * size in the background and drawn over it.
 */
public class TileBitmapDrawable extends Drawable {

    public interface OnInitializeListener {
        void onStartInitialization();

        void onEndInitialization();
    }

    private static final int TILE_SIZE = 256;
    private static final int MAX_PREVIEW_SIDE = 2048;
    private static final ExecutorService decoderThread = Executors.newSingleThreadExecutor();
    private static final LruCache<String, Bitmap> tiles = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BitmapRegionDecoder decoder;
    private final Bitmap preview;
    private final int previewSample;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Set<String> pending = new HashSet<String>();
    private final Rect clip = new Rect();
    private final Rect source = new Rect();
    private final Rect target = new Rect();
    private final float[] values = new float[9];

    private TileBitmapDrawable(BitmapRegionDecoder decoder, Bitmap preview, int previewSample) {
        this.decoder = decoder;
        this.preview = preview;
        this.previewSample = previewSample;
        width = decoder.getWidth();
        height = decoder.getHeight();
    }

    /**
     * Shows placeHolder (when given), decodes the image off the main thread and then sets the
     * drawable on imageView. The listener hears of the start at once and of the end on the main
     * thread, also when the bytes cannot be decoded (the view then keeps what it had).
     */
    public static void attachTileBitmapDrawable(final ImageView imageView, final byte[] data, Drawable placeHolder,
                                                final OnInitializeListener listener) {
        if (placeHolder != null) {
            imageView.setImageDrawable(placeHolder);
        }
        if (listener != null) {
            listener.onStartInitialization();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                TileBitmapDrawable drawable = null;
                try {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
                    int sample = 1;
                    while (decoder.getWidth() / sample > MAX_PREVIEW_SIDE || decoder.getHeight() / sample > MAX_PREVIEW_SIDE) {
                        sample *= 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    Bitmap preview = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    if (preview != null) {
                        drawable = new TileBitmapDrawable(decoder, preview, sample);
                    }
                } catch (Exception e) {
                    drawable = null;
                }
                final TileBitmapDrawable result = drawable;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageDrawable(result);
                        }
                        if (listener != null) {
                            listener.onEndInitialization();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
        // the preview first, so that tiles still being decoded leave no hole
        target.set(0, 0, width, height);
        canvas.drawBitmap(preview, null, target, paint);

        canvas.getMatrix().getValues(values);
        float scale = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        int sample = 1;
        while (sample * 2 <= 1f / scale) {
            sample *= 2;
        }
        if (sample < previewSample && canvas.getClipBounds(clip)) {
            int span = TILE_SIZE * sample;
            int firstCol = Math.max(clip.left, 0) / span;
            int lastCol = Math.min(clip.right, width - 1) / span;
            int firstRow = Math.max(clip.top, 0) / span;
            int lastRow = Math.min(clip.bottom, height - 1) / span;
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    source.set(col * span, row * span, Math.min((col + 1) * span, width), Math.min((row + 1) * span, height));
                    Bitmap tile = tile(sample, source);
                    if (tile != null) {
                        canvas.drawBitmap(tile, null, source, paint);
                    }
                }
            }
        }
        canvas.restore();
    }

    /** The tile if decoded; else it is queued and the drawable redrawn once it is there. */
    private Bitmap tile(final int sample, Rect area) {
        final String key = id + "/" + sample + "/" + area.left + "/" + area.top;
        Bitmap tile = tiles.get(key);
        if (tile != null || pending.contains(key)) {
            return tile;
        }
        pending.add(key);
        final Rect region = new Rect(area);
        decoderThread.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    synchronized (decoder) {
                        bitmap = decoder.isRecycled() ? null : decoder.decodeRegion(region, options);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap decoded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.remove(key);
                        if (decoded != null) {
                            tiles.put(key, decoded);
                            invalidateSelf();
                        }
                    }
                });
            }
        });
        return null;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
