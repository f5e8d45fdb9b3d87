/*
 * Lists the members passed in as a JSON array string under the "members" intent extra, one row per
 * member showing its NickName, under the title "赞". The array is parsed once in onCreate into
 * praiseMembers, which the inner adapter and the click handler both read directly. Tapping a row
 * reads that entry's MemberID and opens OtherDynamic with it as "memberId".
 */
package com.example.huihui.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.util.IntentUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseMembers extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private static String TAG = PraiseMembers.class.getSimpleName();
	/**
	 * Parsed once in onCreate and not reassigned afterwards; getCount, getItem, getView and
	 * onItemClick all read it directly.
	 */
	private JSONArray praiseMembers;
	private MyListAdapter listAdapter;
	private ListView listView;
	private TextView txtTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_question);
		
		setTitleColor();
		setBackButtonListener();
		setView();
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("赞");
		
		String members = getIntent().getStringExtra("members");
		// If the extra is not valid JSON, the exception is only printed and praiseMembers keeps
		// its previous value.
		try {
			praiseMembers = new JSONArray(members);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		// Asks the list to redraw from praiseMembers, which is already filled by this point.
		listAdapter.notifyDataSetChanged();
	}
	
	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return praiseMembers.length();
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			try {
				item = praiseMembers.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			try {
				JSONObject jsonObject = praiseMembers.getJSONObject(position);
				// A recycled row is reused as is, and a layout is inflated only when none is
				// passed in; either way its text is overwritten below.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.text1);
				textView.setText(jsonObject.getString("NickName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// getItem returns the raw array element, and this cast requires every element to be a
			// JSON object.
			JSONObject jsonObject = (JSONObject) listAdapter.getItem(position);
			Class<OtherDynamic> targetClass = OtherDynamic.class;
			// The member's "MemberID" field is forwarded under the key "memberId".
			NameValuePair params = new BasicNameValuePair("memberId", jsonObject.getString("MemberID"));
			IntentUtil.pushActivityAndValues(this, targetClass, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
