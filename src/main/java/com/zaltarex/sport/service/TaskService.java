/*
 * Uploads the current user's pending sport records in the background when started with
 * ACTION_UPLOAD_SPORT; other actions are ignored. It reads the user from ZKApplication, asks
 * SportData for the records to upload and passes them to UserAction.
 */
package com.zaltarex.sport.service;

import android.app.IntentService;
import android.content.Intent;

import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.SportData;
import com.zaltarex.sport.bean.User;

import java.util.List;

public class TaskService extends IntentService {

    public static final String ACTION_UPLOAD_SPORT = "com.zaltarex.sport.UPLOAD_SPORT_DATA";

    public TaskService() {
        super("TaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if(ACTION_UPLOAD_SPORT.equals(action)){
            User user = ZKApplication.getUser_2();
            if(user != null){
                List<SportData> datas = SportData.getUploadSports(this, user);
                // Nothing is sent when there is no user or when the list is null or empty.
                if(datas != null && datas.size() > 0){
                    UserAction userAction = new UserAction(this);
                    userAction.uploadSportData(datas);
                }
            }
        }
    }
}
