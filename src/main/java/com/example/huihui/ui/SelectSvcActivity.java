/*
 * Shows a list of products fetched from the server for the merchant id stored in shared
 * preferences, and returns the one the user taps to the calling screen. onCreate builds the views
 * and starts LoadDataTask. That task shows a wait dialog, posts the merchant id in the background
 * and, on success, stores the returned array in svcList before attaching the adapter.
 * MyListAdapter reads svcList directly for its count, items and rows, so the adapter goes on the
 * list only once that array exists. A tap packs the entry's SvcName and SvcId into result code 101
 * and closes the screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择产品 产品列表
 */
public class SelectSvcActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private static String TAG ="SelectCityActivity";
	private Activity mActivity = this;
	private TextView txtTitle;
	private MyListAdapter listAdapter;
    private ListView listView;
    /**
     * Product array from the server; it is null until LoadDataTask succeeds, and the adapter reads
     * it for its count, items and rows.
     */
    private JSONArray svcList;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_question);
        setTitleColor();
        setBackButtonListener();
        setView();
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("请选择产品");
        
        // The adapter is created now but set on the list only after the data arrives, because its
        // getCount reads svcList, which is still null at this point.
        listAdapter = new MyListAdapter(this);
        listView = (ListView)this.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // The string argument is not read by doInBackground; the merchant id comes from shared
        // preferences instead.
        new LoadDataTask().execute("");
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// The tapped position indexes svcList directly, since this list has no header view,
			// and each element is cast to JSONObject.
			JSONObject data = (JSONObject) listAdapter.getItem(arg2);
			Intent intent = new Intent();
			intent.putExtra("SvcName", data.getString("SvcName"));
			intent.putExtra("SvcId", data.getString("SvcId"));
			// The caller receives result code 101 with SvcName and SvcId extras; if either key is
			// missing, the JSONException is only printed and the screen stays open.
			this.setResult(101, intent);	
			this.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 加载数据的TASK
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //显示加载对话框
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null when the request or the parsing throws, and onPostExecute turns that into
            // the generic error toast.
            JSONObject json = null;
            try {
            	String MerchantId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"MerchantId");
            	NameValuePair _MerchantId = new BasicNameValuePair("merchantId", MerchantId);
                String resJson =HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/UpAdServiceList.ashx", _MerchantId);
                json = new JSONObject(resJson);
                
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败",e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            //隐藏加载对话框
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(json == null){
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            }else{
                try {
                    // The response must carry a boolean status: true means UpAdServiceList holds
                    // the products, false means msg holds the text to show.
                    if(json.getBoolean("status")){
                    	svcList = json.getJSONArray("UpAdServiceList");
                    	listView.setAdapter(listAdapter);
                    	listAdapter.notifyDataSetChanged();	
                    }else{
                        ToastUtil.showLongToast(mActivity,
                                json.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A missing status, array or msg field shows the parser's own message as the
                    // toast.
                    ToastUtil.showLongToast(mActivity,
                            e.getMessage());
                }
            }
        }
    }
    
    
    private class MyListAdapter extends BaseAdapter {
        
        private Context context;
        
        private MyListAdapter(Context context) {
            this.context = context;
        }
        public int getCount() {
        	int count = svcList.length();
            return count;
        }

        public Object getItem(int position) {
        	Object item = null;
			try {
				// A position outside the array raises JSONException here, so the method returns
				// null.
				item = svcList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	try {
        		JSONObject item = svcList.getJSONObject(position);
        		// A row passed in for reuse is kept, and only its text is reset below.
        		if (convertView == null) {
        			convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
        		} 	
        		TextView textView = (TextView) convertView.findViewById(R.id.text1);
        		textView.setText(item.getString("SvcName"));

        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
            return convertView;
        }
        

    }
    
}
