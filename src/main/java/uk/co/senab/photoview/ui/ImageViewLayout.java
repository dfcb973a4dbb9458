/*
 * Builds a stack of full-size GIF and still-image views, a small centered progress spinner and a
 * bottom-left row of two buttons. Children are added in that order, so later ones draw on top.
 * Both buttons start hidden and appear only after setButtonText gives them non-empty labels. The
 * other setters style the buttons or attach listeners, and the getters hand the inner views to
 * callers that load content into them. Every constructor runs init, so each setter can rely on the
 * views existing.
 */
package uk.co.senab.photoview.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import pl.droidsonroids.gif.GifImageView;

public class ImageViewLayout extends FrameLayout {

    private GifImageView mGifView;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private LinearLayout buttons;
    private Button button1;
    private Button button2;

    public ImageViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Each call creates four new children, adds them and repoints the fields at them, so a second
     * call leaves the earlier set in the layout.
     */
    public void init() {
        mGifView = new GifImageView(getContext());
        // -1 is MATCH_PARENT, so the GIF view fills the frame.
        FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(-1, -1);
        glp.gravity = Gravity.CENTER;
        mGifView.setLayoutParams(glp);
        mGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mGifView.setBackgroundColor(Color.TRANSPARENT);

        mImageView = new ImageView(getContext());
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(-1, -1);
        ilp.gravity = Gravity.CENTER;
        mImageView.setLayoutParams(glp);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        mImageView.setBackgroundColor(Color.TRANSPARENT);

        mProgressBar = new ProgressBar(getContext());
        // Converts 20dp to pixels for the screen density; at density 2.0 size is 40. This value
        // also drives every margin and padding below.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(size, size);
        blp.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(blp);

        buttons = new LinearLayout(getContext());
        // -2 is WRAP_CONTENT, so the row is only as big as its buttons.
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(-2, -2);
        clp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        buttons.setLayoutParams(clp);

        button1 = new Button(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
        llp.gravity = Gravity.CENTER_VERTICAL;
        llp.bottomMargin = size / 3;
        // Integer division happens before the multiply: size 40 gives 30, but size 21 gives 5*3 =
        // 15.
        llp.leftMargin = size / 4 * 3;
        button1.setLayoutParams(llp);
        button1.setGravity(Gravity.CENTER);
        // Horizontal padding is three quarters of size and vertical is half, so size 40 gives 30
        // and 20.
        button1.setPadding(size / 4 * 3, size / 2, size / 4 * 3, size / 2);

        button2 = new Button(getContext());
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(-2, -2);
        llp2.gravity = Gravity.CENTER_VERTICAL;
        llp2.bottomMargin = size / 3;
        // Half of size is the gap after button1, which is 20 at size 40.
        llp2.leftMargin = size / 2;
        button2.setLayoutParams(llp2);
        button2.setGravity(Gravity.CENTER);
        button2.setPadding(size / 4 * 3, size / 2, size / 4 * 3, size / 2);

        buttons.addView(button1);
        buttons.addView(button2);

        // INVISIBLE keeps the button's space, so button2 stays in place even when button1 has no
        // label.
        button1.setVisibility(View.INVISIBLE);
        button2.setVisibility(View.INVISIBLE);

        addView(mGifView);
        addView(mImageView);
        addView(mProgressBar);
        addView(buttons);
    }


    /**
     * A null or empty label hides that button but keeps its previous text.
     */
    public void setButtonText(CharSequence button1Name, CharSequence button2Name) {
        if (TextUtils.isEmpty(button1Name)) {
            button1.setVisibility(View.INVISIBLE);
        } else {
            button1.setText(button1Name);
            button1.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(button2Name)) {
            button2.setVisibility(View.INVISIBLE);
        } else {
            button2.setText(button2Name);
            button2.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonTextColor(int color1, int color2) {
        button1.setTextColor(color1);
        button2.setTextColor(color2);
    }

    public void setButtonTextSize(int text1, int text2) {
        // Sizes are read as sp, so they follow the user's font scale.
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, text1);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, text2);
    }

    public void setButtonClickListener(OnClickListener listener1, OnClickListener
            listener2) {
        button1.setOnClickListener(listener1);
        button2.setOnClickListener(listener2);
    }

    public void setButtonBackground(int resId1, int resId2) {
        // A zero resource id leaves that button's current background unchanged.
        if (resId1 != 0) {
            button1.setBackgroundResource(resId1);
        }
        if (resId2 != 0) {
            button2.setBackgroundResource(resId2);
        }
    }

    /**
     * Returns the instance from the latest init call.
     */
    public ImageView getImageView() {
        return mImageView;
    }

    public GifImageView getGifImageView() {
        return mGifView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }


}
