/*
 * Base for the app's screens: each instance registers itself with the application object when
 * created, becomes the shared current context on every resume, and holds one JsCallback that other
 * code sets and reads.
 */
package com.belbevel.jiaodu.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belbevel.jiaodu.MyApplication;
import com.belbevel.jiaodu.webview.JsCallback;

public class BaseActivity extends FragmentActivity {
	private JsCallback jsCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	public JsCallback getJsCallback() {
		return jsCallback;
	}

	public void setJsCallback(JsCallback jsCallback) {
		this.jsCallback = jsCallback;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is overwritten on every resume, so it points at whichever BaseActivity came to the
		// foreground last.
		MyApplication.mCurrentContext = BaseActivity.this;
	}

}
