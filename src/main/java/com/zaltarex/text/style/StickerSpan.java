/*
 * An ImageSpan whose drawable is centred vertically between the line's top and bottom instead of
 * sitting on the baseline.
 */
package com.zaltarex.text.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws the drawable, at its bounds, in place of the text it covers, centred on the line's
 * height.
 */
public class StickerSpan extends ImageSpan {

	public StickerSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
			int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// Half the space left over goes above the image: a line from top 0 to bottom 40 with a 24
		// px high drawable puts it at y 8. The save and restore keep this translate from reaching
		// later drawing.
		canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2);
		d.draw(canvas);
		canvas.restore();
	}
}
