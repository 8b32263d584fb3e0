/*
 * Lets the user pick or record a video, preview it with a thumbnail and a video view, and upload
 * it, showing the review status from preferences. Selections come back through onActivityResult,
 * which fills videoPath, size, longTime and format; onResume then shows that metadata, or, when
 * format is empty, reloads the path saved after the last successful upload. Uploading starts from
 * a confirmation dialog: updateStatus posts a status change, progressBar builds a progress dialog,
 * and uploadFile streams the file over a plain socket on a background thread. The thread reports
 * back through myHandler messages. Resume data in the "videoUP" preference group lets a later
 * upload of the same path start from the saved byte offset. The same handler also switches
 * full-screen playback when the media controller asks.
 */
package com.belbevel.jiaodu.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.db.SharedPrefenceUtils;
import com.belbevel.jiaodu.dto.VideoInfo;
import com.belbevel.jiaodu.utils.ConnectionJudge;
import com.belbevel.jiaodu.utils.ShowBar;
import com.belbevel.jiaodu.utils.UseTools;
import com.belbevel.jiaodu.utils.VariableTools;
import com.belbevel.jiaodu.views.MyMediaController;
import com.belbevel.jiaodu.views.MyVideoView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * @类说明   : 自行摄像
 */
@SuppressLint("ClickableViewAccessibility")
public class FootVideoActivity2 extends BaseActivity implements OnClickListener {
	/**
	 * Set to the activity itself in onCreate; the anonymous callbacks below use it for toasts,
	 * dialogs and intents.
	 */
	Context mContext;
	private RelativeLayout top_left, RL1, RL4;
	private LinearLayout RL5;
	private ScrollView scroll;
	/**
	 * videoPath stays null until a video is chosen or reloaded. size and longTime hold numeric
	 * strings (bytes and milliseconds) that are parsed later. format holds only the MIME subtype,
	 * such as "mp4" from "video/mp4".
	 */
	private String videoPath = null, format = null,size,longTime;
	private Button select, takephoto, upvideo, check_video;
	private ImageView bg_iv, bofan_iv;
	private MyVideoView videoView;
	MyMediaController myMediaController;
	private TextView video_format, video_size, video_time, video_status; 
	private List<VideoInfo> videoList;
	HttpUtils httpUtils;
	/**
	 * Created on the UI thread in init, so messages from the upload thread update views on the
	 * main thread.
	 */
	private Handler myHandler;
	/**
	 * Each dialog builder (confirm, progress, wait) overwrites this field, so every dismiss call
	 * closes whichever dialog was built last.
	 */
	private Dialog myDialog;
	private boolean fullscreen = false;// 是否全屏
	/**
	 * progressBar and tv are bound by progressBar() and stay null until the first upload dialog is
	 * built; the handler's progress case writes to them.
	 */
	private ProgressBar progressBar;
	private Bitmap bitmap;
	private TextView tv;
	GradientDrawable.Orientation orientation;
	/**
	 * Read by the upload loop before each chunk; uploadFile sets it true and the cancel message
	 * sets it false.
	 */
	private boolean start=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When brought to front by flag, the activity finishes before setContentView and init, so
		// no view field is bound in this instance.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			// Must run before setContentView, or the window feature request fails.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_footvideo);
			// 顶部状态栏
			ShowBar.barColor(this, R.color.lan_005DA4);
			mContext = this;
			init();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
	private void init() {
		httpUtils = new HttpUtils();
		top_left = (RelativeLayout) findViewById(R.id.top_left);
		scroll = (ScrollView) findViewById(R.id.scroll);
		RL1 = (RelativeLayout) findViewById(R.id.RL1);
		RL4 = (RelativeLayout) findViewById(R.id.RL4);
		RL5 = (LinearLayout) findViewById(R.id.RL5);
		select = (Button) findViewById(R.id.select);
		takephoto = (Button) findViewById(R.id.takephoto);
		upvideo = (Button) findViewById(R.id.upvideo);
		check_video = (Button) findViewById(R.id.check_video);
		bg_iv = (ImageView) findViewById(R.id.bg_iv);
		bofan_iv = (ImageView) findViewById(R.id.bofan_iv);
		videoView = (MyVideoView) findViewById(R.id.videoView);
		video_format = (TextView) findViewById(R.id.video_format);
		video_size = (TextView) findViewById(R.id.video_size);
		video_time = (TextView) findViewById(R.id.video_time);
		video_status = (TextView) findViewById(R.id.video_status);
		// 监听
		top_left.setOnClickListener(this);
		select.setOnClickListener(this);
		takephoto.setOnClickListener(this);
		bofan_iv.setOnClickListener(this);
		upvideo.setOnClickListener(this);
		check_video.setOnClickListener(this);
		// 初始化
		bg_iv.setVisibility(View.VISIBLE);
		bofan_iv.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		myHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// MyMediaController receives this handler at construction and posts this message
				// to switch size.
				case VariableTools.SCREN_CHANGE://全屏或小屏
					screnChange();// 全屏或小屏 切换
					break;
				case VariableTools.UPLOADVIDEO_PROGRESS:
					// msg.obj is a Long cumulative offset that includes any resumed start. The
					// progress bar max is the file size in bytes, so both use the same unit.
					long postion = (Long) msg.obj;
					progressBar.setProgress((int) postion);
					tv.setText(bytes2kb(postion) + "/" + bytes2kb(new File(videoPath).length()));
					break;
				// Marks the video as awaiting review and stores its path under the customer id, so
				// onResume can reload it later.
				case VariableTools.UPLOADVIDEO_SUCCESS://上传成功
					myDialog.dismiss();
					String id = SharedPrefenceUtils.get8String("appuser", "customerid", "");
					video_status.setText(getString(R.string.to_audit));
					video_status.setTextColor(Color.GRAY);
					//保存到本地
					SharedPrefenceUtils.save2String("video_savepath",id, videoPath);
					Toast.makeText(mContext, getString(R.string.up_success),1000).show();
					String fromdiv = SharedPrefenceUtils.get8String("appuser","fromdiv", "0");
					// For any fromdiv other than "1", "2" or "3" (the default is "0"), the resume
					// data is cleared and after one second the app returns to SelectUserActivity.
					// For those three values the user stays here and the resume data is kept.
					if (!(fromdiv.equals("1") || fromdiv.equals("2") || fromdiv.equals("3"))) {
						SharedPrefenceUtils.clear4DB("videoUP");
						myHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(mContext, SelectUserActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						}, 1000);
					}
					
