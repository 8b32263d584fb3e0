/*
 * Robolectric tests of the foot-video screens and of the video picker they start for a result.
 * setUp starts the local server and copies a sample mp4 into target/videos as the only video. It
 * also stores customer id 1, sets a Wi-Fi network and deletes earlier uploads. pick() drives the
 * select button through SelectVideoActivity and back with deliver(), so most tests begin from a
 * screen that already holds foot.mp4, and confirm() opens the upload dialog from there. Upload
 * tests wait on toasts, then compare the files under target/uploads and the text in Host.DATA.
 */
package com.belbevel.jiaodu.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belbevel.jiaodu.Host;
import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.db.SharedPrefenceUtils;
import com.belbevel.jiaodu.views.MyMediaController;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FootVideoActivityTest {
	/**
	 * This folder is handed to Host.media, so VIDEO is the one file the picker can list unless a
	 * test adds another.
	 */
	static final File VIDEOS = new File("target/videos");
	static final File VIDEO = new File(VIDEOS, "foot.mp4");
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.server();
		VIDEOS.mkdirs();
		// REPLACE_EXISTING lets setUp run again over a copy left by an earlier test.
		Files.copy(Paths.get("src/main/assets/html/video/tutorial.mp4"), VIDEO.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Host.media(VIDEOS);
		SharedPrefenceUtils.save2String("appuser", "customerid", "1");
		network(ConnectivityManager.TYPE_WIFI);
		// Deleting both upload targets means each test compares only bytes written by its own
		// upload.
		Files.deleteIfExists(Paths.get("target/uploads/1-foot.mp4"));
		Files.deleteIfExists(Paths.get("target/uploads/1-socket.mp4"));
	}

	/**
	 * Replaces the active network with a connected one of the given ConnectivityManager type; the
	 * confirm dialog's message depends on it.
	 */
	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so posted work is done before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a result to the screen the way Android does: pause, result, resume. */
	static void deliver(ActivityController<? extends Activity> screen, ShadowActivity.IntentForResult request,
			int resultCode, Intent data) {
		// The screen must be resumed when this is called, as setup() leaves it; pausing first
		// keeps the pause, result, resume order valid.
		screen.pause();
		shadowOf(screen.get()).receiveResult(request.intent, resultCode, data);
		screen.resume();
	}

	/** SelectVideoActivity as started for a result: a tap on its first video, or its answer to a path. */
	static ShadowActivity answerOf(ShadowActivity.IntentForResult request, boolean tap) {
		// Built from the very intent the screen sent, so extras such as path reach the picker.
		SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class, request.intent).setup().get();
		if (tap) {
			ListView list = ((PullToRefreshListView) select.findViewById(R.id.pull_refresh_list)).getRefreshableView();
			// Position getHeaderViewsCount() is the first adapter row, since the pull-to-refresh
			// list places its header rows first.
			list.performItemClick(null, list.getHeaderViewsCount(), 0);
		}
		// Whether tapped or answering a path, the picker must have finished itself; its result is
		// then read from its shadow.
		assertTrue(select.isFinishing());
		return shadowOf(select);
	}

	static <T extends Activity> ActivityController<T> pick(Class<T> cls) {
		ActivityController<T> screen = Robolectric.buildActivity(cls).setup();
		screen.get().findViewById(R.id.select).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
		// Request code 100 marks a pick from the select button; the camera path in
		// shootingLeadsThroughSelectVideoToTheSameVideo uses 103.
		assertEquals(100, request.requestCode);
		ShadowActivity answer = answerOf(request, true);
		// Result code 2 is what the picker returns for a chosen video; deliver hands that code and
		// intent back unchanged.
		assertEquals(2, answer.getResultCode());
		deliver(screen, request, answer.getResultCode(), answer.getResultIntent());
		return screen;
	}

	void assertVideoShown(Activity activity) {
		assertEquals("mp4", text(activity, R.id.video_format));
		// Expected size comes from the activity's own bytes2kb, so the test follows its formatting
		// instead of fixing a string.
		assertEquals(FootVideoActivity.bytes2kb(VIDEO.length()), text(activity, R.id.video_size));
		// The sample clip is two seconds long, shown as hours, minutes and seconds.
		assertEquals("00:00:02", text(activity, R.id.video_time));
	}

	@Test
	public void pickingAVideoFillsFormatSizeAndTime() {
		assertVideoShown(pick(FootVideoActivity.class).get());
		assertVideoShown(pick(FootVideoActivity2.class).get());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void videoListIsCachedUntilPullToRefreshRescans() throws Exception {
		// Removes a more.mp4 left by an earlier run, so the first scan sees only foot.mp4.
		Files.deleteIfExists(new File(VIDEOS, "more.mp4").toPath());
		// This first picker scans the folder while it holds one video.
		Robolectric.setupActivity(SelectVideoActivity.class);
		// Added after the first scan, so it can appear only once the folder is rescanned.
		Files.copy(VIDEO.toPath(), new File(VIDEOS, "more.mp4").toPath());
		try {
			SelectVideoActivity select = Robolectric.setupActivity(SelectVideoActivity.class);
			PullToRefreshListView list = (PullToRefreshListView) select.findViewById(R.id.pull_refresh_list);
			// Header and footer views are subtracted; 1 row means the second picker reused the
			// earlier one-video list.
			assertEquals(1, list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount()
					- list.getRefreshableView().getFooterViewsCount());
			// A released pull calls the list's OnRefreshListener (PullToRefreshBase.onTouchEvent).
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			// The listener field is private, so reflection reaches it and onRefresh is called
			// directly instead of faking a drag.
			listener.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
			// Idling runs what the refresh posted to the main looper before the rows are counted
			// again.
			idle();
			assertEquals(2, list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount()
					- list.getRefreshableView().getFooterViewsCount());
			assertEquals(View.GONE, select.findViewById(R.id.tishi).getVisibility());
		} finally {
			// Deleted in finally so other tests still see a single video.
			Files.delete(new File(VIDEOS, "more.mp4").toPath());
		}
	}

	@Test
	public void shootingLeadsThroughSelectVideoToTheSameVideo() {
		ActivityController<FootVideoActivity> screen = Robolectric.buildActivity(FootVideoActivity.class).setup();
		screen.get().findViewById(R.id.takephoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		// takephoto must start the platform video-capture intent for a result.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		// The content URI is only the capture result; the screen must then ask the picker with the
		// path of VIDEO.
		deliver(screen, camera, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
		ShadowActivity.IntentForResult select = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(103, select.requestCode);
		assertEquals(VIDEO.getPath(), select.intent.getStringExtra("path"));
		// With tap false, the picker answers the path it was given, without a list click.
		ShadowActivity answer = answerOf(select, false);
		deliver(screen, select, answer.getResultCode(), answer.getResultIntent());
		assertVideoShown(screen.get());
	}

	@Test
	public void eachVideoStatusShowsItsText() {
		// Indexed by status + 1: -1 and 0 both read not_upload, 1 to_audit, 2 approved, 3
		// not_approved.
		int[] texts = { R.string.not_upload, R.string.not_upload, R.string.to_audit, R.string.approved, R.string.not_approved };
		for (int status = -1; status <= 3; status++) {
			// Restored each round because one status clears the saved path.
			SharedPrefenceUtils.save2String("video_savepath", "1", "/nowhere.mp4");
			SharedPrefenceUtils.save2String("appuser", "videostatus", String.valueOf(status));
			Activity activity = Robolectric.setupActivity(FootVideoActivity.class);
			assertEquals(app.getString(texts[status + 1]), text(activity, R.id.video_status));
			// Only status 2 empties the path saved under key 1; every other status keeps
			// /nowhere.mp4.
			assertEquals(status == 2 ? "" : "/nowhere.mp4", SharedPrefenceUtils.get8String("video_savepath", "1", ""));
		}
	}

	@Test
	public void noVideoChosenAsksForOne() {
		Activity activity = Robolectric.setupActivity(FootVideoActivity.class);
		// With no video picked, both the play image and the upload button answer with the
		// select_video toast.
		activity.findViewById(R.id.bofan_iv).performClick();
		assertEquals(app.getString(R.string.select_video), ShadowToast.getTextOfLatestToast());
		// Reset so the second check cannot pass on the first click's toast.
		ShadowToast.reset();
		activity.findViewById(R.id.upvideo).performClick();
		assertEquals(app.getString(R.string.select_video), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playingShowsTheVideoAndFullScreenSwitchesBackAndForth() {
		FootVideoActivity activity = pick(FootVideoActivity.class).get();
		playInFullScreenAndBack(activity, activity.myMediaController);
		FootVideoActivity2 second = pick(FootVideoActivity2.class).get();
		playInFullScreenAndBack(second, second.myMediaController);
	}

	/** Full screen holds the page still; back from it, the page scrolls again. */
	static void playInFullScreenAndBack(Activity activity, MyMediaController controller) {
		// Play hides the play image, shows the VideoView and starts it.
		activity.findViewById(R.id.bofan_iv).performClick();
		VideoView video = (VideoView) activity.findViewById(R.id.videoView);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bofan_iv).getVisibility());
		assertTrue(video.isPlaying());
		View scroll = activity.findViewById(R.id.scroll);
		// One move event serves both checks; the scroll listener's return value tells whether the
		// move was swallowed.
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
		// Anchored first, so the full button is looked up among the controller's views.
		controller.setAnchorView(video);
		controller.findViewById(R.id.full).performClick();
		// Each toggle is followed by idle() before its visibility checks.
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.upvideo).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.RL1).getVisibility());
		assertTrue(shadowOf(scroll).getOnTouchListener().onTouch(scroll, move));
		controller.findViewById(R.id.full).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.upvideo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.RL1).getVisibility());
		assertFalse(shadowOf(scroll).getOnTouchListener().onTouch(scroll, move));
	}

	static Dialog confirm(Activity activity) {
		// Each call clicks upload again and returns the newest dialog, built for the network
		// active at that moment.
		activity.findViewById(R.id.upvideo).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void confirmDialogTellsWifiFromMobileAndDecliningMovesOn() throws Exception {
		Activity activity = pick(FootVideoActivity.class).get();
		assertEquals(app.getString(R.string.netok_and_upvideo), ((TextView) confirm(activity).findViewById(R.id.msg)).getText());
		network(ConnectivityManager.TYPE_MOBILE);
		Dialog dialog = confirm(activity);
		assertEquals(app.getString(R.string.in_not_wifi), ((TextView) dialog.findViewById(R.id.msg)).getText());
		dialog.findViewById(R.id.bt_no).performClick();
		// 1800 ms of main-looper time lets the delayed move to SelectUserActivity run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertEquals(SelectUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Declined: the server's video status stays as it was (no shootvideo).
		Thread.sleep(500);
		// (?s) lets the match span lines, and \s* allows space after the colon; -1 is the status
		// the data held before.
		assertTrue(new String(Files.readAllBytes(Host.DATA), "UTF-8").matches("(?s).*\"videostatus\":\\s*\"-1\".*"));
	}

	@Test
	public void multipartUploadArrivesWholeAndTheVideoIsShownAgain() throws Exception {
		Activity activity = pick(FootVideoActivity.class).get();
		confirm(activity).findViewById(R.id.bt_yes).performClick();
		// The upload completes asynchronously, so the test waits for the success toast instead of
		// a fixed delay.
		Host.waitFor(() -> app.getString(R.string.up_success).equals(ShadowToast.getTextOfLatestToast()));
		// Byte-for-byte equality shows the multipart body arrived whole.
		assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(Paths.get("target/uploads/1-foot.mp4")));
		assertEquals(app.getString(R.string.to_audit), text(activity, R.id.video_status));
		// Server status 1 matches the to_audit text the screen now shows, as in the status table
		// above.
		assertTrue(new String(Files.readAllBytes(Host.DATA), "UTF-8").contains("\"videostatus\":\"1\""));
		// 1200 ms lets the delayed move to SelectUserActivity fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(SelectUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A fresh screen still shows the same format, size and time after the upload.
		assertVideoShown(Robolectric.setupActivity(FootVideoActivity.class));
	}

	@Test
	public void cancelledAndFailedUploadsDoNotSucceed() throws Exception {
		Activity activity = pick(FootVideoActivity.class).get();
		confirm(activity).findViewById(R.id.bt_yes).performClick();
		// After confirming, the newest dialog is the progress dialog, and its bt button cancels
		// the upload.
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.findViewById(R.id.bt).performClick();
		assertTrue(!progress.isShowing());
		// Sleeping gives the upload time to react to the cancel; idling then runs what it posted,
		// and no success toast may follow.
		Thread.sleep(300);
		idle();
		assertTrue(!app.getString(R.string.up_success).equals(ShadowToast.getTextOfLatestToast()));

		// With the server stopped the upload fails with up_fail and the status returns to
		// not_upload; finally restarts the server for later tests.
		Host.server("stop");
		try {
			confirm(activity).findViewById(R.id.bt_yes).performClick();
			Host.waitFor(() -> app.getString(R.string.up_fail).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(app.getString(R.string.not_upload), text(activity, R.id.video_status));
		} finally {
			Host.server();
		}
	}

	/**
	 * A stopped socket upload leaves its first bytes on the server and its path and their count in
	 * videoUP; a count left by another video is not taken.
	 */
	@Test
	public void socketUploadResumesFromCurrentToAWholeFile() throws Exception {
		byte[] video = Files.readAllBytes(VIDEO.toPath());
		// An offset saved for /another.mp4 must be ignored, so this upload sends foot.mp4 from
		// byte 0 and arrives whole.
		SharedPrefenceUtils.save2String("videoUP", "videoPath", "/another.mp4");
		SharedPrefenceUtils.save2Long("videoUP", "current", 1000);
		confirm(pick(FootVideoActivity2.class).get()).findViewById(R.id.bt_yes).performClick();
		Host.waitFor(() -> app.getString(R.string.up_success).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(video, Files.readAllBytes(Paths.get("target/uploads/1-socket.mp4")));
		ShadowToast.reset();

		// The first part on the server is marked (zeros), so what arrives whole shows where sending began.
		byte[] expected = video.clone();
		// If sending started again at 0, these zeros would be overwritten and the final comparison
		// would fail.
		java.util.Arrays.fill(expected, 0, 1000, (byte) 0);
		try (RandomAccessFile part = new RandomAccessFile("target/uploads/1-socket.mp4", "rw")) {
			part.write(expected, 0, 1000);
		}
		// The saved path now matches VIDEO, so the offset of 1000 applies and sending resumes
		// there.
		SharedPrefenceUtils.save2String("videoUP", "videoPath", VIDEO.getPath());
		SharedPrefenceUtils.save2Long("videoUP", "current", 1000);
		Activity activity = pick(FootVideoActivity2.class).get();
		confirm(activity).findViewById(R.id.bt_yes).performClick();
		Host.waitFor(() -> app.getString(R.string.up_success).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(expected, Files.readAllBytes(Paths.get("target/uploads/1-socket.mp4")));
	}
}
