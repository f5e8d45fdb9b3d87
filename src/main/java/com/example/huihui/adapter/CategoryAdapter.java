/*
 * Shows category buttons from a list of Category objects, with an extra "全部" entry added at the
 * front whose code is the one given to the constructor. Each button's width is set to about a
 * quarter of the screen width after subtracting a margin. Tapping a button opens GoodsListActivity
 * and passes the category id as a "cateId" value through IntentUtil.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.entity.Category;
import com.example.huihui.ui.GoodsListActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryAdapter extends BaseAdapter {

    private List<Category> mList = new ArrayList<Category>();
    private Activity mContext;


    public CategoryAdapter(Activity context, List<Category> list,String code) {
        // The "全部" entry is inserted into the caller's own list before that list is kept as mList.
        // The caller's list grows by one, and index 0 is always this entry.
        this.addAllCategory(list, code);
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Guards against a null list by reporting zero rows.
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Category cate = mList.get(position);
        ViewHolder holder;

        // The button is looked up only for a newly inflated row; recycled rows reuse the holder in
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.more_type_category_item, null, false);
            holder.btnCate = (Button) convertView.findViewById(R.id.btnCate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The screen width is read from the default display on every bind.
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;// 宽度
        // The button's existing layout parameters must be LinearLayout.LayoutParams for this cast
        // to succeed.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.btnCate.getLayoutParams();
        // Screens 320 pixels wide or less subtract 35 pixels, and wider ones subtract 150. So 320
        // gives (320 - 35) / 4 = 71, and 1080 gives (1080 - 150) / 4 = 232 after integer division.
        if (width <= 320) {
            linearParams.width = (width - 35) / 4;
        } else {
            linearParams.width = (width - 50 * 3) / 4;
        }
        holder.btnCate.setLayoutParams(linearParams);

        holder.btnCate.setText(cate.getName());
        // A new listener is set on every bind, so a recycled button always opens the category of
        // its current position.
        holder.btnCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.d("cate", "code2222:" + cate.getCode());
            	NameValuePair cateId;
            	// A category named "电影院" sends the fixed id "203" instead of its own code.
            	if(cate.getName().equals("电影院")){
            		cateId = new BasicNameValuePair("cateId", "203");
            	}else {
            		cateId = new BasicNameValuePair("cateId", cate.getCode());
            	}
                IntentUtil.pushActivityAndValues(mContext, GoodsListActivity.class, cateId);
            }
        });

        return convertView;
    }
/**
 * 添加全部到list
 */
    private void addAllCategory(List<Category> categorys,String code) {
        // The code comes from the constructor's code argument, so "全部" opens the goods list with
        // that code.
        Category c = new Category();
        c.setCode(code);
        c.setName("全部");

        categorys.add(0, c);

    }
    private class ViewHolder {
        public Button btnCate;
    }
}
