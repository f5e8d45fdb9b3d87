/*
 * Shows city child entries, held as Category objects, in a list in which the row at the static
 * cur_pos is painted light gray. Every call inflates a fresh category_item row instead of reusing
 * convertView. The haschild icon is hidden on all rows.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.entity.Category;
import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CityChildListAdapter extends BaseAdapter {

    /**
     * Static, so all instances share it. It is read here but never set, so the highlight follows
     * whatever other code stores and the next redraw.
     */
    public static int cur_pos = 0;
    private List<Category> itemList = new ArrayList<Category>();

    private Context context;

    public CityChildListAdapter(Context context, List<Category> item2) {
        this.context = context;
        this.itemList = item2;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Datalist data = new Datalist();
        Category category = itemList.get(position);

        // A new row is built on each call, so no gray background carries over from another
        // position.
        View view = LayoutInflater.from(this.context).inflate(R.layout.category_item, null);
        data.mNameTextView = (TextView) view.findViewById(R.id.name);
        data.mImage = (ImageView) view.findViewById(R.id.haschild);
        data.mNameTextView.setText(category.getName());
        // Hidden for every position.
        data.mImage.setVisibility(View.GONE);
        // Only the row equal to cur_pos is painted light gray.
        if (position == cur_pos) {
            view.setBackgroundColor(Color.LTGRAY);
        }
        return view;
    }

    private class Datalist {
        public TextView mNameTextView;
        public ImageView mImage;


    }

}
