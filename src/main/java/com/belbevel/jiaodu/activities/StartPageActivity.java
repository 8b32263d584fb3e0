/*
 * Shows a start page in a WebView after asking a version server whether an update is needed. init
 * starts a 4-second watchdog and a GET request, and both share serverTimeOut: a non-empty,
 * parseable reply clears it before the watchdog fires. A newer server version opens an update
 * dialog; otherwise the logged-in or guest home page loads. Accepting the update builds the
 * progress dialog first and then posts START_DOWNLOAD to mHandler. mHandler is also handed to
 * DownloadThread and drives progress, install, error exit and cancel.
 */
package com.belbevel.jiaodu.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.db.SharedPrefenceUtils;
import com.belbevel.jiaodu.dialog.DialogOK;
import com.belbevel.jiaodu.dialog.DialogTools;
import com.belbevel.jiaodu.dialog.ToastTools;
import com.belbevel.jiaodu.downloadmanage.DownloadThread;
import com.belbevel.jiaodu.dto.ApkInfo;
import com.belbevel.jiaodu.utils.ActivityLauncher;
import com.belbevel.jiaodu.utils.ConnectionJudge;
import com.belbevel.jiaodu.utils.ShowBar;
import com.belbevel.jiaodu.utils.UseTools;
import com.belbevel.jiaodu.utils.VariableTools;
import com.belbevel.jiaodu.webview.CustomChromeClient;
import com.belbevel.jiaodu.webview.HostJsScope;
import com.belbevel.jiaodu.webview.ScriptAndStorage;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class StartPageActivity extends BaseActivity {
	Context mContext;
	private WebView webView;
	private boolean serverTimeOut = true;//服务器超时--true：显示  false：隐藏
	/**
	 * Filled by the version callback in onSuccess; START_DOWNLOAD reads its url, so it must be
	 * populated before that message is sent.
	 */
	ApkInfo apkInfo;
	HttpUtils httpUtils;
	/**
	 * 检查网络
	 */
	public static final int CHECK_NETWORK = 1;
	/**
	 * 检查更新
	 */
	public static final int CHECK_VERSION = 2;
	/**
	 * 开始下载
	 */
	public static final int START_DOWNLOAD = 3;
	/**
	 * 正在下载中
	 */
	public static final int DOWNLOADING = 4;
	/**
	 * 下载完成
	 */
	public static final int DOWNLOADED = 5;
	/**
	 * 下载错误
	 */
	public static final int DOWNLOAD_ERROR = 6;
	/**
	 * 取消下载
	 */
	public static final int CANCEL_DOWNLOAD = 7;
	/**
	 * 是否有新版本
	 */
	public static final int UPDATE_TIP = 8;
	DownloadThread downloadThread;
	private ProgressBar progressBar;
	private TextView tv;
	private int progress;
	/**
	 * Created only by myProgressBar, so it stays null until the user accepts an update; the null
	 * checks below cover messages that arrive without it.
	 */
	private Dialog myDialog;
	/**
	 * Starts at 0, so the first back press always falls into the toast branch, because the current
	 * time minus 0 exceeds 2000.
	 */
	private long mExitTime;
	/**
	 * Created on the main thread and passed to DownloadThread, so progressBar and tv are always
	 * updated on that thread; switches on the int constants declared above.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case START_DOWNLOAD:
				// Removes any earlier file at the save path before a new thread writes there, so
				// an install never picks up a stale package.
				File file = new File(VariableTools.saveFileName);
		        if(file.exists()){  
		            file.delete();
		        }
				downloadThread = new DownloadThread(apkInfo.url, mHandler);
				downloadThread.start();
				break;
			case DOWNLOADING:
				// arg1 is a percentage: 0 shows the waiting text, 100 the finished text, and 37
				// shows the downloading text plus "37%". progressBar and tv exist only because
				// myProgressBar ran before START_DOWNLOAD.
				progress = msg.arg1;
				progressBar.setProgress(progress);
				if (progress == 0) {
					tv.setText(getString(R.string.will_to_download));
				} else {
					if (progress == 100) {
						tv.setText(getString(R.string.downloaded));
					} else if (progress > 0) {
						tv.setText(getString(R.string.downloading)+progress+"%");
					}
				}
				break;
			case DOWNLOADED:
				if(myDialog != null){
					myDialog.dismiss();
				}
				ToastTools.toast8ShortTime(getString(R.string.update_success));
				File file1 = new File(VariableTools.saveFileName);
		        if(file1.exists()){  
		            // Installs only when the file is really present at the save path; otherwise
		            // the success toast shows and nothing is installed.
		            ActivityLauncher.installApk(mContext, new File(VariableTools.saveFileName));
		        }
				break;
			case DOWNLOAD_ERROR:
				if(myDialog != null){
					myDialog.dismiss();
				}
				// Stops a still-running thread before the process exits, so no more messages are
				// posted to this handler.
				if (downloadThread != null && downloadThread.isAlive()) {
					downloadThread.cancel();
				}
				ToastTools.toast8ShortTime(getString(R.string.update_failure));
				finish();
				System.exit(0);  
				break;
			case CANCEL_DOWNLOAD:
				if(myDialog != null){
					myDialog.dismiss();
				}
				if (downloadThread != null && downloadThread.isAlive()) {
					downloadThread.cancel();
				}
				// The stored flag defaults to "0", so a missing value loads the guest page
				// index.html; only "1" loads index1.html.
				if(SharedPrefenceUtils.get8String("appuser","logined", "0").equals("1")){
					webView.loadUrl("file:///android_asset/html/index1.html");
				}else{
					webView.loadUrl("file:///android_asset/html/index.html");
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A relaunch that only brings an existing task forward finishes at once without inflating
		// a layout, so init never runs and webView stays null.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_startpage);
			ShowBar.barColor(this,R.color.white);
			mContext = this;
			init();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressLint("ShowToast")
	private void init() {
		httpUtils = new HttpUtils(VariableTools.TIMEOUT);
		apkInfo = new ApkInfo();
		webView = (WebView) findViewById(R.id.webview);
		ScriptAndStorage.webSet(webView,mContext);
        webView.setWebChromeClient(new CustomChromeClient("StartApp", HostJsScope.class));
        // With no network, a dialog whose only button exits the app is shown, but the version
        // request below is still sent.
        if(!ConnectionJudge.isNetworkAvailable(mContext)){
        	DialogTools.singleDialog(mContext, getString(R.string.warning), getString(R.string.intenternet_toast), getString(R.string.ensure), new DialogOK() {
				public void ensure() {
					finish();
					System.exit(0);
				}
				public void cancel() {
				}
			});
        }
		
      // The flag is set to true before the request goes out, so a fast success that clears it is
      // not overwritten afterwards.
      connectServerTimeOut();
      httpUtils.send(HttpRequest.HttpMethod.GET,"http://update-server.example/jiaodu/server/api/api.php?cz=getversion",new RequestCallBack<String>(){
      	@Override
		public void onFailure(HttpException error, String message) {
			Log.e("connectServer----onFailure",message.toString());
			serverTimeOut = true;
		}
		@Override
		public void onCancelled() {
		}
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			// An empty body keeps the flag true, so the watchdog will show the server-failure
			// dialog.
			if(arg0.result.toString().length() != 0){
				Log.e("connectServer----onSuccess",arg0.result.toString());
				serverTimeOut = false;
			}else{
				serverTimeOut = true;
			}
			try {
				// getString throws JSONException when any of the five keys is missing, which sets
				// the flag back to true in the catch.
				JSONObject jsonObject = new JSONObject(arg0.result.toString());
				apkInfo.id = jsonObject.getString("id");
				apkInfo.url = jsonObject.getString("url");
				apkInfo.versionno = jsonObject.getString("versionno");
				apkInfo.versioninfo = jsonObject.getString("versioninfo");
				apkInfo.forceflag = jsonObject.getString("forceflag");
				// Versions are compared as floats. For example, server "2.1" against installed
				// "2.0" gives 2.1 > 2.0, so an update dialog opens; equal or lower versions load
				// the home page.
				if(Float.parseFloat(apkInfo.versionno) > Float.parseFloat(UseTools.getVersion(mContext))){
					// A forceflag of "1" uses a one-button dialog whose cancel does nothing, so
					// the only way on is to download.
					if (apkInfo.forceflag.equals("1")) {
						DialogTools.singleDialog(mContext, getString(R.string.warm_remind), getString(R.string.app_find_new_must_version), getString(R.string.now_to_update), new DialogOK() {
							@Override
							public void ensure() {
								myProgressBar();
								mHandler.sendEmptyMessage(START_DOWNLOAD);
							}
							@Override
							public void cancel() {
								
							}
						});
					} else {
						DialogTools.simpleDialog(mContext, getString(R.string.warm_remind),getString(R.string.app_find_new_version), getString(R.string.now_to_update),getString(R.string.wait_to_update), new DialogOK() {
							@Override
							public void ensure() {
								myProgressBar();
								mHandler.sendEmptyMessage(START_DOWNLOAD);
							}
							@Override
							public void cancel() {
								// Here downloadThread is still null, so CANCEL_DOWNLOAD skips the
								// cancel step and just loads the home page.
								mHandler.sendEmptyMessage(CANCEL_DOWNLOAD);
							}
						});
					}
				} else {
					if(SharedPrefenceUtils.get8String("appuser", "logined", "0").equals("1")){
						webView.loadUrl("file:///android_asset/html/index1.html");
					}else{
						webView.loadUrl("file:///android_asset/html/index.html");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				serverTimeOut = true;
			}
		}
      });
	}
	
	private void myProgressBar() {
		 // Not cancelable, so the back key cannot close the dialog; only the DOWNLOADED,
		 // DOWNLOAD_ERROR or CANCEL_DOWNLOAD handling dismisses it.
		 myDialog = new Dialog(mContext, R.style.dialog);
		 myDialog.setContentView(R.layout.simpleprogress);
		 progressBar = (ProgressBar) myDialog.findViewById(R.id.progressBar);
		 tv = (TextView) myDialog.findViewById(R.id.progress);
		 myDialog.setCancelable(false);
		 myDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView is null when onCreate finished early on the brought-to-front path.
		if (webView == null) {
			return;
		}
		webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
	}
	
	private void connectServerTimeOut() {
		serverTimeOut = true;
		// After 4000 ms, the dialog appears only if no valid reply cleared the flag; its only
		// button ends the process.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if(serverTimeOut){
					DialogTools.singleDialog(mContext, getString(R.string.warning), getString(R.string.intenternet_server_failure), getString(R.string.again), new DialogOK() {
						public void ensure() {
							finish();
							System.exit(0);
						}
						public void cancel() {
						}
					});
				}
			}
		}, 4*1000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit. A press at t=5000 after one at t=4000 exits,
			// while one at t=7000 only shows the toast again and resets mExitTime.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, getString(R.string.exit_two), Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
