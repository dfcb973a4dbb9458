/*
 * Requests the records of one card from GET_MY_CARD_RECORDS, sending the card id as cardId and
 * parsing the "records" array of the reply into UserRecord objects.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.UserRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetMyCardRecordsRequest extends Request<List<UserRecord>> {
    // 卡ID
    String cardId;

    public GetMyCardRecordsRequest(Context context, String cardId) {
        super(context, Urls.GET_MY_CARD_RECORDS);
        this.cardId = cardId;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // The caller's map is discarded, and cardId is put even when null, as a null value.
        params = new HashMap<String, String>();
        params.put("cardId", cardId);
        return params;
    }

    @Override
    public List<UserRecord> convert(JsonObject response) {
        List<UserRecord> records = null;
        Gson gson = new Gson();

        // A missing "records" key gives null, so callers must handle null as well as an empty
        // list.
        records = gson.fromJson(response.get("records"), new TypeToken<ArrayList<UserRecord>>() {
            }.getType());

        return records;
    }
}
