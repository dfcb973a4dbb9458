/*
 * Wraps the app's user, friend, sport and location calls so that each public method builds one
 * request, attaches the caller's listener, and queues it with RequestManager using the shared
 * context. Most listeners are wrapped in OnLoginCheckResultListener, which also receives the
 * request itself. Multi-step flows queue only their first request and hand the next one to a chain
 * listener. Login is the hub: on success it stores the user in ZKApplication, the DAO and
 * preferences, then starts the EMChatManager login and a location upload. Results always arrive
 * through callbacks, never as return values.
 */
package com.zaltarex.http.action;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.HXHelper;
import com.zaltarex.http.OnLoginCheckResultListener;
import com.zaltarex.http.OnParamChainResultListener;
import com.zaltarex.http.OnRequestChainResultListener;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.request.AddFriendToBlackListRequest;
import com.zaltarex.http.request.CheckUserExistRequest;
import com.zaltarex.http.request.DeleteFriendRequest;
import com.zaltarex.http.request.FindPasswordRequest;
import com.zaltarex.http.request.GetMyCodeRequest;
import com.zaltarex.http.request.GetNearPeopleRequest;
import com.zaltarex.http.request.GetSmscodeRequest;
import com.zaltarex.http.request.GetSportAmountRequest;
import com.zaltarex.http.request.GetSportDetail;
import com.zaltarex.http.request.GetSportHistoryRequest;
import com.zaltarex.http.request.GetSportReport;
import com.zaltarex.http.request.GetSportSummary;
import com.zaltarex.http.request.GetUserInfoRequest;
import com.zaltarex.http.request.GetWeightReportRequest;
import com.zaltarex.http.request.HandleFriendInviteRequest;
import com.zaltarex.http.request.InviteFriendRequest;
import com.zaltarex.http.request.IsFriendInBlackListRequest;
import com.zaltarex.http.request.LoadFriendBlackListRequest;
import com.zaltarex.http.request.LoadFriendInviteRequest;
import com.zaltarex.http.request.LoadFriendInviteResultRequest;
import com.zaltarex.http.request.LoadFriendRequest;
import com.zaltarex.http.request.LoginRequest;
import com.zaltarex.http.request.LoginTimeRequest;
import com.zaltarex.http.request.RegisterRequest;
import com.zaltarex.http.request.RemoveFriendFromBlackListRequest;
import com.zaltarex.http.request.ReportRequest;
import com.zaltarex.http.request.SearchRequest;
import com.zaltarex.http.request.UploadImageRequest;
import com.zaltarex.http.request.UploadLocationRequest;
import com.zaltarex.http.request.UploadSportData;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Friend;
import com.zaltarex.sport.bean.InviteMessage;
import com.zaltarex.sport.bean.SportData;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.UserInfo;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.FriendDao;
import com.zaltarex.sport.dao.UserDao;
import com.zaltarex.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserAction {

	/**
	 * Shared by every request, DAO and preference call built here; subclasses can reach it because
	 * it is protected.
	 */
	protected Context context;

	public UserAction(Context context) {
		this.context = context;
	}

	/**
	 * Logs in again as ZKApplication's last user; if there is none, the overload below does
	 * nothing and the listener is never called.
	 */
	public void login(Request.OnResultListener<User> listener) {
		User user = ZKApplication.getLastUser();
		login(user, listener);
	}

	/**
	 * Null user means no request is queued and the listener is never called, so callers get no
	 * callback at all.
	 */
	public void login(User user, Request.OnResultListener<User> listener) {
		if (user != null) {
			LoginRequest login = new LoginRequest(context, user);
			final Request.OnResultListener<User> listen = listener;
			final User loginUser = user;
			// Wraps the caller's listener so the session side effects finish before the caller
			// sees the result; the caller is called for every result code, not only success.
			Request.OnResultListener<User> lis = new Request.OnResultListener<User>() {

				@Override
				public void onResult(int result, ServerError error,
						User data, Object... objects) {
					// A result of 1 is the only code treated as success; any other value skips
					// every side effect and goes straight to the caller.
					if(result == 1) {
						// The first login installs the returned user; later logins merge it into
						// the existing object, so references other code already holds stay
						// current.
						if (ZKApplication.getUser_2() == null) {
							ZKApplication.setUser(data);
						} else {
							ZKApplication.getUser_2().update(data);
						}

						// 登录成功
						UserDao userdao = DaoFactory.createUserDao(context, ZKApplication.getUser_2().userId);
						userdao.saveOrUpdate(ZKApplication.getUser_2());
						// These keys store the id and phone of the user passed in, not the
						// server's returned data, so the next no-argument login reads back what
						// the caller supplied.
						PreferencesUtils.putString(context, "lastuserid", loginUser.userId);
						PreferencesUtils.putString(context, "lastuser", loginUser.phone);
						PreferencesUtils.putBoolean(context, "autologin", true);
						
						// A null body still counts as success, so the chat login is skipped but
						// the location upload and the caller's callback still happen.
						if(data != null) {
		                    // 环信登录
		                    loginHX(data.userId, "123456");
						}
						uploadLocation();
					}
					listen.onResult(result, error, data, objects);
				}

			};
			// Only the LoginTimeRequest is queued here; the login request is handed to the chain
			// listener, so it runs only if that listener sends it on.
			LoginTimeRequest time = new LoginTimeRequest(context);
	        time.setOnResultListener(new OnParamChainResultListener<>(context, login, lis));
	        RequestManager.add(context, time);
		}
	}
	
	/**
	 * Chat login for a freshly logged-in user; on success it records the id, registers group and
	 * contact listeners, and loads groups and conversations. Failures and progress are ignored, so
	 * a failed chat login never reaches the caller.
	 */
	private void loginHX(final String id, String password) {
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(id, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // 登陆成功，保存用户名
                // 注册群组和联系人监听
                HXHelper.getInstance().setCurrentUserName(id);
                HXHelper.getInstance().registerGroupAndContactListener();

                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
            }
        });
    }
	
	/**
	 * Chat login for the user already in ZKApplication; a null callback is replaced by one that
	 * does the same post-login setup as the private overload. With no current user nothing happens
	 * and the callback is never invoked.
	 */
	public void loginHX(EMCallBack callback) {
	    final User user = ZKApplication.getUser_2();
	    if (user != null) {
	        EMCallBack it = callback;
	        if(callback == null) {
	            it = new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // 登陆成功，保存用户名
                        // 注册群组和联系人监听
                        HXHelper.getInstance().setCurrentUserName(user.userId);
                        HXHelper.getInstance().registerGroupAndContactListener();

                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, final String message) {
                    }
                };
	        }
	        // 调用sdk登陆方法登陆聊天服务器
	        EMChatManager.getInstance().login(user.userId, "123456", it);
	    }
	}

	/**
	 * Queues only the image upload; the register request goes to the chain listener and is sent
	 * only through it, so a failed upload means registration is not attempted by this code.
	 */
	public void register(File headIcon, User user, String smscode, String inviteCode, Request.OnResultListener<User> listener) {
		RegisterRequest register = new RegisterRequest(context, user, smscode, inviteCode);
        
		//有头像 先上传头像再注册
	    UploadImageRequest uploadImg = new UploadImageRequest(context);
		// The file is attached under the "head_icon" key with no null check here, so this overload
		// expects a real file; use the overload below when there is none.
		uploadImg.addFile("head_icon", headIcon);
        uploadImg.setOnResultListener(new OnParamChainResultListener<>(context, register, listener));
        RequestManager.add(context, uploadImg);
    }
	
	/**
	 * Registers without an image; the caller's listener is attached directly, with no login-check
	 * wrapper, since no session exists yet.
	 */
	public void register(User user, String smscode, String inviteCode, Request.OnResultListener<User> listener) {
        RegisterRequest register = new RegisterRequest(context, user, smscode, inviteCode);
        
        //无头像 注册
        register.setOnResultListener(listener);
        RequestManager.add(context, register);
    }

	/**
	 * Uploads the cached location if there is one; otherwise asks LocationManager for a fix and
	 * uploads from the callback. A null result listener is passed, so the outcome is never
	 * reported, and a failed fix is silently dropped.
	 */
	public void uploadLocation() {
        LocationManager.LocationEvent location = LocationManager.getLocation();
        if(location != null) {
            UploadLocationRequest request = new UploadLocationRequest(context, location);
            request.setOnResultListener(new OnLoginCheckResultListener<>(
                    context, request, null));
            RequestManager.add(context, request);
        } else {
            LocationManager.LocationListener li = new LocationManager.LocationListener() {
                
                @Override
                public void onReceiveLocation(LocationManager.LocationEvent locationEvent) {
                    // A null event from the location callback is ignored, so no upload happens and
                    // no retry is made.
                    if(locationEvent != null) {
                        UploadLocationRequest request = new UploadLocationRequest(context, locationEvent);
                        request.setOnResultListener(new OnLoginCheckResultListener<>(
                                context, request, null));
                        RequestManager.add(context, request);
                    }
                }
                
                @Override
                public void onFailure() {
                    
                }
            };
            LocationManager.requestLocation(li);
        }
    }

	/**
	 * Queues only the existence check; the SMS code request goes to the chain listener, so whether
	 * a code is sent depends on that check's result.
	 */
	public void checkExistAndRequestSmscode(String phone, Request.OnResultListener<Boolean> listener) {
		GetSmscodeRequest getcode = new GetSmscodeRequest(context, phone, false);
		
		CheckUserExistRequest request = new CheckUserExistRequest(context, phone);
        request.setOnResultListener(new OnRequestChainResultListener<>(context, getcode, listener));
		RequestManager.add(context, request);
	}
    
	public void getSmscode(String phone, Request.OnResultListener<Boolean> listener) {
		GetSmscodeRequest getcode = new GetSmscodeRequest(context, phone, false);
		getcode.setOnResultListener(listener);
		RequestManager.add(context, getcode);
    }
    
	/**
	 * Differs from getSmscode only in passing true as the third argument.
	 */
	public void getResetSmscode(String phone, Request.OnResultListener<Boolean> listener) {
		GetSmscodeRequest getcode = new GetSmscodeRequest(context, phone, true);
		getcode.setOnResultListener(listener);
		RequestManager.add(context, getcode);
    }

	/**
	 * No login-check wrapper here, matching the other pre-login calls such as register and
	 * getSmscode.
	 */
	public void findPassword(String phone, String pwd, String msg, Request.OnResultListener<Boolean> listener) {
        FindPasswordRequest request = new FindPasswordRequest(context, phone, pwd, msg);
        request.setOnResultListener(listener);
        RequestManager.add(context, request);
    }

	public void search(int pageIndex, int pageSize, String keyword, Request.OnResultListener<List<Friend>> listener) {
		SearchRequest request = new SearchRequest(context, pageIndex, pageSize, keyword);
		request.setOnResultListener(
				new OnLoginCheckResultListener<List<Friend>>(context, request, listener));
		RequestManager.add(context, request);
	}
	
	/**
	 * With fromNet false the listener is called twice: first with the locally stored friends (code
	 * 1, null error), then again when the network load finishes. With fromNet true only the
	 * network result arrives.
	 */
	public void loadFriends(String userId, boolean fromNet, Request.OnResultListener<List<Friend>> listener) {
	    if(!fromNet) {
	        final Request.OnResultListener<List<Friend>> li = listener;
	        new AsyncTask<String, Void, List<Friend>>() {

                @Override
                protected List<Friend> doInBackground(String... params) {
                    // Guards against execute being called with no arguments; a null userId still
                    // arrives as one element and is passed on to the DAO.
                    if(params != null && params.length != 0) {
                        return loadFromLocal(params[0]);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<Friend> result) {
                    // The local result is always reported as success, even when the list is null.
                    li.onResult(1, null, result);
                    // The network refresh starts only after the local list has been delivered,
                    // which keeps the two callbacks in that order.
                    loadFriends(li);
                    
                }
	            
	        }.execute(userId);
	    } else {
	        loadFriends(listener);
	    }
	}
	
	/**
	 * Runs on the AsyncTask worker thread, so the DAO read stays off the main thread.
	 */
	private List<Friend> loadFromLocal(String userId) {
	    FriendDao friendDao = DaoFactory.createFriendDao(context, userId);
        return friendDao.loadAll(userId);
    }

	public void loadFriends(Request.OnResultListener<List<Friend>> listener) {
		LoadFriendRequest request = new LoadFriendRequest(context);
		// Marked async, unlike the other requests built here; the cache path relies on this
		// refresh not blocking.
		request.setAsync(true);
		request.setOnResultListener(
				new OnLoginCheckResultListener<List<Friend>>(context, request, listener));
		RequestManager.add(context, request);
	}

	public void addFriend(String toUserId, Request.OnResultListener<Boolean> listener) {
		// An empty or null id returns at once without calling the listener; deleteFriend and
		// handleFriendRequest follow the same rule.
		if (!TextUtils.isEmpty(toUserId)) {
			InviteFriendRequest request = new InviteFriendRequest(context, toUserId);
			request.setOnResultListener(
					new OnLoginCheckResultListener<Boolean>(context, request, listener));
			RequestManager.add(context, request);
		}
	}

	public void deleteFriend(String friendId, Request.OnResultListener<Boolean> listener) {
		if (!TextUtils.isEmpty(friendId)) {
			DeleteFriendRequest request = new DeleteFriendRequest(context, friendId);
			request.setOnResultListener(
					new OnLoginCheckResultListener<Boolean>(context, request, listener));
			RequestManager.add(context, request);
		}
	}

	/**
	 * The state value is passed to the request unchanged, and no range is checked here.
	 */
	public void handleFriendRequest(String id, int state, Request.OnResultListener<Boolean> listener) {
		if (!TextUtils.isEmpty(id)) {
			HandleFriendInviteRequest request = new HandleFriendInviteRequest(context, id, state);
			request.setOnResultListener(
					new OnLoginCheckResultListener<Boolean>(context, request, listener));
			RequestManager.add(context, request);
		}
	}
	
	public void getFriendInviteMessage(Request.OnResultListener<List<InviteMessage>> listener) {
	    LoadFriendInviteRequest request = new LoadFriendInviteRequest(context);
	    request.setOnResultListener(
	            new OnLoginCheckResultListener<List<InviteMessage>>(context, request, listener));
	    RequestManager.add(context, request);
	}
	
	public void getFriendAddResult(Request.OnResultListener<List<InviteMessage>> listener) {
	    LoadFriendInviteResultRequest request = new LoadFriendInviteResultRequest(context);
        request.setOnResultListener(
                new OnLoginCheckResultListener<List<InviteMessage>>(context, request, listener));
        RequestManager.add(context, request);
	    
    }

	/**
	 * Unlike the friend calls above, the blacklist calls do not check their id, so an empty one is
	 * still sent.
	 */
	public void addToBlack(String userId, Request.OnResultListener<Boolean> listener) {
		AddFriendToBlackListRequest request = new AddFriendToBlackListRequest(context, userId);
		request.setOnResultListener(
				new OnLoginCheckResultListener<Boolean>(context, request, listener));
		RequestManager.add(context, request);
	}
	
	public void removeFromBlack(String userId, Request.OnResultListener<Boolean> listener) {
		RemoveFriendFromBlackListRequest request = new RemoveFriendFromBlackListRequest(context, userId);
		request.setOnResultListener(
				new OnLoginCheckResultListener<Boolean>(context, request, listener));
		RequestManager.add(context, request);
	}
	
	public void loadBlackList(Request.OnResultListener<List<InviteMessage>> listener) {
		LoadFriendBlackListRequest request = new LoadFriendBlackListRequest(context);
		request.setOnResultListener(
				new OnLoginCheckResultListener<List<InviteMessage>>(context, request, listener));
		RequestManager.add(context, request);
	}
	
	public void isBlack(String userId, Request.OnResultListener<Boolean> listener) {
		IsFriendInBlackListRequest request = new IsFriendInBlackListRequest(context, userId);
        request.setOnResultListener(
                new OnLoginCheckResultListener<Boolean>(context, request, listener));
        RequestManager.add(context, request);
	}
	
	/**
	 * Fire-and-forget: the listener does nothing, so success and failure both go unreported to
	 * callers.
	 */
	public void uploadSportData(List<SportData> datas) {
		UploadSportData request = new UploadSportData(context, datas);
		request.setOnResultListener(
				new OnLoginCheckResultListener<String>(context, request, new Request.OnResultListener<String>() {

					@Override
					public void onResult(int result, ServerError error,
							String data, Object... objects) {
					}
					
				}));
		RequestManager.add(context, request);
	}
	
	public void getSportReport(String sportType, String reportType, int pageIndex, int pageSize, Request.OnResultListener<List<SportItem>> lis) {
	    GetSportReport request = new GetSportReport(context, sportType, reportType, pageIndex, pageSize);
        request.setOnResultListener(
                new OnLoginCheckResultListener<List<SportItem>>(context, request, lis));
        RequestManager.add(context, request);
	}

	
	public void getWeightReport(String reportType, int pageIndex, int pageSize, Request.OnResultListener<List<SportItem>> lis) {
	    GetWeightReportRequest request = new GetWeightReportRequest(context, reportType, pageIndex, pageSize);
        request.setOnResultListener(
                new OnLoginCheckResultListener<List<SportItem>>(context, request, lis));
        RequestManager.add(context, request);
    }
	
	public void getSportDetail(String type, String recordType, int pageIndex, int pageSize, Request.OnResultListener<List<SportItem>> lis) {
	    GetSportDetail request = new GetSportDetail(context, type, recordType, pageIndex, pageSize);
        request.setOnResultListener(
                new OnLoginCheckResultListener<List<SportItem>>(context, request, lis));
        RequestManager.add(context, request);
    }
	
	/**
	 * Builds the request from the context alone; the overload below calls this one with 0 and 0.
	 */
	public void getSportSummary(int pageIndex, int pageSize, Request.OnResultListener<List<SportItem>> lis) {
	    GetSportSummary request = new GetSportSummary(context);
        request.setOnResultListener(
                new OnLoginCheckResultListener<List<SportItem>>(context, request, lis));
        RequestManager.add(context, request);
    }
	
	public void getSportSummary(Request.OnResultListener<List<SportItem>> lis) {
		getSportSummary(0, 0, lis);
	}
	
	public void getSportAmount(String type, Request.OnResultListener<List<SportItem>> lis) {
        GetSportAmountRequest request = new GetSportAmountRequest(context, type);
        request.setOnResultListener(
                new OnLoginCheckResultListener<List<SportItem>>(context, request, lis));
        RequestManager.add(context, request);
    }
	
	/**
	 * The result type is Object, so callers must cast whatever the request delivers.
	 */
	public void getBarCode(Request.OnResultListener<Object> lis) {
	    GetMyCodeRequest request = new GetMyCodeRequest(context);
	    request.setOnResultListener(new OnLoginCheckResultListener<Object>(context, request, lis));
	    RequestManager.add(context, request);
	}
	
	public void getUserInfo(String userId, Request.OnResultListener<UserInfo> lis) {
	    GetUserInfoRequest request = new GetUserInfoRequest(context, userId);
	    request.setOnResultListener(new OnLoginCheckResultListener<UserInfo>(context, request, lis));
	    RequestManager.add(context, request);
	}
	
	/**
	 * The false flag is fixed here; callers choose only the target user and the type.
	 */
	public void report(String userId, String type, Request.OnResultListener<Boolean> listener) {
	    ReportRequest request = new ReportRequest(context, userId, false, type);
	    request.setOnResultListener(
                new OnLoginCheckResultListener<Boolean>(context, request, listener));
	    RequestManager.add(context, request);
	}
	
	/**
	 * Coordinates are passed through unchanged; no check is made on their range.
	 */
	public void getNearbyPeople(String sex, double gpsX, double gpsY, int pageIndex, int pageSize, Request.OnResultListener<ArrayList<User>> listener) {
	    GetNearPeopleRequest request = new GetNearPeopleRequest(context, sex, gpsX, gpsY, pageIndex, pageSize);
	    request.setOnResultListener(
	            new OnLoginCheckResultListener<ArrayList<User>>(context, request, listener));
        RequestManager.add(context, request);
	}
	
	public void getSportHistory(int pageIndex, int pageSize, Request.OnResultListener<ArrayList<SportItem>> listener) {
	    GetSportHistoryRequest request = new GetSportHistoryRequest(context, pageIndex, pageSize);
        request.setOnResultListener(
                new OnLoginCheckResultListener<ArrayList<SportItem>>(context, request, listener));
        RequestManager.add(context, request);
	}
}
