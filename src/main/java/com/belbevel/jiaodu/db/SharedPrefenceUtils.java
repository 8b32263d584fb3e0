/*
 * Static wrappers over the app's private SharedPreferences files. Each call opens the named file
 * through MyApplication.mContext, so the Application's onCreate must have run first. Writes use
 * commit, which saves synchronously and blocks until the data is written.
 */
package com.belbevel.jiaodu.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbevel.jiaodu.MyApplication;

/**
 * SharedPreferences 读写，file 为文件名。
 */
public class SharedPrefenceUtils {

	private static SharedPreferences sp(String file) {
		return MyApplication.mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String get8String(String file, String key, String defValue) {
		return sp(file).getString(key, defValue);
	}

	public static void save2String(String file, String key, String value) {
		sp(file).edit().putString(key, value).commit();
	}

	public static long get8Long(String file, String key, long defValue) {
		return sp(file).getLong(key, defValue);
	}

	public static void save2Long(String file, String key, long value) {
		sp(file).edit().putLong(key, value).commit();
	}

	/**
	 * Removes every key in the named file.
	 */
	public static void clear4DB(String file) {
		sp(file).edit().clear().commit();
	}
}
