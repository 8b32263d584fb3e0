/*
 * Robolectric tests for the app's WebView screens. Each screen activity loads its own HTML asset,
 * and once progress reaches 100 it loads a javascript: bridge named after the activity. prompt()
 * sends a call the same way the page script does, and the WebChromeClient's onJsPrompt answers it.
 * Replies to "request" calls arrive later as a javascript: URL, and callback() waits for that.
 * setUp calls Host.server() before every test; the failure test calls Host.server("stop") and then
 * calls Host.server() again in finally, so later tests start from the same state.
 */
package com.belbevel.jiaodu.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belbevel.jiaodu.Host;
import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.activities.*;
import com.belbevel.jiaodu.db.SharedPrefenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HostJsScopeTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every "request" call below is made after Host.server() has
		// been called.
		Host.server();
	}

	static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	/** Sends a call the way the injected script does: prompt(JSON.stringify({method, args}), name). */
	static String prompt(WebView view, String name, String method, String args) {
		// The answer is kept in a one-slot array because a lambda cannot assign a local variable.
		final String[] answer = new String[1];
		// answer[0] is set only if the client completes the result while onJsPrompt runs.
		// Otherwise prompt() returns null, which the unknown-method test expects.
		JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		WebChromeClient client = shadowOf(view).getWebChromeClient();
		// Example: method "get" with args "\"customerid\"" gives the message
		// {"method":"get","args":["customerid"]}, and the bridge name, such as "LoginApp", goes as
		// the default value. The call must return true, meaning the client took the prompt.
		assertTrue(client.onJsPrompt(view, "file:///android_asset/html/x.html",
				"{\"method\":\"" + method + "\",\"args\":[" + args + "]}", name, result));
		return answer[0];
	}

	static String callback(WebView view, String name) throws Exception {
		// The reply arrives asynchronously, so this polls until the last URL calls name._cb with
		// id 0, the id that the tests pass as {"cb":0}. String.valueOf turns a not-yet-loaded null
		// URL into the text "null".
		Host.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:" + name + "._cb(0,"));
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void webViewScreensLoadTheirPageWithTheirBridgeBackAndShare() {
		// Each pair is an activity and the page name it must load from android_asset/html.
		Object[][] screens = { { LoginActivity.class, "login" }, { RegistActivity.class, "regist" },
				{ ForgetPWActivity.class, "resetpwd" }, { UserInfoActivity.class, "userinfo" },
				{ ChangeNameActivity.class, "changename" }, { ChangeMobileActivity.class, "changemobile" },
				{ ChangePWActivity.class, "changepassword" }, { ChooseHeadActivity.class, "touxiang" },
				{ ManageAddressActivity.class, "manageaddress" }, { EditAddressActivity.class, "editoradderss" },
				{ MyOrderActivity.class, "myorder" }, { MessageActivity.class, "news" },
				{ MessageDetailActivity.class, "newsdetail" }, { GoodsDetailActivity.class, "goods" },
				{ SelectUserActivity.class, "selectuser" } };
		for (Object[] screen : screens) {
			Class<? extends Activity> cls = ((Class<?>) screen[0]).asSubclass(Activity.class);
			Activity activity = Robolectric.setupActivity(cls);
			WebView view = webView(activity);
			assertEquals("file:///android_asset/html/" + screen[1] + ".html", shadowOf(view).getLastLoadedUrl());
			// Reaching 100 is what makes the screen load the bridge script, which replaces the
			// page as the last loaded URL.
			shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
			// Example: LoginActivity gives LoginApp, and SelectUserActivity gives SelectUserApp.
			String bridge = cls.getSimpleName().replace("Activity", "App");
			assertTrue(bridge, shadowOf(view).getLastLoadedUrl().startsWith("javascript:(function(n,ms)"));
			// The script must be called with the bridge name followed by an array of quoted method
			// names.
			assertTrue(bridge, shadowOf(view).getLastLoadedUrl().contains("(\"" + bridge + "\",[\""));
			// Only screens that show the top_left button are checked for share and back.
			if (activity.findViewById(R.id.top_left).isShown()) {
				activity.findViewById(R.id.enjoy).performClick();
				Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
				assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
				activity.findViewById(R.id.top_left).performClick();
				// Pressing top_left must finish the screen.
				assertTrue(bridge, activity.isFinishing());
			}
		}
	}

	@Test
	public void everyPageThatIsLoadedIsInTheAssets() throws Exception {
		// Group 1 is the asset-relative path, for example html/login.html.
		Pattern page = Pattern.compile("android_asset/(html/\\w+\\.html)");
		int found = 0;
		// Walks a relative path, so the test must run from the module root. The cast lets a
		// Stream's iterator drive a for-each loop.
		for (java.nio.file.Path source : (Iterable<java.nio.file.Path>) Files.walk(Paths.get("src/main/java"))
				.filter(p -> p.toString().endsWith(".java"))::iterator) {
			Matcher m = page.matcher(new String(Files.readAllBytes(source), "UTF-8"));
			while (m.find()) {
				// open throws when the asset does not exist, which fails the test.
				RuntimeEnvironment.getApplication().getAssets().open(m.group(1)).close();
				found++;
			}
		}
		// Counts every match, not distinct pages, so a page referenced twice counts twice.
		assertTrue(found >= 22);
	}

	@Test
	public void pageCallsReachHostJsScope() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		WebView view = webView(activity);
		prompt(view, "LoginApp", "save", "\"customerid\",\"1\"");
		// The "save" call must land in the "appuser" preferences.
		assertEquals("1", SharedPrefenceUtils.get8String("appuser", "customerid", ""));
		// "get" answers synchronously through the prompt result.
		assertEquals("1", prompt(view, "LoginApp", "get", "\"customerid\""));
		prompt(view, "LoginApp", "toast", "\"你好\"");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// toActivity must start the named activity for a result.
		prompt(view, "LoginApp", "toActivity", "\"RegistActivity\"");
		assertEquals(RegistActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		prompt(view, "LoginApp", "request", "\"userinfo\",\"{}\",{\"cb\":0}");
		// The JSON reply is embedded in the URL as a string literal, so its quotes arrive
		// backslash-escaped.
		assertTrue(callback(view, "LoginApp").contains("\\\"name\\\":\\\"张三\\\""));
		prompt(view, "LoginApp", "finish", "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedRequestToastsAndUnknownCallsAreRefused() throws Exception {
		WebView view = webView(Robolectric.setupActivity(UserInfoActivity.class));
		// A method the bridge does not know returns no answer.
		assertEquals(null, prompt(view, "UserInfoApp", "nothing", ""));
		Host.server("stop");
		try {
			prompt(view, "UserInfoApp", "request", "\"userinfo\",\"{}\",{\"cb\":0}");
			String failed = RuntimeEnvironment.getApplication().getString(R.string.server_expection);
			// The failure toast is shown later, so the test polls for it instead of asserting
			// once.
			Host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Runs even when the wait fails, so the following tests still find Host.server()
			// called.
			Host.server();
		}
	}

	@Test
	public void logoutReturnsBackfromOne() throws Exception {
		// Starting from "1" makes the logout's change to "0" observable.
		SharedPrefenceUtils.save2String("appuser", "logined", "1");
		UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
		prompt(webView(activity), "UserInfoApp", "logout", "");
		assertEquals("0", SharedPrefenceUtils.get8String("appuser", "logined", ""));
		// Logout must pass backfrom=1 back to the caller.
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("backfrom", 0));
		assertTrue(activity.isFinishing());
	}
}
