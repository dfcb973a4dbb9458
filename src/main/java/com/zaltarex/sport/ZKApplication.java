/*
 * Application subclass that holds process-wide state: the instance, served as a static Context,
 * and the current User. onCreate runs SDK, location, device and crash-handler setup only in the
 * process named PROCESSNAME, or when the name can't be found, so other processes of the app skip
 * it. init ends by restoring the last user, either from memory or from the id stored under
 * "lastuser". Screens read the user through getUser_2 and clear it with quit.
 */
package com.zaltarex.sport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.HXHelper;
import com.zaltarex.connect.auconnect.AudioService;
import com.zaltarex.connect.bluetooth.GattService;
import com.zaltarex.log.CrashHandler;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.UserDao;
import com.zaltarex.utils.PreferencesUtils;

import java.util.List;

public class ZKApplication extends Application {

	private static ZKApplication instance;

	private static final String PROCESSNAME = "com.zaltarex.sport";
	private static User user;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before init so that getContext already works for every setup step and for
		// getLastUser.
		instance = this;
		boolean defaultProcess = false;
		// 获取当前进程名
		final int pid = android.os.Process.myPid();
		final String processName = getProcessName(this, pid);
		if (processName != null) {
			defaultProcess = PROCESSNAME.equals(processName);
			if (defaultProcess) {
				init();
			}
		} else {
			// 无法获取进程名时，默认初始化
			init();
		}
	}

	private void init() {
		// All steps share one try, so an exception in any step skips the rest, including restoring
		// the user.
		try {
			// 环信
			HXHelper.getInstance().init(this);
			// 定位
			LocationManager.init(this);
			LocationManager.requestLocation(null);
			// ble
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				GattService.init(this, true);
			}
			AudioService.init(this, true);
			// 百度地图
			SDKInitializer.initialize(this);
			// 分享初始化
			ShareSDK.initSDK(this);
			// 注册crash
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this);
			// 更新用户信息
			setUser(getLastUser());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取进程名
	 * 
	 * @param cxt
	 *            上下文
	 * @param pid
	 *            进程号
	 * @return 进程名
	 */
	public static String getProcessName(Context cxt, int pid) {
		// Searches the running processes linearly for a matching pid. Returns null when the list
		// is null or nothing matches.
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		}

		return null;
	}

	public static Context getContext() {
		return instance;
	}
	
	/**
	 * Clears only the in-memory user; the "lastuser" preference is untouched, so getLastUser would
	 * load that user again.
	 */
	public static void quit() {
		user = null;
	}

	/**
	 * Null is ignored, so quit is the only way to clear the user.
	 */
	public static void setUser(User u) {
		if (u != null) {
			user = u;
		}
	}

	public static synchronized User getUser_2() {
		return user;
	}

	/**
	 * Returns "" when the package lookup fails; getVersionCode returns 0 in the same case.
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Prefers the in-memory user. Otherwise it loads the user whose id is stored under "lastuser",
	 * using a DAO created with a null user id.
	 */
	public static User getLastUser() {
		User user;
		if (ZKApplication.user != null) {
			user =  ZKApplication.user;
		} else {
			String userId = PreferencesUtils.getString(getContext(), "lastuser");
			UserDao userdao = DaoFactory.createUserDao(getContext(), null);
			user =  userdao.loadById(userId);
		}
		return user;
	}
}
