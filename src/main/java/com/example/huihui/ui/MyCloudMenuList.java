/*
 * Shows a two-pane editor for cloud menus: the left list holds menu categories and the right list
 * holds the menus of the selected category, both fetched from HTTP endpoints by AsyncTasks.
 * Clicking a category records its id in classId and loads its menus. Long-pressing a category, or
 * clicking a menu, opens a bottom popup whose Edit and Delete buttons either reuse the category
 * dialog or open MyCloudMenuAdd, or else start a delete task. Category add, edit and delete tasks
 * clear flag and reload the categories, and the reload keeps the current selection if it still
 * exists. Deleting a menu reloads only the menus of classId.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.adapter.MenuListAdapter;
import com.example.huihui.adapter.MyMenuClassListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudMenuList extends BaseActivity {

	private static String TAG = "MyCloudMenuList";
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance yields the live screen or null,
	 * through which the public loadClassData and loadData can be reached.
	 */
	private static MyCloudMenuList myCloudMenuList = null;
	private View classView;
	private View convertView;

	private Button btnClassMenuAdd, btnMenuAdd, btnSet;
	private ListView rootList;
	private ListView childList;
	private MyMenuClassListAdapter cla;
	private MenuListAdapter childcla;
	private Activity mActivity = this;

	private JSONArray menuClassList = new JSONArray();
	private JSONArray menuList = new JSONArray();
	/**
	 * Starts true so the first category load always selects the first category; after add, edit or
	 * delete it is false, so the selection moves only if the selected category vanished.
	 */
	private Boolean flag=true;
	/**
	 * classId is the selected category, read when adding a menu, editing a menu and reloading
	 * after a menu delete; menuId is written on a menu click and read by the popup's Delete
	 * button.
	 */
	private String classId,menuId;
	/**
	 * Replaced by a new popup on every long-press or menu click; the field only holds the latest
	 * one.
	 */
	private SelectClassPopupWindow menuWindow; // 类别/菜单的编辑删除弹出窗口
	
	public static MyCloudMenuList getInstance() {
		if (myCloudMenuList != null)
			return myCloudMenuList;
		else
			return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cloud_menu);
		setTitleColor();
		setBackButtonListener();
		setView();
		myCloudMenuList = this;

		// Each footer is inflated once and attached below its list, so the add buttons scroll with
		// the list ends rather than staying fixed.
		classView = LayoutInflater.from(this).inflate(
				R.layout.my_cloud_menu_class_bottom, null);
		convertView = LayoutInflater.from(this).inflate(
				R.layout.my_cloud_menu_bottom, null);

		btnClassMenuAdd = (Button) classView.findViewById(R.id.btnClassMenuAdd);
		btnClassMenuAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showClassDialog("0", "", "");
			}
		});

		btnMenuAdd = (Button) convertView.findViewById(R.id.btnMenuAdd);
		btnMenuAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A menu can only be added under an existing category; the currently selected
				// classId is passed so the new menu lands in it.
				if(menuClassList!=null&&menuClassList.length()!=0){
					NameValuePair infokey=new BasicNameValuePair("infokey", "0");
					NameValuePair menuClassId=new BasicNameValuePair("menuClassId", classId);
					IntentUtil.pushActivityAndValues(mActivity, MyCloudMenuAdd.class,infokey,menuClassId);
				}else {
					showLongToast("请先添加云菜单类别");
				}	
			}
		});
		
		
		btnSet=(Button)findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, MyCloudMenuSet.class);
			}
		});

		rootList = (ListView) findViewById(R.id.rootcategory);
		cla = new MyMenuClassListAdapter(mActivity);
		// Footers are added before setAdapter, which older Android releases require, and they are
		// not selectable, so item clicks never reach them.
		rootList.addFooterView(classView, null, false);
		rootList.setAdapter(cla);
		childList = (ListView) findViewById(R.id.childcategory);
		childcla = new MenuListAdapter(mActivity);
		childList.addFooterView(convertView, null, false);
		childList.setAdapter(childcla);
		rootList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					final JSONObject category = (JSONObject) cla
							.getItem(position);
					classId = category.getString("CloudMenuClassID");
					// cur_pos is a static highlight index on the adapter; notifying redraws the
					// highlight at once, before the menus for the new category arrive.
					MyMenuClassListAdapter.cur_pos = position;
					cla.notifyDataSetChanged();
					loadData(classId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		rootList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					final JSONObject category = (JSONObject) cla.getItem(position);
					// "0" marks a category popup; the id and name are passed so Edit can prefill
					// the rename dialog.
					menuWindow = new SelectClassPopupWindow(mActivity, "0",category.getString("CloudMenuClassID"),category.getString("MenuClassName"));
					menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning true consumes the long-press, so the normal click that would switch
				// categories does not also fire.
				return true;
			}
		});
		childList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					final JSONObject child = (JSONObject) childcla
							.getItem(position);
					// Stored before the popup opens because the popup's Delete button reads this
					// field rather than a constructor argument.
					menuId=child.getString("CloudMenuID");
					// "1" marks a menu popup; the whole menu JSON goes in the name slot and is
					// forwarded as the "menu" extra when editing.
					menuWindow = new SelectClassPopupWindow(mActivity, "1",classId,child.toString());
					menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		loadClassData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points here, so a newer instance created before this
		// one is destroyed keeps its reference.
		if (myCloudMenuList == this)
			myCloudMenuList = null;
		super.onDestroy();
	}

	/**
	 * Linear scan of the cached categories; an empty list or a null id yields false, because
	 * equals(null) is false, while an entry without CloudMenuClassID throws.
	 */
	private boolean containsClass(String id) throws JSONException {
		for (int i = 0; i < menuClassList.length(); i++) {
			if (menuClassList.getJSONObject(i).getString("CloudMenuClassID").equals(id))
				return true;
		}
		return false;
	}

	public void loadClassData() {
		// The empty string argument is ignored; the task reads the member and merchant ids itself.
		new LoadClassDataTask().execute("");
	}

	public void loadData(String classId) {
		new LoadDataTask().execute(classId);
	}

	private class LoadClassDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		public LoadClassDataTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure, whether network, server or JSON parsing, leaves this null, and
			// onPostExecute turns null into a generic error toast.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				String mctId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"MerchantId");
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId =new BasicNameValuePair("merchantId", mctId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.1:8010/HuiHuiApple/CloudMenuClassList.ashx", uid, key,merchantId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// The whole cached category array and the adapter data are replaced with
						// the server's list.
						menuClassList =response.getJSONArray("MenuClassList");
						cla.setDatas(menuClassList);
						// Jumps to the first category on the first load, or when the selected id
						// is gone. Example: categories A and B with B selected; after B is
						// deleted, containsClass(B) is false, so cur_pos becomes 0, classId
						// becomes A and A's menus load. After an add or rename with B still
						// present, nothing changes here.
						if(menuClassList!=null&&menuClassList.length()!=0&&(flag||!containsClass(classId))){
							MyMenuClassListAdapter.cur_pos = 0;
							cla.notifyDataSetChanged();
							classId=menuClassList.getJSONObject(0).getString("CloudMenuClassID");
							  new LoadDataTask().execute(classId);
						}
						if(menuClassList.length()==1){
							classId=menuClassList.getJSONObject(0).getString("CloudMenuClassID");
						}
					}else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		public LoadDataTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// params[0] is the category id whose menus are fetched.
				NameValuePair cloudMenuClassId =new BasicNameValuePair("cloudMenuClassId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.1:8010/HuiHuiApple/CloudMenuList_3.ashx", uid, key,cloudMenuClassId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// Replaces the right-hand list wholesale with the menus of the requested
						// category.
						menuList = response.getJSONArray("MenuList");
						childcla.setDatas(menuList);
					}else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 编辑/添加分类弹出框
	 * @param infokey "0" 添加分类，其他为编辑分类
	 * @param classId 编辑时的分类ID
	 * @param name 编辑时的原分类名
	 */
	private void showClassDialog(final String infokey, final String classId,
			final String name) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.context_edittext_dialog, null);
		// The dialog is shown before its window content is set, because show installs the default
		// content that setContentView then replaces; it is not cancelable, so only the two buttons
		// close it.
		final Dialog conflictBuilder = new AlertDialog.Builder(this).create();
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		// 允许对话框中的EditText获取焦点和输入法
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		TextView title = (TextView) layout.findViewById(R.id.title);
		final EditText etName = (EditText) layout.findViewById(R.id.etMoney);
		Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		if(infokey.equals("0")){
			title.setText("增加类别名称");
			btnSubmit.setText("增加");
		}else {
			title.setText("编辑类别名称");
			etName.setText(name);
			btnSubmit.setText("修改");
		}
		btnCancel.setText("取消");
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shadows the name parameter; the text is trimmed, so input made only of spaces is
				// rejected and the dialog stays open.
				final String name = etName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showLongToast("请输入类别名称");// 提示添加 的内容
				} else {
					// "0" adds; any other key renames, using the classId given to this method
					// rather than the selected-category field. The dialog closes only after a task
					// has started.
					if(infokey.equals("0"))
						 new AddClassTask().execute(name);
					else
						 new EditClassTask().execute(name,classId);
					conflictBuilder.dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
			}
		});
	}

	private class AddClassTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				String mctId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, "MerchantId");
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair menuClassName =new BasicNameValuePair("menuClassName", params[0]);
				// The merchant id ties the new category to the merchant stored in preferences.
				NameValuePair merchantId =new BasicNameValuePair("merchantId", mctId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.1:8010/HuiHuiApple/AddCloudMenuClass.ashx", uid, key,menuClassName,merchantId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						// Cleared so the following reload keeps the user's current selection
						// instead of jumping to the first category.
						flag=false;
						new LoadClassDataTask().execute("");
					}else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	private class EditClassTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair menuClassName =new BasicNameValuePair("menuClassName", params[0]);
				// params[1] is the id of the category being renamed, as passed through
				// showClassDialog.
				NameValuePair cloudMenuClassId =new BasicNameValuePair("cloudMenuClassId", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.1:8010/HuiHuiApple/EditCloudMenuClass.ashx", uid, key,menuClassName,cloudMenuClassId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						// Same reload as after an add: the selection is kept, and only the names
						// in the category list are refreshed.
						flag=false;
						new LoadClassDataTask().execute("");
					}else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));	
					}
				} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	private class DeleteClassTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				String mctId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"MerchantId");
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId =new BasicNameValuePair("merchantId", mctId);
				// This endpoint reads the id under "cloudMenuClassID", not the "cloudMenuClassId"
				// key that the other calls use.
				NameValuePair cloudMenuClassId =new BasicNameValuePair("cloudMenuClassID", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.1:8010/HuiHuiApple/DeleteCloudMenuClass.ashx", uid, key,merchantId,cloudMenuClassId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						// If the deleted category was the selected one, containsClass fails during
						// the reload, and the first remaining category gets selected and loaded.
						flag=false;
						new LoadClassDataTask().execute("");
					}else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));	
					}
				} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 *菜单编辑/删除
	 */
	public class SelectClassPopupWindow extends PopupWindow {
		private View mMenuView;
		@SuppressLint("InflateParams") 
		public SelectClassPopupWindow(Activity context, final String infokey,final String classId,final String name) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_menu_windows, null);
			Button bt1 = (Button) mMenuView.findViewById(R.id.item_popupwindows_camera);
			bt1.setText("编辑");
			Button bt2 = (Button) mMenuView.findViewById(R.id.item_popupwindows_Photo);
			bt2.setText("删除");
			Button bt3 = (Button) mMenuView.findViewById(R.id.item_popupwindows_cancel);
			// 编辑
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// For a category, Edit reopens the name dialog in rename mode; for a menu, it
					// opens MyCloudMenuAdd with infokey "1", the category id and the menu JSON.
					if(infokey.equals("0"))
						showClassDialog("1", classId, name);
					else {
						NameValuePair infokey=new BasicNameValuePair("infokey", "1");
						NameValuePair menuClassId=new BasicNameValuePair("menuClassId", classId);
						NameValuePair menu=new BasicNameValuePair("menu", name);
						System.out.println("传过来的值"+menu);
						IntentUtil.pushActivityAndValues(mActivity, MyCloudMenuAdd.class,infokey,menuClassId,menu);
					}
					// 销毁弹出框
					dismiss();
				}
			});
			// 删除
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Category deletion uses the id captured by this popup, while menu deletion
					// uses the menuId field set by the click that opened the popup.
					if(infokey.equals("0"))
						 new DeleteClassTask().execute(classId);
					else
						 new DeleteMenuTask().execute(menuId);
					// 销毁弹出框
					dismiss();
				}
			});
			//取消
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			// 设置弹出窗体的View
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Coordinates are relative to mMenuView; a release above the top of ll_popup
					// counts as a tap outside. Example: if the panel top is at 800 px, a release
					// at y = 300 dismisses, but one at y = 900 does not.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// Returning true on every event, including ACTION_DOWN, is what lets this
					// listener receive the later ACTION_UP.
					return true;
				}
			});
		}
	}


	/**
	 * Deletes one menu; on success only the menus of the current classId are reloaded, and the
	 * category list is left untouched.
	 */
	private class DeleteMenuTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// params[0] is the menuId recorded by the last menu click.
				NameValuePair cloudMenuId =new BasicNameValuePair("cloudMenuId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.1:8010/HuiHuiApple/DeleteCloudMenu.ashx", uid, key,cloudMenuId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						loadData(classId);
					}else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));	
					}
				} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
