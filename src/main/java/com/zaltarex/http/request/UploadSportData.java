/*
 * Uploads a batch of sport records as one JSON array. Once the reply is parsed, each uploaded
 * record that has a local id is marked as deleted in the local store.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.SportData;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class UploadSportData extends Request<String> {
	List<SportData> datas;
	public UploadSportData(Context context,List<SportData> data) {
		super(context,Urls.UPLOAD_SPORT_URL);
		datas = data;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> extra) {
		// A null or empty list sends the base class params instead of a data key.
		if (datas != null && datas.size() > 0) {
			HashMap<String, String> map = new HashMap<String, String>(1);
			map.put("data", new Gson().toJson(datas));
			return map;
		} else {
			return super.buildParams(extra);
		}
	}

	@Override
	public String convert(JsonObject jsonResult) {
		if (datas != null) {
			SportDao dao = null;
			for (SportData d:datas) {
				if (d.localId != null) {
					// One DAO serves the whole batch. It is opened for the first record that has a
					// local id, using that record's userId, or the logged-in user's id when it is
					// null. Later records go to the same DAO whatever their userId.
					if (dao == null) {
						String userId = d.userId;
						if (userId == null && ZKApplication.getUser_2() != null) {
							userId = ZKApplication.getUser_2().userId;
						}
						dao = DaoFactory.createSportDao(context, userId);
					}
					dao.setDeleted(d.localId);
				}
			}
		}
		// Nothing is returned; the only effect is the local change above.
		return null;
	}

}
