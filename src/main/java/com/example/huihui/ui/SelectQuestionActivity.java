/*
 * Lists questions received as a JSON array string in the itemArray extra and returns the one the
 * user taps. Each element is an object whose Question text is shown in a row. A tap returns result
 * code 100 with that element's Question and QuestionValue strings and closes the screen.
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

public class SelectQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private MyListAdapter listAdapter;
	/**
	 * Starts as an empty array, so if parsing fails the adapter reports zero rows instead of
	 * failing.
	 */
	private JSONArray items = new JSONArray();
	private static String TAG = "SelectQuestionActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_question);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		String itemArray = getIntent().getStringExtra("itemArray");
		
		try {
			items = new JSONArray(itemArray);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		// Needed because the adapter was attached before items was replaced with the parsed array.
		listAdapter.notifyDataSetChanged();
	}

	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
		    return items.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				o = items.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject item;
			try {
				item = items.getJSONObject(position);
			
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
				}
				
				TextView textView = (TextView) convertView.findViewById(R.id.text1);
				
				textView.setText(item.getString("Question"));
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// With no header view, the clicked position is the array index itself. If
			// QuestionValue is missing, the error is logged and the screen stays open.
			JSONObject item = items.getJSONObject(arg2);
			Intent intent = new Intent();
			intent.putExtra("Question", item.getString("Question"));
			intent.putExtra("QuestionValue", item.getString("QuestionValue"));
			setResult(100, intent);
			finish();
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}
}
