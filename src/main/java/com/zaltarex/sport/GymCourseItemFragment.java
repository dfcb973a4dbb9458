/*
 * Lists one week's scheduled courses in a vertical RecyclerView with inset 1dp dividers. Items
 * arrive through the list constructor, which copies them into datas and also stores a copy in the
 * fragment arguments. When the system recreates the fragment through the empty constructor,
 * onCreate reloads datas from those arguments. onCreateView then hands datas to a
 * GymCourseItemAdapter.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltarex.sport.adatper.GymCourseItemAdapter;
import com.zaltarex.sport.bean.SchedulerItem;
import com.zaltarex.utils.DividerItemDecoration;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GymCourseItemFragment extends Fragment {
	protected RecyclerView courseList;
	private GymCourseItemAdapter gymCourseItemAdapter;
	/**
	 * Starts empty and is filled once, either by the list constructor or from the arguments in
	 * onCreate.
	 */
	private List<SchedulerItem> datas = new ArrayList<SchedulerItem>();
	
	@SuppressLint("ValidFragment")
	public GymCourseItemFragment(List<SchedulerItem> list) {
		datas.addAll(list);
		// The items also go into the arguments, so a fragment recreated through the no-argument
		// constructor gets them back.
		Bundle args = new Bundle();
		args.putSerializable("datas", new ArrayList<SchedulerItem>(list));
		setArguments(args);
	}
	
	public GymCourseItemFragment() {
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the arguments only while datas is empty avoids adding every item twice to a
		// fragment built with the list constructor. A week with no courses stays empty either way.
		if (datas.isEmpty() && getArguments() != null) {
			datas.addAll((List<SchedulerItem>) getArguments().getSerializable("datas"));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gym_course_item, container, false);
		courseList = (RecyclerView) v.findViewById(R.id.rv_course_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		courseList.setLayoutManager(linearLayoutManager);
		DividerItemDecoration decoration = new DividerItemDecoration(getContext(), R.drawable.divider, linearLayoutManager.getOrientation());
		// Dividers are inset 20dp and drawn 1dp thick, each converted to whole pixels by the int
		// cast, which truncates.
		decoration.setDividerPadding((int)ViewUtils.dp2px(getContext(), 20));
		decoration.setDividerWidth((int)ViewUtils.dp2px(getContext(), 1));
		courseList.addItemDecoration(decoration);
		gymCourseItemAdapter = new GymCourseItemAdapter();
		gymCourseItemAdapter.setData(datas);
		courseList.setAdapter(gymCourseItemAdapter);
		return v;
	}
}
