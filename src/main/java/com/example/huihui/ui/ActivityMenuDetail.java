/*
 * Shows the dishes of one menu category as swipeable full-screen pages, starting at the dish the
 * caller picked. The dish list comes in the intent as a JSON string and each dish gets its own
 * inflated page. Each page's plus and minus buttons change that dish's quantity in the JSON and
 * the running total in the static CloudMenuListAdapter.priceSum. They then write the list back
 * into the shared ActivityCloudMenuList instance at MenuClassListAdapter.cur_pos and refresh its
 * adapters before finishing. A long press on a picture downloads it on a thread and hands the
 * decoded bitmap to the handler, which saves it in a background task.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.adapter.CloudMenuListAdapter;
import com.example.huihui.adapter.MenuClassListAdapter;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.Util;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜品查看详情
 */
public class  ActivityMenuDetail extends BaseActivity {
	private MyPageAdapter adapter;// 滑动适配器
	private ArrayList<View> listViews = null;
	private ViewPager pager;
	private TextView txtSelect;
	/**
	 * The list screen's shared instance; its totalList, adapters, total-price label and bottom bar
	 * are read and written here, so that screen must already exist when this one opens.
	 */
	private ActivityCloudMenuList acmList;
	
	private Activity mActivity = this;
	public int max; 
	private JSONArray menuList;
	private int position;
	private RelativeLayout relativeLayout;
	private ImageView ivPicture;
	private String imageUrl;
	/**
	 * Filled in parallel in onCreate: index i holds the image URL and the name of dish i in
	 * menuList.
	 */
	private String[] imageUrl2;
	private String menu;
	private String[] photonameStrings;
	private Bitmap bitmap;
	private String sdcard = Environment.getExternalStorageDirectory().toString();
	/**
	 * Target folder for saved pictures on external storage; SaveImageTask creates it on first use
	 * and asks the media scanner to scan it.
	 */
	private File file = new File(sdcard + "/城与城");
	/**
	 * Name of the dish whose picture is being saved; set when "save" is picked and used by
	 * SaveImageTask as the file name.
	 */
	private String mingchengString;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0x124 is sent by the download thread once the bitmap is decoded. The save runs as an
			// AsyncTask, which asks the media scanner to scan the save folder once it is done.
			if (msg.what == 0x124) {
				ivPicture.setDrawingCacheEnabled(true);
				Bitmap imageBitmap = bitmap;
				if (null != imageBitmap) {
					new SaveImageTask().execute(imageBitmap);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_menu_detail);
		// Taken before anything else because the close, back and quantity handlers all write into
		// this instance.
		acmList = ActivityCloudMenuList.getInstance();
		position = getIntent().getIntExtra("position", 0);
		menu = getIntent().getStringExtra("menu");
		try {
			menuList = new JSONArray(menu);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		relativeLayout = (RelativeLayout) findViewById(R.id.main);
		relativeLayout.setBackgroundColor(0XB0000000);
		txtSelect = (TextView) findViewById(R.id.txtSelect);
		// Page counter, e.g. position 2 in a list of 10 dishes shows "3/10".
		txtSelect.setText((position + 1) + "/" + menuList.length());
		pager = (ViewPager) findViewById(R.id.order_page);
		pager.setOnPageChangeListener(pageChangeListener);

		// 动态得到菜品数组长度
		imageUrl2 = new String[menuList.length()];
		// Both arrays are sized to the dish count before the loop, so index i lines up with page
		// i.
		photonameStrings = new String[menuList.length()];
		// 动态加载ViewPager页面
		for (int i = 0; i < menuList.length(); i++) {
			try {
				imageUrl2[i] = menuList.getJSONObject(i).getString("MenuImage");
				photonameStrings[i] = menuList.getJSONObject(i).getString("MenuName");
				// Builds and appends page i; a dish missing MenuImage or MenuName throws before
				// this call, so it gets no page and later pages shift down by one.
				initListViews(menuList.getJSONObject(i), imageUrl2[i], photonameStrings[i]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter's page count is fixed at this point, so all pages must already be built.
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		// Opens on the tapped dish rather than the first page.
		pager.setCurrentItem(position);

	}

	// 动态添加ViewPager页面
	private void initListViews(final JSONObject item, final String imageUrl2, final String photonameStrings2) {
		try {
		// Created lazily because this method runs once per dish and appends to the same list.
		if (null == listViews) {
			listViews = new ArrayList<View>();
		}	
		LayoutInflater inflater = LayoutInflater.from(this);
			View convertView = inflater.inflate(R.layout.activity_order_menu_detail_item, null);
			LinearLayout view = (LinearLayout) convertView.findViewById(R.id.view);
			ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
			ImageView ivClose = (ImageView) convertView.findViewById(R.id.ivClose);
			TextView menuName = (TextView) convertView.findViewById(R.id.menuName);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			final Button btnMinus = (Button) convertView.findViewById(R.id.btnMinus);
			Button btnPlus = (Button) convertView.findViewById(R.id.btnPlus);
			final EditText menuNumber = (EditText) convertView.findViewById(R.id.menuNumber);
			TextView menuDetail = (TextView) convertView.findViewById(R.id.menuDetail);
			view.setBackgroundColor(Color.TRANSPARENT);
			menuName.getBackground().setAlpha(0x96);
			menuName.setText(item.getString("MenuName"));
			// Delivery dishes show the packing fee next to the price, e.g. "12元(含打包费1元)"; the JSON
			// string is compared, so only the exact value "1" counts.
			if(item.getString("IsHomeDelivery").equals("1")){
			price.setText(item.getString("MenuPrice") + "元(含打包费"+item.getString("PackingPrice")+"元)" );
			}else{
			
			price.setText(item.getString("MenuPrice") + "元");
			}
			menuDetail.setText(item.getString("Description"));

			ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			imageUrl = item.getString("MenuImage");

			/**
			 * 菜品图片
			 */
			WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);  
			DisplayMetrics dm = new DisplayMetrics();  
			wm.getDefaultDisplay().getMetrics(dm);  
			// The picture is drawn square-ish from the screen width, e.g. a 1080 px screen gives
			// width 1040 and height 1000; only the height is set on the layout params.
			int width = (dm.widthPixels)-40;
			LayoutParams linearParams = (LayoutParams) ivPicture.getLayoutParams();
			int heghit = width-40;
			linearParams.height =heghit;
			ivPicture.setLayoutParams(linearParams);
			ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
				// An empty URL skips loading and leaves whatever the layout shows.
				if (!imageUrl.equals("")) {
					ImageManager2.from(mActivity).displayImage(ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
				}
				ivPicture.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				// The long press offers one item, "save picture"; picking it starts the download
				// thread.
				ivPicture.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						String[] items = new String[] { getResources().getString(R.string.save_picture) };
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Copied to the field because SaveImageTask reads the name later,
								// on another thread.
								mingchengString = photonameStrings2;
								new Thread() {
									public void run() {
										InputStream is = null;
										OutputStream os = null;
										try {
											// The URL is opened twice: the first stream is decoded
											// into the bitmap handed to the handler, and the
											// second copies the raw bytes into a private app file.
											URL url = new URL(imageUrl2);
											is = url.openStream();
											bitmap = BitmapFactory.decodeStream(is);
											handler.sendEmptyMessage(0x124);
											is.close();
											is = url.openStream();

											// The private copy always uses the same file name, so
											// each save overwrites the previous one.
											os = openFileOutput("wupin.jpg", Context.MODE_WORLD_READABLE);

											byte buff[] = new byte[1024];
											int hasRead = 0;
											while ((hasRead = is.read(buff)) > 0) {
												os.write(buff, 0, hasRead);
											}
											is.close();
											os.close();
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											closeQuietly(is);
											closeQuietly(os);
										}
									}
								}.start();
								ivPicture.setDrawingCacheEnabled(true);
							}
						});
						builder.show();
						return true;
					}
				});
				
