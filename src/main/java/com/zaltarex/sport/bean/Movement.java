/*
 * Describes one exercise clip, with a remote url, a local path and its metadata, and decides which
 * source to play. uri prefers the local file when it exists on disk and otherwise parses the url,
 * returning null when neither applies. duration exposes the length in the form that Motion
 * overrides.
 */
package com.zaltarex.sport.bean;

import android.net.Uri;

import java.io.File;
import java.util.Date;

public class Movement {
	public Long id = 0L;
	public String name; // 动作名称
	public Integer time; // 动作时间
	public String url = "";
	public String path = "";
	public Integer type = 0;
	public String title = "";
	public String cover = "";
	public String description = "";
	public Integer duration = 0;
	public Long length = 0L;
	public Date gmtCreate;
	public Date gmtModify;
	public String isDeleted = "";
	protected boolean canplay = true;
	
	public Movement() {
	}

	public Movement(Long id) {
		super();
		this.id = id;
	}

	public Movement(Long id, String url, String path, Integer type, String title, String cover, String description,
			Integer duration, Long length, Date gmtCreate, Date gmtModify, String isDeleted) {
		super();
		this.id = id;
		this.url = url;
		this.path = path;
		this.type = type;
		this.title = title;
		this.cover = cover;
		this.description = description;
		this.duration = duration;
		this.length = length;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.isDeleted = isDeleted;
	}
	
	/**
	 * Checks the file system on every call, so uri reflects the current disk state.
	 */
	private boolean exist(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	@Override
	public String toString() {
		return "path:" + path;
	}
	
	public Uri uri() {
		// A path whose file is missing falls through to url; a null path with a null url gives
		// null.
		Uri uri = null;
		if (path != null && exist(path)) {
			uri = Uri.parse(path);
		} else if (url != null) {
			uri = Uri.parse(url);
		}
		return uri;
	}
	
	public long duration() {
		// Unboxes duration, so it must not be null here.
		return duration;
	}
}
