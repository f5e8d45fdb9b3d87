/*
 * A screen for sending game coins from the user's game account to another player's game ID.
 * onCreate reads the category, balance and type from the Intent and wires three inputs. The ID
 * field keeps a comma-separated history in SharedPreferences and shows it as an autocomplete list.
 * Each edit of the ID runs IdNameTask, which shows the matching nickname or an error. The confirm
 * button checks the amount against the balance, saves the ID to the history and posts the transfer
 * through GiveOtherTask. On success the screen finishes and opens AddSuccessActivity with the
 * server's message.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.ArrayAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.AddSuccessActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.OrderRouteOnCilckListener;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RechangeOtherGActivity extends BaseActivity {
    private Activity mActivity = this;
    private Button btn_rechange;
    private final String TAG="RechangeOtherGActivity";
    private EditText numedit;
    private String amount,num,desc;
    private TextView remark_txt,nickname;
    private String rechangetype = "1";
    private String name = "元宝";
    private String gameCategoryId,types;
    private TextView tips_txt;
    private RadioGroup rRadioGroup;
    private RadioButton radio_acer;
    private RadioButton radio_card;
private TextView balance_txt;
    private String   balancename;
    /**
     * idname tracks the latest text of the ID field on every edit, while GameID is read only when
     * confirm is clicked, so the ID sent is whatever the field holds at that moment.
     */
    private String idname,GameID;
    private AutoCompleteTextView id_edit;
    public SharedPreferences sp;
    /**
     * The raw split of the saved history before any cap of 50 is applied, so it can be longer than
     * the list the dropdown shows.
     */
    private String[] hisArrays;
    private ArrayAdapter adapter;
    /**
     * The list behind the history dropdown; the delete listener removes from it by position and
     * writes what remains back to preferences, so the two views of the history stay the same.
     */
    private ArrayList<String> mOriginalValues;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechange_other_g);
        setTitleColor();
        setBackButtonListener();
        // balancename may be null or non-numeric; the click handler only compares the amount
        // against it when it parses as a number.
        gameCategoryId=getIntent().getStringExtra("gameCategoryId");
        balancename=getIntent().getStringExtra("balancename");
        types=getIntent().getStringExtra("type");
        balance_txt = (TextView) findViewById(R.id.balance);
        balance_txt.setText("游戏账户 " + balancename + " 游戏币");
        remark_txt = (TextView) findViewById(R.id.remark_txt);
        // types is shown in the remark and is also sent as the "type" field of the transfer
        // request.
        remark_txt.setText("赠送"+types+"消耗等额游戏币");
        numedit = (EditText) findViewById(R.id.num_edit);
        btn_rechange=(Button)findViewById(R.id.btn_rechange) ;//确定充值按钮
        btn_rechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are read at click time; id_edit is assigned further down in
                // onCreate, but a click can only come after onCreate returns, so it is set by
                // then.
                num=numedit.getText().toString();
                GameID=id_edit.getText().toString();
                // An empty amount and a non-numeric amount give the same toast and send nothing.
                if(num.equals("")){
                    ToastUtil.showShortToast(mActivity,"请输入赠送数量");
                }else if(!CommonUtil.isNumber(num)){
                    ToastUtil.showShortToast(mActivity,"请输入赠送数量");
                }else if(balancename != null && CommonUtil.isNumber(balancename) && Double.parseDouble(num) > Double.parseDouble(balancename)){
                    dialog(balancename);
                }else {
                    // The ID is saved before the request runs, so it enters the history even if
                    // the server then rejects the transfer.
                    saveHistory("history", id_edit);
                    // The order of these arguments must match params[0..3] in GiveOtherTask:
                    // category, count, type, target ID.
                    new GiveOtherTask().execute(gameCategoryId,num,types,GameID);
                }

            }
        });
        tips_txt= (TextView) findViewById(R.id.tips_txt);
        tips_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIDDialog();
            }
        });
        id_edit= (AutoCompleteTextView) findViewById(R.id.id_edit);
        initAutoComplete("history", id_edit);
        nickname= (TextView) findViewById(R.id.nickname1);
        id_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the shown nickname on every keystroke, so a result for the old ID is not
                // left beside the new text while the lookup runs.
                nickname.setText("");

            }

            @Override
            public void afterTextChanged(Editable editable) {

                idname=editable.toString();

                // Each non-empty edit starts its own lookup; clearing the field starts none and
                // leaves the nickname blank.
                if(idname.length()>0){

                     new IdNameTask().execute(editable.toString());
                }
            }
        });
    }
    /**
     * Builds the dropdown from the "history" preference; the field argument is not read here.
     */
    private void initAutoComplete(String field,AutoCompleteTextView auto) {
        sp = getSharedPreferences("network_url", MODE_PRIVATE);
        // With no saved history, the list holds this single default text as its only entry.
        String longhistory = sp.getString("history", "暂无更多ID输入记录");
        // String.split drops trailing empty strings, so a stored "c," gives just ["c"], but a
        // stored empty string gives one empty entry.
        hisArrays = longhistory.split(",");

        mOriginalValues = new ArrayList<>();
        for (int i = 0; i < hisArrays.length; i++) {
            mOriginalValues.add(hisArrays[i]);
        }
        adapter = new ArrayAdapter<>(RechangeOtherGActivity.this, mOriginalValues, 10,sp,cilckListener);
        // saveHistory puts new IDs at the front, so keeping the first 50 keeps the 50 most recent;
        // example: 60 stored entries leave 50 in the list while preferences still hold 60 until
        // the next deletion rewrites them.
        if (hisArrays.length > 50) {
            String[] newArrays = new String[50];
            System.arraycopy(hisArrays, 0, newArrays, 0, 50);
            mOriginalValues.clear();
            for (int i = 0; i < newArrays.length; i++) {
                mOriginalValues.add(newArrays[i]);
            }
            adapter = new ArrayAdapter<>(RechangeOtherGActivity.this, mOriginalValues, 10,sp,cilckListener);
        }

        // This adapter is also used by cilckListener; whichever of the two adapters was built last
        // is the one attached here.
        auto.setAdapter(adapter);
        auto.setDropDownHeight(480);
        // setThreshold below 1 is treated as 1, so the focus listener's showDropDown is what opens
        // the list before anything is typed.
        auto.setThreshold(0);
        auto.setCompletionHint("最近输入记录");
        auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (hasFocus) {
                    view.showDropDown();
                }
            }
        });
    }

    /**
     * Prepends the field's text to the saved history unless it is already there; it always reads
     * the "history" key but writes to field, so the two match only because the caller passes
     * "history".
     */
    private void saveHistory(String field, AutoCompleteTextView auto) {
        String text = auto.getText().toString();
        SharedPreferences sp = getSharedPreferences("network_url", MODE_PRIVATE);
        String longhistory = sp.getString("history", "");
        // Wrapping both sides in commas makes the check match whole entries; example: stored "a,b"
        // and text "b" gives ",a,b," containing ",b,", so nothing changes, while text "c" gives
        // "c,a,b".
        if (!("," + longhistory + ",").contains("," + text + ",")) {
            StringBuilder sb = new StringBuilder(longhistory);
            // On an empty history this stores "c,", and the split in initAutoComplete ignores the
            // trailing comma.
            sb.insert(0, text + ",");
            // commit writes synchronously, so the entry is stored before the transfer task starts.
            sp.edit().putString(field, sb.toString()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created as a field initializer, so it already exists when initAutoComplete hands it to the
     * adapter in onCreate.
     */
    OrderRouteOnCilckListener cilckListener = new OrderRouteOnCilckListener() {
        @Override
        public void OnClicked(int id,int num) {
            // Only clicks on the item view with this id delete an entry; num is the entry's
            // position in mOriginalValues.
            if(id==R.id.simple_item_1){
              String removed = mOriginalValues.remove(num);
                SharedPreferences sp= getSharedPreferences("network_url", MODE_PRIVATE);
                String[]shoppid=new String[mOriginalValues.size()] ;
                StringBuilder sb=new StringBuilder();
                // Rebuilds the stored string from what is left in the list; example: ["a","c"]
                // gives "a,c," and then "a,c" once the trailing comma is removed.
                for(int i=0;i<mOriginalValues.size();i++){
                    shoppid[i]=""+mOriginalValues.get(i);
                    sb.append(shoppid[i]+",");

                }
                // 去掉末尾多余的逗号
                if(sb.length()>0){
                    sb.deleteCharAt(sb.toString().length()-1);
                }
                // Removing the last entry stores an empty string, which initAutoComplete later
                // reads back as one empty entry.
                sp.edit().putString("history",sb.toString()).commit();
                Log.v("geshu",removed+"---"+mOriginalValues.size()+"-----"+hisArrays.length+"----"+hisArrays);
                // Refreshes the dropdown after the list it was built from has lost an entry.
                adapter.notifyDataSetChanged();
            }
        }
    };
    private class BanlceDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("MemberID", mid);

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/MyGaneYueInfo.ashx", uid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    if (response.getBoolean("status")) {
                        amount = response.getString("Balance");
                        desc = response.getString("Desc");
                        remark_txt.setText(desc);
                        numedit.setHint("本次最多能充值" + amount + "元");
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class GameGetDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("MemberID", mid);
                NameValuePair amount = new BasicNameValuePair("Amount", params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/MemAccountToGameYue.ashx", uid, amount);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response == null) {
                btn_rechange.setEnabled(true);
            } else {
                try {
                    if (response.getBoolean("status")) {
                        mActivity.finish();
                        NameValuePair nv = new BasicNameValuePair("tip", response.getString("msg"));
                        IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, nv);
                    } else {
                        btn_rechange.setEnabled(true);

                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    //赠送确认的dialog
    private void showRechargeConfirmDialog(String allnum,String name,String num) {
        // A dialog with a custom layout that shows a total, the amount given and the remainder,
        // each with the unit name.
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.give_layout, null);
        final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
                .create();
        conflictBuilder
                .requestWindowFeature(Window.FEATURE_ACTION_BAR);
        conflictBuilder.setCancelable(false);
        conflictBuilder.show();
        conflictBuilder.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        conflictBuilder
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        conflictBuilder.getWindow().setContentView(layout);
        TextView all1 = (TextView) layout.findViewById(R.id.all1);
        TextView give1= (TextView) layout.findViewById(R.id.give1);
        TextView surlus1= (TextView) layout.findViewById(R.id.surlus1);
        all1.setText(allnum+" ("+name+")");
        give1.setText(num+" ("+name+")" );
        // The remainder is the total minus the amount, both parsed as doubles; example: "100" and
        // "30" give "70.0".
        String surlusnum= String.valueOf(Double.valueOf(allnum)-Double.valueOf(num));
        surlus1.setText(surlusnum  +" ("+name+")" );
        Button btnSubmit= (Button) layout.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conflictBuilder.dismiss();
            }
        });
        Button btnDiss= (Button) layout.findViewById(R.id.btn_diss);
        btnDiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conflictBuilder.dismiss();
            }
        });
    }
    //显示查询游戏id界面
    private void showIDDialog() {
        // Shows the help layout for finding a game ID; it cannot be cancelled, so only its cancel
        // button closes it.
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.hulaid_dialog, null);
        final Dialog conflictBuilder = new AlertDialog.Builder(mActivity,2)
                .create();
        conflictBuilder
                .requestWindowFeature(Window.FEATURE_ACTION_BAR);
        conflictBuilder.setCancelable(false);
        // show() comes before the window calls below, since setContentView on the dialog's window
        // replaces the content that show() sets up.
        conflictBuilder.show();
        // Clearing these flags lets input views in the custom layout take focus and open the soft
        // keyboard, which an AlertDialog otherwise blocks.
        conflictBuilder.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        conflictBuilder
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        conflictBuilder.getWindow().setContentView(layout);
        Button btnCancel= (Button) layout.findViewById(R.id.btn_cancelid);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conflictBuilder.dismiss();
            }
        });
    }
    /**
     * Looks up a game ID within the current game category: on success the nickname is shown in
     * blue, on failure the server's message in red, and when the network fails the field stays
     * blank from onTextChanged.
     */
    private class IdNameTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberid);
                NameValuePair gid = new BasicNameValuePair("gameid", params[0]);
                NameValuePair gtype = new BasicNameValuePair("gameCategoryId", gameCategoryId);
                // Posts the typed ID, the member ID from preferences and the category from the
                // Intent.
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Game/CheckGameId.ashx",gid,uid,gtype);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    if (response.getBoolean("status")) {
                        nickname.setTextColor(getResources().getColor(R.color.background_blue));
                        nickname.setText(response.getString("nickName"));
                    } else {
                        nickname.setText(response.getString("msg"));
                        nickname.setTextColor(getResources().getColor(R.color.background_red));
                    }
                } catch (JSONException e) {
                    // A reply missing "status", "nickName" or "msg" shows the parse error as a
                    // toast.
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }
    //    游戏币互充接口
    private class GiveOtherTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog opened here is closed first thing in onPostExecute, whatever the
            // result.
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip)
                    , mActivity.getString(R.string.message_wait_load_weixin));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                // The member ID comes from preferences, the other four fields from the execute()
                // arguments in their given order.
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair gid = new BasicNameValuePair("gameCategoryId", params[0]);
                NameValuePair count = new BasicNameValuePair("count", params[1]);
                NameValuePair type = new BasicNameValuePair("type", params[2]);
                NameValuePair gameid = new BasicNameValuePair("targetGameId",params[3]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Game/Recharge.ashx"
                        , uid, gid, count, type,gameid);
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

                // A null JSON object means the request or the parse failed in doInBackground,
                // where the exception was only logged.
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else try {
                // On success this screen closes and the success screen opens with the server's msg
                // under the "tip" key; on failure the msg is shown as a toast and the user stays
                // on this screen.
                if (response.getBoolean("status")) {
                    mActivity.finish();
                    NameValuePair nv = new BasicNameValuePair("tip",response.getString("msg"));
                    IntentUtil.pushActivityAndValues(mActivity,AddSuccessActivity.class,nv);
                } else {
                    ToastUtil.showLongToast(mActivity, response.getString("msg"));
                }
            }catch (JSONException e) {
                ToastUtil.showLongToast(mActivity,e.getMessage());
                Log.e(TAG, "解析失败", e);
            }
        }
    }
    //弹出对输入项的提示
    protected void dialog(String money) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,5);
        // money is the balance string checked in the click handler, shown here as the most that
        // can be given.
        builder.setMessage("您最多只能赠送"+money+"给他人！");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
