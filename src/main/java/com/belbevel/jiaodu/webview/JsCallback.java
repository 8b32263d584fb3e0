/*
 * Holds the bridge name and callback index from CustomChromeClient. apply runs name._cb(index,
 * args) in the page, which calls the stored function with the JSON-encoded arguments as its
 * parameters; for example, apply("ok") runs ShouYeApp._cb(2,["ok"]).
 */
package com.belbevel.jiaodu.webview;

import android.webkit.WebView;

import org.json.JSONArray;

/**
 * 页面传给 HostJsScope 的 JavaScript 函数；apply 在该页面中以给定参数调用它。
 */
public class JsCallback {
	private WebView webView;
	private String name;
	private int index;

	public JsCallback(WebView webView, String name, int index) {
		this.webView = webView;
		this.name = name;
		this.index = index;
	}

	public void apply(Object... args) {
		JSONArray array = new JSONArray();
		for (Object arg : args) {
			array.put(arg);
		}
		// javascript: 地址中的 % 会被当作转义，JSON 字符串里改写为 \u0025
		webView.loadUrl("javascript:" + name + "._cb(" + index + "," + array.toString().replace("%", "\\u0025") + ");");
	}
}
