/*
 * Shows the bundled user-info HTML page in a WebView under a title bar with a back area and a
 * share icon. The WebView gets the shared settings from ScriptAndStorage and a CustomChromeClient
 * bound to HostJsScope before the page loads.
 */
package com.belbevel.jiaodu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.dialog.DialogTools;
import com.belbevel.jiaodu.utils.ShowBar;
import com.belbevel.jiaodu.webview.CustomChromeClient;
import com.belbevel.jiaodu.webview.HostJsScope;
import com.belbevel.jiaodu.webview.ScriptAndStorage;

public class UserInfoActivity extends BaseActivity {
	Context mContext;
	private RelativeLayout top_left;
	private TextView title;
	private ImageView top_right;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is only brought to the front, it finishes without inflating a layout,
		// so init never runs and webView stays null.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_webview);
			ShowBar.barColor(this, R.color.lan_005DA4);
			mContext = this;
			init();
		}
	}
	
	private void init() {
		top_left = (RelativeLayout)findViewById(R.id.top_left);
		title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.userinfo));
		top_right = (ImageView)findViewById(R.id.enjoy);
		webView = (WebView) findViewById(R.id.webview);
		ScriptAndStorage.webSet(webView,mContext);
        webView.setWebChromeClient(new CustomChromeClient("UserInfoApp", HostJsScope.class));
		webView.loadUrl("file:///android_asset/html/userinfo.html");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The view with id enjoy acts as the share button and hands off to DialogTools.showShare.
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTools.showShare();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the early-finish path, where webView was never assigned.
		if (webView == null) {
			return;
		}
		webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
	}
	
}
