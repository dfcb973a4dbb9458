/*
 * Bottom sheet dialog that asks the user to pick male or female with two radio buttons and reports
 * the answer as an int. init inflates the layout, gives each radio button a 40dp left icon and
 * wires the cancel and confirm buttons. Confirm dismisses the dialog and then passes 1 to the
 * optional listener when the male button is checked, and 0 otherwise. setSex presets the selection
 * before the dialog is shown.
 */
package com.zaltarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltarex.sport.R;

public class SexPicker extends Dialog {
    public static final int MIN_YEAR = 1949;
    private RadioGroup group;
    private RadioButton male, female;
    private Button cancle, confirm;

    private SexPicker.OnClickListener listener;

    /**
     * Uses Dialog's default theme, unlike the one-argument constructor, which applies the
     * slide-from-bottom style.
     */
    protected SexPicker(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(false);
    }

    public SexPicker(Context context, int theme) {
        super(context, theme);
        init(false);
    }

    public SexPicker(Context context) {
        super(context, R.style.DialogThemeEnToTopExToBottom);
        init(false);
    }

    private void init(boolean limit) {

        // Requested before setContentView, as the platform requires; afterwards the window fills
        // the width, wraps its content height and sits at the bottom with the slide animation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sex_picker);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.WindowAnimationEnToTopExToBottom);

        group = (RadioGroup) findViewById(R.id.sex_group);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        setDrawableLeft(male, 40, R.drawable.sex_male_style);
        setDrawableLeft(female, 40, R.drawable.sex_female_style);

        cancle = (Button) findViewById(R.id.picker_cancel);
        confirm = (Button) findViewById(R.id.picker_confirm);

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SexPicker.this.dismiss();
                if (listener != null ) {
                    // 1 = male, 0 = female
                    if(group.getCheckedRadioButtonId() == R.id.male) {
                        listener.onClick(1);
                    } else {
                        listener.onClick(0);
                    }
                }

            }
        });
    }

    /**
     * Replaces the view's compound drawables with a square icon, size dp wide, on the left.
     * setCompoundDrawables draws nothing without bounds, which is why the bounds are set first.
     */
    private final void setDrawableLeft(TextView view, int size, int resId) {
        Drawable left = getContext().getResources().getDrawable(resId);
        int sizePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getContext().getResources().getDisplayMetrics()) ;
        left.setBounds(0, 0, sizePx, sizePx);
        view.setCompoundDrawables(left, null, null, null);
    }

    /**
     * Only 1 and 0 change the selection; any other value leaves the radio buttons as they are.
     */
    public void setSex(int sex) {
        if(sex == 1) {
            male.setChecked(true);
        } else if(sex == 0) {
            female.setChecked(true);
        }
    }

    public void setOnClickListener(SexPicker.OnClickListener lis) {
        this.listener = lis;
    }


    public static interface OnClickListener {
        public void onClick(int sex);
    }
}
