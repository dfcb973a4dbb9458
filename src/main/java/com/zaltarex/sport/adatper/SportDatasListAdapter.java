/*
 * Turns a list of SportItem records into fixed-height rows that show a type name, calories and
 * minutes, each with a type icon. setData swaps in a non-empty list and redraws. getView builds a
 * new SportDatasItem row or reuses a recycled one, writes the resolved type number and name back
 * onto the SportItem, and stores that item as the row's tag. A row click reads the tag and opens
 * the history detail screen, except on type 20 rows, which get no click handler and a hidden right
 * icon.
 */
package com.zaltarex.sport.adatper;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zaltarex.sport.R;
import com.zaltarex.sport.SportHistoryDetailActivity_;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.view.SportDatasItem;

import java.text.NumberFormat;
import java.util.List;

public class SportDatasListAdapter extends BaseAdapter {
    
    private Activity activity;
    
    private List<SportItem> datas;
    
    /**
     * Only redraws the rows; the given amount is not stored.
     */
    public void setAmountCalorie( float amount ) {
        notifyDataSetChanged();
    }
    
    public SportDatasListAdapter(Activity activity) {
        this.activity = activity;
    }
    /**
     * 设置数据
     */
    public void setData( List<SportItem> datas ) {
        // A null or empty list is ignored, so the rows already shown stay. A non-empty list is
        // kept by reference, not copied.
        if ( datas != null && datas.size() > 0 ) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // Zero rows until setData has received a non-empty list.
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

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Styling is applied only when a row is first created, so recycled rows keep the
        // background, the 50dp height and the text size set here.
        if ( convertView == null ) {
            convertView = new SportDatasItem(parent.getContext());
            
            // The background comes from the theme's darkNormalColor attribute, or from the
            // dark_color resource when the theme does not define it. The TypedArray is recycled
            // right after it is read.
            TypedArray a = parent.getContext().obtainStyledAttributes(new int[] {
                R.attr.darkNormalColor
            });
            int bgcolor = a.getColor(0, parent.getContext().getResources().getColor(R.color.dark_color));
            a.recycle();
            
            convertView.setBackgroundColor(bgcolor);
            // 50dp converted to pixels for the screen density; for example, a density of 2.0 gives
            // 100 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, parent.getContext().getResources().getDisplayMetrics());
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(lp);
            SportDatasItem viewItem = (SportDatasItem) convertView;
            viewItem.setTextSize(12);
        }
        
        SportDatasItem viewItem = (SportDatasItem) convertView;
        
        SportItem dataItem = datas.get(position);
        int type = SportModel.getType( dataItem.type );
        
        int typeNameResId = SportModel.getTypeName( type );
        String typeName = ""; 
        // A name resource id of -1 or 0 means there is no name, so the label stays empty.
        if ( typeNameResId != -1 && typeNameResId != 0 )
            typeName = activity.getString( typeNameResId );

        // The resolved type and localized name are written onto the SportItem itself, so the
        // detail screen opened from this row receives them with the item.
        dataItem.itype = type;
        dataItem.name = typeName;
        
        int color = Color.WHITE;
        viewItem.setLeftText( typeName );
        viewItem.setLeftTextColor( color );
        viewItem.setCenterText( createSpannableString(dataItem.calorie, "kcal", color) );
        viewItem.setRightText(createSpannableString(dataItem.usedTime, "min", color));
        
        // The icon is decoded from a resource on every bind. For type -1 no icon is set, so a
        // recycled row keeps the icon it last showed.
        if ( type != -1 ) {
            Bitmap bitmap = BitmapFactory.decodeResource(parent.getContext().getResources(), SportModel.getCfTypeIcon(type));
            Drawable drawable = new BitmapDrawable(parent.getContext().getResources(),bitmap);
            viewItem.setLeftIcon( drawable );
        }
        
        viewItem.setLeftIconColor( color );
        
        // The tag is replaced on every bind, so the click handler always reads the item this row
        // currently shows.
        convertView.setTag( dataItem );

        
        // The listener is cleared explicitly because this row may be a recycled view that was
        // clickable before.
        if ( type == 20 ) {
            viewItem.setRightIconVisibility(View.INVISIBLE);
            convertView.setOnClickListener(null);
            
        } else {
            viewItem.setRightIconVisibility( View.VISIBLE );
            convertView.setOnClickListener( new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    SportItem sportItem = (SportItem) v.getTag();
                    // Items whose type resolved to -1 do not open the detail screen.
                    if ( sportItem != null && sportItem.itype != -1 ) {
                        SportHistoryDetailActivity_.intent(activity).extra("sportItem", sportItem).start();
                    }
                    
                }
            });
        }
        return convertView;
    }

    /**
     * Formats the number with at most one fractional digit and no grouping, then appends the unit
     * without a space; for example, 1234.56 with "kcal" gives 1234.6kcal. The number part takes
     * the given color and the unit part is white.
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
}
