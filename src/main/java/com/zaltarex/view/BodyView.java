/*
 * Shows a front and a back body figure side by side and lets callers show or hide single body
 * regions on them. Both figures are layer-list drawables loaded once in init and kept in fields.
 * Each setter looks up its named layers by id and changes them in place. Every constructor runs
 * init, so those fields are set before any setter can be called.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltarex.sport.R;

/**
 * 人体模型控制视图
 */
public class BodyView extends LinearLayout {
    
    

    public BodyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BodyView(Context context) {
        super(context);
        init();
    }
    
    private ImageView bodyFront;
    private ImageView bodyBack;
    
    /**
     * Both image views get width 0 and weight 1, so they split the width equally, with the front
     * on the left and the back on the right, each scaled down to fit without cropping.
     */
    private void init() {
        this.bodyFront = new ImageView(this.getContext());
        LayoutParams flp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        flp.weight = 1;
        this.bodyFront.setLayoutParams(flp);
        this.bodyFront.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        this.bodyBack = new ImageView(this.getContext());
        LayoutParams blp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        blp.weight = 1;
        this.bodyBack.setLayoutParams(blp);
        this.bodyBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        this.addView(bodyFront);
        this.addView(bodyBack);

        // Kept in fields so the setters change the same drawables the image views are showing.
        frontLayer = getFrontLayer(this.getContext());
        backLayer = getBackLayer(this.getContext());

        this.bodyFront.setImageDrawable(frontLayer);
        this.bodyBack.setImageDrawable(backLayer);
    }
    
    private LayerDrawable frontLayer;
    private LayerDrawable backLayer;
    /**
     * 设置肩部是否可见
     * @param visible
     */
    public void setShoulderVisible(boolean visible) {
        // Each region is hidden by setVisible and alpha 0, and shown by setVisible and full alpha
        // 0xff. The layer ids must exist in the loaded drawables, because findDrawableByLayerId
        // returns null for a missing id and the next call would then fail.
        Drawable frontShoulder = frontLayer.findDrawableByLayerId(R.id.body_front_shoulder);
        Drawable backShoulder = backLayer.findDrawableByLayerId(R.id.body_back_shoulder);
        // The visible argument goes straight to setVisible in both branches; only the alpha value
        // differs between them.
        if(visible) {
            frontShoulder.setVisible(visible, false); frontShoulder.setAlpha(0xff);
            backShoulder.setVisible(visible, false); backShoulder.setAlpha(0xff);
        } else {
            frontShoulder.setVisible(visible, false); frontShoulder.setAlpha(0);
            backShoulder.setVisible(visible, false); backShoulder.setAlpha(0);
        }
    }

    /**
     * 设置手臂是否可见
     * @param visible
     */
    public void setArmVisible(boolean visible) {
        // The arms have two layers on each figure, so all four layers change together.
        Drawable frontArm1 = frontLayer.findDrawableByLayerId(R.id.body_front_arm1);
        Drawable frontArm2 = frontLayer.findDrawableByLayerId(R.id.body_front_arm2);
        Drawable backArm1 = backLayer.findDrawableByLayerId(R.id.body_back_arm1);
        Drawable backArm2 = backLayer.findDrawableByLayerId(R.id.body_back_arm2);
        if(visible) {
            frontArm1.setVisible(visible, false); frontArm1.setAlpha(0xff);
            frontArm2.setVisible(visible, false); frontArm2.setAlpha(0xff);
            backArm1.setVisible(visible, false); backArm1.setAlpha(0xff);
            backArm2.setVisible(visible, false); backArm2.setAlpha(0xff);
        } else {
            frontArm1.setVisible(visible, false); frontArm1.setAlpha(0);
            frontArm2.setVisible(visible, false); frontArm2.setAlpha(0);
            backArm1.setVisible(visible, false); backArm1.setAlpha(0);
            backArm2.setVisible(visible, false); backArm2.setAlpha(0);
        }
    }

    /**
     * 设置胸部是否可见
     * @param visible
     */
    public void setChestVisible(boolean visible) {
        // Only the front figure's chest layer is changed; the back figure is untouched.
        Drawable frontChest = frontLayer.findDrawableByLayerId(R.id.body_front_chest);
        if(visible) {
            frontChest.setVisible(visible, false); frontChest.setAlpha(0xff);
        } else {
            frontChest.setVisible(visible, false); frontChest.setAlpha(0);
        }
    }

