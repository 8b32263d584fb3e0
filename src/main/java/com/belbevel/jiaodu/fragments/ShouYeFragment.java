/*
 * Hosts home.html in a WebView with JavaScript and DOM storage on, plus a ShouYeApp bridge object
 * into HostJsScope. The layout is inflated once in onCreateView, but init runs on every onResume,
 * so the page is set up and loaded again each time the fragment resumes.
 */
package com.belbevel.jiaodu.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.webview.CustomChromeClient;
import com.belbevel.jiaodu.webview.HostJsScope;
import com.belbevel.jiaodu.webview.ScriptAndStorage;

public class ShouYeFragment extends Fragment {
	private WebView webView;
	View view;
	Context mContext;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.fragment_webview, container, false);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		init(view);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init(View view) {
		webView = (WebView)view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		ScriptAndStorage.webSet(webView,mContext);
		 //绑定js接口
		webView.setWebChromeClient(new CustomChromeClient("ShouYeApp", HostJsScope.class));
		webView.loadUrl("file:///android_asset/html/home.html");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The WebView first loads a blank page, then its children are removed and it is destroyed,
		// the same teardown SelectUserActivity uses.
		webView.loadUrl("about:blank"); 
		webView.removeAllViews();
		webView.destroy();
	}

}
