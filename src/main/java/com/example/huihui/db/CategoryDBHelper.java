/*
 * Stores lookup lists and search history in the local SQLite database opened through DBHelper.
 * Category, city and partner-city lists all share one table, `city`, told apart by a `type` string
 * and linked into trees by a `category` column holding the parent code. The public query methods
 * are thin wrappers that pass a type and a parent code, name or code to three generic queries.
 * updateData replaces a whole type's rows together with its version entry, and queryVersion reads
 * those entries back. Every method opens the database itself and closes it in its own finally
 * block.
 */
package com.example.huihui.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.huihui.entity.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDBHelper {
	/**
	 * These values are stored in the `type` column of both the `version` and `city` tables, and
	 * updateData picks its JSON field names by comparing against the same literals.
	 */
	public static final String TYPE_CATEGORY = "category";
	public static final String TYPE_CITY = "city";
	public static final String TYPE_SKYCITY = "SkyCity";
	public static final String TYPE_MEMBERCITY = "memberCity";
	public static final String TYPE_XIECHENGCITY = "xiechengCity";
	public static final String TYPE_QUNAERCITY = "qunaerCity";
	/**
	 * The shared DBHelper singleton, so every CategoryDBHelper works on the same database file.
	 */
	private DBHelper helper;
	public CategoryDBHelper(Context context) {
		this.helper = DBHelper.getInstance(context);
	}
	
	/**
	 * 查询数据库版本
	 * @return 
	 */
	public Map<String,String> queryVersion() {
		// 存放数据库数据
		Map<String,String> params = new HashMap<String,String>();
		// Builds a map of type to version string with one entry per row; an empty table gives an
		// empty map, and if two rows had the same type the later row would win.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM version", null);
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String ver = cursor.getString(cursor.getColumnIndex("ver"));
				params.put(type, ver);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return params;
	}
	
	/**
	 * 查询分类数据
	 * @return
	 */
	public List<Category> queryCategory() {
		// A parent code of "0" selects top-level rows, because updateData stores each item's
		// ParentId as its category.
		return queryData(TYPE_CATEGORY,"0");
	}
	//查询项目数据
	public List<Category> queryProject(String scid) {
		return queryData(TYPE_CATEGORY,scid);
	}
	
	/**
	 * 查询分类数据
	 * @return
	 */
	public List<Category> querySkyCityCategory() {
		return queryData(TYPE_SKYCITY,"0");
	}
	//查询项目数据
	public List<Category> querySkyCityProject(String scid) {
		return queryData(TYPE_SKYCITY,scid);
	}
	// 查看城市列表
	public List<Category> queryCity() {
		return queryData(TYPE_CITY,"0");
	}
	public String queryCateName(String id){
		return queryNameData(TYPE_CATEGORY,id);
	}
	//搜索城市code
	public String queryCityId(String name) {
		return queryStringData(TYPE_CITY,name);
	}
	//获取区域数据
	public List<Category> queryArea(String cid) {
		// Areas and business districts use the same child lookup; only the level of the passed
		// parent code differs (city code gives areas, area code gives districts).
		return queryData(TYPE_CITY,cid);
	}
	//获取商圈数据
	public List<Category> queryMerchant(String aid) {
		return queryData(TYPE_CITY,aid);
	}
	// 查看会员省列表
	public List<Category> querymemberProvince() {
		return queryData(TYPE_MEMBERCITY,"0");
	}
	//获取市数据
	public List<Category> querymemberCity(String pid) {
		return queryData(TYPE_MEMBERCITY,pid);
	}
	//获取区县数据
	public List<Category> querymemberArea(String ppid) {
		return queryData(TYPE_MEMBERCITY,ppid);
	}
	//查询携程城市列表
	public List<Category> queryXiechengCity() {
		// Xiecheng and Qunaer cities are all stored with category "0" by updateData, so this
		// returns the whole list.
		return queryData(TYPE_XIECHENGCITY,"0");
	}
	//搜索携程城市code
	public String queryXiechengCityId(String name) {
		return queryStringData(TYPE_XIECHENGCITY,name);
	}
	//查询去哪儿城市列表
	public List<Category> queryQunaerCity() {
		return queryData(TYPE_QUNAERCITY,"0");
	}
	//搜索去哪城市code
	public String queryQunaerCityId(String name) {
		return queryStringData(TYPE_QUNAERCITY,name);
	}
	/**
	 * 查询方法
	 * @param type
	 * @param category
	 * @return
	 */
	public List<Category> queryData(String type, String category) {
		// 存放数据库数据
		List<Category> params = new ArrayList<Category>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// The query has no ORDER BY, so rows come back in table order; the `sort` column is
			// never read.
			cursor = db.rawQuery(
					"SELECT * FROM city where type=? and category=?", new String[]{type, category});
			while (cursor.moveToNext()) {
				Category data = new Category();
		        data.setType(cursor.getString(cursor.getColumnIndex("type"))); 
		        data.setCode(cursor.getString(cursor.getColumnIndex("code"))); 
        		data.setName(cursor.getString(cursor.getColumnIndex("name")));
        		data.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        		params.add(data);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return params;
	}
	//根据城市名称获取城市code
	public String queryStringData(String type, String name) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		String code = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM city where type=? and name=?", new String[]{type, name});
			// Each matching row overwrites `code`, so with several cities of the same name the
			// last row wins; with no match the result is null.
			while (cursor.moveToNext()) {
				code= cursor.getString(cursor.getColumnIndex("code"));
		       
			}
		} finally {
			cursor.close();
			db.close();
		}
		return code;
	}
	//通过code获取名称
	public String queryNameData(String type, String cid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		String name = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM city where type=? and code=?", new String[]{type, cid});
			// As with the name lookup, the last matching row's name is kept, and null is returned
			// when the code is not found.
			while (cursor.moveToNext()) {
				name= cursor.getString(cursor.getColumnIndex("name"));
		       
			}
		} finally {
			cursor.close();
			db.close();
		}
		return name;
	}
	/**
	 * 更新数据库数据
	 * @param datas 要写入的数据
	 */
	public void updateData(JSONArray datas,String type,String ver)throws JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The version swap, the delete and all inserts share one transaction, so readers never see
		// a half-replaced list.
		db.beginTransaction();
		try {
			//版本
			db.execSQL("DELETE FROM version WHERE type=?", new Object[]{type});
			db.execSQL("INSERT INTO version (type, ver) VALUES (?,?)",
					new Object[] {type, ver});
			// All rows of this type are deleted before reinserting, so afterwards the table holds
			// exactly the items in `datas`.
			db.execSQL("DELETE FROM city WHERE type=?", new Object[]{type});
			String sql = "INSERT INTO city (type, code, name, category) VALUES (?,?,?,?)";
			// Field names depend on the source: for example, "qunaerCity" reads CityID and Name,
			// while "SkyCity" reads ClassID and ParentID. A type matching none of the branches
			// still writes its version and deletes its rows but inserts nothing.
			for(int i=0;i<datas.length();i++){
				// A missing index or key makes getJSONObject or getString throw JSONException,
				// which skips setTransactionSuccessful, so endTransaction rolls back and the old
				// rows and version stay.
				JSONObject data = datas.getJSONObject(i);
				if("city".equals(type)){
					db.execSQL(sql,new Object[]{type,data.getString("CityId"),data.getString("CityName"),data.getString("ParentId")});
				}else if("category".equals(type)){
					db.execSQL(sql,new Object[]{type,data.getString("ClassId"),data.getString("ClassName"),data.getString("ParentId")});
				}else if("memberCity".equals(type)){
					db.execSQL(sql,new Object[]{type,data.getString("CityId"),data.getString("CityName"),data.getString("ParentId")});
				}else if("xiechengCity".equals(type)){
					db.execSQL(sql,new Object[]{type,data.getString("CityId"),data.getString("CityName"),"0"});
				}else if("qunaerCity".equals(type)){
					db.execSQL(sql,new Object[]{type,data.getString("CityID"),data.getString("Name"),"0"});
				}else if("SkyCity".equals(type)){
					db.execSQL(sql,new Object[]{type,data.getString("ClassID"),data.getString("ClassName"),data.getString("ParentID")});
				}
			}
			//提交事务
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public void saveHis(String name){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			
			// `name` is the table's primary key, so saving a name that is already stored makes
			// execSQL throw. The transaction then rolls back and the exception reaches the caller.
			db.execSQL("INSERT INTO search (name) VALUES (?)",
					new Object[] {name});
			//提交事务
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}

	public void deleteHis(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM search ");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	/**
	 * Returns the name itself if it is in the history and null otherwise, so callers can use it as
	 * an existence check.
	 */
	public String queryOneData(String name){
		String name1 = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM search where name=?", new String[]{name});
			while (cursor.moveToNext()) {
				name1= cursor.getString(cursor.getColumnIndex("name"));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return name1;
	}
	public List<String> queryHisData(){
		// 存放数据库数据
		List<String> params = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// History is returned in table order, as there is no ORDER BY.
			cursor = db.rawQuery("SELECT * FROM search", null);
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex("name"));
				params.add(type);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return params;
	}
}
