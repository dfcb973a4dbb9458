/*
 * Draws optional badges over an image: a GIF label in the bottom-right corner and a cover label
 * across the top. setGif and setCover build the shared rectPaint and mTextPaint and the matching
 * layout before their flag is used. onDraw paints each enabled badge as a filled rectangle with
 * its text on top, after the normal image.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zaltarex.sport.R;

/**
 * 自定义ImageView
 */
public class MyImageView extends ImageView {

	/**
	 * 内容
	 */
	private Layout layout;
	/**
	 * 文本画笔
	 */
	private TextPaint mTextPaint;
	/**
	 * 矩形画笔
	 */
	private Paint rectPaint;

	private boolean isGif = false;

	private boolean isCover = false;
	/**
	 * 文本大小 SP
	 */
	private int textSizeSp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
			.getDisplayMetrics());

	private int textColor = Color.WHITE;

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context) {
		super(context);
	}

	public void setGif(boolean isGif) {
		this.isGif = isGif;
		if (isGif) {
			rectPaint = new Paint();
			rectPaint.setColor(Color.parseColor("#af333333"));
			layout = makeLayout();
		}
		invalidate();
	}

	public void setCover(boolean isCover) {
		this.isCover = isCover;
		if (isCover) {
			rectPaint = new Paint();
			rectPaint.setColor(Color.parseColor("#af333333"));
			coverLayout = makeCoverLayout();
		}
		invalidate();
	}

	private Layout makeLayout() {

		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(textSizeSp);
		mTextPaint.setColor(textColor);
		mTextPaint.setAntiAlias(true);

		// The label is three text sizes wide minus 26 pixels; at 42 pixels per text size that
		// gives 3 × 42 − 26 = 100 pixels, and onDraw sizes its corner rectangle from this width.
		return new StaticLayout("GIF", mTextPaint, "GIF".length() * textSizeSp - 26, Layout.Alignment.ALIGN_CENTER,
				1.0F, 0.0F, false);
	}

	private Layout coverLayout;

	private Layout makeCoverLayout() {

		String cover = getContext().getString(R.string.i_cover);

		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(textSizeSp);
		mTextPaint.setColor(textColor);
		mTextPaint.setAntiAlias(true);
		// One text size of width per character of the cover string; a two-character string at 42
		// pixels gives an 84-pixel layout, which onDraw centers horizontally.
		return new StaticLayout(cover, mTextPaint, cover.length() * textSizeSp, Layout.Alignment.ALIGN_CENTER, 1.0F,
				0.0F, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isGif) {
			// Each save and restore pair keeps the translate from affecting later drawing, so the
			// cover badge below starts from the untouched canvas.
			canvas.save();
			// The rectangle matches the layout's size and is pinned to the bottom-right corner;
			// the text is then translated to that same corner.
			canvas.drawRect(getWidth() - layout.getWidth(), getHeight() - layout.getHeight(), getWidth(), getHeight(),
					rectPaint);
			canvas.restore();

			canvas.save();
			canvas.translate(getWidth() - layout.getWidth(), getHeight() - layout.getHeight());
			layout.draw(canvas);
			canvas.restore();

		}
		if (isCover) {

			canvas.save();

			float y = coverLayout.getHeight();

			// The band spans the full width and is 1.5 times the text height; the text starts y/4
			// down, so a 50-pixel layout gives a 75-pixel band with text from 12.5 to 62.5.
			canvas.drawRect(0, 0, getWidth(), 1.5f * y, rectPaint);
			canvas.restore();

			canvas.save();
			canvas.translate((getWidth() - coverLayout.getWidth()) / 2, y / 4);
			coverLayout.draw(canvas);
			canvas.restore();
		}
	}
}
