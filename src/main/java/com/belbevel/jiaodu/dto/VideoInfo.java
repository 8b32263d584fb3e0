/*
 * Holds one MediaStore video row, filled by SelectVideoActivity's scan and stored by VideoDB. id
 * is the MediaStore row id used to fetch thumbnails, date is already-formatted text, and size and
 * time keep the raw strings from the size and duration columns.
 */
package com.belbevel.jiaodu.dto;

//本地视频信息
public class VideoInfo {
	private int id;
	private String title, date, size, mimeType, time, filePath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
