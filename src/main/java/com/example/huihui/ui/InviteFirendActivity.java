/*
 * Collects a friend's name, sex and mobile number and posts them as an invitation. The values can
 * be typed, picked from a two-item sex dialog, or filled from a chosen device contact. The submit
 * handler validates each field in turn, maps the Chinese sex labels to the English values sent to
 * the server, and hands the three strings to InviteTask. InviteTask reads the member id from
 * shared preferences and posts in the background. When the reply's status is true, it opens
 * InviteResultActivity with the server message and the submitted phone number.
 */
package com.example.huihui.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CheckPhoneAndEmail;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友页面
 * 
 */
public class InviteFirendActivity extends BaseActivity {
	private static String TAG = "InviteFirendActivity";

	/**
	 * Cached by getSelectDialog, so the sex chooser is built on the first click and reused on
	 * later ones.
	 */
	private AlertDialog dialog;

	/**
	 * Request code given to startActivityForResult in openContact and matched in onActivityResult
	 * to recognise the contact picker's reply.
	 */
	private final static int PICK_CONTACT = 1001;
	private EditText txtName;
	private EditText txtSex;
	private EditText txtPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invite_friend);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();

		txtName = (EditText) findViewById(R.id.txtName);
		txtSex = (EditText) findViewById(R.id.txtSex);
		txtPhone = (EditText) findViewById(R.id.txtPhone);

		// Prefills the form from the extras name, sex and phone; an absent extra yields null,
		// which an EditText shows as empty text.
		Intent intent = getIntent();
		if (intent != null) {
			txtName.setText(intent.getStringExtra("name"));
			txtSex.setText(intent.getStringExtra("sex"));
			txtPhone.setText(intent.getStringExtra("phone"));
		} else {
			txtName.setText("");
			txtSex.setText("");
			txtPhone.setText("");
		}

		// 性别选择窗
		Button btnSelectSex = (Button) findViewById(R.id.btnSelectSex);
		btnSelectSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSelectDialog().show();
			}
		});

		// 打开通讯录
		Button btnSelectPhone = (Button) findViewById(R.id.btnSelectPhone);
		btnSelectPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openContact();
			}
		});

		Button button = (Button) findViewById(R.id.btnSubmit);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in field order and return at the first failure, so each tap shows at
				// most one toast.
				String name = txtName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showLongToast("请输入姓名");
					return;
				}
				String sex = txtSex.getText().toString().trim();
				if (TextUtils.isEmpty(sex)) {
					showLongToast("请选择性别");
					return;
				}
				else
				{
					// Only the two labels the dialog offers are translated, e.g. "男" becomes
					// "Male"; any other typed value is sent unchanged.
					if ("男".equals(sex))
					{
						sex = "Male";
					}
					else if ("女".equals(sex))
					{
						sex = "Female";
					}
				}
				
				String phone = txtPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showLongToast("请输入电话号码");
					return;
				}

				// Format checking is delegated to CheckPhoneAndEmail. Only a passing number starts
				// the request, with the array order name, sex, phone that InviteTask reads by
				// index.
				if (!CheckPhoneAndEmail.isMobileNO(phone)) {
					showLongToast("请输入正确的手机号码");
					return;
				} else {
					new InviteTask().execute(new String[] { name, sex, phone });
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the contact-picker reply is handled, and only when the user confirmed a choice;
		// cancelling leaves the fields as they were.
		switch (requestCode) {
		case PICK_CONTACT:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The picked contact row supplies the display name here, and its has-phone flag
				// and id for getContactPhone, which reads the same cursor position.
				Cursor c = this.getContentResolver().query(uri, null, null, null, null);
				c.moveToFirst();
				String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				txtName.setText(name);

				String phoneNumber = getContactPhone(c);
				// Strips the country prefix so the number can pass the mobile format check, e.g.
				// "+86" followed by eleven digits leaves just the eleven digits.
				if (phoneNumber.length() > 0 && phoneNumber.startsWith("+86")) {
					phoneNumber = phoneNumber.replace("+86", "");
				}
				txtPhone.setText(phoneNumber);

				// Closed only after getContactPhone has finished, because that method reads
				// columns from this cursor.
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
	}

	/**
	 * Returns the contact's mobile number, or an empty string when the contact has no phone or no
	 * number of that type. It reads HAS_PHONE_NUMBER and _ID from the cursor's current row, so the
	 * caller must already have moved it onto a row. It then queries the phone data table filtered
	 * by that contact id.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String phoneResult = "";
		if (phoneNum > 0) {
			// 获得联系人的ID
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			if (phone.moveToFirst()) {
				// Walks every phone row of the contact. Type 2 is the platform's
				// Phone.TYPE_MOBILE, and when several mobile numbers exist the last one visited
				// wins.
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phone.getInt(typeindex);
					String phoneNumber = phone.getString(index);
					switch (phone_type) {
					case 2:
						phoneResult = phoneNumber;
						break;

					default:
						break;
					}
				}
				if (!phone.isClosed()) {
					phone.close();
				}
			}
		}
		return phoneResult;
	}

	/**
	 * 提交邀请
	 * 
	 */
	private class InviteTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Outer activity, used as the context for the wait dialog, preferences, HTTP call and
		 * toasts.
		 */
		private Context mActivity = InviteFirendActivity.this;

		/**
		 * Saved in doInBackground so onPostExecute can forward the same number to the result page.
		 */
		private String phoneNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog opened here is dismissed first thing in onPostExecute, whatever the
			// outcome.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			// Parameters arrive in the order name, sex, phone, as built by the submit handler.
			phoneNumber = param[2];
			JSONObject json = null;
			// Any network or parsing failure is logged and leaves json null, which onPostExecute
			// reports with a generic error toast.
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				// The server key pair from CommonUtil is sent alongside the member id and the
				// three form fields.
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair name = new BasicNameValuePair("name", param[0]);
				NameValuePair sex = new BasicNameValuePair("sex", param[1]);
				NameValuePair phone = new BasicNameValuePair("phone", phoneNumber);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberInvite.ashx", uid, key, name, sex, phone);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// The reply carries a boolean status and a msg. On success msg becomes the
					// invitation text passed on; otherwise it is shown as a toast.
					if (result.getBoolean("status")) {
						// 跳转到邀请提交结果页面
						NameValuePair message = new BasicNameValuePair("message", result.getString("msg"));
						NameValuePair phone = new BasicNameValuePair("phone", phoneNumber);
						IntentUtil.pushActivityAndValues(InviteFirendActivity.this, InviteResultActivity.class,
								message, phone);

					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing status or msg key raises JSONException, whose message is shown to
					// the user.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

	/**
	 * Builds the sex chooser lazily with a light theme and caches it in dialog. Tapping an item
	 * writes its Chinese label into txtSex and closes the dialog; cancel only closes it.
	 */
	private AlertDialog getSelectDialog() {
		if (dialog != null) {
			return dialog;
		} else {
			ContextThemeWrapper themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
			String title = "请选择";
			String cancelStr = "取消";
			String[] items = new String[] { "男", "女" };

			ArrayAdapter<String> ap = new ArrayAdapter<String>(themedContext, android.R.layout.simple_list_item_1,
					items);
			AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
			// -1 means no item starts checked; which is the tapped index into items, so 0 and 1
			// match the two labels.
			builder.setTitle(title).setSingleChoiceItems(ap, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						txtSex.setText("男");
						break;
					case 1:
						txtSex.setText("女");
						break;

					default:
						break;
					}
				}
			});
			builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			return dialog;
		}
	}

	/**
	 * Opens the system contact picker; the chosen contact comes back to onActivityResult under
	 * PICK_CONTACT.
	 */
	private void openContact() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

}
