// Stand-in for ShareSDK's entry point (the share service is not rebuilt): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
