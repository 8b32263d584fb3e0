/*
 * Opens an APK file with the system package installer through an ACTION_VIEW intent. NEW_TASK lets
 * the call come from a non-activity context.
 */
package com.belbevel.jiaodu.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ActivityLauncher {

	//安装下载好的 apk
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
