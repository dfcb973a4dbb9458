/*
 * Draws a bitmap scaled and center-cropped to the requested size, rounding only its top corners,
 * for use as a Glide transformation. The radius is fixed at construction in pixels, used by
 * transform for every call, and folded into getId so results for different radii are cached apart.
 */
package com.bumptech.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Transforms a bitmap into a Bitmap with rounded top corners
 */
public class TopRoundTransformation extends BitmapTransformation {

    private float radius = 0f;

    public TopRoundTransformation(Context context) {
        // The default radius is 4 dp.
        this(context, 4);
    }

    public TopRoundTransformation(Context context, int radius) {
        super(context);
        // The radius is given in dp and kept as pixels for this device's display density, so the
        // same argument looks the same size on every screen.
        this.radius = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) radius, context
                        .getResources().getDisplayMetrics());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, radius, outWidth, outHeight);
    }

    private static Bitmap roundCrop(BitmapPool pool, Bitmap source, float radius, int o_width, int o_height) {
        if (source == null) return null;

        // Reuses a pooled ARGB_8888 bitmap of the exact output size when one is available, and
        // only allocates a new one otherwise.
        Bitmap result = pool.get(o_width, o_height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(o_width, o_height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int b_w = source.getWidth();
        int b_h = source.getHeight();
        // source rows hidden below the output by the bottom corners, which are drawn off-canvas
        int dis = (int)((1 * radius / o_height) * b_h) + 1;
        b_h -= dis;
        Rect srcrect;
        // Compares source and output aspect ratios to decide which axis to crop; for example a
        // 400x300 source, 200x100 output and radius 10 gives dis 31 and b_h 269, 400/269 is not
        // above 2, so rh is 200, st is 34 and the source rect is rows 34 to 265 over the full
        // width.
        if (1f*b_w / b_h > 1f * o_width/ o_height) {
            int rw = o_width * b_h / o_height;
            int st = 0;
            if (rw < b_w){
                st = (b_w - rw) / 2;
            }
            srcrect = new Rect(st, 0, rw + st, b_h + dis);
        } else {
            int rh = o_height * b_w / o_width;
            int st = 0;
            if (rh < b_h){
                st = (b_h - rh) / 2;
            }
            srcrect = new Rect(0, st, b_w, rh + st + dis);
        }
        // The destination is radius pixels taller than the canvas, so the rounded rect's bottom
        // corners fall outside the bitmap and only the top corners show as rounded.
        Rect rect = new Rect(0, 0, o_width, (int)(o_height + radius));
        RectF rectF = new RectF(0, 0, o_width, (int)(o_height + radius));
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the rounded rect already made the canvas opaque,
        // which clips the image to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, srcrect, rect, paint);

        return result;
    }

    @Override
    public String getId() {
        // The rounded radius is part of the id so the cache key changes with the corner size.
        return getClass().getName() + Math.round(radius);
    }
}
