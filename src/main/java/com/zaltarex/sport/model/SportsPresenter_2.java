/*
 * Shows one sport record from today's list in a summary panel: an icon, a name, a speed chart and
 * up to three value slots. When SportCenter's data-changed callback fires, it totals the list's
 * calories into the task view, sorts the list so the record to show is first, and fills the panel
 * from that record's type. Three fields are kept between calls: lastType decides when icons are
 * decoded again, todayCalorie holds the calorie total, and currentSport holds the record shown.
 * onSaveInstanceState and onViewStateRestored carry the first two across a recreated view. The
 * slot helpers send an index from 1 to 3 to its own value text, label, wrapper and divider.
 */
package com.zaltarex.sport.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.view.LineView;
import com.zaltarex.view.TaskView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SportsPresenter_2 implements SportCenter.OnDataChangedListener {

    private LinearLayout textWapper1, textWapper2, textWapper3;
    private TextView text1, text2, text3, textLabel1, textLabel2, textLabel3;
    private View divider1, divider2;
    private LineView lineView;
    private TaskView taskView;
    private TextView currentSportText;
    private Sport currentSport;
    private Context context;
    /**
     * The -1 start value makes the first shown sport count as a type change, unless that sport's
     * type is itself -1, so the icons are loaded on the first update.
     */
    private int lastType = -1;
    /**
     * A value of 0 stands for "not computed yet" in queryCalorie, so a day whose total really is 0
     * also falls through to SportCenter.
     */
    private float todayCalorie = 0f;

    public SportsPresenter_2(Context context, LineView lineView, TaskView taskView, TextView currentSportText,
                             LinearLayout textWapper1, TextView text1, TextView textLabel1, View divider1,
                             LinearLayout textWapper2, TextView text2, TextView textLabel2, View divider2,
                             LinearLayout textWapper3, TextView text3, TextView textLabel3) {
        this.context = context;
        this.lineView = lineView;
        this.taskView = taskView;
        this.currentSportText = currentSportText;
        this.textWapper1 = textWapper1;
        this.text1 = text1;
        this.textLabel1 = textLabel1;
        this.divider1 = divider1;
        this.textWapper2 = textWapper2;
        this.text2 = text2;
        this.textLabel2 = textLabel2;
        this.divider2 = divider2;
        this.textWapper3 = textWapper3;
        this.text3 = text3;
        this.textLabel3 = textLabel3;

    }

    /**
     * The keys must match the ones read back in onViewStateRestored. A null bundle is skipped
     * without error.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("lastType", lastType);
            outState.putFloat("todayCalorie", todayCalorie);
        }
    }

    /**
     * A missing key falls back to the same start value as the field, so a bundle without these
     * keys leaves the presenter as if it were new.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            lastType = savedInstanceState.getInt("lastType", -1);
            todayCalorie = savedInstanceState.getFloat("todayCalorie", 0f);
        }
    }

    /**
     * Returns the cached total only when it is not zero; otherwise it asks SportCenter for today's
     * calories.
     */
    public float queryCalorie() {
        if (todayCalorie == 0f) {
            return SportCenter.getInstance(context).queryTodayCalorie();
        }

        return todayCalorie;
    }

    /**
     * A null or empty list gives 0. Otherwise this is a plain sum of each element's calorie, e.g.
     * records of 120.5 and 80 give 200.5.
     */
    public float calculateTodayCalorie(ArrayList<Sport> sportList) {
        float calorie = 0;

        if (sportList == null || (sportList != null && sportList.size() <= 0)) {
            return calorie;
        }

        int len = sportList.size();
        Sport sport = null;

        for (int i = 0; i < len; i++) {

            sport = sportList.get(i);
            calorie += sport.calorie;
        }

        return calorie;
    }

    public Sport getCurrentSport() {
        return currentSport;
    }

    @Override
    public void onDataChanged(ArrayList<Sport> sportList, SportCenter.SportInstantStatus sportInstantStatus, Sport changedSport) {
        // The total is taken before setUpSport runs, and setUpSport sorts the same list in place,
        // so the sum uses the list in the order it arrived.
        todayCalorie = calculateTodayCalorie(sportList);
        taskView.setNumber(todayCalorie);
        setUpSport(context, sportList, sportInstantStatus);
    }

    /**
     * Returns without touching any view when the list is null or empty, so the panel keeps
     * whatever the last update put there.
     */
    private void setUpSport(Context context, ArrayList<Sport> sportList, SportCenter.SportInstantStatus sportInstantStatus) {

        if (sportList == null || sportList.isEmpty()) {
            return;
        }

        // Sorts the caller's list in place. After the sort, element 0 is the record that
        // SportComparator ranks first, and it becomes currentSport.
        Collections.sort(sportList, new SportComparator(context));

        Sport sport = sportList.get(0);
        currentSport = sport;

        boolean isTypeChanged = false;

        // Only a change of type counts. A new record of the same type keeps the icons already set,
        // which avoids decoding the bitmaps on every update.
        if (lastType != sport.type) {
            lastType = sport.type;
            isTypeChanged = true;
        }

        int resId = SportModel.getTypeIcon(sport.type);

        // Resource id 0 means the type has no icon, so the old drawable stays in place.
        if (isTypeChanged && resId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Converts 16 dp to pixels for the current screen, e.g. 32 px at density 2.0 and 48 px
            // at density 3.0.
            int wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set
            // before the drawable is attached.
            drawable.setBounds(0, 0, wh, wh);

            // Reads the tint from the current theme. If the theme does not define the attribute,
            // the colour resource is used instead, and the TypedArray is recycled straight after
            // the read.
            TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.bottomBarSelectIconColor});
            int color = ta.getColor(0, context.getResources().getColor(R.color.bottom_button_group_iconcolor_select));
            ta.recycle();

            // SRC_ATOP paints the colour only where the icon has pixels and keeps the icon's
            // transparency.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            currentSportText.setCompoundDrawables(drawable, null, null, null);

        }

        resId = SportModel.getCfTypeIcon(sport.type);
        if (isTypeChanged && resId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // This icon gets a fixed opaque colour rather than the theme colour used for the text
            // icon.
            drawable.setColorFilter(new PorterDuffColorFilter(0xff212d3b, PorterDuff.Mode.SRC_ATOP));
            taskView.setDrawable(drawable);
        }

        // type 20 shows the sport's own name instead of the type name
        if (sport.type == 20) {
            currentSportText.setText(sport.name);

        } else {
            currentSportText.setText(SportModel.getTypeName(sport.type));
        }

        // With no live status, a connectable type draws its chart from the speed points stored in
        // the record's extra JSON. Otherwise the chart comes from the live status.
        if (sportInstantStatus == null && SportModel.isConnectable(sport.type)) {

            if (sport.extra != null) {

                try {

                    Gson gson = new Gson();
                    // The anonymous TypeToken keeps the generic type, so Gson builds a list of
                    // Point objects rather than generic maps.
                    List<SportCenter.Point> simplifiedSpeed = gson.fromJson(sport.extra, new TypeToken<ArrayList<SportCenter.Point>>() {
                    }.getType());
                    if (simplifiedSpeed != null && simplifiedSpeed.size() > 0) {
                        lineView.setData(simplifiedSpeed);
                    }

                } catch (Exception e) {
                    // Bad JSON is logged and otherwise ignored, so the chart keeps its earlier
                    // data.
                    e.printStackTrace();
                }
            }

        } else {

            // A live status is used only when its type matches the shown sport and it has speed
            // data. Any other status leaves the chart unchanged.
            if (sportInstantStatus != null && sportInstantStatus.type == sport.type && sportInstantStatus.speedArray != null) {
                lineView.setData(sportInstantStatus.getSimplifiedSpeed(30.0));
            }
        }

        // The user is read only by cases 5 and 6.
        User user = ZKApplication.getUser_2();

        // Each case sets which of the three slots and two dividers are visible, then fills the
        // visible slots. Type 20 and any type not listed reach the default case, so the slots keep
        // the visibility and values from the previous call.
        switch (sport.type) {

            case 1:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.VISIBLE);
                setDividerVisibility(2, View.VISIBLE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                if (sportInstantStatus != null) {
                    // Without a live status, the speed slot shows 0 instead of keeping an old
                    // reading.
                    setSpeed(2, sportInstantStatus.insSpeed, R.string.ins_speed, "km/h");
                } else {
                    setSpeed(2, 0, R.string.ins_speed, "km/h");
                }

                setDistance(3, sport.value);

                break;
            case 2:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 3:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.VISIBLE);
                setDividerVisibility(2, View.VISIBLE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                if (sportInstantStatus != null) {
                    setSpeed(2, sportInstantStatus.insSpeed, R.string.h_insstepspeed);
                } else {
                    setSpeed(2, 0, R.string.h_insstepspeed);
                }
                setCalorie(3, sport.calorie);

                break;
            case 4:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 5:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setCurrentWeight(1, sport.weight);
                // The target weight is derived from the user's height.
                setTargetWeight(3, SportModel.targetWeight(user.height));

                break;
            case 6:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setCurrentHeight(1, sport.value);
                // The target height is derived from the user's weight, and slot 1 shows the
                // record's value as the current height.
                setTargetHeight(3, SportModel.targetHeight(user.weight));

                break;
            case 7:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 8:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 9:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 10:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 11:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 12:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 13:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 14:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 15:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 16:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 17:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                setCalorie(3, sport.calorie);

                break;
            case 18:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.VISIBLE);
                setDividerVisibility(2, View.VISIBLE);
                setTextVisibility(3, View.VISIBLE);

                setTime(1, sport.time);
                if (sportInstantStatus != null) {
                    setSpeed(2, sportInstantStatus.insSpeed, R.string.ins_speed, "km/h");
                } else {
                    setSpeed(2, 0, R.string.ins_speed, "km/h");
                }

                setDistance(3, sport.value);

                break;
            case 19:

                setTextVisibility(1, View.VISIBLE);
                setDividerVisibility(1, View.VISIBLE);
                setTextVisibility(2, View.GONE);
                setDividerVisibility(2, View.GONE);
                setTextVisibility(3, View.VISIBLE);

                setCurrentRMP(1, sport.value);
                // The target shown is a fixed range string, not a number, so it goes through the
                // string form of setText.
                setTargetRMP(3, "60~100");

                break;
            case 21:

                // Case 21 hides slot 1 and its divider and shows steps in slot 2 and calories in
                // slot 3.
                setTextVisibility(1, View.GONE);
                setDividerVisibility(1, View.GONE);
                setTextVisibility(2, View.VISIBLE);
                setDividerVisibility(2, View.VISIBLE);
                setTextVisibility(3, View.VISIBLE);

                setStep(2, sport.value);
                setCalorie(3, sport.calorie);

                break;
            default:
                break;
        }

    }

    /**
     * Formats with the default locale and exactly fractionDigits decimals, and no grouping. For
     * example, 1234.56 with 1 digit becomes "1234.6", and the decimal mark may be a comma in some
     * locales.
     */
    private void setText(int index, float value, String label, int fractionDigits) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(fractionDigits);
        nf.setMaximumFractionDigits(fractionDigits);
        nf.setGroupingUsed(false);
        setText(index, nf.format(value), label);
    }

    /**
     * An index outside 1 to 3 changes nothing.
     */
    private void setText(int index, String value, String label) {

        if (index == 1) {
            text1.setText(value);
            textLabel1.setText(label);
        } else if (index == 2) {
            text2.setText(value);
            textLabel2.setText(label);
        } else if (index == 3) {
            text3.setText(value);
            textLabel3.setText(label);
        }

    }

    private void setSpeed(int index, float speed, int speedLabelResId, String speedUnit) {
        String speedLabel = context.getString(speedLabelResId);

        if (speedUnit != null) {
            // The unit is added in brackets after the label when one is given. The speed itself is
            // shown with no decimals.
            speedLabel += "(" + speedUnit + ")";
        }

        setText(index, speed, speedLabel, 0);
    }

    private void setSpeed(int index, float speed, int speedLabelResId) {
        setSpeed(index, speed, speedLabelResId, null);
    }

    private void setStep(int index, float step) {
        String label = context.getString(R.string.unit_step) + "(stp)";
        setText(index, step, label, 0);
    }

    private void setCalorie(int index, float calorie) {
        String label = context.getString(R.string.ins_calorie) + "(kcal)";
        setText(index, calorie, label, 1);
    }

    private void setDistance(int index, float distance) {
        String label = context.getString(R.string.h_distance);
        setText(index, distance, label, 1);
    }

    private void setTime(int index, float time) {
        // Treats time as minutes. The whole minutes go before the colon and the fraction becomes
        // two-digit seconds, e.g. 12.5 gives "12:30" because (12.5*60)%60 is 30.
        String timeStr = Float.valueOf(time).intValue()
                + ":" + String.format("%02d", Float.valueOf((time * 60) % 60).intValue());

        String label = context.getString(R.string.ins_time) + "(mins)";
        setText(index, timeStr, label);
    }

    private void setCurrentWeight(int index, float weight) {
        setText(index, weight, context.getString(R.string.current_weight), 1);
    }

    private void setTargetWeight(int index, float weight) {
        setText(index, weight, context.getString(R.string.target_weight), 1);
    }

    private void setCurrentHeight(int index, float height) {
        setText(index, height, context.getString(R.string.current_height), 1);
    }

    private void setTargetHeight(int index, float height) {
        setText(index, height, context.getString(R.string.target_height), 1);
    }

    private void setCurrentRMP(int index, float rmp) {
        String label = context.getString(R.string.current_heartrate) + "rmp";
        setText(index, rmp, label, 1);
    }

    private void setTargetRMP(int index, String rpm) {
        String label = context.getString(R.string.target_heartrate) + "rmp";
        setText(index, rpm, label);
    }

    /**
     * Any index other than 1 or 2 goes to slot 3.
     */
    private void setTextVisibility(int index, int visibility) {

        if (index == 1) {
            textWapper1.setVisibility(visibility);
        } else if (index == 2) {
            textWapper2.setVisibility(visibility);
        } else {
            textWapper3.setVisibility(visibility);
        }
    }

    /**
     * Any index other than 1 goes to divider 2.
     */
    private void setDividerVisibility(int index, int visibility) {

        if (index == 1) {
            divider1.setVisibility(visibility);
        } else {
            divider2.setVisibility(visibility);
        }
    }

    /**
     * Orders the list so the record to display comes first: connected devices before others, then
     * newer gmtCreate before older. isConnected is asked again on each comparison.
     */
    private class SportComparator implements Comparator<Sport> {

        Context mContext;

        public SportComparator(Context context) {
            mContext = context;
        }

        @Override
        public int compare(Sport lhs, Sport rhs) {
            int sortvalue;

            if (SportModel.isConnectable(lhs.type) && SportModel.isConnectable(rhs.type)) {
                // 都是设备，连接的设备优先级提高
                boolean lcollectstate = SportCenter.isConnected(mContext, lhs.type);
                boolean rcollectstate = SportCenter.isConnected(mContext, rhs.type);
                boolean isallconnect = lcollectstate && rcollectstate;
                boolean isalldisconnect = !lcollectstate && !rcollectstate;

                if (isallconnect || isalldisconnect) {
                    // When both devices are connected, or both disconnected, the newer record
                    // comes first. Equal times give 0.
                    sortvalue = lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime() ? 0 : lhs.gmtCreate.getTime() < rhs.gmtCreate.getTime() ? 1 : -1;
                } else if (!lcollectstate) {
                    // Here only rhs is connected, so the connected rhs goes first.
                    sortvalue = 1;
                } else {
                    sortvalue = -1;
                }

            } else if (SportModel.isConnectable(lhs.type)) {
                // 左边是设备
                boolean lcollectstate = SportCenter.isConnected(mContext, lhs.type);
                // lhs is a device and rhs is not. lhs goes after rhs only when it is disconnected
                // and older than rhs; disconnected with equal times gives 0.
                sortvalue = (!lcollectstate && lhs.gmtCreate.getTime() <= rhs.gmtCreate.getTime()) ? (lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime() ? 0 : 1) : -1;

            } else if (SportModel.isConnectable(rhs.type)) {
                // 右边是设备
                boolean rcollectstate = SportCenter.isConnected(mContext, rhs.type);
                // rhs is a device and lhs is not. A connected rhs always goes first; otherwise the
                // newer record goes first, and equal times give 0.
                sortvalue = rcollectstate || lhs.gmtCreate.getTime() < rhs.gmtCreate.getTime() ? 1 : lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime() ? 0 : -1;
            } else if (lhs.gmtCreate.getTime() <= rhs.gmtCreate.getTime()) {
                // Neither record is a device, so the newer one goes first and equal times give 0.
                sortvalue = lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime() ? 0 : 1;
            } else {
                sortvalue = -1;
            }

            return sortvalue;
        }

    }
}
