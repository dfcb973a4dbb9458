/*
 * Lists Sport records as fixed-width text cells, each labelled with the record's creation month
 * and day, and highlights one selected cell. setData appends records. A click stores the selected
 * position, redraws every cell, then hands that record to the registered listener.
 */
package com.zaltarex.sport.adatper;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarex.sport.bean.Sport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckRunRecordAdapter extends RecyclerView.Adapter<CheckRunRecordAdapter.Holder> {

    /**
     * The value -1 matches no position, so no cell is highlighted until clickPosition or a click
     * sets one.
     */
    int clickItem =-1;
    OnItemRecordClickListener lis;
    public void clickPosition(int i){
        clickItem =i;

    }

    public void setOnItemRecordClickListener(OnItemRecordClickListener lis){
        this.lis=lis;
    }
    /**
     * Appends to the records already held instead of replacing them, and does not notify the
     * adapter, so callers have to refresh it themselves.
     */
    public void setData(List<Sport> list){
        if(list!=null){
            datas.addAll(list);
        }
    }
    ArrayList<Sport> datas = new ArrayList<Sport>();

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is built in code: 100dp wide, as tall as the parent, with white 12sp centred
        // text and 5dp side padding.
        TextView child = new TextView( parent.getContext());
        int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, parent.getResources().getDisplayMetrics());
        child.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
        child.setTextColor(Color.WHITE);
        child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int p = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5, parent.getResources().getDisplayMetrics());
        child.setPadding(p,0,p,0);
        child.setGravity(Gravity.CENTER);

        return new Holder(child);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        Date date=  datas.get(position).gmtCreate;

        TextView tv = (TextView)  holder.itemView;
        StringBuffer buffer= new StringBuffer();
        // Date.getMonth is zero-based, hence the +1; a record created on 5 March reads "3-5".
        buffer.append(date.getMonth()+1).append("-");
        buffer.append(date.getDate());
        tv.setText(buffer.toString());

        // The colour is set on every bind because cells are recycled; without the else branch a
        // reused cell could keep the highlight colour.
        if(clickItem ==position){
            tv.setTextColor(0xFFFFD200);
        } else {
            tv.setTextColor(Color.WHITE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this cell was bound. notifyDataSetChanged
                // rebinds every cell, so the previous highlight turns back to white before the
                // listener receives the record.
                clickItem=position;
                notifyDataSetChanged();
                if(lis!=null){
                    lis.onItemRecordClick(datas.get(position));
                }

            }
        });
    }
    static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemRecordClickListener{

        void onItemRecordClick(Sport sport);

    }
}
