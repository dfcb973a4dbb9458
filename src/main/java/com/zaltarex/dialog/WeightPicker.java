/*
 * Bottom sheet dialog for entering a weight to one decimal place, using two cyclic wheels: whole
 * units from 1 to 150 and tenths from 0 to 9. Both wheels work in item indexes, so the whole-unit
 * wheel is offset by MIN while the tenths wheel's index is the digit itself. Confirm dismisses the
 * dialog and reports the whole part plus the tenth times 0.1 to the optional listener. setValue
 * splits a float back into the two indexes.
 */
package com.zaltarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.sport.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WeightPicker extends Dialog {
    private static final int MIN = 1;
    private static final int MAX = 150;
    WheelView integerPart, decimalPart1;
    Button cancle, confirm;

    int tag = 2;

    OnWeightPickListener listener;

    protected WeightPicker(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public WeightPicker(Context context, int theme) {
        super(context, theme);
        init();
    }

    public WeightPicker(Context context) {
        super(context, R.style.DialogThemeEnToTopExToBottom);
        init();
    }

    private void init() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_weight_picker);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.WindowAnimationEnToTopExToBottom);

        integerPart = (WheelView) findViewById(R.id.picker_i);
        decimalPart1 = (WheelView) findViewById(R.id.picker_f1);

        cancle = (Button) findViewById(R.id.picker_cancel);
        confirm = (Button) findViewById(R.id.picker_confirm);

        integerPart.setCyclic(true);
        decimalPart1.setCyclic(true);

        integerPart.setVisibleItems(3);
        decimalPart1.setVisibleItems(3);

        // Right-aligning the whole numbers and left-aligning the tenths makes the two wheels read
        // as one number across the gap between them.
        MyNumericAdapter integerAdapter = new MyNumericAdapter(getContext(), MIN, MAX, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        integerAdapter.setItemHeight(50);
        integerAdapter.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
        integerAdapter.setSelectTextColor(Color.parseColor("#ffffd600"));
        integerPart.setAdapter(integerAdapter);
        // Index 64 preselects 65, since MIN is 1; the tenths wheel is not preset here.
        integerPart.setCurrentItem(64);

        MyNumericAdapter decimalAdapter1 = new MyNumericAdapter(getContext(), 0, 9, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        decimalAdapter1.setItemHeight(50);
        decimalAdapter1.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
        decimalAdapter1.setSelectTextColor(Color.parseColor("#ffffd600"));
        decimalPart1.setAdapter(decimalAdapter1);

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // For example, index 64 and digit 5 give 65 + 0.5 = 65.5. The sum is a float,
                    // so it can carry small binary rounding error.
                    listener.onWeightPick( (integerPart.getCurrentItem() + MIN) + (decimalPart1.getCurrentItem()) * 0.1f );
                }
            }
        });
    }

    /**
     * Each wheel is set independently, so a whole part outside 1..150 leaves the first wheel
     * unchanged while the tenths wheel is still updated. For example, 72.4 gives ipart 72, which
     * selects index 71, and fpart 4.
     */
    public void setValue(float value) {
        int ipart = (int) value;
        if (ipart >= MIN && ipart <= MAX) {
            integerPart.setCurrentItem(ipart - MIN);
        }
        // The int cast truncates, so any digits after the first decimal are dropped; for example,
        // 72.46 still yields a tenths digit of 4.
        int fpart = (int) (value * 10 - ipart * 10);
        if (fpart >= 0 && fpart <= 9) {
            decimalPart1.setCurrentItem(fpart);
        }
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setOnPickListener(OnWeightPickListener lis) {
        this.listener = lis;
    }

    /**
     * Adds the given gravity and a 20sp text size to each item view after the base adapter has
     * configured it.
     */
    private class MyNumericAdapter extends NumericWheelAdapter {
        int gravity;

        public MyNumericAdapter(Context context, int minValue, int maxValue, int gravity) {
            super(context, minValue, maxValue);
            this.gravity = gravity;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setGravity(gravity);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    public interface OnWeightPickListener {
        void onWeightPick(float weight);
    }
}
