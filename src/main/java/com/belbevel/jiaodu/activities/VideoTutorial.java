/*
 * Plays the bundled video-course page in a WebView and moves HTML5 video into a separate
 * full-screen container. xWebChromeClient swaps the WebView for the video_view FrameLayout when a
 * page asks for a custom view, and forces landscape. It restores portrait when the view is hidden,
 * keeping the view and its callback in xCustomView and xCustomViewCallback. onConfigurationChanged
 * then toggles the window's full-screen flag and bar colour to match the orientation.
 */
package com.belbevel.jiaodu.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.dialog.DialogTools;
import com.belbevel.jiaodu.utils.ShowBar;

public class VideoTutorial extends BaseActivity {
	Context mContext;
	private TextView textView;
	private RelativeLayout top_left;
	private WebView webview;
	/**
	 * Kept in a field so the same client instance stays attached to webview.
	 */
	private xWebChromeClient xwebchromeclient;
	private ImageView top_right;
	private FrameLayout videoview;
	/**
	 * Non-null only while a video is shown full-screen; both client methods use it as the "is
	 * playing full-screen" state.
	 */
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_footvideotutorial);
			ShowBar.barColor(this, R.color.lan_005DA4);
			mContext = this;
			init();
			initwidget();
			// Loaded after initwidget so both clients and the storage settings are in place before
			// the first page loads.
			webview.loadUrl("file:///android_asset/html/videocourse.html");	
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		textView = (TextView) findViewById(R.id.title);
		top_left =(RelativeLayout) findViewById(R.id.top_left);
		webview =(WebView) findViewById(R.id.webview);
		textView.setText(getString(R.string.view_teach));
		top_right = (ImageView)findViewById(R.id.enjoy);
		// Needed for the javascript: call made in xWebViewClient.onPageFinished.
		webview.getSettings().setJavaScriptEnabled(true);
		videoview =(FrameLayout)findViewById(R.id.video_view);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		if (webview == null) {
			return;
		}
		webview.loadUrl("about:blank");
        webview.removeAllViews();
        webview.destroy();
	}
	@SuppressLint("SdCardPath")
	private void initwidget() {
		WebSettings ws = webview.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setLoadWithOverviewMode(true);
		ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		// DOM storage is switched on here for the page's own scripts.
		ws.setDomStorageEnabled(true);
		xwebchromeclient = new xWebChromeClient();
		webview.setWebChromeClient(xwebchromeclient);
		webview.setWebViewClient(new xWebViewClient());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 切换到横屏
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, passing false adds FLAG_FULLSCREEN and paints the bar black; in
			// portrait, true clears the flag and restores the blue bar.
			fullscreen(false);
		}
		// 切换到竖屏
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			fullscreen(true);
		}
	}
	
	/**
	 * enable true means leave full-screen mode; false means enter it.
	 */
	private void fullscreen(boolean enable) {
		if (enable) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ShowBar.barColor(this, R.color.lan_005DA4);
		} else {
			ShowBar.barColor(this, R.color.black);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	public class xWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webview.setVisibility(View.GONE);
			// A custom view is already showing, so the new one is released at once through its
			// callback and not added.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoview.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			videoview.setVisibility(View.VISIBLE);
			
		}
		@Override
		public void onHideCustomView() {
			
			// Returns early when no custom view is shown, so a stray hide call does not reach the
			// null callback.
			if (xCustomView == null)// 不是全屏播放状态
				return;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			videoview.removeView(xCustomView);
			xCustomView = null;
			videoview.setVisibility(View.GONE);
			// The callback is told only after the view is removed and the container hidden, then
			// the WebView is shown again.
			xCustomViewCallback.onCustomViewHidden();
			webview.setVisibility(View.VISIBLE);
		}
	}

	public class xWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
			// Returning false lets the WebView load every URL itself; the URL is only logged.
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Calls the page's global onPageFinished function after every load, including
			// about:blank during onDestroy.
			view.loadUrl("javascript:onPageFinished();");
		}
	}
}
