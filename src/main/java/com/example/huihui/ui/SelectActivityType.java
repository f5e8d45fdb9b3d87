/*
 * Generic picker that lists a JSON array received as "itemArray" and returns the tapped entry to
 * its caller. The "type" extra ("merchant", "model" or "merchants") chooses the title, the key
 * each row displays and the keys copied into the result. The picked values go back with result
 * code 100, and the activity then finishes. The screen layout is the question-selection layout.
 */
package com.example.huihui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectActivityType extends BaseActivity implements AdapterView.OnItemClickListener {
	private static String TAG = "SelectActivityType";
	private MyListAdapter listAdapter;
	private ListView listView;

	/**
	 * Starts as an empty array, so the adapter reports zero rows until the extra parses.
	 */
	private JSONArray items = new JSONArray();
	private TextView txtTitle;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_question);
		setTitleColor();
		setBackButtonListener();
		setView();
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		listAdapter = new MyListAdapter(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		String itemArray = getIntent().getStringExtra("itemArray");
		// For a type other than the three handled values, the default title stays, row text is not
		// set, and a tap returns an intent with no extras.
		type = getIntent().getStringExtra("type");
		if (type.equals("merchant")||type.equals("merchants"))
			txtTitle.setText("请选择所属商户");
		else if (type.equals("model"))
			txtTitle.setText("请选择模板");

		try {
			// A parse failure is logged and keeps the empty array, giving an empty list.
			items = new JSONArray(itemArray);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		// Needed because the adapter was attached before items was filled.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// The row position indexes items directly, since the list has no header rows.
			JSONObject json = items.getJSONObject(arg2);
			Intent intent = new Intent();
			if (type.equals("merchant")) {
				intent.putExtra("MerchantName", json.getString("MerchantName"));
				intent.putExtra("MerchantId", json.getString("MerchantId"));
				intent.putExtra("IsSpecial", json.getString("IsSpecial"));
			}else if (type.equals("model")) {
				intent.putExtra("ModelName", json.getString("Value"));
				intent.putExtra("ModelId", json.getString("Key"));
			}else if (type.equals("merchants")) {
				intent.putExtra("MerchantName", json.getString("AllName"));
				intent.putExtra("MerchantId", json.getString("MerchantID"));
				intent.putExtra("IsSpecial", json.getString("IsSpecial"));
			}
			// The caller recognises a pick by result code 100; the back button yields no such
			// result.
			setResult(100, intent);
			finish();
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

	}

	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count is read live from items, so assigning a new array and notifying refreshes
			// the list.
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				object = items.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			try {
			JSONObject json = items.getJSONObject(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text1);
				// Row text mirrors the keys onItemClick returns for each type.
				if (type.equals("merchant"))
					textView.setText(json.getString("MerchantName"));
				else if (type.equals("model")){
					textView.setText(json.getString("Value"));
				}
				else if (type.equals("merchants")){
					textView.setText(json.getString("AllName"));
				}
			}catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return convertView;
		}
	}

}
