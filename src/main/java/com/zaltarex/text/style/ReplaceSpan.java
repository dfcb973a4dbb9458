/*
 * A replacement span that makes the characters it covers disappear from the laid-out line.
 */
package com.zaltarex.text.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Hides the text it covers: it takes no width and draws nothing.
 */
public class ReplaceSpan extends ReplacementSpan {

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// A zero width makes the following text start where the covered range began; fm is left
		// untouched, so the line's height comes from its other text.
		return 0;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
			int top, int y, int bottom, Paint paint) {
	}
}