    /**
     * 设置腹部是否可见
     * @param visible
     */
    public void setBellyVisible(boolean visible) {
        // The belly uses two layers, both on the front figure only.
        Drawable frontBelly1 = frontLayer.findDrawableByLayerId(R.id.body_front_belly1);
        Drawable frontBelly2 = frontLayer.findDrawableByLayerId(R.id.body_front_belly2);
        if(visible) {
            frontBelly1.setVisible(visible, false); frontBelly1.setAlpha(0xff);
            frontBelly2.setVisible(visible, false); frontBelly2.setAlpha(0xff);
        } else {
            frontBelly1.setVisible(visible, false); frontBelly1.setAlpha(0);
            frontBelly2.setVisible(visible, false); frontBelly2.setAlpha(0);
        }
    }

    /**
     * 设置背部是否可见
     * @param visible
     */
    public void setBackVisible(boolean visible) {
        // The back region lives only on the back figure and spans three layers.
        Drawable backBack1 = backLayer.findDrawableByLayerId(R.id.body_back_back1);
        Drawable backBack2 = backLayer.findDrawableByLayerId(R.id.body_back_back2);
        Drawable backBack3 = backLayer.findDrawableByLayerId(R.id.body_back_back3);
        if(visible) {
            backBack1.setVisible(visible, false); backBack1.setAlpha(0xff);
            backBack2.setVisible(visible, false); backBack2.setAlpha(0xff);
            backBack3.setVisible(visible, false); backBack3.setAlpha(0xff);
        } else {
            backBack1.setVisible(visible, false); backBack1.setAlpha(0);
            backBack2.setVisible(visible, false); backBack2.setAlpha(0);
            backBack3.setVisible(visible, false); backBack3.setAlpha(0);
        }
    }

    /**
     * 设置臀部是否可见
     * @param visible
     */
    public void setButtVisible(boolean visible) {
        // The layer is taken from the back figure; nothing on the front figure changes.
        Drawable frontButt = backLayer.findDrawableByLayerId(R.id.body_back_butt);
        if(visible) {
            frontButt.setVisible(visible, false); frontButt.setAlpha(0xff);
        } else {
            frontButt.setVisible(visible, false); frontButt.setAlpha(0);
        }
    }

    /**
     * 设置大腿是否可见
     * @param frontVisible
     * @param backVisible
     */
    public void setThighVisible(boolean frontVisible, boolean backVisible) {
        // Unlike the other setters, the front and back thighs are set independently; for example,
        // (true, false) shows the front thigh and hides the back one.
        Drawable frontThigh = frontLayer.findDrawableByLayerId(R.id.body_front_thigh);
        Drawable backThigh = backLayer.findDrawableByLayerId(R.id.body_back_thigh);
        if(frontVisible) {
            frontThigh.setVisible(frontVisible, false); frontThigh.setAlpha(0xff);
        } else {
            frontThigh.setVisible(frontVisible, false); frontThigh.setAlpha(0);

        }
        if(backVisible) {
            backThigh.setVisible(backVisible, false); backThigh.setAlpha(0xff);
        } else {
            backThigh.setVisible(backVisible, false); backThigh.setAlpha(0);
        }
    }

    /**
     * 设置小腿是否可见
     * @param visible
     */
    public void setCalfVisible(boolean visible) {
        // One front layer and two back layers change together.
        Drawable frontCalf1 = frontLayer.findDrawableByLayerId(R.id.body_front_calf);
        Drawable backCalf1 = backLayer.findDrawableByLayerId(R.id.body_back_calf1);
        Drawable backCalf2 = backLayer.findDrawableByLayerId(R.id.body_back_calf2);
        if(visible) {
            frontCalf1.setVisible(visible, false); frontCalf1.setAlpha(0xff);
            backCalf1.setVisible(visible, false); backCalf1.setAlpha(0xff);
            backCalf2.setVisible(visible, false); backCalf2.setAlpha(0xff);
        } else {
            frontCalf1.setVisible(visible, false); frontCalf1.setAlpha(0);
            backCalf1.setVisible(visible, false); backCalf1.setAlpha(0);
            backCalf2.setVisible(visible, false); backCalf2.setAlpha(0);
        }
    }
    
    /**
     * The cast requires the body_front_side resource to be a layer-list; any other drawable type
     * would throw ClassCastException.
     */
    public static LayerDrawable getFrontLayer(Context context) {
        return (LayerDrawable) context.getResources().getDrawable(R.drawable.body_front_side);
    }

    /**
     * Loads the back figure the same way, with the same layer-list requirement; being static, both
     * loaders need only a Context, not a BodyView.
     */
    public static LayerDrawable getBackLayer(Context context) {
        return (LayerDrawable) context.getResources().getDrawable(R.drawable.body_back_side);
    }
}
