/*
 * Holds process-wide state. onCreate publishes the instance for getInstance, opens the private
 * preferences file, and starts crash handling, the local device utilities and JPush. getCurrentUser
 * lazily builds the cached User from stored credentials, so it relies on onCreate having set mSp.
 */
package com.ixnelin.h7;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixnelin.h7.common.bean.User;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.utils.CrashHandler;
import com.ixnelin.h7.utils.LocalDeviceUtils;

import java.util.ArrayList;

public class H7Application extends Application {

	private static H7Application mApp;

	public ArrayList<ResultGetDevice> mDevices;

	public static H7Application getInstance() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		CrashHandler.getInstance().init(this);
		mSp = getSharedPreferences("SP_NAME", Context.MODE_PRIVATE);

		LocalDeviceUtils.init();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	private User user;
	public SharedPreferences mSp;

	/**
	 * Returns the cached user, or rebuilds it from the stored username and password. It returns
	 * null, caching nothing, when either value is missing or empty.
	 */
	public User getCurrentUser() {
		if (user == null) {
			String username = mSp.getString("sp_username", "");
			String psw = mSp.getString("sp_psw", "");
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(psw))
				return null;
			user = new User();
			user.setUsername(username);
			user.setPsw(psw);
		}
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
