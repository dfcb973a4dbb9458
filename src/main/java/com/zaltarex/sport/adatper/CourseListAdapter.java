/*
 * Adapts a growing list of courses to list rows, appending each page given to addDatas and
 * redrawing. Rows are recycled through convertView, and every field is rewritten on each bind, so
 * a reused row never shows the previous course.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.http.action.Urls;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of courses: cover, name, the gym that gives it, how many joined and the price.
 */
public class CourseListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Only addDatas and clear change it, and getItemId is simply the position.
	 */
	private List<Course> datas = new ArrayList<Course>();

	public CourseListAdapter(Context context) {
		this.context = context;
	}

	public void addDatas(List<Course> courses) {
		// A null page is ignored, with no redraw.
		if (courses != null) {
			datas.addAll(courses);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		// No redraw happens here; the list updates on the next notifyDataSetChanged.
		datas.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_course_list_item, parent, false);
		}
		Course course = datas.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(course.name);
		((TextView) convertView.findViewById(R.id.text1)).setText(course.gymName);
		((TextView) convertView.findViewById(R.id.text2)).setText(context.getString(R.string.course_joined, course.totalUser));
		((TextView) convertView.findViewById(R.id.text3)).setText(course.price > 0
				? context.getString(R.string.pay_price, course.price) : context.getString(R.string.course_free));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (!TextUtils.isEmpty(course.cover)) {
			Glide.with(context).load(Urls.DOWNLOAD_IMG + course.cover).into(image);
		} else {
			// Setting the placeholder also replaces any picture left over in a recycled row.
			image.setImageResource(R.drawable.loader);
		}
		return convertView;
	}
}
