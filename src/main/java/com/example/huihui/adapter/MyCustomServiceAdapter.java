/*
 * Lists customer-service members from a JSONArray, each row showing a round photo, a real name, an
 * account and a coloured status. setDatas replaces the array, addDatas appends to it and clearData
 * swaps in an empty one. Each of these calls notifyDataSetChanged, so the list asks getView again.
 * getView reads the JSONObject at the position, reuses the row's ViewHolder tag when a view is
 * recycled and loads the photo through ImageManager2. The onClick required by View.OnClickListener
 * is empty.
 */
package com.example.huihui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomServiceAdapter extends BaseAdapter implements View.OnClickListener {
	 private static String TAG = MyCustomServiceAdapter.class.getSimpleName();
	 
	 /**
	  * Stays non-null: it starts empty, clearData replaces it with a new empty array and setDatas
	  * ignores null.
	  */
	 private JSONArray chantItems = new JSONArray(); //适配器数据
	 
	 public MyCustomServiceAdapter(Activity activity) {
	        this.mActivity = activity;       
	    }
	 
	 @Override
	    public int getCount(){
	        return this.chantItems.length();
	    }
	 
	 @Override
	    public Object getItem(int position){
	        Object obj = null;
	        try {
				obj = this.chantItems.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return obj;	       
	    }
	 
	 @Override
	    public long getItemId(int position){
	        return position;	      
	    }
	 
	 @SuppressLint("ResourceAsColor")
	@Override
	    public View getView(int position, View convertView, ViewGroup parent){       
	        ViewHolder holder = null;       
	        try
			{
	        	// If the entry is not a JSONObject, nothing is bound and convertView is returned
	        	// as given.
	        	JSONObject item =  this.chantItems.getJSONObject(position); 
	        	if (convertView == null) { 
	        		 holder = new ViewHolder();	        		
	        		 convertView = LayoutInflater.from(parent.getContext())
	                      .inflate(R.layout.activity_custom_service_item, null);
	        		 // The memberLogo view is cast to CircleImageView, so the layout must declare
	        		 // that type at that id.
	        		 holder.ivPicture=(CircleImageView)convertView.findViewById(R.id.memberLogo);
	        		 holder.memberName=(TextView)convertView.findViewById(R.id.memberName);
	        		 holder.memberPhone=(TextView)convertView.findViewById(R.id.memberPhone);
	        		 holder.state=(TextView)convertView.findViewById(R.id.state);
	        		 convertView.setTag(holder);
	        	}
	        	else {
	        		holder = (ViewHolder) convertView.getTag(); 
	        	}  
	        		holder.memberName.setText(item.getString("RealName"));	
	        		// Status "1" shows StatusName in one colour and any other status shows it in
	        		// another; StatusName supplies the text and Status only picks the colour.
	        		if(item.getString("Status").equals("1"))
	        		{
	            		holder.state.setText(Html.fromHtml("<font color='#4CA2F5'>"+item.getString("StatusName")+"</font>")) ;
	        		}
	        		else
	        		{
	        			holder.state.setText(Html.fromHtml("<font color='#FF0000'>"+item.getString("StatusName")+"</font>")) ;
	        		}
	        		// The Account value fills memberPhone.
	        		holder.memberPhone.setText(item.getString("Account"));
		    		
		    		String imageUrl=item.getString("PhotoSmlUrl");
		    		// The PhotoSmlUrl value and R.mipmap.invite_reg_no_photo are handed to
		    		// ImageManager2 for this CircleImageView.
		    		ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
		    		
	        		
	        	
			}
	        catch (JSONException e) {	
				Log.e(TAG, "", e);
			} 
			
	        return convertView;
	    }
	 
	
	 
	    
	    /** 清除原有数据 */
	    public void clearData(){
	        // A new array is created rather than emptying the old one, so an array passed earlier
	        // to setDatas is left unchanged.
	        this.chantItems = new JSONArray();
	        this.notifyDataSetChanged();     
	    }
	      
	    /** 设置第一次进入 */
	    public void setDatas(JSONArray array){
	        if(array != null){
	            this.chantItems = array;
	            this.notifyDataSetChanged();
	        }
	    }
	      
	    /** 添加数据 */
	    public void addDatas(JSONArray array) throws JSONException{
	        if(array != null){
	            // Entries go to the end in order with no duplicate check, and one refresh follows.
	            for(int i=0;i<array.length();i++)
	                this.chantItems.put(array.get(i));
	            this.notifyDataSetChanged();        
	         }
	    }
	            
	    static class ViewHolder {
	       CircleImageView ivPicture;
	       TextView memberName,memberPhone,state;	 
	    }
	             
	    private Activity mActivity;

		@Override
		public void onClick(View v) {
			
		}
}
