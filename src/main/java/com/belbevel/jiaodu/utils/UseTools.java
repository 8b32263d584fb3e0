/*
 * Small helpers: a VideoDB lookup by path through the application context, dp-to-pixel conversion,
 * and the installed versionName.
 */
package com.belbevel.jiaodu.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belbevel.jiaodu.MyApplication;
import com.belbevel.jiaodu.db.VideoDB;
import com.belbevel.jiaodu.dto.VideoInfo;

import java.util.List;

public class UseTools {

	//按路径查找已保存的视频信息
	public static List<VideoInfo> separateInfo(String path) {
		return new VideoDB(MyApplication.mContext).findWith(path);
	}

	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 makes the cast round to nearest. At density 1.5, 3 dp gives 4.5 + 0.5 = 5,
		// and 10 dp gives 15.5, which truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}

	//当前版本号(versionName)
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, "0" is returned instead of a version.
			return "0";
		}
	}
}
