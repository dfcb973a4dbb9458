/*
 * Turns a vertical RecyclerView into a looping picker wheel. The adapter claims Integer.MAX_VALUE
 * rows and maps each row to the string array by modulo, so scrolling never reaches an end. A
 * one-time layout listener jumps to a row near the middle of that range that maps to the start
 * index. A scroll listener scales and fades rows by their distance from the center, and when
 * scrolling stops it snaps the nearest row to the center and records its data index for
 * getPositionNow. startPosition is read only on the first layout and gravity only when rows are
 * created, so both must be set before the rows appear.
 */
package com.zaltarex.widget.wheel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ZkRecycleView extends RecyclerView{

    private WheelAdapter adapter;
    /**
     * Data index that the first layout scrolls to; it is not read afterwards.
     */
    private int startPosition = 0;

    /**
     * Data index of the row last snapped to the center, or the value from setPosition until the
     * first scroll comes to rest.
     */
    private int nowPosition;

    public ZkRecycleView(Context context) {
        super(context);
        init();
    }

    public ZkRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ZkRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);

        adapter = new WheelAdapter();
        setAdapter(adapter);

        //首次布局时滚动到中间附近的起始位置，并居中显示
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isLayout = false;

            @Override
            public void onGlobalLayout() {
                if(!isLayout){
                    // Rounds half of Integer.MAX_VALUE down to a multiple of the data length and
                    // adds the start index, so the target row maps back to startPosition. With 3
                    // items and start 1, 1073741823 is already a multiple of 3, which gives row
                    // 1073741824 showing datas[1]. An offset of half the list height minus half a
                    // row height centers that row.
                    layoutManager.scrollToPositionWithOffset(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2
                            %adapter.datas.length
                            +startPosition,getHeight()/2-getChildAt(0).getHeight()/2);
                    // The flag stops later layout passes from jumping the wheel back to its start.
                    isLayout = true;
                }
            }
        });

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //停止滑动时位置纠正
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Starting min at the list height lets the first row whose center is nearer
                    // than that become the candidate.
                    int count = recyclerView.getChildCount(),min = recyclerView.getHeight();
                    View view=null;
                    for (int i=0;i<count;i++) {
                        View child = recyclerView.getChildAt(i);
                        int centerY = (int) (child.getY()+child.getHeight()/2);
                        int t = Math.abs(centerY-recyclerView.getHeight()/ 2);
                        if(t < min){
                            min = t;
                            view = child;
                        }
                    }

                    // target is the signed distance from the chosen row's center to the list's
                    // center. For example, a list 600 high with the row centered at 340 scrolls by
                    // 40, which lifts the row to 300.
                    int y = (int) (view.getY()+view.getHeight()/2),target = y-recyclerView.getHeight()/ 2;
                    recyclerView.smoothScrollBy(0,target);
                    // Folding the adapter row by the data length turns it into an index into datas
                    // rather than a row number.
                    nowPosition = recyclerView.getChildAdapterPosition(view)%adapter.datas.length;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ///滑动使放大中间元素
                int count = recyclerView.getChildCount();

                for (int i=0;i<count;i++) {
                    View child = recyclerView.getChildAt(i);
                    int centerY = (int) (child.getY()+child.getHeight()/2);

                    int t = Math.abs(centerY-recyclerView.getHeight()/ 2);
                    // scale falls linearly from 1 at the center to 0 at half the list height away,
                    // and is then mapped into 0.3 to 1.0. With a height of 600, a row centered 150
                    // pixels off gets 0.5 and then 0.65, used for both size and opacity.
                    float scale = (recyclerView.getHeight()/ 2.0f-t)/(recyclerView.getHeight()/ 2.0f);
                    scale = 0.3f+0.7f*scale;
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    child.setAlpha(scale);
                }
            }
        });
    }

    public int getPositionNow(){
        return nowPosition;
    }

    public void setGravity(int gravity){
        adapter.gravity = gravity;
    }

    public void setPosition(int position){nowPosition = position;startPosition = position;}

    public void setWheelData(String[] datas) {
        adapter.datas = datas;
        adapter.notifyDataSetChanged();
    }

    static class WheelAdapter extends Adapter<WheelAdapter.Holder>{

        /**
         * Read only in onCreateViewHolder, so a change does not reach rows that already exist.
         */
        int gravity = Gravity.CENTER;

        String[] datas;

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            text.setGravity(gravity);
            text.setTextColor(0xFF333333);
            text.setPadding(0,0,0,0);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            Holder holder = new Holder(text);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            // The modulo maps each of the many virtual rows onto the real array.
            tv.setText(datas[position%datas.length]);
        }

        @Override
        public int getItemCount() {
            // A null or empty array yields zero rows; otherwise the count is effectively unbounded
            // so the wheel loops.
            return datas==null||datas.length==0?0:Integer.MAX_VALUE;
        }

        static class Holder extends RecyclerView.ViewHolder{
            public Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
