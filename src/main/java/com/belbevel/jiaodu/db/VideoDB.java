/*
 * Stores video records in the videodata table of data.db and reads them back as VideoInfo objects.
 * Each method opens the database through the helper, runs its statement and closes it again, using
 * the shared db field only for that call. Saving maps each VideoInfo field to one column, and both
 * queries map the columns back the same way.
 */
package com.belbevel.jiaodu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belbevel.jiaodu.dto.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoDB {

	MySqliteOpenHelper openHelper;
	
	SQLiteDatabase db;
	
	public VideoDB(Context context) {

		// Version 1: a higher number here would send opening through the helper's onUpgrade.
		openHelper = new MySqliteOpenHelper(context, "data.db", null, 1);
	}
	
	/* 向表中插入数据  */
	public void saveVideoData(List<VideoInfo> list){
		db = openHelper.getWritableDatabase();
		// One insert per element, with bound parameters, so titles or paths holding quotes need no
		// escaping; an empty list inserts nothing but still opens and closes the database.
		for(VideoInfo info:list){
			db.execSQL("insert into videodata(_id ,tittle , date ,size ,type,time,filepath  )values(?,?,?,?,?,?,?)",
					new Object[]{info.getId(),info.getTitle(),info.getDate(),info.getSize(),info.getMimeType(),info.getTime(),
							info.getFilePath()});
		}
		db.close();
	}
	
	/* 删除表中的数据   */
	public void deleteAll(){
		db = openHelper.getReadableDatabase();
		db.execSQL("delete from videodata");
		db.close();
	}
	
	/* 查询所有的数据   */
	public List<VideoInfo> findAll(){
		db = openHelper.getReadableDatabase();
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		// Ordering by the autoincrement id descending puts the most recently inserted row first.
		Cursor cursor = db.rawQuery("select * from videodata order by id desc", null);
		while(cursor.moveToNext()){
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			videoInfo.setTitle(cursor.getString(cursor.getColumnIndex("tittle")));
			videoInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
			videoInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
			videoInfo.setMimeType(cursor.getString(cursor.getColumnIndex("type")));
			videoInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
			videoInfo.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
			list.add(videoInfo);
		}
		cursor.close();
		db.close();
		return list;
	}

	/* 查询指定条件的数据  */
	public List<VideoInfo> findWith(String filepath){
		db = openHelper.getReadableDatabase();
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		// Matches the path exactly through a bound argument; with no match the returned list is
		// empty.
		Cursor cursor = db.rawQuery("select * from videodata WHERE filepath =?", new String[]{filepath});
		while(cursor.moveToNext()){
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			videoInfo.setTitle(cursor.getString(cursor.getColumnIndex("tittle")));
			videoInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
			videoInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
			videoInfo.setMimeType(cursor.getString(cursor.getColumnIndex("type")));
			videoInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
			videoInfo.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
			list.add(videoInfo);
		}
		cursor.close();
		db.close();
		return list;
	}
}
