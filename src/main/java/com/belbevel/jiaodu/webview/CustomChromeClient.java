/*
 * The constructor keeps clazz's public static methods whose first parameter is WebView, by name,
 * and bakes those names into a script. onProgressChanged injects the script to define
 * window[name]. Each of its functions sends its call as JSON through prompt, tagged with name, and
 * onJsPrompt decodes it, invokes the method and confirms the return value as prompt's result.
 */
package com.belbevel.jiaodu.webview;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 向页面注入 window[name]，其每个函数经 prompt() 调用 clazz 中同名的 public static 方法
 * (第一个参数为 WebView)，返回该方法的返回值；函数类型的参数以 JsCallback 传入。
 */
public class CustomChromeClient extends WebChromeClient {
	private String name;
	/**
	 * Keyed by name alone, so only one of several same-named overloads is kept.
	 */
	private Map<String, Method> methods = new HashMap<String, Method>();
	private String script;

	public CustomChromeClient(String name, Class<?> clazz) {
		this.name = name;
		StringBuilder names = new StringBuilder();
		for (Method method : clazz.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())
					&& types.length > 0 && types[0] == WebView.class) {
				methods.put(method.getName(), method);
				names.append(names.length() == 0 ? "\"" : ",\"").append(method.getName()).append('"');
			}
		}
		// The script exits if window[name] already exists. Function arguments are stored in cbs
		// and sent as {cb:index}, objects as JSON text and everything else as strings; for
		// example, toast("hi") sends {"method":"toast","args":["hi"]}.
		script = "javascript:(function(n,ms){if(window[n])return;var cbs=[],o={_cb:function(i,a){cbs[i].apply(null,a);}};"
				+ "ms.forEach(function(m){o[m]=function(){var a=[];for(var i=0;i<arguments.length;i++){var v=arguments[i];"
				+ "if(typeof v=='function'){cbs.push(v);a.push({cb:cbs.length-1});}"
				+ "else a.push(typeof v=='object'?JSON.stringify(v):String(v));}"
				+ "return prompt(JSON.stringify({method:m,args:a}),n);};});window[n]=o;})(\"" + name + "\",[" + names + "]);";
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Injection runs on every progress event from 25 upward; the script's own guard makes the
		// repeats do nothing.
		if (newProgress >= 25) {
			view.loadUrl(script);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Prompts not tagged with this bridge's name are ordinary page prompts.
		if (!name.equals(defaultValue)) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		try {
			JSONObject call = new JSONObject(message);
			JSONArray args = call.getJSONArray("args");
			Method method = methods.get(call.getString("method"));
			Object[] params = new Object[args.length() + 1];
			params[0] = view;
			for (int i = 0; i < args.length(); i++) {
				Object arg = args.get(i);
				// Each page argument becomes either a JsCallback, for a {cb:n} object, or its
				// string form.
				params[i + 1] = arg instanceof JSONObject ? new JsCallback(view, name, ((JSONObject) arg).getInt("cb")) : arg.toString();
			}
			Object ret = method.invoke(null, params);
			// A null return reaches the page as an empty string. Any exception, including an
			// unknown method name, is logged and cancels the prompt, which returns null to the
			// page.
			result.confirm(ret == null ? "" : ret.toString());
		} catch (Exception e) {
			Log.e("CustomChromeClient", name + ": " + message, e);
			result.cancel();
		}
		return true;
	}
}
