/*
 * Renders SportItem records as 60dp bar rows, where each bar's width is the item's value scaled
 * between a given minimum and maximum. setData stores the list together with that range, and
 * optionally the sex. setType chooses which value is labelled and scaled and how the aerobic share
 * is set. setEmpty hides all rows without dropping the list. getView fills the label from the
 * string template for the current type and passes the computed width fraction to the
 * SportDataItem.
 */
package com.zaltarex.sport.adatper;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.view.SportDataItem;

import java.text.NumberFormat;
import java.util.List;

public class SportDetailListAdapter extends BaseAdapter {
    
    /**
     * Screen width in pixels, read once in the constructor.
     */
    private int width = 0;
    private Activity activity;
    private List<SportItem> datas;
    /**
     * minValue and disValue (maximum minus minimum) are read by getWidthPercent. Both stay 0 until
     * setData receives a non-empty list.
     */
    private float minValue = 0.0F;
    private float disValue = 0.0F;
    /**
     * -1 means no type has been set. With -1, getView uses the used-time and calorie template and
     * sets no aerobic share.
     */
    private int type = -1;
    private String sex;
    private boolean isEmpty = false;
    
    public SportDetailListAdapter(Activity activity) {
        this.activity = activity;
        width = activity.getResources().getDisplayMetrics().widthPixels;
    }
    
    /**
     * This does not redraw. The new type shows only after the next setData or
     * notifyDataSetChanged.
     */
    public void setType( int type ) {
        this.type = type;
    }
    
    /**
     * Redraws only when the flag actually changes. While the flag is true, getCount reports zero
     * rows even if a list is stored.
     */
    public void setEmpty( boolean tag ) {
        if ( isEmpty != tag ) {
            isEmpty = tag;
            notifyDataSetChanged();
        }
    }
    
    /**
     * 设置数据
     */
    public void setData( float minValue , float maxValue , String sex , List<SportItem> datas ) {
        // A null or empty list is ignored, and the previous list, range and sex are kept.
        if ( datas != null && datas.size() > 0 ) {
            this.datas = datas;
            this.minValue = minValue;
            // For example, a minimum of 20 and a maximum of 80 give a span of 60.
            this.disValue = maxValue - minValue;
            this.sex = sex;
            notifyDataSetChanged();
        }
    }
    
    /**
     * 设置数据
     */
    public void setData( float minValue , float maxValue  , List<SportItem> datas ) {
        // Same as the four-argument version, but the stored sex is left unchanged.
        if ( datas != null && datas.size() > 0 ) {
            this.datas = datas;
            this.minValue = minValue;
            this.disValue = maxValue - minValue;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return isEmpty || datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The font is loaded from assets only when a row is first created; recycled rows keep it.
        if ( convertView == null ) {
            convertView = new SportDataItem(parent.getContext());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, parent.getContext().getResources().getDisplayMetrics());
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(lp);
            
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/square.ttf");
            SportDataItem sportDataItem = (SportDataItem) convertView;
            sportDataItem.setTextTypeface( typeface );
            sportDataItem.setTextSize(11.0F);
            sportDataItem.setRectHeight(11);
        }
        SportDataItem sportDataItem = (SportDataItem) convertView;
        SportItem sportItem = datas.get(position);
        
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(false);
        
        // Types 5 and 6 show and scale amount, each with its own template. Every other type shows
        // used time and calorie and scales the bar by calorie.
        if ( this.type == 5 ) {
            sportDataItem.setText(activity.getString(R.string.sport_item_weight_tpl, sportItem.getLabel() , nf.format( sportItem.amount )));
            sportDataItem.setWidthPercent(getWidthPercent(sportItem.amount));
        } else if ( this.type == 6 ) {
            sportDataItem.setText(activity.getString(R.string.sport_item_height_tpl, sportItem.getLabel() , nf.format( sportItem.amount )));
            sportDataItem.setWidthPercent(getWidthPercent(sportItem.amount));
        } else {
            sportDataItem.setText(activity.getString(R.string.sport_item_tpl2, sportItem.getLabel() , nf.format( sportItem.usedTime ) , nf.format( sportItem.calorie)));
            sportDataItem.setWidthPercent(getWidthPercent(sportItem.calorie));
        }
        if ( this.type == 5 ) {
            sportDataItem.setAerobicPrecent(1.0F);
        } else if ( this.type == 6 ) {
            sportDataItem.setAerobicPrecent(1.0F);
        } else {
            // The sex code passed is 1 when sex is "M" and 2 otherwise, including when no sex was
            // ever set.
            if ( this.type != -1 ) {
                sportDataItem.setAerobicPrecent( SportModel.getAerobicPercent( this.type , 0 , "M".equals( this.sex ) ? 1 : 2) );
            }
        }
        
        return convertView;
    }
    
    /**
     * Returns the value's position in the range as a fraction. With a minimum of 20 and a span of
     * 60, a value of 50 gives (50 - 20) / 60 = 0.5. A zero span or a single row gives 1, so equal
     * values or a lone item fill the full width. Values outside the range give results below 0 or
     * above 1.
     */
    private float getWidthPercent(float value){
        if ( disValue == 0.0F || getCount() == 1)
            return 1.0F;
        else {
            return (value - minValue) / disValue;
        }
    }
}
