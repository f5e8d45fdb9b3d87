/*
 * Shows the member's gold summary and a line chart of gold price history, with links to the
 * record, earning and selling screens. Each onResume starts LoadDataTask, which posts the stored
 * member id on a background thread and hands the parsed JSON to onPostExecute on the UI thread.
 * There the gdList entries are split into the date and score arrays. Those arrays are turned into
 * the shared mAxisXValues, mPointValues and max fields, which initLineChart then reads, so both
 * conversions must run before the chart is built. The summary text views are filled last.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.game.AllGameMainActivity;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的金币
 */
public class MyGoldActivity extends BaseActivity {

	private LinearLayout gold_layout;// 金币历史
	private LinearLayout get_layout;// 获取金币
	private LinearLayout sell_layout;// 出售金币
	private TextView profit_txt,clgold_txt,smoney_txt,gprice_txt,gtime_txt,record_txt;
	private String zrProfit,clGold,sumMoney,GPrice,GTime;
	private final String TAG = "MyGoldActivity";
	private JSONArray item;
	private Activity mActivity;

	private LineChartView lineChart;
	String[] date;
	float[] score;

	/**
	 * The two chart lists are created once here and cleared and refilled on each load, so every
	 * rebuild of the chart reads the same list instances.
	 */
	public MyGoldActivity() {

		mActivity = this;
		mPointValues = new ArrayList<PointValue>();
		mAxisXValues = new ArrayList<AxisValue>();

	}
	private List<PointValue> mPointValues;
	private List<AxisValue> mAxisXValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gold);
		setBackButtonListener();
		// init binds the summary text views that onPostExecute writes to, so it must run before
		// the first load, which starts in onResume.
		init();
		lineChart=(LineChartView) findViewById(R.id.line_chart);
		record_txt=(TextView) findViewById(R.id.record);
		record_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity,TransactionRecordActivity.class);
			}
		});
		gold_layout = (LinearLayout) findViewById(R.id.gold_layout);
		gold_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, GoldRecordsActivity.class);
			}
		});

		get_layout = (LinearLayout) findViewById(R.id.get_layout);
		get_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);
			}
		});

		sell_layout = (LinearLayout) findViewById(R.id.sell_layout);
		sell_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, SellGoldActivity.class);
			}
		});

	}
