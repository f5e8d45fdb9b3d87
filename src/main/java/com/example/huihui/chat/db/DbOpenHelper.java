package com.example.huihui.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.huihui.applib.controller.HXSDKHelper;

/**
 * 当前聊天账号的本地库(每个账号一个文件)：im_user(UserManager)、contacts(UserDao)、
 * new_friends_msgs(InviteMessgeDao)。
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private static final String IM_USER_TABLE_CREATE = "CREATE TABLE " + UserManager.TABLE_NAME + " ("
			+ "jid TEXT, nick_name TEXT, real_name TEXT, image_url TEXT, "
			+ "is_friend TEXT, chat_type TEXT, chat_status TEXT);";
	private static final String CONTACTS_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
			+ "username TEXT PRIMARY KEY, nick TEXT, header TEXT);";
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, "
			+ "reason TEXT, status INTEGER, time INTEGER);";

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/** 换了账号时打开新账号的库 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null || !getUserDatabaseName().equals(instance.getDatabaseName())) {
			closeDB();
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		return HXSDKHelper.getInstance().getHXId() + "_huihui.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(IM_USER_TABLE_CREATE);
		db.execSQL(CONTACTS_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 本地只是服务器数据的缓存，升级时重建
		db.execSQL("DROP TABLE IF EXISTS " + UserManager.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + UserDao.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + InviteMessgeDao.TABLE_NAME);
		onCreate(db);
	}

	public static synchronized void closeDB() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
