/*
 * Same time-slot grid as TimeAdapter, used for the afternoon list: slots not after the current
 * time on the given date are disabled, four buttons fit per row, and the slot whose index equals
 * the static pos is shown red. A click sets pos, rebuilds the afternoon and then the morning grid,
 * writes the chosen time into the popup's two text views, and resets TimeAdapter.pos. This keeps
 * at most one slot selected across the two grids.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.entity.Category;
import com.example.huihui.ui.ActivityCloudMenuList;
import com.example.huihui.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

 public class TimeAfternoonAdapter extends BaseAdapter {

	private Activity mContext;
	private List<String> mList = new ArrayList<String>();
	/**
	 * Static so the selection survives the new adapter built on each click; -1 means no afternoon
	 * slot is selected.
	 */
	public static int pos = -1;
	private ActivityCloudMenuList.SelectTimePopupWindow selectTime;
	private String date;
	
	public TimeAfternoonAdapter(Activity context,ActivityCloudMenuList.SelectTimePopupWindow select,List<String> list,String date){
		this.mContext = context;
		this.mList = list;
		this.selectTime = select;
		this.date = date;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String cate = mList.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.more_type_category_item, null, false);
			holder.btnCate = (Button) convertView.findViewById(R.id.btnCate);
			// The original text colors are saved for restoring unselected recycled rows.
			holder.defaultColors = holder.btnCate.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This final copy lets the click listener repaint this row's button.
		final ViewHolder holder1 = holder;
		
		Date now = new Date();//获取当前系统时间
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = sd.format(now);
        try {
			// For a slot "14:00" this parses "<date> 14:00:00". Now is reparsed without
			// milliseconds, so only strictly later times stay enabled, and a parse failure keeps
			// the previous enabled state.
			Date time = sd.parse(date + " " + cate + ":00");
			long time1 = time.getTime();
			Date givenTime = sd.parse(nowTime); 
			long time2 = givenTime.getTime();
			long diff = time1 - time2;
              if(diff > 0){
            	  //还没到选取的时间
            	  holder.btnCate.setEnabled(true);
              }else{
            	  //设置该xx:00不可选取状态
            	  holder.btnCate.setEnabled(false);
              }
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        
        // 根据屏幕宽度动态设置按钮宽度，使每行显示4个
		holder.btnCate.setTextSize(14.0f);
        WindowManager manager = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);  
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);            
        //屏幕宽度
        int width = dm.widthPixels;
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.btnCate.getLayoutParams(); //取控件当前的布局参数
        // The widths are pixels, e.g. 320 gives 50 and 1080 gives 182 after integer division.
        if(width <= 320){//每行4个
        	linearParams.width = (width-120)/4;
        }else{//每行4个
        	linearParams.width = (width-350)/4;
        }
        holder.btnCate.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中
		holder.btnCate.setText(cate);
        if(position == pos){
        	holder.btnCate.setTextColor(mContext.getResources().getColor(R.color.background_red));
        }else{
        	holder.btnCate.setTextColor(holder.defaultColors);
        }
        
		holder.btnCate.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				// pos is set before building the new afternoon adapter, so its rebinding also
				// marks this slot.
				pos = position;
				selectTime.aAdapter = new TimeAfternoonAdapter(mContext,selectTime,selectTime.afternoon,date);
				selectTime.gridview_afternoon.setAdapter(selectTime.aAdapter);  //展示下午的时间数据
				selectTime.time.setText(cate);
				selectTime.selectTime.setText(cate);
				// This paints the tapped button red right away, in addition to the rebinding.
				holder1.btnCate.setTextColor(mContext.getResources().getColor(R.color.background_red));
				selectTime.mAdapter = new TimeAdapter(mContext,selectTime,selectTime.morning,date);
				selectTime.gridview_morning.setAdapter(selectTime.mAdapter);  //展示上午的时间数据
				// Clearing the morning index keeps a single selection across both grids.
				TimeAdapter.pos = -1;
			}
		});
		return convertView;
	}

	private class ViewHolder {
		Button btnCate;
		ColorStateList defaultColors;
	}
	
	@SuppressWarnings("unused")
	private void addAllCategory(List<Category> categorys, String id) {
		
		Category category = new Category();
		category.setCode(id);
		category.setName("全部");
		
		categorys.add(0, category);
	}

}