				// 关闭页面
				ivClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							acmList.childcla.setDatas(acmList.totalList.getJSONObject(MenuClassListAdapter.cur_pos)
									.getJSONArray("MenuList"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ActivityMenuDetail.this.finish();
					}
				});

				// 菜品数量加一
				if (item.getInt("count") > 0) {
					// A dish already in the order shows its stored goodsNum with the minus button;
					// otherwise both stay hidden until plus is pressed.
					menuNumber.setVisibility(View.VISIBLE);
					btnMinus.setVisibility(View.VISIBLE);
					menuNumber.setText(item.getInt("goodsNum") + "");
				} else {
					menuNumber.setVisibility(View.GONE);
					btnMinus.setVisibility(View.GONE);
				}
				btnPlus.setOnClickListener((new View.OnClickListener() {
					public void onClick(View v) {
						try {
							
							// Dishes with attributes are sent to the custom screen with the whole
							// list and this dish's index instead of being counted here; a dish
							// with no AttributeList key throws, which the catch swallows, so it is
							// not counted either.
							if(item.getJSONArray("AttributeList")!=null && item.getJSONArray("AttributeList").length()!=0){

								NameValuePair item3 = new BasicNameValuePair("menuList", menuList.toString());
								NameValuePair item4 = new BasicNameValuePair("position", indexOfItem(item)+"");
								IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuCustom.class, item3,item4);
								ActivityMenuDetail.this.finish();
							
							}else{
								acmList.lv_bottom.setVisibility(View.VISIBLE);
								menuNumber.setVisibility(View.VISIBLE);
								btnMinus.setVisibility(View.VISIBLE);
								if (menuNumber.getText().toString().equals("")) {
									menuNumber.setText("0");
								}
								// An empty field counts as 0, so the first press gives 1.
								int number = Integer.parseInt(menuNumber.getText().toString().trim()) + 1;
								menuNumber.setText(number + "");
								/* 总额中添加当前菜品的价格 */
								BigDecimal b = new BigDecimal(item.getString("MenuPrice"));
								// Going through BigDecimal avoids binary rounding in the total,
								// e.g. 0.1 plus "0.2" gives 0.3 rather than 0.30000000000000004.
								BigDecimal sum = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
								CloudMenuListAdapter.priceSum = sum.add(b).doubleValue();
								acmList.totalPrice.setText(CloudMenuListAdapter.priceSum + "元"); 
								// count is a 0/1 flag saying the dish is in the order, and
								// goodsNum holds the quantity.
								if (number > 0) {
									item.put("count", 1);
									item.put("goodsNum", number);
								} else {
									item.put("count", 0);
									item.put("goodsNum", 0);
								}
								// indexOfItem finds the slot by reference, so the changed object
								// is stored back in place.
								menuList.put(indexOfItem(item), item);
								JSONObject json = new JSONObject();
								json.put("MenuList", menuList);
								// The category entry is replaced by a new object that holds only
								// MenuList, then both list adapters are refreshed from it.
								acmList.totalList.put(MenuClassListAdapter.cur_pos, json);
								acmList.cla.notifyDataSetChanged();
								acmList.childcla.setDatas(acmList.totalList.getJSONObject(MenuClassListAdapter.cur_pos)
										.getJSONArray("MenuList"));
							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ActivityMenuDetail.this.finish();
					}
				}));

				// 菜品数量减一
				btnMinus.setOnClickListener((new View.OnClickListener() {

					public void onClick(View v) {
						try {
							// Parsed from the shown number; minus is only visible when that number
							// is at least 1.
							int number = Integer.parseInt(menuNumber.getText().toString().trim()) - 1;
							// Dropping to zero hides the controls and resets the field to "0", but
							// the price is still taken off the total.
							if (number < 1) {
								menuNumber.setVisibility(View.GONE);
								btnMinus.setVisibility(View.GONE);
								menuNumber.setText("0");
								/* 总额中减去当前菜品的价格 */
								BigDecimal b = new BigDecimal(item.getString("MenuPrice"));
								BigDecimal sum = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
								CloudMenuListAdapter.priceSum = sum.subtract(b).doubleValue();
								acmList.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");

							} else {
								/* 总额中减去当前菜品的价格 */
								BigDecimal b = new BigDecimal(item.getString("MenuPrice"));
								BigDecimal sum = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
								CloudMenuListAdapter.priceSum = sum.subtract(b).doubleValue();
								acmList.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");
								menuNumber.setText(number + "");
							}
							// The bottom bar is hidden only when the total is exactly 0.
							if (CloudMenuListAdapter.priceSum == 0) {
								acmList.lv_bottom.setVisibility(View.GONE);

							}
							// Same flag and quantity update as plus, so the list screen sees the
							// new count.
							if (number > 0) {
								item.put("count", 1);
								item.put("goodsNum", number);
							} else {
								item.put("count", 0);
								item.put("goodsNum", 0);
							}
							menuList.put(indexOfItem(item), item);
							JSONObject json = new JSONObject();
							json.put("MenuList", menuList);
							acmList.totalList.put(MenuClassListAdapter.cur_pos, json);
							acmList.cla.notifyDataSetChanged();
							acmList.childcla.setDatas(acmList.totalList.getJSONObject(MenuClassListAdapter.cur_pos)
									.getJSONArray("MenuList"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ActivityMenuDetail.this.finish();
					}
				}));

				listViews.add(convertView);
			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 手动关闭activity
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当手机上的退回键按下时，事件通知activity结束自己。
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down refreshes the list and finishes; repeats and key-up do
			// nothing more.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				try {
					acmList.childcla.setDatas(acmList.totalList.getJSONObject(MenuClassListAdapter.cur_pos).getJSONArray("MenuList"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ActivityMenuDetail.this.finish();
			}
			// Every back event is consumed here, so the default back handling never runs.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			// Stores the selected page and updates the "n/total" counter.
			count = arg0;
			txtSelect.setText((count + 1) + "/" + menuList.length());
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	};

	private int count;

	/**
	 * Matches by object identity against menuList; if no entry matches, it falls back to the page
	 * the screen opened on.
	 */
	private int indexOfItem(JSONObject item) {
		for (int i = 0; i < menuList.length(); i++) {
			if (menuList.opt(i) == item) {
				return i;
			}
		}
		return position;
	}

	/**
	 * Any close error is printed and swallowed, so the finally block can close both streams one
	 * after the other even after a failure.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the decoded bitmap as a JPEG named after the dish in the external folder, returning
	 * the text of the toast to show.
	 */
	private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
		@Override
		protected String doInBackground(Bitmap... params) {
			String result = getResources().getString(R.string.save_picture_failed);
			try {

				if (!file.exists()) {
					file.mkdirs();
				}
				// The dish name comes from server data, so the file name is built from it.
				File imageFile = new File(file.getAbsolutePath(), mingchengString + ".jpg");
				String basePath = file.getCanonicalPath() + File.separator;
				// A name that resolves outside the folder, such as one containing "../", is
				// refused and the failure text is returned.
				if (!imageFile.getCanonicalPath().startsWith(basePath)) {
					return result;
				}

				Util.saveJpeg(params[0], imageFile);

				result = getResources().getString(R.string.save_picture_success, file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
			// The scan request is sent even when the save failed; it names the folder, not the new
			// file.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			mActivity.sendBroadcast(intent);
			ivPicture.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * 菜品详情(左右展开展示)页面 滑动适配器 功能：适配器类，当ViewPager中的视图需要被实例化时，第一时间调用的是适配器中的逻辑 当ViewPager要移除当前视图时，会调用适配器中的移除方法
	 */
	class MyPageAdapter extends PagerAdapter {

		/**
		 * Taken from the list once in the constructor or setListViews and used as the page count
		 * and the modulus for positions.
		 */
		private int size;
		private ArrayList<View> listViews;

		public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
			// 初始化viewpager的时候给的一个页面
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {// 返回数量
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the data set is
			// changed.
			return POSITION_NONE;
		}

		/**
		 * The modulus maps any position onto the built pages; size is never 0 here because the
		 * pager has no pages to destroy when the count is 0.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {// 销毁view对象
			((ViewPager) arg0).removeView(listViews.get(arg1 % size));
		}

		public void finishUpdate(View arg0) {
		}

		/**
		 * Any exception from adding the view is ignored, and the same page view is returned as the
		 * key that isViewFromObject matches.
		 */
		public Object instantiateItem(View arg0, int arg1) {// 返回view对象
			try {
				((ViewPager) arg0).addView(listViews.get(arg1 % size), 0);
			} catch (Exception e) {
			}
			return listViews.get(arg1 % size);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
