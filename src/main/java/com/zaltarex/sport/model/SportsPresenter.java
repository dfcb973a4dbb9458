/*
 * Connects sport data to three views: a DialView showing today's calorie total, a LineChart of
 * per-day SportItem points, and a SportListView whose adapter is created in the constructor. As a
 * SportCenter listener, onDataChanged sums the calories of the sports it receives, pushes that
 * total to the dial and chart, and hands the list to the adapter. setLineData replaces the chart
 * points and then refreshes today's value from queryCalorie. refreshTodayCalorie updates today's
 * point, or appends one, then sorts by upday and redraws.
 */
package com.zaltarex.sport.model;

import android.content.Context;

import com.zaltarex.sport.adatper.SportListAdapter;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.view.DialView;
import com.zaltarex.view.LineChart;
import com.zaltarex.view.SportListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Des:连接DialView Chart Listview管理
 */

public class SportsPresenter implements SportCenter.OnDataChangedListener{
    private Context                     context;
    private LineChart                   linechart;
    private DialView                    dialview;
    private SportListAdapter            adapter;
    private SportListView               listview;
    /**
     * Sum from the last onDataChanged; 0f also means "not computed yet", which makes queryCalorie
     * ask SportCenter instead.
     */
    private float                       todayCalorie = 0f;
    /**
     * Chart points, re-sorted by upday on every refresh.
     */
    private List<SportItem>               result;

    public SportsPresenter(Context context, LineChart linechart, DialView dialview, SportListView listview) {
        this.context    = context;
        this.linechart  = linechart;
        this.dialview   = dialview;
        this.listview  = listview;
        adapter = new SportListAdapter(context,this);
        this.listview.setAdapter(adapter);
    }

    //绘制线条数据
    public void setLineData(List<SportItem> input){
        // Null or empty input is replaced by a single point stamped now, so the chart still has an
        // entry to draw.
        if (input != null&& input.size()>0){
            this.result = input;
        }else {
            result = new ArrayList<SportItem>();
            SportItem sportItem = new SportItem();
            sportItem.upday = new Date().getTime();
            result.add(sportItem);
        }
        refreshTodayCalorie(queryCalorie());
    }

    //根据当前的卡路里刷新表盘
    private void refreshTodayCalorie(float calorie){
        dialview.setKcal(calorie);
        // Today's point is found by matching each item's label against today's date in SportItem's
        // label format. The first match takes the calorie, and the return skips the append below.
        if (this.result != null&& this.result.size()>0){
            SimpleDateFormat todayLbDate = SportItem.getPointLabelDateFormat();
            Date todayDate = new Date();
            int size = result.size();
            for (int i = 0;i < size;++i){
                SportItem view = result.get(i);
                if (view.getLabel().equals(todayLbDate.format(todayDate))){
                    view.calorie = calorie;
                    Collections.sort(this.result,new SportItemComparator());
                    linechart.setData(result);
                    linechart.notifyDatasetChanged();
                    return ;
                }
            }
        }
        // No point for today exists, so one is appended with the current timestamp and calorie.
        SportItem sportItem = new SportItem();
        sportItem.upday = new Date().getTime();
        sportItem.calorie = calorie;
        if (this.result == null){
            result = new ArrayList<SportItem>();
        }
        this.result.add(sportItem);
        Collections.sort(this.result,new SportItemComparator());
        this.linechart.setData(result);
        this.linechart.notifyDatasetChanged();
    }

    private class SportItemComparator implements Comparator<SportItem> {

        //从小到大排序
        @Override
        public int compare(SportItem lhs, SportItem rhs) {
            // Oldest first; for example, upday 100 against 200 returns -1.
            return lhs.upday > rhs.upday ? 1 : (lhs.upday == rhs.upday ? 0 : -1);
        }
    }

    //获取当前的卡路里
    public float queryCalorie(){
        // A real total of zero cannot be told apart from "unset", so it causes a SportCenter query
        // on every call.
        return this.todayCalorie == 0f ? SportCenter.getInstance(context).queryTodayCalorie():todayCalorie;
    }

    //计算今日卡路里
    public float calculateTodayCalorie(ArrayList<Sport> list) {
        // A null or empty list gives 0f; for example, calories 120.5 and 80 give 200.5.
        float calorie = 0f;
        if (list != null  && list.size() > 0) {
            int size = list.size();

            for (int i=0; i<size; i++) {
                Sport sport = list.get(i);
                calorie += sport.calorie;
            }

            return calorie;
        } else {
            return calorie;
        }
    }

    @Override
    public void onDataChanged(ArrayList<Sport> sportList, SportCenter.SportInstantStatus instantStatus, Sport ft) {
        // The cached total is updated before the refresh, so later queryCalorie calls use it
        // instead of querying SportCenter.
        todayCalorie = calculateTodayCalorie(sportList);
        refreshTodayCalorie(todayCalorie);
        adapter.setData(sportList);
    }
}
