/*
 * Colors the status bar from a color resource on API 21 and later; earlier versions are left
 * unchanged, since setStatusBarColor exists only from 21.
 */
package com.belbevel.jiaodu.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

//状态栏颜色
public class ShowBar {

	public static void barColor(Activity activity, int colorRes) {
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}
}
