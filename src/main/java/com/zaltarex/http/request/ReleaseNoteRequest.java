/*
 * Publishes a note made of its text with links rewritten as tags, its topics as a JSON array, an
 * optional location and a JSON list of image entries. Image names come from the map passed to
 * buildParams, keyed by each image's extra and data values. With a null map, no image or cover
 * params are sent. The result is the local Invitation, not one parsed from the reply.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.invitation.Image;
import com.zaltarex.invitation.Invitation;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class ReleaseNoteRequest extends Request<Invitation> {
	LocationManager.LocationEvent location;
	Invitation invitation;
	public ReleaseNoteRequest(Context context, Invitation i,LocationManager.LocationEvent le) {
		super(context, Urls.NEW_NOTE_URL);
		this.invitation = i;
		location = le;
	}
	
	
	@Override
	public Map<String, String> buildParams(Map<String, String> map) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("noteContent", getContent(invitation.getContent()));
		ArrayList<String> topics = invitation.getTopic();
		// Topics go as one JSON string, e.g. ["run","gym"]; a null or empty list sends no topic
		// key.
		if (topics != null && topics.size() > 0) {
			Gson gson = new Gson();
			params.put("topic", gson.toJson(topics));
		}
		if (location != null) {
			params.put("GPSX", String.valueOf(location.x));
			params.put("GPSY", String.valueOf(location.y));
			params.put("address", location.province + "-" +location.city);
		}
		
		if (map != null) {
			buildImageParams(params, map);
		}
		
		return params;
	}
	
	
	
	private String getContent(String origin) {
		
		String content = String.valueOf(origin);
		try {
			ArrayList<String> urls = StringUtil.findUrl(content);
			
			if (urls != null) {
				String result = "";
				for (int i=0;i<urls.size();i++) {
					int index = content.indexOf(urls.get(i)) + urls.get(i).length();
					String sub = content.substring(0, index);
					result += sub.replace(urls.get(i), "[url="+urls.get(i)+"]∞网页链接[/url]");
					content = content.substring(index);
				}
				
				result += content;
				
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return origin;
	}
	
	private ArrayList<String> getTopics(String origin) {
		String content = String.valueOf(origin);
		ArrayList<String> resultTopics = null;
		try {
			resultTopics = StringUtil.findTopic(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultTopics;
	}
	
	@Override
	public Invitation convert(JsonObject jsonResult) {
		return invitation;
	}
	
	/**
	 * Gson serializes this into noteImages; gif stays null for non-gif images and so is left out
	 * of the JSON.
	 */
	public static class ImageInfo {
		int width,height;
		String name,gif;
	}
	
	public void buildImageParams(Map<String, String> params,Map<String, String> map) {
		ArrayList<ImageInfo> imgs = new ArrayList<ImageInfo>();
		List<Image> imgArray = invitation.getImageArray();
		for (Image image:imgArray) {
			ImageInfo ii = new ImageInfo();
			ii.width = image.width;
			ii.height = image.height;
			ii.name = map.get(image.extra);
			// If several images are marked as cover, the last one's name is the one sent.
			if (image.cover) {
				params.put("cover", ii.name);
			}
			if ("gif".equals(image.mimeType())) {
				ii.gif = map.get(image.data);
			}
			imgs.add(ii);
		}
		
		params.put("noteImages", new Gson().toJson(imgs));
	}
}
