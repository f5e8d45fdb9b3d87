/*
 * Fetches promoter categories for the signed-in member and shows them in a swipe-to-reveal list.
 * Each entry is spread across four parallel lists, where index i in logo, name, fencheng and time
 * describes one row, and MyAdapter counts rows by name. Tapping a row opens
 * PromotersDetailActivity and the add button opens AddPromotersActivity. Swiping a row reveals a
 * delete action that removes that entry from all four lists in memory. ListDataTask clears and
 * refills the lists on each load, and loads start from both onCreate and onResume.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.huihui.chat.video.util.AsyncTask;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.TListView;
import com.example.huihui.widget.TSlidLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotersInformationActivity extends BaseActivity {
    private static final String TAG = "ChangeNickActivity";
    private TListView lv;
    private MyAdapter Adapter;
    private List<String> logo = new ArrayList<>();
    private List<String> name = new ArrayList<>();
    private List<String> fencheng = new ArrayList<>();
    private List<String> time = new ArrayList<>();
    private Activity mActivity = this;
    private Button add_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_promoters_information);
              setTitleColor();
              setBackButtonListener();
        // The load starts before lv and Adapter are assigned; ListDataTask's onPostExecute reads
        // both of them.
        loadData();
        lv = (TListView) findViewById(R.id.lv);
        Adapter = new MyAdapter();
        lv.setAdapter(Adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentUtil.pushActivityAndValues(mActivity, PromotersDetailActivity.class);
            }
        });
        add_btn = (Button) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.pushActivityAndValues(mActivity, AddPromotersActivity.class);
            }
        });
    }

    private void loadData() {
        new ListDataTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        // This only re-renders the current list contents; the new data arrives later, when
        // ListDataTask sets the adapter again.
        Adapter.notifyDataSetChanged();
    }

    /**
     * Caches each row's sliding layout, content view, menu view and avatar, so a recycled
     * convertView skips the three inflations.
     */
    static class HolderView {
        public View menu;
        public View content;
        public View yongjin;
        public TSlidLayout tsl;
        public CircleImageView imView;
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public Object getItem(int position) {
            return name.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(mActivity, R.layout.slidmenuitem, null);
                holder.tsl = (TSlidLayout) convertView.findViewById(R.id.tsl);
                // 从xml布局中
                holder.content = View.inflate(mActivity, R.layout.slid_layout_promoters, null);
                holder.imView = (CircleImageView) holder.content.findViewById(R.id.plogo);
                // 从xml布局中
                holder.menu = View.inflate(mActivity, R.layout.slidmenuright, null);
                holder.tsl.addItemAndMenu(holder.content, holder.menu);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            final int pos = position;
            // Records the row index on the sliding layout, since a recycled row may now stand for
            // a different position.
            holder.tsl.pos=position;
            holder.menu.findViewById(R.id.menu_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All four lists are trimmed at the same index so they stay aligned. Only the
                    // in-memory data changes, and any open menus are hidden after the refresh.
                    logo.remove(pos);
                    name.remove(pos);
                    fencheng.remove(pos);
                    time.remove(pos);
                    notifyDataSetChanged();
                    lv.hideAllMenuView();
                }
            });
            holder.menu.findViewById(R.id.menu_modify).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            ((TextView) holder.content.findViewById(R.id.pname)).setText(name.get(position));
            ((TextView) holder.content.findViewById(R.id.pfencheng)).setText("分成:" + fencheng.get(position) + "%");
            // Every row loads the same constant image path, with invite_reg_no_photo as the
            // placeholder resource; the logo list is not read here.
            ImageManager2.from(mActivity).displayImage(holder.imView, "http://www.img.example//Resource/Attached/member/memMid20170510165117.jpg", R.mipmap.invite_reg_no_photo);
            return convertView;
        }
    }

    /**
     * 启动子线程请求推广员列表数据
     */
    private class ListDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject json = null;
            try {
                // Posts the stored member id under the memberId key. Any network or parse failure
                // is logged and returned as null.
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", userId);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/GetAgentCategoryInfo_1.ashx", uid);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);

            if (response != null) {
                try {
                    if (response.getBoolean("status")) {
                        // The lists are cleared before refilling so repeated loads from onCreate
                        // and onResume do not duplicate rows.
                        logo.clear();
                        name.clear();
                        fencheng.clear();
                        time.clear();
                        JSONArray yuangongList = response.getJSONArray("CateGoryInfoList");
                        for(int i = 0;i<yuangongList.length();i++){
                            JSONObject yuangong = (JSONObject)yuangongList.get(i);
                            // Each item's fields map by position: CategoryId goes to logo,
                            // CateGoryName to name, btnStatus to fencheng and Notice to time. A
                            // missing key throws JSONException, which stops the loop and is
                            // toasted.
                            logo.add(yuangong.getString("CategoryId"));
                            name.add(yuangong.getString("CateGoryName"));
                            fencheng.add(yuangong.getString("btnStatus"));
                            time.add(yuangong.getString("Notice"));
                        }
                        // Setting the adapter again makes the list query the refilled lists from
                        // the start.
                        lv.setAdapter(Adapter);
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            } else {
                // A null response means the request or JSON parsing failed in doInBackground, and
                // it gets a fixed toast rather than a server message.
                ToastUtil.showLongToast(mActivity, "网络请求失败");
            }
        }
    }
}
