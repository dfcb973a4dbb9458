// Stand-in for android-wheel's kankan.wheel.widget.adapters.NumericWheelAdapter: the numbers minValue..maxValue as wheel items.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** Item i shows the value minValue + i. */
public class NumericWheelAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;
    private int itemHeight = 40;
    private int selectTextColor = 0xFF000000;
    private int unSelectTextColor = 0xFF888888;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return Math.max(maxValue - minValue + 1, 0);
    }

    public String getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : "";
    }

    /** Height of one row, in dp. */
    public void setItemHeight(int height) {
        itemHeight = height;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setSelectTextColor(int color) {
        selectTextColor = color;
    }

    public void setUnSelectTextColor(int color) {
        unSelectTextColor = color;
    }

    /** Styles a row's label; subclasses add to it. */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setSingleLine(true);
    }

    /** The row for item index (an empty row for -1); the selected row gets the select colour. */
    public TextView getItemView(int index, boolean selected) {
        // A new TextView is built for every row on every rebuild and none is reused, unlike
        // android-wheel's text adapters, which fill in a recycled view when one is handed in.
        TextView view = new TextView(context);
        configureTextView(view);
        view.setText(getItemText(index));
        view.setTextColor(selected ? selectTextColor : unSelectTextColor);
        return view;
    }
}
