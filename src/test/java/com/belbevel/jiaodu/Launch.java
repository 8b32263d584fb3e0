/*
 * Sets up the local server and a video folder served through the MediaStore provider before
 * building any activity, since screens may query them as soon as they are created. It then builds
 * the chosen activity and idles the main looper for a fixed time. Finally it prints visible text,
 * loaded pages, any showing dialog and the latest toast, and renders the window to
 * target/screen.png.
 */
package com.belbevel.jiaodu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as a device would: the stand-ins, then the manifest's launcher activity (or
 * -Dscreen=SomeActivity) through MyApplication; prints what the screen shows and saves
 * target/screen.png. Run: mvn -q test -Dtest=Launch [-Dscreen=MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class Launch {

	@Test
	public void launch() throws Exception {
		Host.server();
		File videos = new File("target/device-videos");
		videos.mkdirs();
		// The bundled tutorial video, copied as foot.mp4, becomes a row of the provider that
		// Host.media registers, with its duration read from the file.
		Files.copy(Paths.get("src/main/assets/html/video/tutorial.mp4"), new File(videos, "foot.mp4").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Host.media(videos);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String screen = System.getProperty("screen", "");
		// -Dscreen replaces the launcher intent with a class from the activities package, given by
		// simple name; for example, -Dscreen=SelectVideoActivity.
		if (!screen.isEmpty()) {
			intent = new Intent().setClassName(app, "com.belbevel.jiaodu.activities." + screen);
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, post-create, resume and visible, so the window is attached and
		// laid out before it is printed.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		long end = System.currentTimeMillis() + 1500;
		// The condition is time alone, so the looper idles for the full 1.5 s, letting posted work
		// and HTTP callbacks land.
		Host.waitFor(() -> System.currentTimeMillis() >= end);
		System.out.println("application: " + activity.getApplication().getClass().getName());
		System.out.println("screen: " + cls.getName());
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the screen qualifier in @Config
		// sets.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screen.png");
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE is skipped along with its whole
	 * subtree; a WebView prints its last loaded URL and a TextView its non-empty text.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
