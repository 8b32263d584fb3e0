/*
 * Creates the videodata table when the database file is first opened; the constructor hands name,
 * factory and version to SQLiteOpenHelper.
 */
package com.belbevel.jiaodu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteOpenHelper extends SQLiteOpenHelper{

	public MySqliteOpenHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}

	/**
	 * id orders rows by insertion; _id keeps the caller's video id and is not unique.
	 */
	private static final String sql = "CREATE TABLE videodata(id integer primary key autoincrement,_id integer,"
			+ "tittle text, date text,size text,type text,time text,filepath text)";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
