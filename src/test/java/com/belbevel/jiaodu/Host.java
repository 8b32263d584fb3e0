package com.belbevel.jiaodu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Host parts for runs and tests: the server stand-in with a fresh copy of its data, a MediaStore
 * stand-in over a folder of video files, and waiting on the main looper.
 */
public class Host {
	public static final Path DATA = Paths.get("target/test-data.json");
	public static final Path UPLOADS = Paths.get("target/uploads");
	static File videoFolder;

	/** Starts JiaoduServer (once per JVM) on a fresh copy of stubs/server/data.json. */
	public static void server() throws Exception {
		// A fresh copy each call keeps server writes from one run out of the next.
		Files.copy(Paths.get("stubs/server/data.json"), DATA, StandardCopyOption.REPLACE_EXISTING);
		server("start", DATA, UPLOADS);
	}

	/** Calls a static method of JiaoduServer (stubs/server, in the unnamed package). */
	public static Object server(String method, Object... args) throws Exception {
		for (java.lang.reflect.Method m : Class.forName("JiaoduServer").getDeclaredMethods()) {
			// Matched by name and argument count only; the first match wins. Otherwise
			// NoSuchMethodException.
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Registers the MediaStore stand-in for authority "media" over the given folder. */
	public static void media(File folder) {
		videoFolder = folder;
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// Authority "media" matches the MediaStore URIs, so the app's queries reach MediaStandIn.
		Robolectric.buildContentProvider(MediaStandIn.class).create(info);
		Bitmap thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.rgb(0x00, 0x5D, 0xA4));
		// Every thumbnail request returns this same 32x24 bitmap.
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked after each looper idle, with 20 ms sleeps, until ten seconds
		// pass.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}

	/** MediaStore.Video stand-in: one row a file of the folder; its columns are found by name. */
	public static class MediaStandIn extends ContentProvider {
		static final String[] COLUMNS = { "_id", "title", "_data", "_size", "mime_type", "duration", "date_added" };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			File[] files = videoFolder.listFiles();
			// Sorting keeps ids stable: the first file by name is _id 1. sortOrder and selection
			// text are ignored, so rows come in name order.
			Arrays.sort(files);
			String last = uri.getLastPathSegment();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				// A URI ending in digits selects the row with that id. Otherwise args[0] must
				// equal the file path, or every file matches when args is null.
				boolean wanted = last.matches("\\d+") ? Integer.parseInt(last) == i + 1
						: args == null || args[0].equals(f.getPath());
				if (wanted) {
					// The title drops the last extension. date_added is in seconds, like
					// MediaStore.
					cursor.addRow(new Object[] { i + 1, f.getName().replaceAll("\\.\\w+$", ""), f.getPath(), f.length(),
							URLConnection.guessContentTypeFromName(f.getName()), durationMs(f), f.lastModified() / 1000 });
				}
			}
			return cursor;
		}

		/** The duration from an MP4's mvhd box; 0 for anything else. */
		static long durationMs(File f) {
			try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
				// Reads at most 1 MiB, so an mvhd box beyond that yields 0.
				byte[] bytes = new byte[(int) Math.min(f.length(), 1 << 20)];
				in.readFully(bytes);
				String text = new String(bytes, "ISO-8859-1");
				int at = text.indexOf("mvhd");
				if (at < 0) {
					return 0;
				}
				java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(bytes, at + 4, bytes.length - at - 4);
				// After "mvhd" come a version byte, 3 flag bytes, then two times of 8 bytes each
				// in version 1 or 4 bytes each in version 0.
				boolean v1 = b.get() == 1;
				b.position(b.position() + 3 + (v1 ? 16 : 8));
				long timescale = b.getInt() & 0xffffffffL;
				long duration = v1 ? b.getLong() : b.getInt() & 0xffffffffL;
				// Timescale 600 and duration 3000 give 5000 ms. A zero timescale throws and
				// returns 0.
				return duration * 1000 / timescale;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public String getType(Uri uri) {
			return "video/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
