/*
 * Supplies a custom control layout wired to the player given in setMediaPlayer. Each button and
 * seek-bar handler acts on that player and then calls refresh, which copies play state, position
 * and duration into the views; show also refreshes each time the bar appears. All positions are in
 * milliseconds, and the full-screen button only sends a message to the host handler.
 */
package com.belbevel.jiaodu.views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.utils.VariableTools;

/**
 * 视频控制条(mediavideo_layout)：播放/暂停、快退、快进、进度和全屏；全屏按钮向 handler 发送
 * VariableTools.SCREN_CHANGE。
 */
public class MyMediaController extends MediaController {
	private Handler handler;
	private MediaPlayerControl player;
	private ImageButton start;
	private SeekBar seekbar;
	private TextView atime, ctime;

	public MyMediaController(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		super.setMediaPlayer(player);
		this.player = player;
	}

	@Override
	protected View makeControllerView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.mediavideo_layout, null);
		start = (ImageButton) v.findViewById(R.id.start);
		seekbar = (SeekBar) v.findViewById(R.id.seekbar);
		atime = (TextView) v.findViewById(R.id.atime);
		ctime = (TextView) v.findViewById(R.id.ctime);
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				refresh();
			}
		});
		v.findViewById(R.id.goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rewinds 5000 ms, clamped at 0: from 3200 ms it seeks to 0, and from 12000 ms to
				// 7000.
				player.seekTo(Math.max(0, player.getCurrentPosition() - 5000));
				refresh();
			}
		});
		v.findViewById(R.id.goforword).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skips forward 5000 ms, clamped at the duration so a seek never passes the end.
				player.seekTo(Math.min(player.getDuration(), player.getCurrentPosition() + 5000));
				refresh();
			}
		});
		v.findViewById(R.id.full).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(VariableTools.SCREN_CHANGE);
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags seek; refresh's own setProgress calls arrive with fromUser false
				// and are ignored here.
				if (fromUser) {
					player.seekTo(progress);
					atime.setText(time(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		return v;
	}

	@Override
	public void show(int timeout) {
		super.show(timeout);
		refresh();
	}

	private void refresh() {
		// refresh can run before makeControllerView has built the views or before a player is
		// attached; in that case it does nothing.
		if (player == null || start == null) {
			return;
		}
		start.setImageResource(player.isPlaying() ? R.drawable.pause_bai : R.drawable.play_bai);
		// The bar's range is the duration in ms, so a progress value can be passed straight to
		// seekTo.
		seekbar.setMax(player.getDuration());
		seekbar.setProgress(player.getCurrentPosition());
		atime.setText(time(player.getCurrentPosition()));
		ctime.setText(time(player.getDuration()));
	}

	private static String time(int ms) {
		// Truncates to whole seconds and prints minutes:seconds. 125900 ms gives 125 s, shown as
		// 02:05, and one hour shows as 60:00.
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
