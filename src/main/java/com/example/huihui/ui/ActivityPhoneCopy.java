/*
 * Syncs the phone's address book with the server in both directions. Contacts are read from the
 * contacts provider into three parallel lists (id, name, number) that share one index per phone
 * row. Those lists are filled on create, before each upload and after each download. Upload groups
 * the rows by id into an "ABAddressARR" JSON array and posts it. Download fetches the same shape
 * and writes numbers that are not already stored locally under the same name into existing or
 * newly created raw contacts. Two content observers cancel or reschedule message 0 on mHandler.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信录页面
 */
public class ActivityPhoneCopy extends BaseActivity {
	private static String TAG = "ActivityHotelDate";
	private Activity mActivity = this;
	private String contacts;
	private LinearLayout lv_copy, lv_load;
	/**
	 * Delay in milliseconds before mObserver re-sends message 0 to mHandler.
	 */
	private static final int ELAPSE_TIME = 10000;

	/**
	 * Column indexes into PHONES_PROJECTION; they must match the order of the names in that array.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	private static final int PHONES_ROWCONTACT_ID_INDEX = 4;
	/**
	 * For phone rows, "data1" is the phone number column (Phone.NUMBER).
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			"display_name", "data1",
			"photo_id", "contact_id",
			"raw_contact_id" };
	/**
	 * Parallel lists: index i holds one phone row's id, name and number. A contact with two
	 * numbers shows up as two rows with the same id and name.
	 */
	private ArrayList<String> mContactsId = new ArrayList<String>();
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	private Handler mHandler = null;

