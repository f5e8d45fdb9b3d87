/*
 * Binds a JSON array of account-flow records to a list view, each row showing an amount with a
 * leading plus sign, a type name and a creation date. Callers replace the rows with setDatas,
 * append with addDatas or empty them with clearData. Each of these calls notifyDataSetChanged so
 * the list redraws. getView then reads one JSON object per position and recycles row views through
 * a ViewHolder tag.
 */
package com.example.huihui.adapter;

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

public class AccountFlowAdapter extends BaseAdapter
{
  private static String TAG = "AccountFlowAdapter";
  /**
   * Backing rows; an index in this array is both the list position and the item id.
   */
  private JSONArray chantItems = new JSONArray();

  public int getCount()
  {
    return this.chantItems.length();
  }

  public Object getItem(int position) {
    Object ret;
    try {
      ret = this.chantItems.get(position);
    }
    catch (JSONException e) {
      // An index outside the array makes get throw JSONException, which is logged before null is
      // returned.
      Log.e(TAG, "", e);

      ret = null;
    }
    return ret;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      final JSONObject json = this.chantItems.getJSONObject(position);
      AccountFlowAdapter.ViewHolder holder = null;
      // The three TextViews are looked up only when no recycled row is given; the holder is kept
      // as the row's tag so reused rows skip findViewById.
      if (convertView == null) {
        holder = new AccountFlowAdapter.ViewHolder();

       convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accountflow_item,null);
       
        holder.get_num = ((TextView)convertView.findViewById(R.id.num));
        holder.get_time = ((TextView)convertView.findViewById(R.id.time1));
        holder.get_name = ((TextView)convertView.findViewById(R.id.name));
        convertView.setTag(holder);
      }
      else {
        holder = (AccountFlowAdapter.ViewHolder)convertView
          .getTag();
      }
     
      // rechargeAmount is read as a string, parsed and formatted to two decimals, so "12.5" shows
      // as +12.50; a non-numeric string throws NumberFormatException, which this catch does not
      // cover.
      holder.get_num.setText("+" + 
        String.format("%.2f", Double.valueOf(Double.parseDouble(json
        .getString("rechargeAmount")))));
      holder.get_name.setText(json.getString("rechargeTypeName"));
      holder.get_time.setText(json.getString("createDate"));
       	
    } catch (JSONException e) {
      // A missing key stops binding partway, leaving later fields with the text of the item the
      // recycled row showed before.
      e.printStackTrace();
    }

    
    return convertView;
  }

  public void clearData() {
    this.chantItems = new JSONArray();
    notifyDataSetChanged();
  }

  /**
   * A null array is ignored and the current rows are kept; otherwise the given array itself
   * becomes the backing store, so a later addDatas appends into it.
   */
  public void setDatas(JSONArray datas) {
    if (datas != null) {
      this.chantItems = datas;
      notifyDataSetChanged();
    }
  }

  public void addDatas(JSONArray datas)
    throws JSONException
  {
    if (datas != null) {
      // Elements are appended in order; an empty array still triggers a redraw.
      for (int i = 0; i < datas.length(); i++) {
        this.chantItems.put(datas.get(i));
      }
      notifyDataSetChanged();
    }
  }

  static class ViewHolder {
    TextView get_num;
    TextView get_time;
    TextView get_name;
  }
}
