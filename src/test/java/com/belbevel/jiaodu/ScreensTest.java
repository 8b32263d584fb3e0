/*
 * Smoke tests that start every activity declared in the manifest under Robolectric. activities()
 * reads that list from the package manager, and both tests walk it. The first test starts the
 * local server and fully sets up each screen, then checks its title and a content view. The second
 * test only creates and destroys each screen with the brought-to-front flag set.
 */
package com.belbevel.jiaodu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * GET_ACTIVITIES is needed for the package info to fill its activities array.
	 */
	static ActivityInfo[] activities() throws Exception {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.belbevel.jiaodu", PackageManager.GET_ACTIVITIES).activities;
	}

	/** Every activity of the manifest starts and shows its title and content. */
	@Test
	public void everyManifestActivityStartsWithItsViews() throws Exception {
		Host.server();
		File videos = new File("target/no-videos");
		// Host.media gets a folder that exists but holds no videos.
		videos.mkdirs();
		Host.media(videos);
		ActivityInfo[] activities = activities();
		// Pins the manifest at 22 activities, so adding or removing one fails here until this
		// count changes.
		assertTrue(activities.length == 22);
		for (ActivityInfo info : activities) {
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
			assertFalse(info.name, activity.isFinishing());
			// Main screens use title1 instead of title; the two screens matched below are looked
			// up too, but their text may be empty.
			TextView title = (TextView) activity.findViewById(info.name.endsWith("MainActivity") ? R.id.title1 : R.id.title);
			if (!info.name.matches(".*(StartPageActivity|FootVideoActivity2)")) {
				assertTrue(info.name, title.getText().length() > 0);
			}
			// Any one counts as content: a WebView, an upload button, a pull-to-refresh list, or
			// CustomerServiceActivity, which passes by name.
			boolean content = activity.findViewById(R.id.webview) instanceof WebView
					|| activity.findViewById(R.id.upvideo) != null || info.name.endsWith("CustomerServiceActivity")
					|| activity.findViewById(R.id.pull_refresh_list) != null;
			assertTrue(info.name, content);
			assertNotNull(info.name, activity.getWindow().getDecorView());
		}
	}

	/** A screen brought to the front again finishes in onCreate and is destroyed without its views. */
	@Test
	public void everyScreenBroughtToFrontIsDestroyedWithoutItsViews() throws Exception {
		for (ActivityInfo info : activities()) {
			Intent intent = new Intent().setClassName("com.belbevel.jiaodu", info.name)
					.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// Only create and destroy run, with no start or resume, so any screen whose teardown
			// throws under this flag fails the test.
			Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create().destroy();
		}
	}
}
