/*
 * Lists a gym's course schedule entries in a RecyclerView, with a heart button on each row to like
 * or unlike the entry. onBindViewHolder fills the texts and hands the row to setLike, which paints
 * the heart and installs a click handler that sends the request through GymAction. On success the
 * handler changes the bound item's like flag and count, then rebinds all rows. A single
 * adapter-wide flag keeps just one request in flight.
 */
package com.zaltarex.sport.adatper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.SchedulerItem;

import java.util.List;

public class GymCourseItemAdapter extends RecyclerView.Adapter<GymCourseItemAdapter.CourseHolder> {

	private List<SchedulerItem> data;

	/**
	 * Does not notify the view, so the caller must call notifyDataSetChanged after setting data.
	 */
	public void setData(List<SchedulerItem> data) {
		this.data = data;
	}

	/**
	 * True while a like or unlike request is pending. Every row shares it, so a tap on any heart
	 * is ignored until the current request answers, whatever the result.
	 */
	private boolean isNetwork = false;

	@Override
	public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CourseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gym_course_item, parent, false));
	}

	@Override
	public void onBindViewHolder(CourseHolder holder, int position) {
		SchedulerItem item = data.get(position);
		holder.name.setText(item.courseName);
		holder.time.setText(item.courseTime);
		holder.room.setText(item.gymName + item.place);
		holder.coach.setText(item.coachs);
		// String.valueOf is needed because setText with an int would look the number up as a
		// string resource.
		holder.tvLike.setText(String.valueOf(item.totalUser));

		// Only an exact "y" counts as liked; null, empty, "Y" or " y" all show the gray heart.
		if (item.isLike != null && !item.isLike.trim().equals("") && item.isLike.equals("y")) {
			setLike(holder, item, true);
		} else {
			setLike(holder, item, false);
		}
	}

	private void setLike(final CourseHolder holder, final SchedulerItem item, final boolean isLike) {

		if (isLike) {
			holder.ivLike.setImageResource(R.drawable.d_icon_heart_red);
			holder.tvLike.setTextColor(0xffff4848);
		} else {
			holder.ivLike.setImageResource(R.drawable.d_icon_heart_gray);
			holder.tvLike.setTextColor(0xff666666);
		}
		// The listener keeps the isLike it was bound with, so after a change the rows must be
		// rebound to get a listener with the new state.
		holder.likeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isNetwork) {
					isNetwork = true;
					GymAction action = new GymAction(holder.itemView.getContext());

					if (isLike) {
						action.disLikeScheduler(item.id, new Request.OnResultListener<String>() {
							@Override
							public void onResult(int resultCode, ServerError error, String result, Object... tag) {
								// resultCode 1 is treated as success, and the item is changed
								// locally rather than reloaded, so a count of 5 drops to 4.
								if (resultCode == 1) {
									item.isLike = "";
									item.totalUser--;

									notifyDataSetChanged();
								}

								isNetwork = false;

							}
						});
					} else {
						action.likeScheduler(item.id, new Request.OnResultListener<String>() {
							@Override
							public void onResult(int resultCode, ServerError error, String result, Object... tag) {

								if (resultCode == 1) {
									item.isLike = "y";
									item.totalUser++;

									notifyDataSetChanged();
								}

								isNetwork = false;

							}
						});
					}
				}
			}
		});
	}

	private void likeOrDislike(int position, boolean isLike) {

	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	static class CourseHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView time;
		TextView room;
		TextView coach;
		LinearLayout likeBtn;
		ImageView ivLike;
		TextView tvLike;

		public CourseHolder(View itemView) {
			super(itemView);

			name = (TextView) itemView.findViewById(R.id.tv_name);
			time = (TextView) itemView.findViewById(R.id.tv_time);
			room = (TextView) itemView.findViewById(R.id.tv_room);
			coach = (TextView) itemView.findViewById(R.id.tv_coach);
			likeBtn = (LinearLayout) itemView.findViewById(R.id.rl_like);
			ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
			tvLike = (TextView) itemView.findViewById(R.id.tv_like_number);
		}
	}
}
