/*
 * Shows rebate transfers from a JSONArray, one object per row: a freshly built progress bar, a
 * coloured status label chosen by TranStatus, amounts, order number, dates, goods name and source.
 * A paused row (status "2") also gets a visible phone view that opens a confirmation dialog and
 * then places a call to a fixed number through the hosting activity. Data enters through setDatas,
 * addDatas or clearData, each followed by notifyDataSetChanged, and getView reuses views through
 * the ViewHolder tag.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.widget.KeTextProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateDetailsAdapter extends BaseAdapter {
	private static String TAG = "MyTaskActivityAdapter";

	private JSONArray chantItems = new JSONArray();

	/**
	 * Used to build the phone dialog and to start the call intent, so it has to be a live activity
	 * while rows can be clicked.
	 */
	private Activity mActivity;

	public RebateDetailsAdapter(Activity activity) {
		mActivity = activity;

	}

	public int getCount() {
		return chantItems.length();
	}

	public Object getItem(int position) {
		Object item = null;
		try {
			item = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return item;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A non-object entry or any missing key lands in the catch below, and the row is
			// returned only as far as it was bound.
			final JSONObject o = chantItems.getJSONObject(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.rebate_datil_item, null);
				holder.lin1 = (LinearLayout) convertView
						.findViewById(R.id.lin1);
				holder.totaledu = (TextView) convertView
						.findViewById(R.id.totaledu);
				holder.txt = (TextView) convertView.findViewById(R.id.txt);
				holder.progress = (TextView) convertView
						.findViewById(R.id.progress);
				holder.alfan = (TextView) convertView
						.findViewById(R.id.alreadyfan1);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.aldate = (TextView) convertView
						.findViewById(R.id.aldate);
				holder.date = (TextView) convertView
						.findViewById(R.id.startdata);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.name = (TextView) convertView.findViewById(R.id.name1);
				holder.goodsname = (TextView) convertView
						.findViewById(R.id.goodsname);
				holder.remark = (TextView) convertView
						.findViewById(R.id.remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Takes the bar made on this row's previous binding out of lin1 before a new one is
			// built with lin1 passed in; on a fresh holder myPro1 is still null.
			holder.lin1.removeView(holder.myPro1);
			// Progress is a fraction scaled to a percentage and rounded to three decimals:
			// "0.123456" gives 12345.6 after the two multiplications, rounds to 12346, and divides
			// back to 12.346. An unparsable progress throws NumberFormatException, which the
			// JSONException catch does not take.
			holder.myPro1 = new KeTextProgressBar(parent.getContext(),
					holder.lin1,
					Math.round(Float.parseFloat(o.getString("progress"))
							* 100 * 1000) / (float) 1000, o.getString("TranStatus"));
			holder.myPro1.start();
			// Only statuses "2" and "3" fill the remark with the liyou reason; other rows show none.
			holder.remark.setText("");
			// A TranStatus other than "1" to "4" matches no branch and leaves txt with the text
			// and colour from its last binding.
			if (o.getString("TranStatus").equals("4")) {
				holder.txt.setText("已完成");
				holder.txt.setTextColor(convertView.getResources().getColor(
						R.color.golden));
			} else if (o.getString("TranStatus").equals("1")) {
				holder.txt.setTextColor(convertView.getResources().getColor(
						R.color.green));
				holder.txt.setText("进行中");
			} else if (o.getString("TranStatus").equals("2")) {
				holder.txt.setTextColor(convertView.getResources().getColor(
						R.color.background_red));
				holder.txt.setText("已暂停");
				holder.remark.setText(o.getString("liyou"));
			} else if (o.getString("TranStatus").equals("3")) {
				holder.txt.setTextColor(convertView.getResources().getColor(
						R.color.background_red));
				holder.txt.setText("已撤销");
				holder.remark.setText(o.getString("liyou"));
			}
			holder.name.setText(o.getString("Souce"));
			holder.totaledu.setText("/" + o.getString("Allaccount") + "元");
			// Same rounding as the bar, followed by Float's string form and "%", so "0.5" shows as
			// 50.0%.
			holder.progress.setText(Math
					.round(Float.parseFloat(o.getString("progress")) * 100
							* 1000)
					/ (float) 1000 + "%");
			holder.alfan.setText(o.getString("GetAccount"));
			holder.number.setText("订单号:" + o.getString("TranNum"));
			holder.aldate.setText("已领取:" + o.getString("Part") + "份");
			holder.date.setText("赠送日期:" + o.getString("CreateDate"));
			holder.goodsname.setText("商品名:" + o.getString("Goodsname"));
			// The listener is attached only for status "2"; other rows hide the phone view, so a
			// listener left over from an earlier binding can't be reached.
			if (o.getString("TranStatus").equals("2")) {
				holder.phone.setVisibility(View.VISIBLE);
				holder.phone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 5);
						builder.setMessage("您确定要拨打电话 000-00000000，进行冻结申诉？");
						builder.setTitle("提示");
						builder.setPositiveButton("拨打",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										{
											Intent it = new Intent();
											// ACTION_CALL places the call directly instead of
											// opening the dialer, which needs the call-phone
											// permission granted.
											it.setAction(Intent.ACTION_CALL);
											it.setData(Uri.parse("tel:"
													+ "000-00000000"));
											mActivity.startActivity(it);
										}
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();

					}

				});
			} else {
				holder.phone.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		if (items != null) {
			this.chantItems = items;
			notifyDataSetChanged();
		}

	}

	/**
	 * Appends each element to the current array; if get throws midway, earlier elements stay
	 * appended and no notify is sent.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the row's views plus the progress bar currently placed in lin1, so the next binding
	 * can remove it.
	 */
	static class ViewHolder {
		public KeTextProgressBar myPro1;
		public LinearLayout lin1;
		public TextView txt, totaledu, alfan, number, aldate, date, remark,
				goodsname, progress, name, phone;
	}

}
