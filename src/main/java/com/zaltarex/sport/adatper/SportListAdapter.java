/*
 * Lists Sport entries followed by one blank spacer row, and re-sorts the entries before every
 * redraw. notifyDataSetChanged is overridden, so setData and any outside redraw first reorder the
 * entries with SportComparator: connected connectable sports come first, and the rest are ordered
 * newest gmtCreate first. getView builds a SportItem for each entry and a plain spacer view sized
 * from the list height for the last position. Type 20 rows use icons cached in the shared
 * TYPE_ICON_MAP and open CouresInfoActivity_; other rows open SportDetailActivity_ with the
 * presenter's calorie total.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zaltarex.sport.CouresInfoActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.SportDetailActivity_;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.sport.model.SportsPresenter;
import com.zaltarex.view.SportItem;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SportListAdapter extends BaseAdapter {

    /**
     * Static cache of decoded drawables with 30dp bounds, shared by every instance of this adapter
     * and never emptied here. It is keyed by sport.key() for type 20 icons and by the derived keys
     * built in setUpSport.
     */
    public static final SparseArray<Drawable> TYPE_ICON_MAP = new SparseArray<Drawable>();

    /**
     * Used to decode icon resources, to check connection state in the comparator and to start the
     * screens opened on click.
     */
    private Context context;
    private List<Sport> datas;
    private SportsPresenter sportsPresenter;

    public SportListAdapter(Context context, SportsPresenter sportsPresenter) {
        this.context = context;
        this.sportsPresenter = sportsPresenter;
    }

    /**
     * Returns 0 when no presenter was passed to the constructor.
     */
    private float queryCalorie() {
        return sportsPresenter != null ? sportsPresenter.queryCalorie() : 0.0F;
    }

    /**
     * Returns the stored list itself, in its current sorted order.
     */
    public List<Sport> getData() {
        return datas;
    }

    private NumberFormat nf;
    /**
     * Created on first use and reused for every row: no grouping and at most one fractional digit,
     * so 1234.56 formats as 1234.6.
     */
    private NumberFormat getNumberFormat() {
        if ( nf == null ) {
            nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(1);
        }
        return nf;
    }

    /**
     * 设置数据
     */
    public void setData(List<Sport> datas) {
        // An empty list is accepted here; only null is ignored. The list is sorted in place by
        // notifyDataSetChanged, so the caller's list is reordered too.
        if (datas != null) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * 重写notifyDataSetChanged，在调用此数据之前对数据进行排序
     */
    @Override
    public void notifyDataSetChanged() {
        // Sorting before every redraw keeps getView positions in sorted order, which matters
        // because position 0 gets the up-arrow icon.
        if (datas != null) {
            Collections.sort(datas, new SportComparator(context));
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra position for the spacer row: 3 sports give 4 positions, and index 3 is the
        // spacer. No list set means no rows at all, not even the spacer.
        return datas != null ? datas.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The spacer position and any index past the entries return null.
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position has view type 1, the spacer. This matches the two types declared
        // in getViewTypeCount, so recycled views are only reused for rows of the same kind.
        return position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 0) {
                convertView = new SportItem(parent.getContext());
                TypedArray a = parent.getContext().obtainStyledAttributes(new int[] { R.attr.darkNormalColor });
                int bgcolor = a.getColor(0, parent.getContext().getResources().getColor(R.color.dark_color));
                a.recycle();
                convertView.setBackgroundColor(bgcolor);
            } else {
                convertView = new View(parent.getContext());
                // The spacer height is the list's current height minus 55dp, plus one pixel: a
                // 1000 px list at density 2 gives 1000 - 110 + 1 = 891 px. The height is computed
                // only when the view is created, so a reused spacer keeps its original height.
                int height = (int) (parent.getHeight() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, parent.getContext().getResources()
                        .getDisplayMetrics()));
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height + 1);
                convertView.setLayoutParams(lp);
            }
        }
        if (type == 0) {
            // Only sport rows are bound; the spacer carries no data.
            setUpSport((SportItem) convertView, datas.get(position), position);
        }
        return convertView;
    }

    private void setUpSport(SportItem item, Sport sport, int position) {
        // The first row shows the up arrow. Other rows hide the right icon unless the type 20
        // branch below shows it again.
        if (position == 0) {
            item.setRightIcon(R.drawable.up_arrow_yellow);
            item.setRightIconVisibility(View.VISIBLE);
        } else {
            item.setRightIconVisibility(View.INVISIBLE);
        }

        // Type 20 icons are decoded once per sport.key() and then served from the static cache.
        if (sport.type == 20) {

            Drawable drawable = TYPE_ICON_MAP.get(sport.key());
            if (drawable == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), SportModel.getTypeIcon(sport.type));
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
                drawable.setBounds(0, 0, size, size);
                TYPE_ICON_MAP.put(sport.key(), drawable);
            }

            item.setLeftIcon(drawable);
            item.setNameText(sport.name);

            // On type 20 rows other than the first, the right icon pair shows the
            // course_nocomplete images while calorie is below targetValue, and the course_complete
            // images otherwise.
            if (position != 0) {
                item.setRightIconVisibility(View.VISIBLE);
                if (sport.calorie < sport.targetValue) {
                    // The base key is sport.key() plus typeId.hashCode(); the int sum may overflow
                    // and wrap, and is still used as a key. Offsets 1 and 2, and 11 and 12, give
                    // the four drawables of one sport separate keys.
                    int key = sport.key() + sport.typeId.hashCode();
                    Drawable drawableLeft = getDrawable(key + 1, R.drawable.course_nocomplete);
                    Drawable drawableRight = getDrawable(key + 2, R.drawable.course_nocomplete_yellow);

                    item.setRightIcon(drawableLeft, drawableRight);
                } else {
                    int key = sport.key() + sport.typeId.hashCode();
                    Drawable drawableLeft = getDrawable(key + 11, R.drawable.course_complete);
                    Drawable drawableRight = getDrawable(key + 12, R.drawable.course_complete_yellow);

                    item.setRightIcon(drawableLeft, drawableRight);
                }
            }

        } else {
            // Other types take their icon and name directly from SportModel by type number.
            item.setLeftIcon(SportModel.getTypeIcon(sport.type));
            item.setNameText(SportModel.getTypeName(sport.type));
        }

        // The tag is replaced on every bind, so the click handler reads the sport currently shown
        // rather than the one the row was created for.
        item.setTag(sport);

        // Types 1, 3, 5, 18, 19 and 21 show value followed by the sport's own unit. Every other
        // type, including 20, shows calorie in kcal.
        switch (sport.type) {
        case 1:
        case 3:
        case 18:
            item.setDataText(getNumberFormat().format(sport.value) + " " +  sport.unit);
            break;
        case 5:
        	item.setDataText(getNumberFormat().format(sport.value) + " " +  sport.unit);
            break;
        case 19:
            item.setDataText(getNumberFormat().format(sport.value) + " " + sport.unit);
            break;
        case 21:
            item.setDataText(getNumberFormat().format(sport.value) + " " + sport.unit);
            break;
        default:
            item.setDataText(getNumberFormat().format(sport.calorie) + " " + "kcal");
            break;
        }

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sport sport = (Sport) v.getTag();
                // Type 20 passes only typeId and name. Other types pass the whole Sport plus the
                // presenter's calorie total, which is queried at click time rather than at bind
                // time.
                if (sport.type == 20) {
                    CouresInfoActivity_.intent(context).extra("courseId", sport.typeId).extra("courseName", sport.name).start();
                } else {
                    SportDetailActivity_
							.intent(context)
							.extra("sport", sport)
							.extra("completeCalorie", SportListAdapter.this.queryCalorie())
							.start();
                }
            }
        });
    }
    
    /**
     * Returns the cached drawable for the key if one exists. Otherwise it decodes resId once,
     * bounds it to a 30dp square and caches it. resId is not checked against the cache, so a key
     * that is already filled returns its stored drawable whatever resId is passed.
     */
    private Drawable getDrawable( int key ,  int resId ) {
        Drawable dra = TYPE_ICON_MAP.get(key);
        if ( dra == null ) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            dra = new BitmapDrawable(context.getResources(), bitmap);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
            dra.setBounds(0, 0, size, size);
            TYPE_ICON_MAP.put(key, dra);
        }
        return dra;
    }

    /**
     * Connectable sports that are connected come first, and newer gmtCreate comes before older.
     * Equal times compare as 0 unless exactly one of the two is connected.
     */
    private class SportComparator implements Comparator<Sport> {

        /**
         * Context passed to SportCenter.isConnected; connection state is queried again on every
         * comparison during a sort.
         */
        Context mContext;

        public SportComparator(Context context) {
            this.mContext = context;
        }

        @Override
        public int compare(Sport lhs, Sport rhs) {
            int result = -1;
            boolean lcollectstate = false;
            boolean rcollectstate = false;
            boolean isallconnect = false;
            boolean isalldisconnect = false;
            if (SportModel.isConnectable(lhs.type) && SportModel.isConnectable(rhs.type)) {
                lcollectstate = SportCenter.isConnected(mContext, lhs.type);
                rcollectstate = SportCenter.isConnected(mContext, rhs.type);
                isallconnect = lcollectstate && rcollectstate;
                isalldisconnect = !lcollectstate && !rcollectstate;

                if (isallconnect || isalldisconnect) {
                    // Larger getTime ranks first: lhs at 2000 ms and rhs at 1000 ms gives -1, so
                    // lhs sorts ahead.
                    if (lhs.gmtCreate.getTime() > rhs.gmtCreate.getTime()) {
                        result = -1;
                    } else if (lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime()) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else {
                    if (lcollectstate) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                }
            } else if (SportModel.isConnectable(lhs.type)) {
                lcollectstate = SportCenter.isConnected(mContext, lhs.type);
                if (lcollectstate) {
                    result = -1;
                } else {
                    if (lhs.gmtCreate.getTime() > rhs.gmtCreate.getTime()) {
                        result = -1;
                    } else if (lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime()) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
            } else if (SportModel.isConnectable(rhs.type)) {
                rcollectstate = SportCenter.isConnected(mContext, rhs.type);
                if (rcollectstate) {
                    result = 1;
                } else {
                    if (lhs.gmtCreate.getTime() > rhs.gmtCreate.getTime()) {
                        result = -1;
                    } else if (lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime()) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
            } else {
                if (lhs.gmtCreate.getTime() > rhs.gmtCreate.getTime()) {
                    result = -1;
                } else if (lhs.gmtCreate.getTime() == rhs.gmtCreate.getTime()) {
                    result = 0;
                } else {
                    result = 1;
                }
            }

            return result;
        }
    }
}
