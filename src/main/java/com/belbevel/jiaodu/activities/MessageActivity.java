/*
 * Shows the bundled news.html page in a WebView with the shared top bar. Leaving through the bar's
 * left button or the back key sets result code 1 with a "backfrom" extra of 3 for the activity
 * that started this one. A result from any activity this screen starts reloads the current page,
 * and onDestroy blanks and destroys the WebView.
 */
package com.belbevel.jiaodu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

public class MessageActivity extends BaseActivity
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
			ShowBar.barColor(MessageActivity.this, R.color.lan_005DA4);
			mContext = this;
			init();
		}
	}

	private void init()
	{
		top_left = (RelativeLayout) findViewById(R.id.top_left);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.message));
		webView = (WebView) findViewById(R.id.webview);
		top_right = (ImageView) findViewById(R.id.enjoy);
		ScriptAndStorage.webSet(webView, mContext);
		webView.setWebChromeClient(new CustomChromeClient("MessageApp", HostJsScope.class));
		webView.loadUrl("file:///android_asset/html/news.html");
		top_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// setResult must come before finish for the caller to receive the result.
				Intent back = new Intent(Intent.ACTION_MAIN);
				back.putExtra("backfrom", 3);
				setResult(1, back);
				finish();
			}
		});
		top_right.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DialogTools.showShare();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press (repeat count 0) sets the result. The event still goes to
		// super, whose default back handling finishes the activity with that result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent back = new Intent(Intent.ACTION_MAIN);
			back.putExtra("backfrom", 3);
			setResult(1, back);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("onActivityResult", "onActivityResult---------");
		// Unlike the address screen, reload() keeps the current URL, so a page reached inside the
		// WebView is refreshed in place.
		webView.reload();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// webView is null when onCreate finished early because of the brought-to-front flag.
		if (webView == null) {
			return;
		}
		webView.loadUrl("about:blank");
		webView.removeAllViews();
		webView.destroy();
	}

}
