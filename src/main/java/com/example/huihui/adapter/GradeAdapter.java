/*
 * Lists points records from a JSONArray, one row per JSON object. Each row shows the amount, the
 * source after a coloured income or expense label, and the transaction date. Rows are bound with
 * opt getters, so missing keys show blank text instead of failing. setDatas, addDatas and
 * clearData change the backing array and notify the list.
 */
package com.example.huihui.adapter;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeAdapter extends BaseAdapter {
	
    private final static String TAG = GradeAdapter.class.getSimpleName();

    private JSONArray chantItems = new JSONArray();
    @Override
    public int getCount() {
        return chantItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
            item = chantItems.get(position);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    static class ViewHolder {

        TextView txt_grade;
        TextView txt_from;
        TextView txt_gradeDate;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        try {
            JSONObject item = chantItems.getJSONObject(position);

            
            if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grade_records_item, null);
				holder.txt_grade = (TextView) convertView.findViewById(R.id.txt_grade);
				holder.txt_from = (TextView) convertView.findViewById(R.id.txt_from);
				holder.txt_gradeDate = (TextView) convertView.findViewById(R.id.txt_gradeDate);
				
                convertView.setTag(holder);
            }else{
            	holder=(ViewHolder)convertView.getTag();
            }
            
            // optDouble yields NaN for a missing or non-numeric value, which shows as blank;
            // otherwise the amount gets two decimals and the points suffix, so 12.5 gives
            // "12.50积分".
            double val = item.optDouble("IntegralVal");
            holder.txt_grade.setText(Double.isNaN(val) ? "" : String.format("%.2f", val)+"积分");
            String s=item.optString("Source");
			String operation = item.optString("TradingOperations");
			// Only an exact match with Constants.OPERATION_INCOME gets the green income label; any
			// other value, including the empty string from a missing key, gets the red expense
			// label.
			if (Constants.OPERATION_INCOME.equals(operation)) {
				// Html.fromHtml parses the whole string, so the source text is read as HTML as
				// well.
				holder.txt_from.setText(Html.fromHtml(
								"<font color='#339900'>收入:</font>" + s));
			} else {
				holder.txt_from.setText(Html.fromHtml(
        						"<font color='#FF0000'>支出:</font>" + s));
        	}
            holder.txt_gradeDate.setText(item.optString("TransactionDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
    public void clearData() {
        chantItems = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * The caller's array becomes the backing array, so later addDatas calls append into it.
     */
    public void setDatas(JSONArray datas) {
        if (datas != null) {
            chantItems = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                chantItems.put(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }
}
