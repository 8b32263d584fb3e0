/*
 * Robolectric tests of the start screen's version check against the local server. Each test edits
 * the server's data file through data() or version(), starts the screen and then waits for the
 * outcome. Outcomes are the index page for the login state, an update dialog that may download the
 * apk and start its installer, or a warning dialog. Warnings cover no network, a silent server and
 * an answer without a version. setUp mounts external storage and creates the folder of
 * VariableTools.savePath, so a download has somewhere to be written.
 */
package com.belbevel.jiaodu.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.belbevel.jiaodu.Host;
import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.db.SharedPrefenceUtils;
import com.belbevel.jiaodu.utils.VariableTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(VariableTools.savePath).getParentFile().mkdirs();
	}

	static void version(String versionno, String forceflag) throws Exception {
		// The patterns replace whatever quoted value is present and allow space after the colon,
		// so repeated edits keep matching.
		data("\"versionno\":\\s*\"[^\"]*\"", "\"versionno\":\"" + versionno + "\"");
		data("\"forceflag\":\\s*\"[^\"]*\"", "\"forceflag\":\"" + forceflag + "\"");
	}

	/** Rewrites the server stand-in's data: every match of regex becomes replacement. */
	static void data(String regex, String replacement) throws Exception {
		// In replaceAll, $ and backslash are special in the replacement; the callers' replacements
		// contain neither.
		String data = new String(Files.readAllBytes(Host.DATA), "UTF-8").replaceAll(regex, replacement);
		Files.write(Host.DATA, data.getBytes("UTF-8"));
	}

	static WebView webView(StartPageActivity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	static AlertDialog dialog() throws Exception {
		// The dialog comes only after the version answer arrives; a dialog left from an earlier
		// start would also end this wait, hence the reset before a second screen.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sameVersionOpensTheIndexPageOfTheLoginState() throws Exception {
		WebView loggedOut = webView(Robolectric.setupActivity(StartPageActivity.class));
		// Logged out, the screen loads index.html; with logined 1 under appuser, index1.html; a
		// matching version brings no dialog.
		Host.waitFor(() -> "file:///android_asset/html/index.html".equals(shadowOf(loggedOut).getLastLoadedUrl()));
		SharedPrefenceUtils.save2String("appuser", "logined", "1");
		WebView loggedIn = webView(Robolectric.setupActivity(StartPageActivity.class));
		Host.waitFor(() -> "file:///android_asset/html/index1.html".equals(shadowOf(loggedIn).getLastLoadedUrl()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionCanWaitOrDownloadAndInstall() throws Exception {
		// forceflag 0 offers both wait and update; forceflag 1 in the next test hides the wait
		// button.
		version("2.0", "0");
		StartPageActivity waiting = Robolectric.setupActivity(StartPageActivity.class);
		AlertDialog dialog = dialog();
		assertEquals(app.getString(R.string.app_find_new_version), shadowOf(dialog).getMessage());
		assertEquals(app.getString(R.string.wait_to_update), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Choosing to wait continues as if up to date and loads index.html.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> "file:///android_asset/html/index.html".equals(shadowOf(webView(waiting)).getLastLoadedUrl()));

		ShadowAlertDialog.reset();
		StartPageActivity updating = Robolectric.setupActivity(StartPageActivity.class);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertDownloadedAndInstalled(updating);
	}

	@Test
	public void forcedVersionHasOneButtonToDownload() throws Exception {
		version("2.0", "1");
		StartPageActivity activity = Robolectric.setupActivity(StartPageActivity.class);
		AlertDialog dialog = dialog();
		assertEquals(app.getString(R.string.app_find_new_must_version), shadowOf(dialog).getMessage());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertDownloadedAndInstalled(activity);
	}

	void assertDownloadedAndInstalled(StartPageActivity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the newest dialog must be the download progress dialog.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar));
		Host.waitFor(() -> app.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
		// The saved file must equal, byte for byte, the apk the server sends.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/3DJiaoDu.apk")),
				Files.readAllBytes(Paths.get(VariableTools.saveFileName)));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer is an ACTION_VIEW intent with the apk MIME type, aimed at the saved file's
		// path.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(VariableTools.saveFileName, install.getData().getPath());
	}

	@Test
	public void noNetworkWarns() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; the warning is checked at once, with no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.setupActivity(StartPageActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.intenternet_toast), shadowOf(dialog).getMessage());
	}

	@Test
	public void silentServerOrAnAnswerWithoutAVersionGetsTheFailureDialogAfterFourSeconds() throws Exception {
		Host.server("stop");
		// A socket bound on port 80 that never answers keeps the request hanging, so only the
		// screen's timeout ends it.
		try (ServerSocket silent = new ServerSocket()) {
			silent.setReuseAddress(true);
			silent.bind(new InetSocketAddress(80));
			Robolectric.setupActivity(StartPageActivity.class);
			// No dialog at 3900 ms but one at 4100 ms puts the timeout between the two.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(app.getString(R.string.intenternet_server_failure),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		// Restarted so the second case runs against a server that answers.
		Host.server();

		ShadowAlertDialog.reset();
		// Removing the versionno entry with its trailing comma leaves the answer without a
		// version.
		data("\"versionno\":\\s*\"[^\"]*\",", "");
		Robolectric.setupActivity(StartPageActivity.class);
		// The real sleep lets the answer arrive; then 4100 ms of looper time must reach the same
		// failure dialog.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(app.getString(R.string.intenternet_server_failure),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void firstBackPressAsksForASecond() throws Exception {
		StartPageActivity activity = Robolectric.setupActivity(StartPageActivity.class);
		// onKeyDown must consume the first back press and show the exit_two toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(app.getString(R.string.exit_two), ShadowToast.getTextOfLatestToast());
	}
}
