/*
 * Glide transformation that fills exactly the requested output size. It first paints a rounded
 * rectangle with the corner radius converted from dp in the constructor. It then draws a centered
 * crop of the source over that rectangle with SRC_IN, so only the rounded shape keeps pixels.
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
 * Transforms a bitmap into a centre-cropped Bitmap of the output size with all four corners
 * rounded
 */
public class RoundSquareTransformation extends BitmapTransformation {

    /**
     * Corner radius in pixels, set once by the constructor and also part of the cache id.
     */
    private float radius = 0f;

    public RoundSquareTransformation(Context context, int radius) {
        super(context);
        // Converts dp to pixels, e.g. 2 dp at density 2.0 gives 4 px.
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

        Bitmap result = pool.get(o_width, o_height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(o_width, o_height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int b_w = source.getWidth();
        int b_h = source.getHeight();
        Rect srcrect;
        // A source wider than the output is cropped to a centered column, otherwise to a centered
        // band of rows, so the output aspect is kept without stretching.
        if (1f * b_w / b_h > 1f * o_width / o_height) {
            // Source width needed at the output aspect: a 400x200 source for a 100x100 output
            // gives rw = 100*200/100 = 200 and st = 100, so columns 100 to 300 are used at full
            // height.
            int rw = o_width * b_h / o_height;
            int st = (b_w - rw) / 2;
            srcrect = new Rect(st, 0, rw + st, b_h);
        } else {
            // Source height needed at the output aspect: a 200x400 source for a 100x100 output
            // gives rh = 200 and st = 100, so rows 100 to 300 are used.
            int rh = o_height * b_w / o_width;
            int st = (b_h - rh) / 2;
            srcrect = new Rect(0, st, b_w, rh + st);
        }
        // The rounded rectangle is drawn first with the plain paint, and its pixels become the
        // mask for the bitmap drawn next.
        RectF rectF = new RectF(0, 0, o_width, o_height);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The crop rectangle is scaled onto the whole output, so the source is resized to outWidth
        // by outHeight.
        canvas.drawBitmap(source, srcrect, new Rect(0, 0, o_width, o_height), paint);

        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id to key the transformation, so each radius is cached separately.
        return getClass().getName() + Math.round(radius);
    }
}
