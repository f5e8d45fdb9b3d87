/*
 * Lists card grades from a JSONArray, each row showing a grade name, a level and a description.
 * setDatas, addDatas and clearData change the data and call notifyDataSetChanged. getView then
 * reads the JSONObject at the requested position and writes it into a recycled row found through
 * its ViewHolder tag. The onClick required by View.OnClickListener is empty.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardGradeAdapter extends BaseAdapter implements View.OnClickListener {
	 private static String TAG = MyCardGradeAdapter.class.getSimpleName();
	 
	 /**
	  * Starts empty, so the list shows no rows until setDatas or addDatas is called.
	  */
	 private JSONArray chantItems = new JSONArray(); //适配器数据
	 
	 public MyCardGradeAdapter(Activity activity) {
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
	        // Ids equal positions, so they do not stay the same across clearData or setDatas.
	        return position;
	    }
	 
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent){       
	        ViewHolder holder = null;       
	        try
			{
	        	// A non-object entry throws here, and the row is returned without binding.
	        	JSONObject item =  this.chantItems.getJSONObject(position); 
	        	if (convertView == null) { 
	        		 holder = new ViewHolder();	        		
	        		 convertView = LayoutInflater.from(parent.getContext())
	                      .inflate(R.layout.my_card_grade_list_item, null);
	        		 holder.txtName=(TextView)convertView.findViewById(R.id.txtName);
	        		 holder.txtGrade=(TextView)convertView.findViewById(R.id.txtGrade);
	        		 holder.txtDetail=(TextView)convertView.findViewById(R.id.txtDetail);
	        		 // The holder tag lets later binds of this view skip the findViewById calls.
	        		 convertView.setTag(holder);
	        	}
	        	else {
	        		holder = (ViewHolder) convertView.getTag(); 
	        	}
	        	    	
	        		holder.txtName.setText(item.getString("GradeName") );	        	
	        	    // A GradeLevel of "3" is shown as "等级:3".
	        	    holder.txtGrade.setText("等级:"+item.getString("GradeLevel") );	          
	        	    holder.txtDetail.setText(item.getString("Description") );	          
			    		        	
			}
	        catch (JSONException e) {	
				Log.e(TAG, "", e);
			} 
			  
	        return convertView;
	    }
	 
	    
	    /** 清除原有数据 */
	    public void clearData(){
	        this.chantItems = new JSONArray();
	        this.notifyDataSetChanged();     
	    }
	      
	    /** 设置第一次进入 */
	    public void setDatas(JSONArray array){
	        if(array != null){
	            // Stores the caller's array itself, so later changes to that array appear on the
	            // next refresh.
	            this.chantItems = array;
	            this.notifyDataSetChanged();
	        }
	    }
	      
	    /** 添加数据 */
	    public void addDatas(JSONArray array) throws JSONException{
	        if(array != null){
	            // Adds each entry to the end, and the refresh happens once after the loop.
	            for(int i=0;i<array.length();i++)
	                this.chantItems.put(array.get(i));
	            this.notifyDataSetChanged();        
	         }
	    }
	            
	    static class ViewHolder {
	        TextView txtName,txtGrade,txtDetail;	 
	    }
	             
	    private Activity mActivity;

		@Override
		public void onClick(View v) {
			
		}
}