	public android.database.ContentObserver mObserver = new ContentObserver(
			new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG, "Catact");
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
		}
	};
	private ContentObserver mCallLogObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG, "CallLog");
			mHandler.removeMessages(0);
		}
	};

	public void updataContact() {
		// All three lists are cleared together so reloading neither duplicates rows nor breaks
		// their shared indexing.
		mContactsId.clear();
		mContactsName.clear();
		mContactsNumber.clear();

		getPhoneContacts();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_copy);

		setTitleColor();
		setBackButtonListener();
		setView();

		lv_copy = (LinearLayout) findViewById(R.id.lv_copy);
		lv_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
                    // Only shown here; LoadPhoneCopyClassTask shows no dialog of its own but
                    // dismisses this one in onPostExecute.
                    AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));

					updataContact();
					JSONObject json1 = new JSONObject();
					JSONArray array1 = new JSONArray();
					// Holds the ids already handled, so each id produces at most one JSON object.
					ArrayList<String> number = new ArrayList<String>();
					for (int i = 0; i < mContactsId.size(); i++) {
						JSONObject json = new JSONObject();
						JSONArray array2 = new JSONArray();
						// Collects every number that has the same id as row i. Example: rows
						// (5,A,111), (7,B,222), (5,A,333) give id 5 with 111 and 333 at i=0 and id
						// 7 with 222 at i=1. At i=2, id 5 is already listed, so every match is
						// skipped and the empty-array check drops it.
						for (int j = 0; j < mContactsId.size(); j++) {
							if (mContactsId.get(j).equals(mContactsId.get(i))) {
								if (number.contains(mContactsId.get(i))) {
									continue;
								}

								JSONObject json2 = new JSONObject();
								json2.put("PhoneLabel", "移动");
								json2.put("Phone", mContactsNumber.get(j));
								array2.put(json2);
							}
						}
						number.add(mContactsId.get(i));
						if (array2.length() == 0) {// 如果没号码，就跳过
							continue;
						}
						// Each object records the time it was built, formatted as yyyy-MM-dd
						// HH:mm:ss.
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						json.put("Perlastknow", sdf.format(date));
						json.put("PersonId", mContactsId.get(i));
						// The name comes from the first row seen for this id.
						json.put("PerLastName", mContactsName.get(i));
						json.put("ABGetPhones", array2);
						json.put("PerFirstName", "");
						json.put("Perorganization", "");

						array1.put(json);
					}
					json1.put("ABAddressARR", array1);
					// params[0] is the JSON text and params[1] is the remark, sent empty here.
					new LoadPhoneCopyClassTask().execute(json1.toString(), "");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		lv_load = (LinearLayout) findViewById(R.id.lv_load);
		lv_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new LoadPhoneLoadClassTask().execute("");

			}
		});

		updataContact();

	}

	/**
	 * 得到手机通讯录联系人信息
	 **/
	private void getPhoneContacts() {
		ContentResolver resolver = mActivity.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系原始人ID
				Long rowcontactid = phoneCursor
						.getLong(PHONES_ROWCONTACT_ID_INDEX);

				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// The raw contact id is stored, not the contact id. The download path passes it
				// straight to updataCotact as a raw contact id.
				mContactsId.add(rowcontactid + "");
				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);

			}

			phoneCursor.close();
		}
	}

	/**
	 * 得到手机SIM卡联系人人信
	 **/
	private void getSIMContacts() {
		ContentResolver resolver = mActivity.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// Queries the SIM card's contacts provider with the same projection and indexes as the
		// phone query.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				// Sim卡中没有联系人头像

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// Here the contact_id column fills the id list, unlike getPhoneContacts, which
				// uses raw_contact_id.
				mContactsId.add(contactid + "");
				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);

			}
			phoneCursor.close();
		}
	}

	/**
	 * Matches only when keys.get(k) and mContactsName.get(k) agree at the same index, so keys must
	 * be mContactsId or mContactsNumber. TextUtils.equals treats two nulls as equal.
	 */
	private boolean hasLocalContact(ArrayList<String> keys, String key,
			String name) {
		for (int k = 0; k < keys.size(); k++) {
			if (TextUtils.equals(keys.get(k), key)
					&& TextUtils.equals(mContactsName.get(k), name)) {
				return true;
			}
		}
		return false;
	}

	// 添加號碼
	public long addContact(String name, String phoneNum) {
		ContentValues values = new ContentValues();
		// An empty raw contact is inserted first so its id can link the name and phone data rows.
		// ContentUris.parseId reads that id from the returned URI.
		Uri rawContactUri = getContentResolver().insert(
				RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);
		// Only the empty string skips the name row; a null name still adds one with a null given
		// name.
		if (!"".equals(name)) {
			values.clear();
			values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
			values.put(StructuredName.MIMETYPE,
					StructuredName.CONTENT_ITEM_TYPE); // 内容类型
			values.put(StructuredName.GIVEN_NAME, name); // 联系人名字
			getContentResolver().insert(Data.CONTENT_URI, values);
		}

		if (!"".equals(phoneNum)) {
			updataCotact(rawContactId, phoneNum);
		}
		return rawContactId;
	}

	// 给已有联系人添加號碼
	public void updataCotact(long rawContactId, String number) {
		// Adds a new mobile-type phone row to the raw contact without changing the numbers it
		// already has.
		ContentValues values = new ContentValues();
		values.put(Phone.RAW_CONTACT_ID, rawContactId);
		values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/**
	 * 上传通信录
	 */
	private class LoadPhoneCopyClassTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;

			try {
				String MemberID = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid",
						MemberID);
				NameValuePair serverKey = CommonUtil
						.getServerKey(mActivity);
				NameValuePair contents = new BasicNameValuePair("contents",
						params[0]);
                // Second execute argument, which the upload click handler passes as an empty
                // string.
                NameValuePair remark = new BasicNameValuePair("remark",
						params[1]);
                NameValuePair resouce = new BasicNameValuePair("resouce",
                        "APP-安卓端");

				String json = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AddressBookUp.ashx", memberid, serverKey,
                        contents,remark,resouce);
				result = new JSONObject(json);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Closes the dialog opened by the upload click handler.
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (result == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 下载通信录
	 */
	private class LoadPhoneLoadClassTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;

			try {
				String MemberID = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid",
						MemberID);
				NameValuePair serverKey = CommonUtil
						.getServerKey(mActivity);
                NameValuePair resouce = new BasicNameValuePair("resouce",
                        "APP-安卓端");

				String json = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AddressBookDown.ashx", memberid, serverKey,resouce);
				result = new JSONObject(json);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (result == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {

						// On success, "msg" holds the contact list as JSON text, so it is parsed a
						// second time.
						String contact = result
								.getString("msg");
						Log.d(TAG, "json:" + contact);
						JSONObject contacts = new JSONObject(contact);
						Log.d(TAG, "contact:" + contacts);

						JSONArray contactArray = contacts
								.getJSONArray("ABAddressARR");
						// getJSONArray throws when the key is missing rather than returning null,
						// so that case goes to the JSONException catch.
						if (contactArray != null) {
							for (int i = 0; i < contactArray.length(); i++) {
								JSONObject contacts1 = contactArray
										.getJSONObject(i);
								JSONArray contactphone = contacts1
										.getJSONArray("ABGetPhones");
								String Personid = contacts1
										.getString("PersonId");
								// This id is used as a local raw contact id only when
								// hasLocalContact finds the same id and name in this device's
								// lists.
								long id = Integer.parseInt(Personid);
								String name = contacts1
										.getString("PerLastName");
								// -1 means no contact has been created yet for this person. The
								// first number with no local match creates one; later numbers
								// attach to it. Example: "Li" with 111 and 222, neither local: 111
								// creates raw contact 42, then 222 is added to 42.
								long newRawId = -1;
								for (int j = 0; j < contactphone.length(); j++) {
									JSONObject contactphone2 = contactphone
											.getJSONObject(j);
									String phoneNim = contactphone2
											.getString("Phone");
									// 已有同名同号的联系人则跳过
									if (!hasLocalContact(mContactsNumber,
											phoneNim, name)) {
										// Same id and name found locally: the number is added to
										// that existing raw contact instead of creating a
										// duplicate.
										if (hasLocalContact(mContactsId,
												Personid, name)) {

											updataCotact(id, phoneNim);

										} else if (newRawId >= 0) {

											updataCotact(newRawId, phoneNim);
										} else {

											newRawId = addContact(name, phoneNim);
										}
									}
								}
							}
						}
						// Reloads the lists so later uploads and duplicate checks include the rows
						// just inserted.
						updataContact();
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
