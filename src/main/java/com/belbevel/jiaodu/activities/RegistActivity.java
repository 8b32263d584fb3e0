/*
 * Shows the bundled regist.html page in a WebView under the shared layout. Both top-bar buttons
 * are hidden and have no click handlers, so leaving the screen relies on the system back key or on
 * the page itself. onDestroy blanks and destroys the WebView.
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
import com.belbevel.jiaodu.utils.ShowBar;
import com.belbevel.jiaodu.webview.CustomChromeClient;
import com.belbevel.jiaodu.webview.HostJsScope;
import com.belbevel.jiaodu.webview.ScriptAndStorage;

public class RegistActivity  extends BaseActivity
{
	private TextView title;
	private RelativeLayout top_left;
	private WebView webView;
	private ImageView top_right;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		} else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_webview);
			ShowBar.barColor(RegistActivity.this, R.color.lan_005DA4);
			mContext = this;
			init();
		}
	}

	private void init()
	{
		top_left = (RelativeLayout) findViewById(R.id.top_left);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		top_left.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.regist));
		top_right = (ImageView) findViewById(R.id.enjoy);
		top_right.setVisibility(View.INVISIBLE);
		webView = (WebView) findViewById(R.id.webview);
		// Applied before the chrome client is set and the page loads, as on the other web screens.
		ScriptAndStorage.webSet(webView, mContext);
		webView.setWebChromeClient(new CustomChromeClient("RegistApp",
				HostJsScope.class));
		webView.loadUrl("file:///android_asset/html/regist.html");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// webView is null when a brought-to-front launch finished before init.
		if (webView == null) {
			return;
		}
		// about:blank is loaded first to stop the page before the WebView is destroyed.
		webView.loadUrl("about:blank");
		webView.removeAllViews();
		webView.destroy();
	}

}
