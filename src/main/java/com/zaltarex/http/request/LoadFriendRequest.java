/*
 * Downloads the friend list and parses the "friends" array. When a user is signed in, it tags
 * every friend with that user's id and replaces that user's cached friends in the local database
 * with the fresh list.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Friend;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.FriendDao;

import java.util.ArrayList;
import java.util.List;
import com.zaltarex.http.action.Urls;

/**
 * 获取我的好友列表
 */
public class LoadFriendRequest extends Request<List<Friend>> {
    public LoadFriendRequest(Context context) {
        super(context, Urls.FRIEND_LOAD_URL);
    }

    @Override
    public List<Friend> convert(JsonObject data) {
        Gson gson = new Gson();
        ArrayList<Friend> friends = gson.fromJson(data.get("friends"), new TypeToken<ArrayList<Friend>>() {
        }.getType());
        // Null or empty replies skip the cache entirely, so an empty server list leaves old local
        // rows in place.
        if (null != friends && friends.size() > 0) {

            int size = friends.size();
            // Without a current user, the parsed list is returned unstamped and nothing is stored.
            if (null == ZKApplication.getUser_2()) {
                return friends;
            }

            String friendId = ZKApplication.getUser_2().userId;
            // Each friend gets its pinyin computed and its owner set before storage, so the stored
            // rows belong to the signed-in account.
            for (int i = 0; i < size; i++) {
                Friend friend = friends.get(i);
                friend.pinyin();
                friend.friendId = friendId;
            }
            FriendDao dao = DaoFactory.createFriendDao(this.context, friendId);
            // These entities are deleted first, then every row with this owner id, before the
            // insert. The table then holds exactly the server list for this user.
            dao.deleteInTx(friends);


            dao.deleteByFriendId(friendId);


            dao.insertInTx(friends);
        }
        return friends;
    }
}
