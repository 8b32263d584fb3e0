/*
 * Shows short messages in toasts against MyApplication.mCurrentContext; toast8Time takes the
 * duration from the caller, and the other two fix it as long or short.
 */
package com.belbevel.jiaodu.dialog;

import android.widget.Toast;

import com.belbevel.jiaodu.MyApplication;

public class ToastTools {

	/* 使用Toast显示指定时间的信息 */
	public static void toast8Time(String msg,int time){
		Toast.makeText(MyApplication.mCurrentContext, msg, time).show();
	}
	
	/* 使用Toast显示长时间的信息*/
	public static void toast8LongTime(String msg){
		Toast.makeText(MyApplication.mCurrentContext, msg, Toast.LENGTH_LONG).show();
	}
	
	/* 使用Toast显示短时间的信息*/
	public static void toast8ShortTime(String msg){
		Toast.makeText(MyApplication.mCurrentContext, msg, Toast.LENGTH_SHORT).show();
	}
}
