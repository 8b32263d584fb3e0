/*
 * onCreate stores this Application and its application context in static fields, which stay null
 * until it runs; mCurrentContext starts as that same context, and addActivity appends activities
 * to a list held by the instance.
 */
package com.belbevel.jiaodu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局 Application：保存应用上下文、当前界面的上下文和已打开的界面。
 */
public class MyApplication extends Application {
	public static Context mContext;
	public static Context mCurrentContext;
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
		mCurrentContext = mContext;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
