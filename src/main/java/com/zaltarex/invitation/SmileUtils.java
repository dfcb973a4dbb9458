/*
 * Copies the text into a SpannableStringBuilder and scans it with SMILEY. Each code whose drawable
 * exists gets a StickerSpan of that drawable, sized in pixels, laid over the code.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;

import com.zaltarex.text.style.StickerSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text into a Spannable in which each smiley code is drawn as its image. A code is the
 * name of one of the app's ee_N drawables in brackets, e.g. "[ee_12]"; a name with no such
 * drawable stays plain text.
 */
public class SmileUtils {

	private static final Pattern SMILEY = Pattern.compile("\\[(ee_\\d+)\\]");

	/** Smileys at 20 dp. */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return getSmiledText(context, text, 20);
	}

	/** Smileys as squares of size dp; a null text gives an empty Spannable. */
	public static Spannable getSmiledText(Context context, CharSequence text, int size) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text == null ? "" : text);
		// Converts dp to pixels for the screen's density: 20 dp at density 2 gives 40 px. The cast
		// drops any fraction.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				context.getResources().getDisplayMetrics());
		Matcher m = SMILEY.matcher(spannable);
		while (m.find()) {
			// The drawable is found by name at run time in this app's package; an id of 0 means no
			// such drawable exists.
			int id = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
			if (id == 0) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, px, px);
			// The span covers the whole bracketed code, so the image stands in for all of it. The
			// exclusive ends keep text typed next to it outside the span.
			spannable.setSpan(new StickerSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