private void init(){
	profit_txt=(TextView)findViewById(R.id.profit_txt);
	clgold_txt=(TextView)findViewById(R.id.clgold_txt);
	smoney_txt=(TextView)findViewById(R.id.smoney_txt);
	gprice_txt=(TextView)findViewById(R.id.gprice_txt);
	gtime_txt=(TextView)findViewById(R.id.gtime_txt);
	
}
	public void loadData() {
		new LoadDataTask().execute();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the figures after the user comes back from a screen
		// such as selling gold.
		loadData();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// 以post形式请求数据

			JSONObject response = null;
			// Any failure here, such as no network or a reply that is not JSON, is logged and
			// leaves response null, and onPostExecute then changes nothing on screen.
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						mid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/Bonus/BonusIndex.ashx", uid);
				response = new JSONObject(resJson);				
				

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 加载数据

			if (result != null) {
				try {
					// A false status shows the server's msg as a toast and leaves the chart and
					// text views as they were.
					if (result.getBoolean("status")) {
						
						item = result.getJSONArray("gdList");
						// Both arrays are sized to the list, so three entries give three points at
						// x positions 0, 1 and 2, each labelled with its own time string.
						date= new String[item.length()];
						score = new float[item.length()];
						if(item!=null||item.length() != 0){
							for (int i = 0; i < item.length(); i++) {
								JSONObject shuju= (JSONObject)item.get(i);
								score[i] = Float.parseFloat(shuju.getString("goldprice"));
								date[i]=shuju.getString("time");
								}
							// The labels and points must be built before initLineChart, because it
							// reads mAxisXValues, mPointValues and max.
							getAxisXLables(date);//获取x轴的标注
							getAxisPoints(score);//获取坐标点
							initLineChart();
							zrProfit=result.getString("zrProfit");
							clGold=result.getString("clGold");
							sumMoney=result.getString("sumMoney");
							GPrice=result.getString("GPrice");
							GTime=result.getString("GTime");
							profit_txt.setText(zrProfit);
							clgold_txt.setText(clGold);
							smoney_txt.setText(sumMoney);
							// The price is shown with a yuan-per-gram unit suffix appended.
							gprice_txt.setText(GPrice+"元/克");
							gtime_txt.setText(GTime);
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}


	
	/**
	 * Holds the highest price truncated to an int, and sets the chart's top as max + 10; it stays
	 * 1 until the first load.
	 */
	private int max=1;
	
	/**
	 * Builds a single straight, unfilled orange line with circle points from mPointValues, with
	 * grey value labels on a transparent background. It adds tilted black x-axis labels from
	 * mAxisXValues and a y axis drawn in small white text. It then fixes both the maximum and the
	 * current viewport to x 0 to 4 and y 0 to max + 10.
	 */
	private void initLineChart() {
		Line line = new Line(mPointValues).setColor(Color.parseColor("#F25834"));  //设置曲线颜色
		List<Line> lines = new ArrayList<Line>();
		line.setShape(ValueShape.CIRCLE);
		line.setCubic(false);
		line.setFilled(false);//是否填充曲线的面积
		line.setHasLabels(true);
		line.setHasLines(true);
		line.setHasPoints(true);
		lines.add(line);
		LineChartData data = new LineChartData();
		
		//将每点的值显示出来
		data.setValueLabelBackgroundAuto(false);//标签背景不按线条颜色自动设置
		data.setValueLabelBackgroundColor(android.graphics.Color.TRANSPARENT);
		data.setValueLabelBackgroundEnabled(true);
		data.setValueLabelsTextColor(Color.GRAY);//文字颜色
		data.setValueLabelTextSize(16);//文字大小，
		data.setValueLabelTypeface(Typeface.SANS_SERIF);
		data.setLines(lines);
		
		//x轴设置
		Axis axisX= new Axis();
		
		//坐标轴设置
		axisX.setHasTiltedLabels(true);//X轴下面坐标轴字体是斜的显示还是直的，true是斜的显示
		axisX.setTextColor(Color.BLACK);//设置x轴字体颜色
		axisX.setTextSize(13);//设置x轴字体大小
		// Reserves x-axis label space for up to five characters.
		axisX.setMaxLabelChars(5);
		axisX.setValues(mAxisXValues);
		
		data.setAxisXBottom(axisX);
		
		//y轴设置
		Axis axisY = new Axis();
		axisY.setName("");//y轴上面的单位标识
		axisY.setTextColor(Color.WHITE);
		axisY.setTextSize(4);//设置字体大小
		data.setAxisYLeft(axisY);
		
		//不可交互，设置缩放方向和最大放大比例
		lineChart.setInteractive(false);
		lineChart.setZoomType(ZoomType.HORIZONTAL);
		lineChart.setMaxZoom((float) 3);//最大放大比例
		lineChart.setLineChartData(data);
		lineChart.setVisibility(View.VISIBLE);
		
		
		// 重新设置
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		// For example, prices 12.7 and 15.9 give max 15 and a top of 25. Because the x window is 0
		// to 4, only the points at indices 0 to 4 fall inside it.
		v.left = 0;
		v.right = 4;// x横坐轴最大值
		v.bottom = 0;
		v.top = max + 10;
		// 最大横坐轴
		lineChart.setMaximumViewport(v);
		// 当前横坐轴
		Viewport current = new Viewport(lineChart.getMaximumViewport());
		current.left = 0;
		current.right = 4;// x横坐轴最大值
		lineChart.setCurrentViewport(current);
	}
	
	/**
	 * Each index becomes the x position and its time string the label. Clearing first stops labels
	 * from earlier loads from piling up.
	 */
	private void getAxisXLables(String[] date){
		// 为X刻度赋值
		mAxisXValues.clear();
		for (int i = 0; i <date.length; i++) {
			mAxisXValues.add(new AxisValue(i).setLabel(date[i]));
		}
	}
	
	private void getAxisPoints(float[] score){
		mPointValues.clear();
		// max is reset so that a lower price list after a reload can lower the chart's top. With
		// an empty list it stays 0, giving a top of 10.
		max = 0;
        for (int i = 0; i < score.length; ++i) {   
            mPointValues.add(new PointValue(i, score[i]));
            if (max < (int)score[i] ) {
                // The cast truncates, so 15.9 counts as 15.
                max = (int)score[i] ;
            }
        }   
	}

}
