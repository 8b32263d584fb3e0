/*
 * Enables JavaScript, without which CustomChromeClient's injected bridge cannot run, and DOM
 * storage for page localStorage.
 */
package com.belbevel.jiaodu.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

//WebView 设置：开启 JavaScript 和 DOM 存储(localStorage)
public class ScriptAndStorage {

	@SuppressLint("SetJavaScriptEnabled")
	public static void webSet(WebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
