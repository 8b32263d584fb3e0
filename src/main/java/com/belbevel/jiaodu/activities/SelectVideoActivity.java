/*
 * The adapter draws straight from videoList, so init and refresh refill that list in place and
 * then update the empty hint. Cached rows are read first, and MediaStore is queried again only
 * when the cache is empty, on a pull, or for the single-path lookup in onCreate. scan serves both
 * the full listing and that lookup, and back turns whichever VideoInfo is chosen into the activity
 * result.
 */
package com.belbevel.jiaodu.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.db.VideoDB;
import com.belbevel.jiaodu.dialog.DialogTools;
import com.belbevel.jiaodu.dto.VideoInfo;
import com.belbevel.jiaodu.utils.ShowBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本机视频列表(MediaStore.Video，缓存在 VideoDB)，下拉重新扫描；选中后以结果码 2 返回
 * path、size、time、format 和缩略图 bitmap。带 path 打开时直接返回该视频。
 */
public class SelectVideoActivity extends BaseActivity {
	Context mContext;
	private PullToRefreshListView listView;
	private TextView tishi;
	private VideoDB videoDB;
	/**
	 * The adapter reads this list directly, so it is refilled in place and never replaced.
	 */
	private List<VideoInfo> videoList = new ArrayList<VideoInfo>();
	private VideoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videolist_activity);
		ShowBar.barColor(this, R.color.lan_005DA4);
		mContext = this;
		videoDB = new VideoDB(mContext);
		String path = getIntent().getStringExtra("path");
		// A path extra makes scan match that exact DATA value. On a match the list UI is never
		// built; with no match the screen falls back to the normal list.
		if (path != null) {
			List<VideoInfo> found = scan(path);
			if (found.size() > 0) {
				back(found.get(0));
				// Returning here keeps init from building views on a screen that back has already
				// finished.
				return;
			}
		}
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.enjoy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTools.showShare();
			}
		});
		tishi = (TextView) findViewById(R.id.tishi);
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		adapter = new VideoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				back((VideoInfo) parent.getItemAtPosition(position));
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
				// refresh has already finished synchronously at this point; posting
				// onRefreshComplete defers it until the current callback returns.
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}
		});
		// Cached rows are shown when there are any. An empty cache, as on first open, triggers a
		// full scan, and that scan also decides whether the hint shows.
		videoList.addAll(videoDB.findAll());
		if (videoList.size() == 0) {
			refresh();
		} else {
			tishi.setVisibility(View.GONE);
		}
	}

	//重新扫描本机视频并缓存
	private void refresh() {
		// The list is rebuilt first and the cache is rewritten from it, so after each refresh the
		// table holds exactly the rows on screen.
		videoList.clear();
		videoList.addAll(scan(null));
		videoDB.deleteAll();
		videoDB.saveVideoData(videoList);
		tishi.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Queries newest first by DATE_ADDED. A null path returns every external video; a path is
	 * bound to a DATA=? filter. Column indexes are looked up by name on each row.
	 */
	private List<VideoInfo> scan(String path) {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				path == null ? null : MediaStore.Video.Media.DATA + "=?", path == null ? null : new String[] { path },
				MediaStore.Video.Media.DATE_ADDED + " desc");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		while (cursor.moveToNext()) {
			VideoInfo info = new VideoInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
			info.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
			// DATE_ADDED is in seconds while Date takes milliseconds, hence the factor: a value of
			// 90 becomes 90000 ms.
			info.setDate(format.format(new Date(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000)));
			info.setSize(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
			info.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
			info.setTime(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
			info.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * Fetches MediaStore's smallest thumbnail kind by row id. The result can be null, and both
	 * back and ImageView accept that.
	 */
	private Bitmap thumbnail(VideoInfo info) {
		return MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), info.getId(),
				MediaStore.Video.Thumbnails.MICRO_KIND, null);
	}

	private void back(VideoInfo info) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = thumbnail(info);
		// Without a thumbnail nothing is written, so the bitmap extra is an empty byte array
		// rather than absent.
		if (bitmap != null) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent data = new Intent();
		data.putExtra("path", info.getFilePath());
		data.putExtra("size", info.getSize());
		data.putExtra("time", info.getTime());
		data.putExtra("format", info.getMimeType());
		data.putExtra("bitmap", out.toByteArray());
		setResult(2, data);
		finish();
	}

	private class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row has its image and both texts overwritten, so nothing from an
				// earlier position remains.
				convertView = getLayoutInflater().inflate(R.layout.videolistitem, parent, false);
			}
			VideoInfo info = videoList.get(position);
			((ImageView) convertView.findViewById(R.id.video_iv)).setImageBitmap(thumbnail(info));
			((TextView) convertView.findViewById(R.id.video_name)).setText(info.getTitle());
			((TextView) convertView.findViewById(R.id.video_date)).setText(info.getDate());
			return convertView;
		}
	}
}
