/*
 * Shows ready-made alert dialogs and a share panel. The two dialog methods build, show and return
 * the builder, and send each button press to the caller's DialogOK. Because the dialogs are not
 * cancelable, the user must press a button to close them. showShare fills a ShareSDK OnekeyShare
 * with the app name and fixed text and links, then opens it with the application context.
 */
package com.belbevel.jiaodu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belbevel.jiaodu.MyApplication;
import com.belbevel.jiaodu.R;

/**
 * 存放一些全局静态的、功能对话框。使用动作监听的方式，将dialog的点击事件返回。
 * 供外部实现。
 *
 */
public class DialogTools {

	//带有动作监听的简单对话框
	public static AlertDialog.Builder simpleDialog(Context mContext,String titleString,String contentString,String leftBT,String rightBT,final DialogOK dialogOK){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(titleString);
		dialog.setMessage(contentString);
		// The positive button carries the left label and calls ensure; the negative button carries
		// the right label and calls cancel.
		dialog.setPositiveButton(leftBT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogOK.ensure();
			}
		});
		dialog.setNegativeButton(rightBT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog2, int which) {
				dialogOK.cancel();
			}
		});
		// The back key and outside taps do not dismiss it, so only the buttons end the dialog.
		dialog.setCancelable(false);
		dialog.create().show();
		return dialog;
	}
	
	/**
	 * One-button variant: only ensure can be called, never cancel.
	 */
	public static AlertDialog.Builder singleDialog(Context mContext,String titleString,String contentString,String textBT,final DialogOK dialogOK){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(titleString);
		dialog.setMessage(contentString);
		dialog.setPositiveButton(textBT, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogOK.ensure();
				
			}
		});
		dialog.setCancelable(false);
		dialog.create().show();
		return dialog;
	}
	
	public static void showShare() {
		 	// The SDK is initialised on each call, before the share panel is built.
		 	ShareSDK.initSDK(MyApplication.mContext);
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 
	        
	        // title标题
	        oks.setTitle(MyApplication.mContext.getString(R.string.app_name));
	        // titleUrl是标题的网络链接
	        oks.setTitleUrl("http://www.sample-maker.example");
	        // text是分享文本
	        oks.setText("您真的了解您自己的脚吗？3D深度定制鞋技术为您定制最适合的鞋");
	        // 图片的网络地址
	        oks.setImageUrl("http://img.sample-host.example/server/img/applogo.png");
	        // 分享的链接
	        oks.setUrl("http://www.sample-maker.example");
	        // comment是对这条分享的评论
	        oks.setComment("测试评论文本");
	        // site是分享此内容的网站名称
	        oks.setSite(MyApplication.mContext.getString(R.string.app_name));
	        // siteUrl是分享此内容的网站地址
	        oks.setSiteUrl("http://www.sample-maker.example");

	        // 启动分享GUI
	        oks.show(MyApplication.mContext);
	    }

}
