/*
 * Lets the user pick a car model in two steps and returns the choice to the calling screen. The
 * brand list is loaded from the server, each brand gets an uppercase pinyin initial, and the list
 * is sorted and indexed by a letter side bar. Tapping a brand saves its logo and name in fields,
 * then fetches that brand's sub-models into cardata and shows them in CarDialog. When a model is
 * picked in the dialog, dialogListener builds the result intent from the saved fields and the
 * dialog's values, then finishes. A static field exposes the live instance through getInstance.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.sortlistview.CharacterParser;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.DialogListener;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车品牌页面
 */
public class CarBrandActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {

	private static String TAG = "CarBrandActivity";

	/** ActivityContext */
	private Activity mActivity = this;

	/**
	 * Holds the live instance. It is set in onCreate and cleared in onDestroy only while it still
	 * points to this activity, so destroying an older instance cannot clear a newer one.
	 */
	private static CarBrandActivity member = null;
	
	public static CarBrandActivity getInstance() {
		return member != null ? member : null;
	}

	/** 适配器  */
	private com.example.huihui.adapter.CarBrandAdapter mAdapter;


    private XListView listView;
	private MyListAdapter listAdapter;
    //车品牌的下标
    private FrameLayout layout_number;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    private CarType car;
    /**
     * Brand rows. The list is cleared and refilled on each successful brand load, then sorted and
     * handed to mAdapter.
     */
    private List<SortModel> item = new ArrayList<SortModel>();
    private PinyinComparator pinyinComparator;

    private SideBar sideBar;
    private TextView dialog;
	private String carid;
	private String carpid;

	private String cardId1;
	/**
	 * carlogo and carname1 are captured in onItemClick and read later by dialogListener, after the
	 * sub-model request and the dialog selection have finished.
	 */
	private String carlogo;
	private String carname;
	private String carname1;

