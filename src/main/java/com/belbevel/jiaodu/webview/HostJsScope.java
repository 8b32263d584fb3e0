/*
 * Each method receives the WebView that made the bridge call, and most treat its context as the
 * hosting Activity. Values the page saves, the customerid sent with requests and the login flag
 * that logout clears all live in the same appuser preferences file.
 */
package com.belbevel.jiaodu.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.db.SharedPrefenceUtils;
import com.belbevel.jiaodu.utils.VariableTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 页面可调用的本地方法，第一个参数都是发起调用的 WebView。
 */
public class HostJsScope {

	//打开 activities 包中的界面
	public static void toActivity(WebView view, String activityName) {
		Activity activity = (Activity) view.getContext();
		try {
			// The page passes a simple class name; for example, "SelectVideoActivity" opens
			// com.belbevel.jiaodu.activities.SelectVideoActivity. An unknown name is only logged.
			Class<?> cls = Class.forName("com.belbevel.jiaodu.activities." + activityName);
			// Request code 0 makes the opened screen's result come back to the hosting activity's
			// onActivityResult.
			activity.startActivityForResult(new Intent(activity, cls), 0);
		} catch (ClassNotFoundException e) {
			Log.e("HostJsScope", "no activity " + activityName);
		}
	}

	public static void finish(WebView view) {
		((Activity) view.getContext()).finish();
	}

	public static void toast(WebView view, String text) {
		Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void save(WebView view, String key, String value) {
		SharedPrefenceUtils.save2String("appuser", key, value);
	}

	public static String get(WebView view, String key) {
		// A missing key comes back to the page as an empty string.
		return SharedPrefenceUtils.get8String("appuser", key, "");
	}

	//POST 到 API_URL + cz，带上已保存的 customerid，返回内容交给 callback
	public static void request(final WebView view, String cz, String jsonParams, final JsCallback callback) {
		RequestParams params = new RequestParams();
		// customerid goes first, then each top-level key of jsonParams as a string field.
		// Unparsable JSON is only logged, and the POST still goes out.
		params.addBodyParameter("customerid", SharedPrefenceUtils.get8String("appuser", "customerid", ""));
		try {
			JSONObject json = new JSONObject(jsonParams);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				params.addBodyParameter(key, json.getString(key));
			}
		} catch (JSONException e) {
			Log.e("HostJsScope", "params " + jsonParams);
		}
		// The call returns at once. On success the raw response text is passed to the page
		// callback; on failure only a toast appears and the callback never runs.
		new HttpUtils(VariableTools.TIMEOUT).send(HttpRequest.HttpMethod.POST, VariableTools.API_URL + cz, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						callback.apply(info.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(view.getContext(), R.string.server_expection, Toast.LENGTH_SHORT).show();
					}
				});
	}

	//退出登录：返回 backfrom=1，MainActivity 收到后结束应用
	public static void logout(WebView view) {
		SharedPrefenceUtils.save2String("appuser", "logined", "0");
		Activity activity = (Activity) view.getContext();
		Intent data = new Intent();
		data.putExtra("backfrom", 1);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
