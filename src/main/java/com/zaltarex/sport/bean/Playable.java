/*
 * Builds a playlist of media sources from motions, movements or a whole course while summing a
 * total play time. Every addVideo overload funnels into the single-Motion or single-Movement form,
 * which wraps the item's URI in a DataSource and adds its time. getDataSource and getRepeatCount
 * read the collected list, which exists only once an item with a URI was added. Only the sources
 * and total time cross a Parcel.
 */
package com.zaltarex.sport.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Playable implements Parcelable {
	private ArrayList<DataSource> dataSources = null;
	protected String name;
	/**
	 * Each source adds the item's duration, or its time when duration is 0.
	 */
	protected int time = 0;
	protected int duration = 0;
	protected int repeatCount = 0;

	public void setName(String name) {
		this.name = name;
	}

	public void addVideo(VideoCourse course) {
		if (course != null) {
			ArrayList<Motion> motions = course.getMotions();
			if (motions != null) {
				int size = motions.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						addVideo(motions.get(i));
					}
				}
			}
		}
	}

	public void addVideo(Motion... motions) {
		if (motions != null && motions.length > 0) {
			for (int i = 0, lenght = motions.length; i < lenght; i++) {
				addVideo(motions[i]);
			}
		}
	}

	/**
	 * A motion with repeatCount n yields n entries: the first at DEFAULT_VOLUME, the rest built
	 * with DataSource(uri, 0). E.g. duration 0, time 5, repeatCount 3 adds three sources and 15 to
	 * time; repeatCount 0 or 1 still adds one. The duration field keeps the last item's value.
	 */
	public void addVideo(Motion motion) {
		if (motion != null) {
			Uri uri = motion.uri();
			if (uri != null) {
				DataSource source = new DataSource(uri, DataSource.DEFAULT_VOLUME, true);
				if (dataSources == null) {
					dataSources = new ArrayList<DataSource>();
				}
				dataSources.add(source);
				if (motion.duration == 0) {
					time += motion.time;
				} else {
					time += motion.duration;
				}
				duration = motion.duration;
				// This local shadows the repeatCount field, which stays untouched here.
				int repeatCount = motion.repeatCount;
				for (int i = 0; i < repeatCount - 1; i++) {
					DataSource s = new DataSource(uri, 0);
					dataSources.add(s);
					if (motion.duration == 0) {
						time += motion.time;
					} else {
						time += motion.duration;
					}
				}
			}
		}
	}

	public void addVideo(List<Movement> movements) {
		if (movements != null && movements.size() > 0) {
			for (int i = 0, size = movements.size(); i < size; i++) {
				addVideo(movements.get(i));
			}
		}
	}

	public void addVideo(Movement... movements) {
		if (movements != null && movements.length > 0) {
			for (int i = 0, lenght = movements.length; i < lenght; i++) {
				addVideo(movements[i]);
			}
		}
	}

	/**
	 * Like the Motion form but adds exactly one source, with no repeats.
	 */
	public void addVideo(Movement movement) {
		if (movement != null) {
			Uri uri = movement.uri();
			if (uri != null) {
				DataSource source = new DataSource(movement.uri(), DataSource.DEFAULT_VOLUME, true);
				if (dataSources == null) {
					dataSources = new ArrayList<DataSource>();
				}
				dataSources.add(source);
				if (movement.duration == 0) {
					time += movement.time;
				} else {
					time += movement.duration;
				}
				duration = movement.duration;
			}
		}
	}

	/**
	 * Also stores the count in repeatCount, which getRepeatCount then returns.
	 */
	public String[] getDataSource() {
		int size = dataSources.size();
		repeatCount = size;
		String[] ds = new String[size];
		for (int i = 0; i < size; i++) {
			ds[i] = dataSources.get(i).uri.toString();
		}
		return ds;
	}

	public int getRepeatCount() {
		if (repeatCount == 0) {
			repeatCount = dataSources.size();
		}
		return repeatCount;
	}

	public int getTime() {
		return time;
	}

	public int getDuration() {
		return duration;
	}

	public String getPath() {
		return null;
	}

	/**
	 * Name length times 300, e.g. a 4-character name gives 1200; 0 without a name.
	 */
	public long getNameDuration() {
		return name == null ? 0 : name.length() * 300;
	}

	public boolean isDelay() {
		return false;
	}

	@Override
	public String toString() {
		return "Playable:dataSources-size-->" + dataSources.size();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// name, duration and repeatCount are not written and come back at their defaults.
		dest.writeList(dataSources);
		dest.writeInt(time);
	}

	public static final Parcelable.Creator<Playable> CREATOR = new Parcelable.Creator<Playable>() {

		@Override
		public Playable[] newArray(int size) {
			return new Playable[size];
		}

		@Override
		public Playable createFromParcel(Parcel in) {
			Playable playable = new Playable();
			playable.dataSources = new ArrayList<DataSource>();
			in.readList(playable.dataSources, DataSource.class.getClassLoader());
			playable.time = in.readInt();
			return playable;
		}
	};
}