					break;
				case VariableTools.UPLOADVIDEO_FAILURE://上传失败
					myDialog.dismiss();
					// Stores the path and full size so the next upload of this file can resume.
					// The "current" offset is written only when the upload loop exits normally, so
					// after an exception the previously stored offset (or 0) applies.
					if (videoPath != null && videoPath.length() != 0) {
						SharedPrefenceUtils.save2String("videoUP","videoPath", videoPath);
						SharedPrefenceUtils.save2Long("videoUP", "total",new File(videoPath).length());
					}
					Toast.makeText(mContext, getString(R.string.up_fail),Toast.LENGTH_SHORT).show();
					break;
				case VariableTools.UPLOADVIDEO_CANCEL://点击取消上传
					// Clearing start makes the upload loop stop after its current chunk; the
					// thread then saves the offset it reached.
					start=false;
					myDialog.dismiss();
					break;
				}
			}
		};
		// The controller gets the handler so it can request full-screen changes.
		myMediaController = new MyMediaController(this, myHandler);
		videoView.setMediaController(myMediaController);
		 // Maps stored status codes to labels: "-1" (default) and "0" show not_upload, "1"
		 // to_audit, "2" approved, "3" not_approved. Any other value leaves the layout's text.
		 String videostatus = SharedPrefenceUtils.get8String("appuser","videostatus","-1");
		 if (videostatus.equals("-1")) {
		 video_status.setText(getString(R.string.not_upload));
		 video_status.setTextColor(getResources().getColor(R.color.huang_ffffbb33));
		 } else if (videostatus.equals("0")) {
		 video_status.setText(getString(R.string.not_upload));
		 video_status.setTextColor(getResources().getColor(R.color.huang_ffffbb33));
		 } else if (videostatus.equals("1")) {
		 video_status.setText(getString(R.string.to_audit));
		 video_status.setTextColor(Color.GRAY);
		 } else if (videostatus.equals("2")) {
		 video_status.setText(getString(R.string.approved));
		 video_status.setTextColor(Color.GREEN);
		 } else if (videostatus.equals("3")) {
		 video_status.setText(getString(R.string.not_approved));
		 video_status.setTextColor(Color.RED);
		 }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// format is set only by the result-code-2 branch of onActivityResult, so a fresh selection
		// wins over the saved file.
		if (format != null && format.length() != 0) {
			video_format.setText(format);
			video_size.setText(bytes2kb(Long.parseLong(size)));
			video_time.setText(cal(longTime));
		} else {// //自动加载之前本地保存的视频文件
			String customerid = SharedPrefenceUtils.get8String("appuser","customerid", "");
			String path = SharedPrefenceUtils.get8String("video_savepath",customerid, "");
			if (path.length() !=0 ) {
				File file = new File(path);
				if (file != null&& file.exists()) {
					// Each entry rewrites the same views, so the last entry of the list is what
					// stays shown.
					videoList = UseTools.separateInfo(path);
					if (videoList != null && videoList.size() > 0) {
						for (VideoInfo info : videoList) {
							bg_iv.setVisibility(View.VISIBLE);
							bofan_iv.setVisibility(View.VISIBLE);
							videoView.setVisibility(View.GONE);
							videoView.setVideoURI(Uri.parse(info.getFilePath()));
							// 显示视频属性
							video_format.setText(info.getMimeType().split("/")[1]);
							video_size.setText(bytes2kb(Long.parseLong(info.getSize())));
							size=info.getSize();
							video_time.setText(cal(info.getTime()));
							// 背景图片加载
							Bitmap thumbnail = getVideoThumbnail(info.getId());
							// The preview is sized to five times the thumbnail's pixel size and
							// centered.
							LayoutParams lp = new LayoutParams(
									thumbnail.getWidth() * 5,
									thumbnail.getHeight() * 5);
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
							bg_iv.setLayoutParams(lp);
							bg_iv.setImageBitmap(thumbnail);
							videoView.setVideoPath(path);
							videoView.requestFocus();
							// Setting videoPath enables play and upload for the reloaded file.
							// format stays null, so every onResume repeats this reload.
							videoPath = path;
						}
					}
				}
			} else {
				// No saved path, so dashes stand in for format, size and duration.
				video_format.setText("— —");
				video_size.setText("— —");
				video_time.setText("— —");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child that returns code 2 with path,
		// size, time, format and bitmap extras counts as a video selection.
		switch (resultCode) {
		case 2:
			// 返回此页面时，显示所选的视频
			Bundle bundle = data.getExtras();
			videoPath = bundle.getString("path", "");
			size=bundle.getString("size", "");
			longTime=bundle.getString("time");
			// format is expected as "type/subtype"; index 1 is the subtype.
			String []type=bundle.getString("format").split("/");
			byte[] bis = data.getByteArrayExtra("bitmap");
			// decodeByteArray returns null for undecodable bytes, and then nothing below is
			// updated.
			bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			if (bitmap != null && videoPath.length() != 0 && type[1] != null) {
				bg_iv.setVisibility(View.VISIBLE);
				bofan_iv.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.GONE);
				LayoutParams lp = new LayoutParams(
						bitmap.getWidth() * 5,bitmap.getHeight() * 5);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				bg_iv.setLayoutParams(lp);
				bg_iv.setImageBitmap(bitmap);
				format=type[1];
				videoView.setVideoPath(videoPath);
				videoView.setVideoURI(Uri.parse(videoPath));
				videoView.requestFocus();
			}
			break;
		default:
			break;
		}
		// 点击了录制按钮
		if (requestCode == 101 && data != null) {
			Uri uri = Uri.parse(data.getData().toString());
			ContentResolver cr = this.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			cursor.moveToFirst();
			String str = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			cursor.close();
			Intent intent = new Intent(mContext, SelectVideoActivity.class);
			intent.putExtra("path", str);
			startActivityForResult(intent, 103);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left://返回键
			finish();
			break;
		// The tutorial's result only affects this screen if it returns code 2.
		case R.id.check_video:// 查看教程
			Intent intent0=new Intent(mContext, VideoTutorial.class);
			intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent0, 99);
			break;
		case R.id.select:// 选择视频
			Intent intent = new Intent(mContext,SelectVideoActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.takephoto:// 自行摄像
			Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent1, 101);
			break;
		case R.id.bofan_iv:// 点击播放
			// Playback needs a path; it swaps the thumbnail for the video view before starting.
			if (videoPath == null || videoPath.length() == 0) {
				Toast.makeText(mContext, getString(R.string.select_video),Toast.LENGTH_SHORT).show();
			} else {
				bg_iv.setVisibility(View.GONE);
				bofan_iv.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
			}
			break;
		case R.id.upvideo:// 上传视频
			String videostatus = SharedPrefenceUtils.get8String("appuser","videostatus", "-1");
			// Status "2" blocks any further upload.
			if (videostatus.equals("2")) {
				Toast.makeText(mContext, getString(R.string.not_up_video),Toast.LENGTH_LONG).show();
			} else {
				if (videoPath == null) {
					Toast.makeText(mContext, getString(R.string.select_video),Toast.LENGTH_SHORT).show();
				} else {
					// Wi-Fi and mobile data only change the confirmation text; both lead to the
					// same dialog.
					if (ConnectionJudge.isNetworkAvailable(mContext)) {
						if (ConnectionJudge.isWifi(mContext)) {
							customDialog(getString(R.string.netok_and_upvideo));
						} else {
							customDialog(getString(R.string.in_not_wifi));
						}
					} else {
						Toast.makeText(mContext,getString(R.string.intenternet_toast), Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}

	/**
	 * 全屏或小屏 切换
	 */
	private void screnChange() {
		// Entering full screen hides the upload button and RL1, consumes every scroll touch so the
		// scroll view cannot move, and stretches RL4 to all four parent edges.
		if (!fullscreen) {
			upvideo.setVisibility(View.GONE);
			RL1.setVisibility(View.GONE);

			scroll.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;// 屏蔽scrollview触屏事件
				}
			});
			LayoutParams layoutParams = new LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			RL4.setLayoutParams(layoutParams);
			ShowBar.barColor(this, R.color.hui_575757);
			fullscreen = true;
		} else {
			upvideo.setVisibility(View.VISIBLE);
			RL1.setVisibility(View.VISIBLE);

			// Returning false lets the scroll view handle touches again.
			scroll.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			LayoutParams layoutParams = new LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,UseTools.dip2px(mContext, 180));
			// RL5 needs an id so RL4 can be placed BELOW it with a 180 dp height.
			RL5.setId(1);
			layoutParams.addRule(RelativeLayout.BELOW, 1);
			RL4.setLayoutParams(layoutParams);
			ShowBar.barColor(this, R.color.lan_005DA4);
			fullscreen = false;
		}

	}

	// 确定或取消弹窗
	private void customDialog(String msg) {
		myDialog = new Dialog(mContext, R.style.dialog);
		myDialog.setContentView(R.layout.easydialog);
		TextView tv = (TextView) myDialog.findViewById(R.id.msg);
		tv.setText(msg);
		Button bt_y = (Button) myDialog.findViewById(R.id.bt_yes);
		Button bt_no = (Button) myDialog.findViewById(R.id.bt_no);
		// Yes sends the status update, then builds the progress dialog, which starts the upload.
		// updateStatus runs asynchronously, and its result is only logged.
		bt_y.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				updateStatus();
				progressBar();
			}
		});

		// No returns to SelectUserActivity after 1.8 seconds behind a wait dialog, unless fromdiv
		// is "1".
		bt_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				String fromdiv = SharedPrefenceUtils.get8String("appuser","fromdiv", "0");
				if (!fromdiv.equals("1")) {
					showProcessDialog(getString(R.string.will_auto_login));
					myHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							dismissProcessDialog();
							Intent intent = new Intent(mContext,SelectUserActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}, 1800);
				}
			}
		});
		// Not cancelable, so the back key cannot close it; only the two buttons can.
		myDialog.setCancelable(false);
		myDialog.show();
	}

	/**
	 * Sends the whole file as a multipart POST through xUtils; its dialog button cancels the
	 * request.
	 */
	private void uploadVideo(Button bt,final ProgressBar mProgressBar,final TextView tv) {
		final String id = SharedPrefenceUtils.get8String("appuser","customerid", "");
		File file = new File(videoPath);
		Log.e("videoPath", videoPath);
	 	RequestParams params = new RequestParams();
	 	params.addBodyParameter("customerid", id);
	 	params.addBodyParameter("updiv", "0");
	 	params.addBodyParameter("file", file);
	 	final HttpHandler<File> handler=httpUtils.send(HttpMethod.POST,
	    "http://upload.example/jiaodu/server/api/uploadfile.php",
	 	params, new RequestCallBack<File>() {

	    @Override
	    public void onCancelled() {
	    	super.onCancelled();
	    }

	    @Override
	    public void onLoading(long total, long current,boolean isUploading) {
	    	super.onLoading(total, current, isUploading);
	    	Log.e("onLoading---",String.format(" %2.00f%%",(total > 0) ? ((current * 1.0) / total) * 100: -1));

	        if (isUploading) {
	        	mProgressBar.setProgress((int) current);
	        	tv.setText(bytes2kb(current)+ "/"+ bytes2kb(total));
	        } else {
	          	// A loading callback that is not uploading with current short of total stores
	          	// path, total and offset in "videoUP".
	          	if (current != total) {
					// 上传未成功，添加信息到数据库
					SharedPrefenceUtils.save2String("videoUP","videoPath", videoPath);
					SharedPrefenceUtils.save2Long("videoUP","total", total);
					SharedPrefenceUtils.save2Long("videoUP","current", current);
	         	}
	        }
	    }

	    @Override
	    public void onFailure(HttpException arg0, String arg1) {
	    	Log.e("onFailure---", "" + arg0.getMessage().toString());
	    	myDialog.dismiss();
	        Toast.makeText(mContext, getString(R.string.up_fail), Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onSuccess(ResponseInfo<File> arg0) {
	    	myDialog.dismiss();
	    	// 更改视频状态viewstatus为1,即获取信息时videostatus
	        video_status.setText(getString(R.string.to_audit));
	        video_status.setTextColor(Color.GRAY);
	        SharedPrefenceUtils.save2String("video_savepath", id, videoPath);
	        // 稍后关闭此界面，跳转到userlist
	        Toast.makeText(mContext, getString(R.string.up_success),1000).show();
	        String fromdiv = SharedPrefenceUtils.get8String("appuser","fromdiv", "0");
			if (!(fromdiv.equals("1") || fromdiv.equals("2") || fromdiv.equals("3"))) {
				SharedPrefenceUtils.clear4DB("videoUP");
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(mContext, SelectUserActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}, 1200);
			}
	        }
	     });

		 	bt.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					handler.cancel();
					myDialog.dismiss();
				}
			});
	}
	
	// 改变视频审核状态
	private void updateStatus() {
		// Posts only the customer id; the response is logged, and the on-screen status changes
		// only on upload success.
		RequestParams param = new RequestParams();
		param.addBodyParameter("customerid",SharedPrefenceUtils.get8String("appuser", "customerid", ""));
	 	HttpMethod method = HttpMethod.POST; // 获取数据的方式
	 	String url = "http://upload.example/jiaodu/server/api/api.php?cz=shootvideo"; // 地址
	 	httpUtils.send(method, url, param, new RequestCallBack<String>() {
	    @Override
	    public void onFailure(HttpException arg0, String arg1) {
	    	Log.i("updateStatus-onFailure", arg1);
	    }

	    @Override
	    public void onSuccess(ResponseInfo<String> arg0) {
	    	Log.d("updateStatus-onSuccess", arg0.result.toString());
	        }
	    });
	}

	// 进度条弹窗
	private void progressBar() {
		myDialog = new Dialog(mContext, R.style.dialog);
		myDialog.setContentView(R.layout.progressbar);
		progressBar = (ProgressBar) myDialog.findViewById(R.id.progressBar);
		tv = (TextView) myDialog.findViewById(R.id.progress);
		Button bt = (Button) myDialog.findViewById(R.id.bt);
		// size must parse as an int byte count, or Integer.parseInt throws.
		progressBar.setMax(Integer.parseInt(size));
		myDialog.setCancelable(false);
		// uploadFile runs before show so the cancel button is bound before the user can press it.
		uploadFile(bt);
		myDialog.show();
	}

	/**
	 *将毫秒换算成时分秒
	 *
	 */
	@SuppressLint("SimpleDateFormat")
	private String cal(String second) {
		// Uses a GMT zone so milliseconds format as elapsed time with no local offset, e.g.
		// "83000" gives "00:01:23". HH wraps after 24 hours, and a non-numeric string throws in
		// parseLong.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(Long.parseLong(second));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an instance that finished in onCreate before its views were bound.
		if (videoView != null) {
			 videoView.suspend();
		}
	}
	
	//字节单位换算
	public static String bytes2kb(long bytes) {
		// Divides by 1048576, rounding up to two decimals, and uses MB only above 1. For example,
		// 1572864 gives "1.5MB"; 1048576 gives 1.0, which is not above 1, so it becomes
		// "1024.0KB"; 500 gives "0.49KB".
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return(returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return(returnValue + "KB");
	}
	
	// 等待对话框
	private void showProcessDialog(String msg) {
		// Replaces myDialog, so dismissProcessDialog closes this dialog only if no other one was
		// built in between.
		myDialog = new Dialog(mContext, R.style.dialog);
		myDialog.setContentView(R.layout.processdialog_style);
		TextView dialog_text = (TextView) myDialog.findViewById(R.id.dialog_text);
		dialog_text.setText(msg);
		myDialog.setCancelable(false);
		myDialog.show();
	}
	private void dismissProcessDialog() {
		myDialog.dismiss();
	}

	/**
	 * 通过URL获取文件的MimeType
	 * 
	 */
	public static String getMimeType(String url) {
		// Returns null when MimeTypeMap does not know the URL's extension.
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;

	}
	
	// 获取视频缩略图
		private Bitmap getVideoThumbnail(int id) {
			// Fetches the MediaStore micro thumbnail for the media id, decoded as ARGB_8888.
			Options options = new Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = calculateInSampleSize(options, 640, 200);
			Bitmap bitmap = Video.Thumbnails.getThumbnail(getContentResolver(), id,
					Video.Thumbnails.MICRO_KIND, options);
			return bitmap;
		}

		private int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			int height = options.outHeight;
			int width = options.outWidth;
			int inSampleSize = 1;
			// Uses the larger of the two rounded ratios. For example, 1920x300 against 640x200
			// gives a width ratio of 3 and a height ratio of round(1.5)=2, so 3. Sources within
			// both limits keep 1.
			if (height > reqHeight || width > reqWidth) {
				int heightRatio = Math.round((float) height / (float) reqHeight);
				int widthRatio = Math.round((float) width / (float) reqWidth);
				if (heightRatio < widthRatio) {
					inSampleSize = widthRatio;
				} else {
					inSampleSize = heightRatio;
				}
			}
			return inSampleSize;
		}
		
		private void uploadFile(Button bt){
			final File uploadFile = new File(videoPath);
			start=true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// 只有同一视频才从保存的位置续传
						long position = videoPath.equals(SharedPrefenceUtils.get8String("videoUP","videoPath", "")) ? SharedPrefenceUtils.get8Long("videoUP","current", 0) : 0;
						String id = SharedPrefenceUtils.get8String("appuser","customerid", "");
						// The server expects one header line before the raw bytes, giving the file
						// length, start offset, customer id and updiv, ended by CRLF.
						String head = "total="+ uploadFile.length()+ ";current="+position+ ";customerid="+id+";updiv=0" + "\r\n";
						Socket socket = new Socket("upload.example", 80);
						OutputStream outStream = socket.getOutputStream();
						outStream.write(head.getBytes());
						
						RandomAccessFile fileInStream = new RandomAccessFile(uploadFile, "r");
						fileInStream.seek(position);
						byte[] buffer = new byte[1024];
						int len = -1;
						long length = position;
						// Sends 1024-byte chunks and posts the running total after each one, so
						// the progress bar includes the resumed part.
						while(start&&( (len = fileInStream.read(buffer)) != -1)){
							outStream.write(buffer, 0, len);
							length += len;
							Message msg = new Message();
							msg.what = VariableTools.UPLOADVIDEO_PROGRESS;
							msg.obj=length;
							myHandler.sendMessage(msg);
						}
						// Runs whether the loop finished or was cancelled, so the next upload of
						// this file resumes from the offset reached.
						SharedPrefenceUtils.save2String("videoUP","videoPath", videoPath);
						SharedPrefenceUtils.save2Long("videoUP","current", length);
						fileInStream.close();
						outStream.close();
						socket.close();
						// Success means every byte was written; no server reply is read. A
						// cancelled upload sends no message here.
						if(length==uploadFile.length()){
							myHandler.sendEmptyMessage(VariableTools.UPLOADVIDEO_SUCCESS);
						}
					} catch (Exception e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(VariableTools.UPLOADVIDEO_FAILURE);
					}
				}
			}).start();
			
			// Cancel goes through the handler, which clears start on the main thread rather than
			// stopping the thread directly.
			bt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myHandler.sendEmptyMessage(VariableTools.UPLOADVIDEO_CANCEL);
				}
			});
		}
}
