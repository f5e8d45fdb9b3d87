/*
 * Stores and reads chat contacts as Member rows in the im_user SQLite table, matching rows by the
 * jid column, through the shared DbOpenHelper instance. Every method first gets a database handle
 * and does nothing if it is not open; in that case the readers return an empty Member or an empty
 * list. The is_friend column, written as the string '1' or '0', separates friends from other
 * stored users. queryUserList, deleteUsers and updateDelUser act only on rows where it is '1',
 * while the jid-based methods touch any row. saveUser inserts without looking for an existing jid,
 * so updateUser is the way to change a stored row.
 */
package com.example.huihui.chat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.huihui.model.Member;

import java.util.ArrayList;
import java.util.List;

public class UserManager {
    private DbOpenHelper helper;
    /**
     * Concatenated into every statement below, so renaming the table only needs this value
     * changed.
     */
    public static final String TABLE_NAME = "im_user";

    public UserManager(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }

    /**
     * The column list and the Object array follow the same order, so a new column must be added to
     * both at the same position.
     */
    public void saveUser(Member user) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL(
                    "INSERT INTO "
                            + TABLE_NAME
                            + " (jid,nick_name,real_name,image_url,is_friend,chat_type,chat_status) values (?,?,?,?,?,?,?)",
                    new Object[]{user.getJID(), user.getNickName(),
                            user.getRealName(), user.getImageUrl(),
                            user.getIsFriend(), user.getChatType(),user.getChatStatus()});
        }

    }

    /**
     * The jid is bound last to match the where clause. All six other columns are rewritten, so a
     * null field on user replaces the stored value with null.
     */
    public void updateUser(Member user) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL(
                    "update " + TABLE_NAME + " set nick_name=?,real_name=?,image_url=?,is_friend=?,chat_type=?,chat_status=? where jid=?",
                    new Object[]{user.getNickName(),
                            user.getRealName(), user.getImageUrl(), user.getIsFriend(),user.getChatType(),user.getChatStatus(),
                            user.getJID()});
        }
    }

    /**
     * Only flips an existing row to '1'; when no row has this jid nothing is inserted.
     */
    public void updateToUser(String JID){
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL(
                    "update " + TABLE_NAME + " set is_friend='1' where jid=?",
                    new Object[]{
                            JID});

        }
    }


    /**
     * Keeps the rows but demotes every friend, so queryUser still finds them while queryUserList
     * no longer returns them.
     */
    public void updateDelUser(){
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL(
                    "update " + TABLE_NAME + " set is_friend='0' where is_friend='1'");

        }
    }


    public void updateTopPicture(String JID,String imageUrl){
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL(
                    "update " + TABLE_NAME + " set image_url=? where jid=?",
                    new Object[]{
                            imageUrl, JID});

        }
    }

    /**
     * Changes only the two chat columns and leaves the name, image and friend fields as stored.
     */
    public void updateChatStatus(String JID,String type,String status){
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL(
                    "update " + TABLE_NAME + " set chat_type=?,chat_status=? where jid=?",
                    new Object[]{
                            type,status, JID});

        }
    }

    public void deleteUser(String JID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("DELETE FROM " + TABLE_NAME + " where jid=?",
                    new String[]{JID});
        }
    }

    /**
     * Removes friend rows only. deleteAllUsers below also removes rows whose is_friend is '0' or
     * any other value.
     */
    public void deleteUsers() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("DELETE FROM " + TABLE_NAME +" where is_friend='1'");
        }
    }

    public void deleteAllUsers() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("DELETE FROM " + TABLE_NAME);
        }
    }

    /**
     * Always returns a Member, never null. When no row matches, the result is a fresh Member with
     * nothing set. When several rows share the jid, each pass of the loop overwrites the fields,
     * so the last row read wins.
     */
    public Member queryUser(String jid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Member user = new Member();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME
                    + " where jid=? ", new String[]{jid});
            while (cursor.moveToNext()) {
                user.setJID(cursor.getString(cursor.getColumnIndex("jid")));
                user.setNickName(cursor.getString(cursor
                        .getColumnIndex("nick_name")));
                user.setRealName(cursor.getString(cursor
                        .getColumnIndex("real_name")));
                user.setImageUrl(cursor.getString(cursor
                        .getColumnIndex("image_url")));
                user.setIsFriend(cursor.getString(cursor
                        .getColumnIndex("is_friend")));
                user.setChatType(cursor.getString(cursor
                        .getColumnIndex("chat_type")));
                user.setChatStatus(cursor.getString(cursor
                        .getColumnIndex("chat_status")));
            }
            cursor.close();
        }
        return user;
    }

    /**
     * Each cursor row becomes its own Member, so the list holds one entry per friend row in cursor
     * order.
     */
    public List<Member> queryUserList() {
        List<Member> userList = new ArrayList<Member>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME+" where is_friend='1'", null);
            while (cursor.moveToNext()) {
                Member user = new Member();
                user.setJID(cursor.getString(cursor.getColumnIndex("jid")));
                user.setNickName(cursor.getString(cursor
                        .getColumnIndex("nick_name")));
                user.setRealName(cursor.getString(cursor
                        .getColumnIndex("real_name")));
                user.setImageUrl(cursor.getString(cursor
                        .getColumnIndex("image_url")));
                user.setIsFriend(cursor.getString(cursor
                        .getColumnIndex("is_friend")));
                user.setChatType(cursor.getString(cursor
                        .getColumnIndex("chat_type")));
                user.setChatStatus(cursor.getString(cursor
                        .getColumnIndex("chat_status")));

                userList.add(user);
            }
            cursor.close();
        }
        return userList;
    }

    /**
     * Clears the whole table, non-friend rows included, before inserting, so the table ends up
     * holding exactly the given list. An empty list leaves it empty. userList must not be null:
     * size() is read after the delete has already run.
     */
    public void saveUserList(List<Member> userList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, null, null);
            int size = userList.size();
            for (int i = 0; i < size; i++) {
                Member user = userList.get(i);
                db.execSQL(
                        "INSERT INTO "
                                + TABLE_NAME
                                + " (jid,nick_name,real_name,image_url,is_friend,chat_type,chat_status) values (?,?,?,?,?,?,?)",
                        new Object[]{user.getJID(), user.getNickName(),
                                user.getRealName(), user.getImageUrl(),
                                user.getIsFriend(), user.getChatType(),user.getChatStatus()});

            }
        }
    }
}
