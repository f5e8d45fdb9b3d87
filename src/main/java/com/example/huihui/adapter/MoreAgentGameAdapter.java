/*
 * Feeds a ListView with game rows held in one JSONArray, each row showing a name, a download
 * count, an icon and a download button. Callers fill the array with setDatas for the first page
 * and addDatas for later pages, or empty it with clearData. Each of these calls
 * notifyDataSetChanged, so the list asks getCount and getView again. getView reuses row views
 * through the ViewHolder stored as the view's tag, and it forwards button taps to the
 * ListItemClickHelp3 given to the constructor.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.ListItemClickHelp3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * ListView上拉加载更多 数据适配器 
 *  
 */  
public class MoreAgentGameAdapter extends BaseAdapter {  
  
    private static String TAG = MoreAgentGameAdapter.class.getSimpleName();  
      
    private Activity mActivity;  
  
    /**
     * Receives every download-button tap, and must be non-null by the time a button is pressed
     * because onClick calls it without a check.
     */
    private ListItemClickHelp3 clickHelp;  

      
    /**
     * Starts as an empty array, so getCount returns 0 before any data is set.
     */
    private JSONArray chantItems = new JSONArray(); //适配器数据  
  
    public MoreAgentGameAdapter(Activity activity,ListItemClickHelp3 myclick) {  
        this.mActivity = activity;  
        this.clickHelp = myclick;  
    }  
  
    @Override  
    public int getCount() {  
        return this.chantItems.length();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        Object obj = null;
		try {
			obj = this.chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return obj;
        
    }  
  
    @Override  
    public long getItemId(int position) {  
        // The id is just the position, so the same entry gets a different id after clearData or
        // setDatas.
        return position;  
    }  
    
    
  
    @Override  
    public View getView(final int position, View convertView, final ViewGroup parent) {  
          
        ViewHolder holder = null;  
        try{
        	
        	 // Read before the view is built: if the entry is not a JSONObject, the exception
        	 // skips all binding and convertView is returned as passed in.
        	 JSONObject item =  this.chantItems.getJSONObject(position);  
        	if (convertView == null) {  
        		holder = new ViewHolder(); 
        		
        		
        		convertView = LayoutInflater.from(parent.getContext())  
                      .inflate(R.layout.moregame_item, null);  
        		holder.name = (TextView) convertView.findViewById(R.id.name);   
        		holder.downnum = (TextView) convertView.findViewById(R.id.xianum); 
        		holder.logo = (ImageView) convertView.findViewById(R.id.gamelogo);
        		holder.btndownload = (Button) convertView.findViewById(R.id.btndownload); 
        
        		// Storing the holder as the tag lets a recycled view skip the findViewById lookups
        		// on later binds.
        		convertView.setTag(holder);
        	}
        	else {  
    			holder = (ViewHolder) convertView.getTag();  
        	} 
        	holder.name.setText(item.getString("name")); 
        		
        		// A downloadCount of 25 is shown as "(25)人下载".
        		holder.downnum.setText("("+item.getString("downloadCount")+")人下载");  
        		ImageManager2.from(mActivity).displayImage(
        				holder.logo , item.getString("icon"), R.mipmap.kong);
        		
           // holder is reassigned above, so the anonymous listener needs this final copy to
           // capture it.
           final ViewHolder  holderRef = holder ;
        		   
			// The listener is replaced on every bind, so a recycled button always reports the
			// position of the row it currently shows.
			holder.btndownload.setOnClickListener(new View.OnClickListener() {
	    			   @Override
	    			   public void onClick(View v) {  
	    				 
	    					 // Passes the tapped view, the list, the row position and the button
	    					 // id, plus four fixed strings and a fixed page link, so the callback
	    					 // can tell which action to run.
	    					 clickHelp.onClick(v, parent, position, holderRef.btndownload.getId(), "0", "1", "2", "3",  "http://game.example/shouji/index.html?from=singlemessag");
	    				   }
	    				  });
        	}catch (JSONException e) {
			e.printStackTrace();
		}
          
        return convertView;  
          
    }  
    
    
    
    
    static class ViewHolder {  
        TextView name;
        TextView downnum;
       ImageView logo;
        Button  btndownload;
    } 
    
    /** 清除原有数据 */  
    public void clearData(){  
        this.chantItems = new JSONArray();  
        this.notifyDataSetChanged();     
    }  
      
    /** 设置第一次进入 */  
    public void setDatas(JSONArray array){  
        if(array != null){  
            // Keeps the caller's array itself rather than a copy, so later addDatas calls append
            // into that same array.
            this.chantItems = array;  
            this.notifyDataSetChanged();  
        }  
    }  
      
    /** 添加数据 */  
    public void addDatas(JSONArray array) throws JSONException{  
        if(array != null){  
            // Entries are appended in order with no duplicate check, and an empty array still
            // triggers one refresh.
            for(int i=0;i<array.length();i++)  
                this.chantItems.put(array.get(i));  
            this.notifyDataSetChanged();  
              
        }  
    }  
    
   
  
}
