/*
 * Opens the app's SQLite file through a single shared helper and creates the version, city and
 * search-history tables used by CategoryDBHelper.
 */
package com.example.huihui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private static DBHelper mdbHelper;
	private static final String DB_NAME = "cityandcity.db";
	/**
	 * Raising this number makes Android call onUpgrade on devices that have an older file.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Lazily creates the single instance; later calls return it and ignore the passed context.
	 */
	public static DBHelper getInstance(Context context) {
		if (mdbHelper == null) {
          mdbHelper = new DBHelper(context);
        }
        return mdbHelper;
    }
	private DBHelper(Context context) 
	{
		super(context, DB_NAME, null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		initDB(db);
	}
	
	private void initDB(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS version (type text, ver text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS city " +
				"(type text, code text, name text, category text, sort text)");
		//搜索历史记录
		db.execSQL("CREATE TABLE IF NOT EXISTS search(name text not null primary key)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only reruns the CREATE TABLE IF NOT EXISTS statements, so tables added later
		// are created, while existing tables, their columns and rows are left unchanged.
		if (oldVersion != newVersion) {
			initDB(db);
		}
	}
}
