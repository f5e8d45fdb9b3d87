/*
 * Shows a list of rows from the local category database for one of ten list kinds, chosen by the
 * "type" intent extra, and hands the tapped row back to the caller. onCreate sets the title and
 * runs the matching CategoryDBHelper query, reading a parent id extra only for kinds that filter
 * by one. The result fills categorys, which the inner adapter reads directly. onItemClick puts the
 * chosen row's code and name into a result intent with code 101 and closes the screen.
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

import com.example.huihui.R;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;

import java.util.List;

public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static String TAG="SelectCityActivity";
	private TextView txtTitle;		//标题
	private ListView listView;
	/**
	 * Rows shown by the list; assigned once in onCreate and read by the adapter for its count, its
	 * items and each row's text.
	 */
	private List<Category> categorys;
	private CategoryDBHelper dbHelper;
	private MyListAdapter listAdapter;

	//获取关键字
	private String type;
	/**
	 * Parent category id, read for both the "project" and the "skyCityProject" kinds.
	 */
	private String categoryId;
	private String cityId;
	private String areaId;
	private String memberProvinceId;	//会员省份编号
	private String memberCityId;	//会员城市编号

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The type string picks both the title text and the query; an unmatched type leaves
		// categorys unset.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_question);
		setTitleColor();
		setBackButtonListener();
		this.setView();
		dbHelper=new CategoryDBHelper(this);

		txtTitle=(TextView)this.findViewById(R.id.txtTitle);
		//获取关键字
		type=this.getIntent().getStringExtra("type"); 
		if(type.equals("category")){		//请选择商户类别
			txtTitle.setText("请选择商户类别");
			categorys=dbHelper.queryCategory();
		}else if(type.equals("project")){	//请选择商户类型
			txtTitle.setText("请选择商户类型");
			categoryId=this.getIntent().getStringExtra("categoryId");
			categorys=dbHelper.queryProject(categoryId);
		}else if(type.equals("memberProvince")){		//请选择省份
			txtTitle.setText("请选择省份");
			categorys=dbHelper.querymemberProvince();
		}else if(type.equals("memberCity")){		//请选择城市
			txtTitle.setText("请选择城市");
			memberProvinceId=this.getIntent().getStringExtra("memberProvinceId");
			categorys=dbHelper.querymemberCity(memberProvinceId);
		}else if(type.equals("memberArea")){		//请选择区域
			txtTitle.setText("请选择区域");
			memberCityId=this.getIntent().getStringExtra("memberCityId");
			categorys=dbHelper.querymemberArea(memberCityId);
		}else if(type.equals("city")){		//请选择城市
			txtTitle.setText("请选择城市");
			categorys=dbHelper.queryCity();
		}else if(type.equals("area")){		//请选择区域
			txtTitle.setText("请选择区域");
			cityId=this.getIntent().getStringExtra("cityId");
			categorys=dbHelper.queryArea(cityId);
		}else if(type.equals("merchant")){		//请选择商圈
			txtTitle.setText("请选择商圈");
			areaId=this.getIntent().getStringExtra("areaId");
			categorys=dbHelper.queryMerchant(areaId);
		}else if(type.equals("skyCityCategory")){		//请选择商品一级类别
			txtTitle.setText("请选择商品一级类别");
			categorys=dbHelper.querySkyCityCategory();
		}else if(type.equals("skyCityProject")){		//请选择商品二级类型
			txtTitle.setText("请选择商品二级类型");
			categoryId=this.getIntent().getStringExtra("categoryId");
			categorys=dbHelper.querySkyCityProject(categoryId);
		}
		
		// The adapter is built only after categorys is filled, because getCount and getView index
		// that list directly.
		listAdapter=new MyListAdapter(this);
		listView=(ListView)this.findViewById(R.id.listView);
		listView.setAdapter(listAdapter); 
		listView.setOnItemClickListener(this); 
		listAdapter.notifyDataSetChanged();		//更新
	} 
	
	/**
	 * listView点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tapped position indexes categorys directly, since getItemId returns the position
		// itself.
		Category category=(Category)listAdapter.getItem(position);
		Log.d(TAG, "arg2:"+position);
		Intent intent=new Intent();
		// Location kinds return keys CityId, CityName and Postion, while category kinds return
		// ClassName and ClassID; for example, tapping the third row of an "area" list returns
		// Postion 2.
		if(type.equals("city")||type.equals("area")||type.equals("merchant")||type.equals("memberProvince")||type.equals("memberCity")||type.equals("memberArea")){
			intent.putExtra("CityId", category.getCode());
			intent.putExtra("CityName", category.getName());
			intent.putExtra("Postion", position);
		}else if(type.equals("category")||type.equals("project")||type.equals("skyCityCategory")||type.equals("skyCityProject")){
			intent.putExtra("ClassName", category.getName());
			intent.putExtra("ClassID", category.getCode());
		}
		// The same result code 101 is used for every list kind, so the caller tells the kinds
		// apart by the keys in the intent.
		this.setResult(101,intent);
		this.finish();	//返回
	} 
	
	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return categorys.size();
		}

		public Object getItem(int position) {
			return categorys.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Category cate=categorys.get(position);

			// A recycled row view is reused as is; only its text1 label is rewritten, so the row
			// layout must contain that view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.text1); 
			textView.setText(cate.getName()); 

			return convertView;
		}

	}
	
}
