/*
 * Robolectric tests of the main tabbed screen and of VideoTutorial's full-screen video. assertTab
 * is the shared check. After idling the looper, it compares the pager position, each tab's text
 * color and icon, the visible title, the share button and the URL loaded by the current page's
 * WebView. The other tests cover tab clicks, the id extra, back handling with results, the share
 * chooser and the tutorial's custom view.
 */
package com.belbevel.jiaodu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevel.jiaodu.Host;
import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.utils.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	/**
	 * Parallel arrays indexed 0 to 3 in pager order; the tab layout, label, icon, selected icon
	 * and page name must stay aligned.
	 */
	static final int[] TABS = { R.id.shouye_layout, R.id.shangcheng_layout, R.id.gouwuche_layout, R.id.wode_layout };
	static final int[] TEXTS = { R.id.shouye_text, R.id.shangcheng_text, R.id.gouwuche_text, R.id.wode_text };
	static final int[] IMAGES = { R.id.shouye_image, R.id.shangcheng_image, R.id.gouwuche_image, R.id.wode_image };
	static final int[] BLUE = { R.drawable.shouye_lan, R.drawable.shangcheng_lan, R.drawable.gouwuche_lan, R.drawable.wode_lan };
	static final String[] PAGES = { "home", "store", "shoppingcart", "mine" };

	void assertTab(MainActivity activity, int tab) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tab, ((NoScrollViewPager) activity.findViewById(R.id.mainVP)).getCurrentItem());
		for (int i = 0; i < 4; i++) {
			// Only the tab at index tab gets lan_005DA4 text and its BLUE icon; every other tab
			// gets hui_333 and a different icon.
			int color = app.getResources().getColor(i == tab ? R.color.lan_005DA4 : R.color.hui_333);
			assertEquals(color, ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor());
			int icon = shadowOf(((ImageView) activity.findViewById(IMAGES[i])).getBackground()).getCreatedFromResId();
			assertEquals(i == tab, icon == BLUE[i]);
		}
		int[] titles = { R.string.tittle, R.string.tittle__, R.string.gouwuche, R.string.wode };
		// Tab 0 shows title1, while the others share title2, each with its own string.
		TextView shown = (TextView) activity.findViewById(tab == 0 ? R.id.title1 : R.id.title2);
		assertTrue(shown.isShown());
		assertEquals(app.getString(titles[tab]), shown.getText());
		// The enjoy button is hidden only on tab 3.
		assertEquals(tab == 3 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.enjoy).getVisibility());
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which
		// finds the page fragment for this tab.
		View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainVP + ":" + tab).getView();
		assertEquals("file:///android_asset/html/" + PAGES[tab] + ".html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void tappingATabShowsItsPageAndTitleAndSwipingDoesNothing() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTab(activity, 0);
		// The order 1, 2, 3, 0 ends back on the first tab, so switching back to tab 0 is checked
		// too.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			activity.findViewById(TABS[tab]).performClick();
			assertTab(activity, tab);
		}
		NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.mainVP);
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 300, 0);
		// The pager must neither intercept nor handle a touch, so pages change only through tab
		// clicks or the id extra.
		assertFalse(pager.onInterceptTouchEvent(down));
		assertFalse(pager.onTouchEvent(down));
	}

	@Test
	public void idExtraOpensThatTab() {
		for (int tab = 0; tab < 4; tab++) {
			// The id extra is the tab index to open at start.
			Intent intent = new Intent(app, MainActivity.class).putExtra("id", tab);
			assertTab(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), tab);
		}
	}

	@Test
	public void backGoesHomeAndBackfromOneEndsTheApp() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The first back press starts the home screen instead of finishing.
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());

		Intent userInfo = new Intent(activity, UserInfoActivity.class);
		activity.startActivityForResult(userInfo, 0);
		// A result with backfrom 3 keeps the screen open; backfrom 1 below finishes it.
		shadowOf(activity).receiveResult(userInfo, Activity.RESULT_OK, new Intent().putExtra("backfrom", 3));
		assertFalse(activity.isFinishing());
		// System.exit would end the test JVM, so this manager allows everything but exit, which it
		// turns into an exception caught below; the old manager is restored in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.startActivityForResult(userInfo, 0);
			shadowOf(activity).receiveResult(userInfo, Activity.RESULT_OK, new Intent().putExtra("backfrom", 1));
		} catch (RuntimeException exit) {
			// System.exit(0) follows finish(); it is stopped here.
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareHandsTheAppTextAndUrlToTheChooser() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.enjoy).performClick();
		// The chooser is started through the application context, so it is read from the
		// application's shadow.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("您真的了解您自己的脚吗"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.sample-maker.example"));
	}

	@Test
	public void tutorialShowsAPageCustomViewFullScreenAndHidesIt() {
		VideoTutorial activity = Robolectric.setupActivity(VideoTutorial.class);
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/html/videocourse.html", shadowOf(web).getLastLoadedUrl());
		// Calling onPageFinished by hand must make the client load the page's onPageFinished
		// script.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/html/videocourse.html");
		assertEquals("javascript:onPageFinished();", shadowOf(web).getLastLoadedUrl());

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		View video = new View(activity);
		boolean[] hidden = new boolean[1];
		// The flag records whether hiding the view runs the callback handed in here.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		FrameLayout frame = (FrameLayout) activity.findViewById(R.id.video_view);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(video, frame.getChildAt(0));
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// setQualifiers supplies the landscape configuration a real rotation would bring, and
		// onConfigurationChanged is then called with it by hand.
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		// Landscape adds FLAG_FULLSCREEN to the window; back in portrait the flag must be cleared.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		chrome.onHideCustomView();
		assertTrue(hidden[0]);
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(0, frame.getChildCount());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.getResources().getConfiguration().orientation);
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
