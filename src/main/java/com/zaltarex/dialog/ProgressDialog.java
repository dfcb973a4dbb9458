/*
 * Builds a small loading dialog entirely in code: a translucent dark rounded window holding a
 * spinning image above a one-line caption. init builds the view tree and prepares an endlessly
 * repeating rotation animator but does not start it. onStart starts the animator and onStop
 * cancels it, so the spin runs only while the dialog is showing. The setMessage overloads change
 * the caption, and one of them also shows or hides the spinner.
 */
package com.zaltarex.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.sport.R;

public class ProgressDialog extends Dialog {
    private ImageView progressBar;
    private TextView text;
    ObjectAnimator rotation;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public ProgressDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // 设置窗体layout
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView at the end of init, because the
        // platform rejects feature requests once content exists.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Sets a 7dp radius on all four corners; RoundRectShape takes an x and a y radius per
        // corner, which is why the array holds eight values.
        int dp5 = dp2px(7);
        float[] outerR = new float[]{dp5, dp5, dp5, dp5, dp5, dp5, dp5, dp5};
        RoundRectShape rs = new RoundRectShape(outerR, null, null);
        ShapeDrawable sd = new ShapeDrawable(rs);
        // Alpha 0xAF is 175 of 255, about 69% opaque black, so the screen behind shows through
        // faintly.
        sd.getPaint().setColor(0xAF000000);
        sd.getPaint().setStyle(Paint.Style.FILL);
        getWindow().setBackgroundDrawable(sd);

        FrameLayout root = new FrameLayout(getContext());
        // The 100dp minimums keep the box at least 100 by 100 even when the caption is short or
        // empty.
        root.setMinimumHeight(dp2px(100));        // 设置最小高度
        root.setMinimumWidth(dp2px(100));        // 设置最小宽度

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        int dp8 = dp2px(8);
        rootView.setPadding(dp8, dp8, dp8, dp8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(30), dp2px(30));
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        progressBar = new ImageView(context);
        progressBar.setLayoutParams(lp);
        progressBar.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable d = getContext().getResources().getDrawable(R.drawable.loading_mum);
        d.setBounds(1, 1, dp2px(30), dp2px(30));
        progressBar.setImageDrawable(d);
        rootView.addView(progressBar);

        // One full turn every 1.8 s at constant speed, restarting from 0 forever until cancelled.
        rotation = ObjectAnimator.ofFloat(progressBar,"rotation", 0.0F, 360.0F);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(1800);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setRepeatMode(ObjectAnimator.RESTART);

        text = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(30));
        lp2.gravity = Gravity.CENTER;
        text.setLayoutParams(lp2);
        // Long captions are cut to one line with a trailing ellipsis, so the 30dp-high row never
        // grows.
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rootView.addView(text);


        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.gravity = Gravity.CENTER;
        rootView.setLayoutParams(rlp);
        root.addView(rootView);
        setContentView(root);
    }

    final int dp2px(int dp)
    {
        // Converts dp to pixels for the current screen and truncates the fraction; on a screen
        // with density 2.0, 30 gives 60.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void setMessage(CharSequence message) {
        text.setText(message);
    }

    public void setMessage(int messageId) {
        text.setText(messageId);
    }

    /**
     * Takes a View visibility constant; GONE removes the spinner's space so only the caption
     * remains.
     */
    public void setMessage(CharSequence message, int progressBarViewVisibility) {
        text.setText(message);
        progressBar.setVisibility(progressBarViewVisibility);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (rotation != null) {
            // Starting here rather than in init ties the spin to the dialog being shown, and each
            // new show restarts it from 0.
            rotation.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (rotation != null) {
            // Cancelling here stops the infinite animator once the dialog is hidden.
            rotation.cancel();
        }
    }

    @Override
    public void show(){
        super.show();
    }

    public void setProgressBarVisibility(int progressBarViewVisibility){
        progressBar.setVisibility(progressBarViewVisibility);
    }
}
