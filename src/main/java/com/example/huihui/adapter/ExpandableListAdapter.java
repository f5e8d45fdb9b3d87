/*
 * Drives an expandable list of rebate records, where each element of a JSON array is one group and
 * every group has exactly one child. The group row shows the status, colored by its value, the
 * total rebate and an animated KeTextProgressBar built from the element's progress value. The
 * child row shows paid and unpaid amounts, days, start and end dates and the source of the same
 * element, plus a phone link only for frozen records that opens a confirmation dialog and dials.
 * Data is loaded through setDatas, addDatas or clearData, each of which calls
 * notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.widget.KeTextProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返利记录
 * */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private static String TAG = "GradeAdapter";
	/**
	 * Used to build the confirmation dialog and to start the call intent from a child row.
	 */
	private Context context;
	public ExpandableListAdapter(Context context){
		this.context=context;
	}

	/**
	 * Starts empty and only non-null arrays replace it, so group count is 0 before loading.
	 */
	private  JSONArray chantItems = new JSONArray();

	/**
	 * 获取分组的个数
	 */
	@Override
	public int getGroupCount() {
		return chantItems.length();
	}

	/**
	 * 获取指定分组中的子选项的个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one: a group's only child is a detail view of the same element.
		return 1;
	}

	/**
	 * 获取指定的分组数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Object o = null;
		try {
			o = chantItems.get(groupPosition);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return o;
	}

	/**
	 * 获取指定分组中的指定子选项数据
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Ignores childPosition and returns the group element, since the child holds no data of
		// its own.
		Object o = null;
		try {
			o = chantItems.get(groupPosition);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return o;
	}

	/**
	 * 获取指定分组的ID,这个ID必须是唯一的
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获取子选项的ID,这个ID必须是唯一的
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group this is always 0, so child ids repeat across groups.
		return childPosition;
	}

	/**
	 * 分组和子选项是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们。
	 */
	@Override
	public boolean hasStableIds() {
		// Ids here are just positions, as computed in getGroupId and getChildId.
		return true;
	}

	/**
	 * 获取显示指定分组的View
	 * ExpandableListView调用这个方法来获取分组数据
	 * 两个参数: 1.isExpanded 这个分组是否被展开 2.parentView 这个分组最终要被依赖的父ViewGroup
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		try {
			final JSONObject item = chantItems.getJSONObject(groupPosition);
			GroupHolder groupHolder;
			if(convertView == null){
				groupHolder = new GroupHolder();
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView =inflater.inflate(R.layout.expendlist_group, null);

				groupHolder.txt = (TextView)convertView.findViewById(R.id.txt);
				groupHolder.totaledu = (TextView)convertView.findViewById(R.id.totaledu);
				groupHolder.lin1 = (LinearLayout)convertView.findViewById(R.id.lin1);
				
				convertView.setTag(groupHolder);
			}else{
				groupHolder = (GroupHolder)convertView.getTag();
			}
			// Drops the bar left by the previous bind of this row before a new one is built for
			// lin1, so recycled rows do not stack bars.
			groupHolder.lin1.removeView(groupHolder.myPro1);
			// progress is a fraction scaled to a percent rounded to three decimals: "0.123456"
			// gives 12.3456, times 1000 is 12345.6, rounded 12346, then 12.346.
			groupHolder.myPro1 = new KeTextProgressBar(parent.getContext(),groupHolder.lin1, Math.round(100*Float.parseFloat(item.getString("progress"))*1000)/(float)1000,item.getString("Status"));
			
			// Completed shows golden, in progress green and frozen red; any other status keeps the
			// color the recycled view already had.
			if(item.getString("Status").equals("已完成")){
				groupHolder.txt.setTextColor(convertView.getResources().getColor(R.color.golden));
			}else if(item.getString("Status").equals("进行中")){
				groupHolder.txt.setTextColor(convertView.getResources().getColor(R.color.green));
			}else if(item.getString("Status").equals("已冻结")){
				groupHolder.txt.setTextColor(convertView.getResources().getColor(R.color.background_red));
			}
			
			// Started on every bind, since the bar is recreated each time.
			groupHolder.myPro1.start();

			groupHolder.txt.setText(item.getString("Status"));
			groupHolder.totaledu.setText("总返利:¥"+item.getString("totaledu"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;

	}

	/**
	 * 获取一个视图对象，显示指定组中的指定子元素数据。
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		try {
			final JSONObject item = chantItems.getJSONObject(groupPosition);
			ItemHolder itemHolder;
			
			// Views are found only on fresh inflation; recycled child rows bring their holder in
			// the tag.
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView =inflater.inflate(R.layout.expendlist_item, null);
				
				itemHolder = new ItemHolder();
				
				itemHolder.alfan = (TextView)convertView.findViewById(R.id.alreadyfan1);
				itemHolder.notfan = (TextView)convertView.findViewById(R.id.notfan);
				
				itemHolder.aldate = (TextView)convertView.findViewById(R.id.aldate);
				itemHolder.notdate = (TextView)convertView.findViewById(R.id.notdate);
				
				itemHolder.startdata = (TextView)convertView.findViewById(R.id.startdata);
				itemHolder.enddata = (TextView)convertView.findViewById(R.id.enddata);
				
				itemHolder.from = (TextView)convertView.findViewById(R.id.from);
				itemHolder.phone = (TextView)convertView.findViewById(R.id.phone);
				
				convertView.setTag(itemHolder);
			}else{
				itemHolder = (ItemHolder)convertView.getTag();
			}
				
			System.out.println("ce是：："+item.getString("Status"));
			// The phone link and its listener exist only for the frozen status; for other records
			// the link is hidden, so an old listener on a recycled view cannot fire.
			if(item.getString("Status").equals("已冻结")){
				itemHolder.phone.setVisibility(TextView.VISIBLE);
				final Context c = this.context;
				itemHolder.phone.setOnClickListener(new View.OnClickListener(){
				@Override
					public void onClick(View v) {
						// The second argument selects a dialog theme by its numeric id.
						AlertDialog.Builder builder = new AlertDialog.Builder(c,5);
						builder.setMessage("您确定要拨打电话 000-00000000，进行冻结申诉？");
						builder.setTitle("提示");
						builder.setPositiveButton("拨打",
								new DialogInterface.OnClickListener(){
  
									public void onClick(DialogInterface dialog,int which){
										dialog.dismiss();
										Intent intent = new Intent();
										// ACTION_CALL dials at once without showing the dialer,
										// which needs the call phone permission.
										intent.setAction(Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:"+"000-00000000"));//传递url数据
										c.startActivity(intent);//开始呼叫电话号码
									}
  
								});
				
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener(){
									// Cancel only closes the dialog.
									public void onClick(DialogInterface dialog,	int	which){
										dialog.dismiss();							
									}
								});
						builder.create().show();
					}
								
				});//点击电话...
				
			}else{
				itemHolder.phone.setVisibility(TextView.GONE);
			}
			
			// Html.fromHtml lets one TextView show a plain label followed by a colored value.
			itemHolder.alfan.setText(Html.fromHtml("已返金额：¥ <font color='#01C25D'>"+item.getString("Total")+"</font>"));
			itemHolder.notfan.setText(Html.fromHtml("未返金额：¥ <font color='#3333ff'>"+item.getString("Leftnum")+"</font>"));
			
			itemHolder.aldate.setText(Html.fromHtml("已返天数：<font color='#01C25D'>"+item.getString("Days")+"</font>"));
			itemHolder.notdate.setText(Html.fromHtml("未返天数：<font color='#3333ff'>"+item.getString("LeftDays")+"</font>"));
			
			itemHolder.startdata.setText(Html.fromHtml("开始日期：<font color='#01C25D'>"+item.getString("StartDate")+"</font>"));
			itemHolder.enddata.setText(Html.fromHtml("结束日期：<font color='#3333ff'>"+item.getString("EndDate")+"</font>"));
			
			// All nine child fields come from the group element; a missing key throws and leaves
			// the rest of the row unbound.
			itemHolder.from.setText("说明:"+item.getString("Source"));
			
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;

	}

	class ItemHolder{
		public ImageView img;
		public TextView alfan;
		public TextView notfan;
		public TextView aldate;
		public TextView notdate;
		public TextView startdata;
		public TextView enddata;
		public TextView from;
		public TextView phone;
	}
	
	class GroupHolder{
		public ImageView img;
		public TextView txt;
		public TextView totaledu;
		public LinearLayout lin1;
		public KeTextProgressBar myPro1 ;
	}
	
	/**
	 * 指定分组中的子选项是否可以被选中
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Lets the child row receive selection and clicks.
		return true;
	}
	
	/**
	 * Swaps in an empty array and redraws, leaving any array passed earlier untouched.
	 */
	public void clearData()
	{
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	/**
	 * Null is ignored; a non-null array is kept by reference and not copied.
	 */
	public void setDatas(JSONArray items)
	{
		if (items != null)
		{
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends in order with one redraw; an exception midway leaves a partial append and no redraw.
	 */
	public void addDatas(JSONArray items) throws JSONException
	{
		if (items != null)
		{
			for (int i=0; i<items.length(); i++)
				this.chantItems.put(items.get(i));
				
			this.notifyDataSetChanged();
		}
	}

}
