/*
 * Lists menu categories by MenuClassName. Beside each name it shows the total count of items
 * chosen in that category, read from the static ActivityCloudMenuList.totalList at the same
 * position. The public static cur_pos selects the row drawn in orange. getView ignores convertView
 * and inflates a new row on every call, so no colour or badge state carries over from an earlier
 * row.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.ActivityCloudMenuList;
import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuClassListAdapter extends BaseAdapter
{
    /**
     * Shared by every instance; compared with each row position to pick the highlighted category.
     */
    public static int cur_pos = 0;

    private Context context;
    private JSONArray itemList = new JSONArray();

    public MenuClassListAdapter(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return itemList.length();
    }

    @Override
    public Object getItem(int position)
    {
        Object obj = null;
        try
        {
            obj = itemList.get(position);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            // The holder is only local and is not stored in a tag, because the row is rebuilt each
            // time.
            Datalist data = new Datalist();
            JSONObject item = itemList.getJSONObject(position);

            convertView = LayoutInflater.from(this.context).inflate(R.layout.my_cloud_menu_class_item, null);
            data.mNameTextView = (TextView)convertView.findViewById(R.id.name);
            data.selectGoods = (TextView)convertView.findViewById(R.id.selectGoods);
            data.mNameTextView.setText(item.getString("MenuClassName"));
            int select = 0;
            // Category positions line up with totalList indices; when totalList is shorter, the
            // count stays 0 and the badge is hidden.
            if (ActivityCloudMenuList.totalList.length() > position)
            {
                if (ActivityCloudMenuList.totalList.getJSONObject(position).has("MenuList"))
                {
                    // This local itemList shadows the field and holds the category's MenuList
                    // entries.
                    JSONArray itemList = ActivityCloudMenuList.totalList.getJSONObject(position).getJSONArray("MenuList");
                    for (int i = 0; i < itemList.length(); i++)
                    {
                        // Sums each entry's count, so counts 2, 0 and 3 give 5 and the badge reads
                        // 5; an entry without count throws, and the row is returned without its
                        // badge set.
                        select = select + itemList.getJSONObject(i).getInt("count");
                    }
                }
            }
            // A total of zero or less hides the badge.
            if (select > 0)
            {
            	data.selectGoods.setVisibility(View.VISIBLE);
            	data.selectGoods.setText(""+select);
            }
            else
            {
            	data.selectGoods.setVisibility(View.GONE);
            }
            // Only the selected row is recoloured; the others keep the layout's colour since every
            // row is freshly inflated.
            if (position == cur_pos)
            {
            	data.mNameTextView.setTextColor(context.getResources().getColor(R.color.orange));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    public void setDatas (JSONArray datas)
    {
        // Null is ignored; this adapter has no clear or append method, so setDatas is the only way
        // to change its rows.
        if (datas != null)
        {
            itemList = datas;
            notifyDataSetChanged();
        }
    }

    private class Datalist
    {
        public TextView mNameTextView;
        public TextView selectGoods;
    }

}
