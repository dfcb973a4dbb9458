/*
 * Bottom-anchored dialog that lets the user spin one cyclic wheel over the whole numbers from min
 * to max, then reports the chosen value. The constructor stores the label, unit and range before
 * calling init, because init reads them to fill the texts and build the wheel's adapter. The wheel
 * works in item indexes, where index 0 means min, so setValue subtracts MIN and the confirm
 * handler adds it back. Cancel only dismisses; confirm dismisses and then calls the optional
 * OnNumberPickListener.
 */
package com.zaltarex.dialog;

import android.app.Dialog;
import android.content.Context;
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

public class NumberPicker extends Dialog {
    WheelView integerPart;
    TextView labelText;
    TextView unitText;
    Button cancle, confirm;
    /**
     * These defaults are replaced by the constructor arguments before init reads them.
     */
    private int MIN = 1;
    private int MAX = 210;
    private String label;
    private String unit;

    int tag = 1;

    OnNumberPickListener listener;

    public NumberPicker(Context context, String label, String unit, int min, int max) {
        super(context, R.style.DialogThemeEnToTopExToBottom);
        this.label = label;
        this.unit = unit;
        this.MIN = min;
        this.MAX = max;
        init();
    }

    private void init() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_number_picker);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.WindowAnimationEnToTopExToBottom);

        integerPart = (WheelView) findViewById(R.id.picker_i);
        labelText = (TextView) findViewById(R.id.label);
        unitText = (TextView) findViewById(R.id.picker_i_unit);

        labelText.setText(label);
        unitText.setText(unit);

        cancle = (Button) findViewById(R.id.picker_cancel);
        confirm = (Button) findViewById(R.id.picker_confirm);

        // Cyclic lets scrolling past max wrap to min and back again; three visible rows show the
        // selection with one neighbour on each side.
        integerPart.setCyclic(true);
        integerPart.setVisibleItems(3);

        MyNumericAdapter integerAdapter = new MyNumericAdapter(getContext(), MIN, MAX, Gravity.CENTER);
        integerAdapter.setItemHeight(50);
        integerAdapter.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
        integerAdapter.setSelectTextColor(Color.parseColor("#ffffd600"));
        integerPart.setAdapter(integerAdapter);

        // Index 70 selects MIN + 70, for example 71 when min is 1.
        integerPart.setCurrentItem(70);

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
                    // Converts the index back to a value, so with min 1, index 70 reports 71.
                    listener.onNumberPick(MIN + integerPart.getCurrentItem());
                }
            }
        });
    }

    /**
     * Values outside min..max are ignored and the current selection stays. For example, with min 1
     * and max 210, setValue(170) selects index 169.
     */
    public void setValue(int value) {
        int ipart = value;
        if (ipart >= MIN && ipart <= MAX) {
            integerPart.setCurrentItem(ipart - MIN);
        }
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setOnPickListener(OnNumberPickListener lis) {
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

    public interface OnNumberPickListener {
        void onNumberPick(int number);
    }
}
