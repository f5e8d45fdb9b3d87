/*
 * Flattens a JSON array of shops, each holding a "MctVouList" array of vouchers, into one list in
 * which every shop becomes a header row followed by its voucher rows. getCount, getItem,
 * getItemViewType and getShopLogo each walk the shops with a running start index to map a flat
 * position back to a shop or a voucher. Voucher rows show the voucher's details and a favourite
 * button. Tapping the button flips the icon at once, stores the position and option in shared
 * fields, and starts LoadDataTask. When the server confirms, LoadDataTask writes the new IsFav
 * into isFavList and into the voucher JSON.
 */
package com.example.huihui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.R;
import com.example.huihui.ui.TicketDetailActivity;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class TicketAdapter extends BaseAdapter  implements View.OnClickListener{

	private Activity mActivity;
	/**
	 * Each element is a shop object with LogoMidUrl, MctShopName and a MctVouList array; every
	 * position lookup walks this array in order.
	 */
	private JSONArray chantItems = new JSONArray();//临时存放加载过来的数据
	private XListView listview ;
	private static  String TAG = "TicketAdapter";
	// 最近一个商家分类项的logo
	private static String imageUrl;
	/**
	 * Written by the favourite click and read back by LoadDataTask.onPostExecute to know which row
	 * to update.
	 */
	private int current_position = 0; // 当前item的位置
	/**
	 * 1 means add to favourites and 2 means remove; it is set at click time and read in
	 * onPostExecute.
	 */
	private int option = 0;
	/**
	 * IsFav value per flat position, filled through setAt during getView ("0" for header rows);
	 * the favourite click reads it to get the current state.
	 */
	private List<String> isFavList = new ArrayList<String>();
	/**
	 * Shop logo URL stored per header position.
	 */
	private List<String> urlList = new ArrayList<String>();
	private String[] url;

	public TicketAdapter(Activity activity, XListView listview) {
		mActivity = activity;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		// The result is the number of shops plus all their vouchers, because each shop adds one
		// header row; e.g. two shops with 3 and 1 vouchers give 2 + 4 = 6 rows.
		int count = chantItems.length();
		if(chantItems == null || chantItems.length() == 0)
			return count;
		for(int i = 0; i < chantItems.length(); i++){
			try {
				JSONObject jsonObject;
				jsonObject = chantItems.getJSONObject(i);
				JSONArray item = jsonObject.getJSONArray("MctVouList");
				count += item.length();
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		}
		return count;
	}

	@SuppressLint("LongLogTag")
	@Override
	public Object getItem(int position) {
		// Each shop occupies size = vouchers + 1 positions, and position minus the shop's start
		// picks the header (0) or voucher k-1. E.g. shops with 3 and 1 vouchers: for position 5,
		// shop 0 covers 0..3, so the start moves to 4; 5 - 4 = 1 < 2, which returns shop 1's
		// voucher 0.
		if(chantItems == null || position < 0 || position > getCount())
			return null;
		int categroyFirstIndex = 0;
		for(int i = 0; i< chantItems.length() ;i++){
			try {
				JSONObject jsonObject = chantItems.getJSONObject(i);
				JSONArray item = jsonObject.getJSONArray("MctVouList");
				int size = item.length()+1;
				int categoryIndex = position - categroyFirstIndex;
				if(categoryIndex < size){
					return categoryIndex == 0 ? chantItems.getJSONObject(i) : item.getJSONObject(categoryIndex-1);
				}
				categroyFirstIndex += size;
			} catch (JSONException e) {
				e.printStackTrace(); 
			}   
		}
		return null;
	}

	@SuppressLint("LongLogTag")
	@Override
	public int getItemViewType(int position) {
		int TYPE_CATEGORY_ITEM = 0;
		int TYPE_ITEM = 1;
		if(chantItems == null || position < 0 || position > getCount())
			return TYPE_ITEM;
		int categroyFirstIndex = 0;
		for(int i = 0; i< chantItems.length() ;i++){
			try {
				JSONObject jsonObject = chantItems.getJSONObject(i);
				JSONArray item = jsonObject.getJSONArray("MctVouList");
				int size = item.length()+1;
				int categoryIndex = position - categroyFirstIndex;
				// Only a position equal to some shop's start index is a header row; everything
				// else is a voucher row.
				if(categoryIndex == 0){
					return TYPE_CATEGORY_ITEM;
				}
				categroyFirstIndex += size;
			} catch (JSONException e) {
				e.printStackTrace(); 
			}   
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let ListView recycle header and voucher rows separately, so convertView
		// always matches the layout chosen below.
		return 2;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("LongLogTag")
	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			try {
				final JSONObject jsonObject= (JSONObject) getItem(position);
				imageUrl = jsonObject.getString("LogoMidUrl");
				// setAt pads the list, because positions can arrive out of order while scrolling.
				setAt(urlList, position, imageUrl);
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.near_item_header, null);
				}
				final TextView mctName = (TextView) convertView.findViewById(R.id.mctName);
				mctName.setText(jsonObject.getString("MctShopName"));
				// Header rows get "0" so isFavList has an entry at every bound position.
				setAt(isFavList, position, "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
			final ViewHolder holder1;
			final JSONObject jsonObject= (JSONObject) getItem(position);
			if (convertView == null) {
				holder1 = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ticket_list_item, null);
				holder1.ivPicture = (ImageView) convertView.findViewById(R.id.ticketLogo);
				holder1.ivCollect = (ImageButton) convertView.findViewById(R.id.ivCollect);
				holder1.ticketName = (TextView) convertView.findViewById(R.id.ticketName);
				holder1.ticketVailddate = (TextView) convertView.findViewById(R.id.ticketVailddate);
				holder1.ticketVaildNumber = (TextView) convertView.findViewById(R.id.ticketVaildNumber);
				holder1.lv_ticket = (LinearLayout) convertView.findViewById(R.id.lv_ticket);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag();
			}
			holder1.ticketName.setText(jsonObject.getString("Title"));
			holder1.ticketVailddate.setText("截止日期:" + jsonObject.getString("MaxDateTime"));
			holder1.ticketVaildNumber.setText("可用份数:" + jsonObject.getString("AllowGetAmount"));
			holder1.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			// Voucher rows show the logo of the shop that owns them, not a logo of their own.
			ImageManager.from(mActivity).displayImage(holder1.ivPicture, getShopLogo(position), R.mipmap.invite_reg_no_photo, 40);
			final String IsFav = jsonObject.getString("IsFav");
			setAt(isFavList, position, IsFav);
			final String ticketId = jsonObject.getString("VouchersID");
			/*********收藏*/
			if(IsFav.equals("1")){//如果是收藏的，则改为收藏后的图片
				holder1.ivCollect.setImageResource(R.mipmap.star1);
			}else{
				holder1.ivCollect.setImageResource(R.mipmap.favorite_no);
			}
			// Taps read isFavList rather than the captured IsFav, so they see the state written
			// after a completed toggle.
			holder1.ivCollect.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {

	            	current_position = position; // 记录当前点击item的位置
	    			if(isFavList.get(position).equals("1")){
	            		option = 2;
		            	// The icon flips before the request finishes; a failed request is undone
		            	// by notifyDataSetChanged in onPostExecute, which redraws the row from the
		            	// unchanged JSON.
		            	holder1.ivCollect.setImageResource(R.mipmap.favorite_no);//如果是已经收藏的，则点击取消收藏
		             	new LoadDataTask().execute(ticketId, "2");
	            	}else{
	            		option = 1;
	            		holder1.ivCollect.setImageResource(R.mipmap.star1);//如果是还没有收藏的，则收藏该券
		               	new LoadDataTask().execute(ticketId, "1");
	            	} 
	            }    
	         });   			
			   /*********进入券详情*/
	         holder1.lv_ticket.setOnClickListener(new View.OnClickListener() {	
			    @Override
		   		public void onClick(View v) {
			   		NameValuePair TicketId = new BasicNameValuePair("ticketId", ticketId);//券ID
			   	IntentUtil.pushActivityAndValues(mActivity, TicketDetailActivity.class,TicketId);		
			   }
			});    
			}catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Grows the list with nulls until index position exists, then overwrites it; e.g. size 2 and
	 * position 4 adds indices 2, 3 and 4, then sets index 4.
	 */
	private static void setAt(List<String> list, int position, String value) {
		while (list.size() <= position) {
			list.add(null);
		}
		list.set(position, value);
	}

	/**
	 * Uses the same running start index as getItem and returns the LogoMidUrl of the shop whose
	 * range holds position. It returns null past the end and throws JSONException instead of
	 * skipping a bad shop.
	 */
	private String getShopLogo(int position) throws JSONException {
		int first = 0;
		for (int i = 0; i < chantItems.length(); i++) {
			JSONObject shop = chantItems.getJSONObject(i);
			int size = shop.getJSONArray("MctVouList").length() + 1;
			if (position - first < size) {
				return shop.getString("LogoMidUrl");
			}
			first += size;
		}
		return null;
	}

	/**
	 * Cached child views of a voucher row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView ivPicture;
		TextView ticketName;
		LinearLayout lv_ticket;
		TextView ticketVailddate;
		TextView ticketVaildNumber;
		ImageButton ivCollect;
	}
	
	/**
	 * Returning false makes ListView ask isEnabled per row, which is how header rows are kept from
	 * being clickable.
	 */
	public boolean areAllItemsEnabled() {  
        return false;  
    }  
      
    public boolean isEnabled(int position) {  
        return getItemViewType(position) == 0 ? false : true; // 分类项不可点击
    }  
    
	public void clearData(){
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	/**
	 * Null input is ignored; otherwise the array is replaced and the cached IsFav values are
	 * dropped, since their positions belong to the old data.
	 */
	public void setDatas(JSONArray items){
		if(items == null)
			return ;
		
		this.chantItems = items;
		this.notifyDataSetChanged();
		isFavList.clear();
	}

	/**
	 * Appends the shops one by one to the existing array; a failing get part-way leaves the
	 * earlier ones added.
	 */
	public void addDatas(JSONArray items) throws JSONException{
		if(items == null)
			return ;
		
		for(int i = 0;i < items.length(); i++){
			this.chantItems.put(items.get(i));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
	}

	/**取消收藏确认对话框*/
	public void dialog(final String ticketId) {
	       // The "取消" button only closes the dialog, while "确定" starts a removal request with
	       // option "2" for the given voucher.
	       AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,5);
           builder.setMessage("您确定要取消收藏？");
           builder.setTitle("提示");
           builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener(){
               @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});
           builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener(){
               @Override
            public void onClick(DialogInterface dialog, int which) {
             	new LoadDataTask().execute(ticketId, "2");
                dialog.dismiss();
            }});
			builder.create().show();
	}

  /**
   * 收藏/取消收藏券任务
   */
    private class LoadDataTask extends
            AsyncTask<String, Integer, JSONObject> {

        /**
         * The task's params are voucher id then option ("1" add, "2" remove); a blocking wait
         * dialog is shown until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        	AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Any failure, whether network, missing preference or unparsable reply, is logged and
            // yields null, which onPostExecute treats as a response error.
            JSONObject json = null;
            try {
            	String authCodeStr = SharedPreferenceUtil.getSharedPreferenceValue(
 	   			 mActivity, Constants.MEMBER_ID);
        		NameValuePair authCode = new BasicNameValuePair("memberid", authCodeStr);//用户id
				NameValuePair keyStr = CommonUtil.getServerKey(mActivity);//令牌
				NameValuePair voucherId = new BasicNameValuePair("voucherId", params[0]);//券id
				NameValuePair option = new BasicNameValuePair("option", params[1]);//选项1=收藏、2=取消收藏
				String resJson = HttpUtils.postByHttpClient(mActivity,
					"http://203.0.113.10:8010/HuiHuiApple/VoucherFav.ashx", authCode,keyStr,voucherId,option);
				json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

		@SuppressLint("LongLogTag")
		@Override
        protected void onPostExecute(JSONObject json) {
        	 AlertDialogUtil.dismissAlertDialog(mActivity);

	           // Redrawing from the unchanged JSON puts back the icon that the click flipped ahead
	           // of time.
	           if (json == null) {
	            	TicketAdapter.this.notifyDataSetChanged();
	            	ToastUtil.showLongToast(mActivity,
	        				mActivity.getString(R.string.message_response_error));
	            } else {

	                try {
	               		 boolean status = json.getBoolean("status");// 数据正常
		                if (status) {
		                	int visiblePos = listview.getFirstVisiblePosition();
	                        // The child view is found by offsetting the saved position by the
	                        // first visible position plus one.
	                        View view = listview.getChildAt(current_position + 1 - visiblePos);
		       		        ViewHolder holder = new ViewHolder();
		       		        holder = (ViewHolder) view.getTag();
	                        // Writing IsFav into both isFavList and the voucher JSON keeps the new
	                        // state when the row is rebound later.
	                        if(option == 1){//收藏成功，记为已收藏
	                        	isFavList.set(current_position,"1");
	                        	((JSONObject) getItem(current_position)).put("IsFav", "1");
	    		            }else if(option == 2){//取消收藏成功，记为未收藏
	    		            	isFavList.set(current_position,"0");
	    		            	((JSONObject) getItem(current_position)).put("IsFav", "0");
	    		            }
                        	ToastUtil.showLongToast(mActivity, json.getString("msg"));
		                	
		                }else{
		                	TicketAdapter.this.notifyDataSetChanged();
		                	ToastUtil.showLongToast(mActivity, json.getString("msg"));
		                }
	                } catch (JSONException e) {
	                	TicketAdapter.this.notifyDataSetChanged();
	                	ToastUtil.showLongToast(mActivity, e.getMessage());
	                }
	            }
        }
    }
}
