/*
 * Downloads updateUrl to VariableTools.saveFileName on a background thread and reports to the
 * given Handler. While reading, it sends DOWNLOADING messages with a 0–100 percentage in arg1. At
 * the end it sends one of DOWNLOADED, DOWNLOAD_ERROR or CANCEL_DOWNLOAD. cancel() may be called
 * from another thread and stops the loop after the current chunk.
 */
package com.belbevel.jiaodu.downloadmanage;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belbevel.jiaodu.activities.StartPageActivity;
import com.belbevel.jiaodu.utils.VariableTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread{

	public Handler handler;
	boolean isError=false;
	/**
	 * volatile so the download thread sees a cancel() made from another thread.
	 */
	volatile boolean cancelUpdate;
	int progress;
	String updateUrl;
	
	public void cancel(){
		cancelUpdate=true;
	}
	public DownloadThread(String updateUrl,Handler handler){
		this.updateUrl=updateUrl;
		this.handler = handler;
	}
	@Override
	public void run() {
		boolean isSuccessDownLoad = false;
		File file=null;
		try {
			// 判断SD卡是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				URL url = new URL(updateUrl);
				URLConnection conn = url.openConnection();
				// 设置超时间为10秒
				conn.setConnectTimeout(VariableTools.TIMEOUT);
				conn.connect();
				// A zero or unknown length (getContentLength returns -1) counts as an error, since
				// the percentage divides by it.
				if (conn.getContentLength() > 0) {
					// 创建文件夹
					file = new File(VariableTools.savePath);
					if (!file.exists())
						// 判断文件目录是否存在
						file.mkdir();

					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(new File(
							VariableTools.saveFileName));
					int count = 0;
					byte[] buf = new byte[1024 * 2];
					for (;;) {
						int numread = is.read(buf);
						count += numread;
						if (numread <= 0) {
							isSuccessDownLoad = true;
							break;
						}
						// 更新进度条的进度
						progress = (int) (((float) count / length) * 100);
						Message message = Message.obtain();
						message.what=StartPageActivity.DOWNLOADING;
						message.arg1=progress;
						handler.sendMessage(message);
						fos.write(buf, 0, numread);
						// Cancel is checked after the chunk is written, so a cancelled download
						// still writes that chunk before the partial file is deleted below.
						if (cancelUpdate)
							break;
					}
					fos.flush();
					fos.close();
					is.close();
				} else {
					isError=true;
				}
			} else {
				isError=true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			isError=true;
		} catch (IOException e) {
			e.printStackTrace();
			isError=true;
		}
		if(isSuccessDownLoad){
			handler.sendEmptyMessage(StartPageActivity.DOWNLOADED);
		}else{
			if (file != null && file.exists())
				new File(VariableTools.saveFileName).delete();
			if (isError){
				handler.sendEmptyMessage(StartPageActivity.DOWNLOAD_ERROR);
			}else if(cancelUpdate){
				handler.sendEmptyMessage(StartPageActivity.CANCEL_DOWNLOAD);
			}
		}
		
	}
}
