package com.example.huihui.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.huihui.chat.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录(contacts 表)，以 username 为键。
 */
public class UserDao {
	public static final String TABLE_NAME = "contacts";
	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 换成新的整份通讯录 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				db.replace(TABLE_NAME, null, toValues(user));
			}
		}
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
				user.setHeader(cursor.getString(cursor.getColumnIndex("header")));
				users.put(user.getUsername(), user);
			}
			cursor.close();
		}
		return users;
	}

	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, "username = ?", new String[]{username});
		}
	}

	/** 新增或覆盖一个联系人 */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, toValues(user));
		}
	}

	private static ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("header", user.getHeader());
		return values;
	}
}