	/**
	 * Sub-models of the tapped brand, rebuilt by LoadUserDataTask2 and passed to each new
	 * CarDialog.
	 */
	private List<CarType> cardata;
	private CarDialog cardialog;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_brand);
		setBackButtonListener();
        layout_number=(FrameLayout)findViewById(R.id.layout_number);
		member = this;
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        listView = (XListView) findViewById(R.id.listView);
        // Both pull gestures are disabled, so the list is filled by the load task started at the
        // end of onCreate.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        mAdapter = new com.example.huihui.adapter.CarBrandAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Adds one to the adapter position, matching the position-1 in onItemClick,
					// because list positions run one ahead of adapter positions.
					listView.setSelection(position+1);
				}

            }
        });
        // The argument is ignored; LoadUserDataTask always requests level 0 with CheID 0.
        new LoadUserDataTask().execute("");

    }
	@Override
	protected void onDestroy() {
		if (member == this) {
			member = null;
		}
		super.onDestroy();
	}
	// 刷新数据
	@Override
	public void onRefresh() {
		// Clears both indicators right away rather than waiting for the reload, which shows its
		// own progress dialog instead.
		listView.stopRefresh();
		listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        new LoadUserDataTask().execute("");
	}
	//停止加载
	@Override
	public void onLoadMore() {
		listView.stopLoadMore();
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an adapter index. Tapping the first brand row gives
		// position 1, which maps to index 0.
		SortModel item=(SortModel)mAdapter.getItem(position-1);
		carlogo=item.getCheBiao();
		carname1=item.getName();
		// Passes the brand's CheID as the parent whose sub-models are requested.
		new LoadUserDataTask2().execute(item.getCheID());

	}
	/**
	 * Called by CarDialog with the model name, a logo value, the parent ID and the model's CheID.
	 * The logo value is not used; the logo comes from carlogo. The name joins brand and model with
	 * a space, so brand "A" with model "B" gives "A B". The parent ID is returned as "fuid" and
	 * the model CheID as "carid".
	 */
	DialogListener dialogListener = new DialogListener() {
		@Override
		public void getDataAddr(String carin, String iconId, String carid,String cheid) {
			cardialog.dismiss();
			String carname = carname1 + " " + carin;
			Intent intent = new Intent();
			intent.putExtra("logo", carlogo);
			intent.putExtra("fuid", carid);
			intent.putExtra("carid", cheid);
			intent.putExtra("name", carname);
			CarBrandActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
	};
	private void showDialog() {
		// A new dialog is built on every call, so it always shows the current cardata.
		cardialog = new CarDialog(this, R.style.ActionSheetDialogStyle,cardata);
		cardialog.setDialogListener(dialogListener);
		Window dialogWindow = cardialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);

		// 获取屏幕的高宽
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// 设置dialog大小
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Sizes the dialog from the display. On a 1080x1920 screen, height is 1728 and width is
		// 864. Because gravity is TOP, y=200 shifts it 200 pixels down from the top edge.
		p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕0.8

		p.y=200;
		dialogWindow.setAttributes(p);
		cardialog.show();
	}
	//读取车品牌子类
	private class LoadUserDataTask2 extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data)
			);
		}


		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// Level 1 with a brand's CheID asks for that brand's sub-models. The brand task
				// uses level 0 with CheID 0.
				NameValuePair leval = new BasicNameValuePair("Level", "1");
				NameValuePair cheId = new BasicNameValuePair("CheID",params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/GetCarModel.ashx", leval,cheId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}


		@Override
		protected void onPostExecute(JSONObject response) {
			// Dismisses the wait dialog before branching, so it closes on every outcome.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error)
				);
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						// A missing "ListTwo" key throws JSONException, which is shown as a toast
						// below.
						JSONArray memberList = response.getJSONArray("ListTwo");
						cardata = new ArrayList<CarType>();
						if (null != memberList && memberList.length() != 0) {
							for(int i=0;i<memberList.length();i++){
								car=new CarType();
								JSONObject member =memberList.getJSONObject(i);
								car.setName(member.getString("Name"));
								car.setCheID(member.getString("CheID"));
								car.setParentID(member.getString("ParentID"));
								cardata.add(car);
							}
                            // The dialog opens only when at least one sub-model came back. An
                            // empty list shows nothing.
                            showDialog();
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,
							e.getMessage());
				}
			}
		}
	}
    //读取车品牌
    private class LoadUserDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data)
            );
        }


        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                NameValuePair leval = new BasicNameValuePair("Level", "0");
                NameValuePair cheId = new BasicNameValuePair("CheID","0");
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/RedHorse/GetCarModel.ashx", leval,cheId);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error)
                );
            } else {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // Clears the old rows before refilling, so a reload does not duplicate
                        // brands.
                        item.clear();
                        JSONArray memberList = response.getJSONArray("ListTwo");
                        if (null != memberList && memberList.length() != 0) {
                            for (int i = 0; i < memberList.length(); i++) {
                                JSONObject member = memberList.getJSONObject(i);
                                SortModel sort = new SortModel();
                                sort.setName(member.getString("Name"));
                                sort.setCheBiao(member.getString("ImageSrc"));
                                sort.setCheID(member.getString("CheID"));
                                //根据车品牌名称获取拼音首字母
                                String sortString = characterParser.getSelling(member.getString("Name")).substring(0, 1).toUpperCase();
                                if (sortString.matches("[A-Z]")) {
                                    sort.setSortLetters(sortString.toUpperCase());
                                } else {
                                    sort.setSortLetters("#");
                                }
                                item.add(sort);

                            }
                        }
                        if (null != memberList && memberList.length() != 0) {
                            // Sorting must come before setDatas so that the section positions the
                            // side bar relies on follow the sorted order.
                            Collections.sort(item,pinyinComparator);
                            mAdapter.setDatas(item);
                            layout_number.setVisibility(View.VISIBLE);
                        } else {
                            // The index strip is shown only when brands were returned. With an
                            // empty list it is hidden and the adapter is left unchanged.
                            layout_number.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity,
                            e.getMessage());
                }
            }
        }
    }


	/**
	 * Adapter over cardata that shows each model name in a search_list_item row. It reads cardata
	 * directly, so cardata must be set before the list asks for rows.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cardata.size();
		}

		@Override
		public Object getItem(int i) {
			return cardata.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				// Inflates a row only when no recycled view is offered, and otherwise reuses
				// convertView.
				convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text1);

			textView.setText(cardata.get(i).getName());
			return convertView;
		}
	}


}
