/*
 * Shows a history list of SportItem records, using an inflated layout and one view holder per row.
 * setData replaces the list, addDatas appends to it and creates a list when none exists, and clear
 * empties it in place; each of these redraws. getView fills the date, amount, unit and calorie
 * text. It tints the type icon, sets it over a background picked at random from three colors, and
 * writes the resolved type and name back onto the item.
 */
package com.zaltarex.sport.adatper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.view.CircleImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SportHistoryListAdapter extends BaseAdapter {
    
    private Activity activity;
    
    private List<SportItem> datas;
    
    /**
     * Only redraws the rows; the given amount is not stored.
     */
    public void setAmountCalorie( float amount ) {
        notifyDataSetChanged();
    }
    
    public SportHistoryListAdapter(Activity activity) {
        this.activity = activity;
    }
    /**
     * 设置数据
     */
    public void setData( List<SportItem> datas ) {
        // A null or empty list is ignored, so setData cannot empty the list; clear does that.
        if ( datas != null && datas.size() > 0 ) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }
    
    /**
     * After setData, this.datas is the caller's own list object, so addAll adds to that list. An
     * empty argument still triggers a redraw.
     */
    public void addDatas(List<SportItem> datas) {
        if ( datas != null ) {
            if ( this.datas == null )
                this.datas = new ArrayList<SportItem>();
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches a row's child views so each findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class Holder {
        private TextView dateTimeText;
        private TextView valueText;
        private TextView valueUnitText;
        private TextView calorieText;
        private CircleImageView headIcon;
    
        public Holder(View view) {
            dateTimeText = (TextView) view.findViewById(R.id.dateTimeText);
            valueText = (TextView) view.findViewById(R.id.valueText);
            valueUnitText = (TextView) view.findViewById(R.id.valueUnitText);
            calorieText = (TextView) view.findViewById(R.id.calorieText);
            headIcon = (CircleImageView) view.findViewById(R.id.headIcon);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        Holder holder = null;
        
        if ( convertView == null ) {
            // The row is inflated without a parent. Its holder is stored as the tag so recycled
            // rows can read it back.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_sport_history_2_item, null);
            holder= new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        SportItem sportItem = datas.get(position);
        // gmtCreate is read as epoch milliseconds and printed as two-digit month and day, then
        // 24-hour hour and minute, in the device's default time zone.
        holder.dateTimeText.setText(transferLongToDate("MM-dd HH:mm", Long.valueOf(sportItem.gmtCreate)));
        // The amount is printed with String.valueOf, without the one-digit NumberFormat used in
        // createSpannableString.
        holder.valueText.setText(String.valueOf(sportItem.amount));
        
        int type = SportModel.getType( sportItem.type );
        int uresid = SportModel.getUnitNameResId(type);
        // A zero unit resource id leaves the unit text untouched, so a recycled row keeps the
        // previous row's unit.
        if (uresid != 0) {
            holder.valueUnitText.setText(uresid);
        }
        sportItem.itype = type;
        sportItem.name = SportModel.getTypeName( parent.getContext(), type );
        
        // The type is resolved again from sportItem.type. SRC_ATOP paints the fixed color only
        // where the icon itself has pixels, keeping its shape.
        Drawable icon = parent.getContext().getResources().getDrawable(SportModel.getCfTypeIcon( SportModel.getType(sportItem.type) ));
        icon.setColorFilter(new PorterDuffColorFilter(0xFF212D3B, PorterDuff.Mode.SRC_ATOP));
        
        // A color is picked again on every bind, so a row can change color when it scrolls back
        // into view.
        holder.headIcon.setBackgroundColor(getRandColor());
        holder.headIcon.setImageDrawable(icon);
        
        holder.calorieText.setText(String.valueOf(sportItem.calorie) + " 大卡");
        
        return convertView;
    }
    
    private int getRandColor() {
        
        // nextInt(3) returns only 0, 1 or 2, so one switch case always runs and the initial value
        // is replaced.
        int randNum = new Random().nextInt(3);
        
        int color = 0xFF20E0FF;
        
        switch(randNum) {
        case 0:
            color = 0xFFFEBA3B;
            break;
        case 1:
            color = 0xFF20E0FF;
            break;
        case 2:
            color = 0xFF99FF91;
            break;
        }
        
        return color;
    }
    
    /**
     * A new SimpleDateFormat is created on each call, so no formatter is shared between calls.
     */
    @SuppressLint("SimpleDateFormat")
    private String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Formats the number with at most one fractional digit and no grouping, so 3.27 with "min"
     * gives 3.3min. The number part takes the given color and the unit part is white.
     */
    private SpannableStringBuilder createSpannableString( float number , String unit , int color ) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(false);
        String numberStr = nf.format(number);
        String text = new StringBuilder( numberStr ).append( unit ).toString();
        SpannableStringBuilder msg = new SpannableStringBuilder(text); 
        msg.setSpan(new ForegroundColorSpan(color), 0, numberStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg.setSpan(new ForegroundColorSpan(Color.WHITE), numberStr.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msg;
    }
    
    /**
     * Empties the list in place, so a list passed to setData is emptied for its owner as well.
     * Does nothing while no list is set.
     */
    public void clear() {
        if ( datas != null ) {
            datas.clear();
            notifyDataSetChanged();
        }
    }
}
