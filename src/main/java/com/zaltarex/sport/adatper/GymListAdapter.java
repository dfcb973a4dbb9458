/*
 * Adapts pages of gyms to recycled list rows, appending each page passed to addDatas. Every bind
 * rewrites name, address, distance and picture, so reused rows carry nothing over.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Gym;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of gyms: first cover picture, name, address and distance.
 */
public class GymListAdapter extends BaseAdapter {
	private Context context;
	private List<Gym> datas = new ArrayList<Gym>();

	public GymListAdapter(Context context) {
		this.context = context;
	}

	public void addDatas(List<Gym> gyms) {
		// A null page is ignored, with no redraw.
		if (gyms != null) {
			datas.addAll(gyms);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_gym_list_item, parent, false);
		}
		// From 1000 upward the distance is shown as gym.distance / 1000 with the km text, and
		// below that in metres. For example, 850 gives the metre text and 2500 the km text.
		Gym gym = datas.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(gym.gymName);
		((TextView) convertView.findViewById(R.id.address)).setText(gym.address);
		// the server gives the distance in metres
		((TextView) convertView.findViewById(R.id.distance)).setText(gym.distance >= 1000
				? context.getString(R.string.gym_distance_km, gym.distance / 1000)
				: context.getString(R.string.gym_distance_m, gym.distance));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// Only the first cover is used. A null list gives the placeholder, which also clears a
		// recycled row's picture.
		List<String> covers = gym.getCoverUrls();
		if (covers != null) {
			Glide.with(context).load(covers.get(0)).into(image);
		} else {
			image.setImageResource(R.drawable.loader);
		}
		return convertView;
	}
}
