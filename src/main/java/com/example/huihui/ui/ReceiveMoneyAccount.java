/*
 * Collects a merchant's payout bank account, prefilled from a JSON string passed in the starting
 * Intent, then posts it to the server and moves on to MerchantPicture. The bankCode and orgValue
 * fields are shared state: prefill sets them, the bank dialog and the branch picker's result
 * overwrite them, and onClick reads them when submitting. Two cached dialogs choose the account
 * type and the bank, and picking a bank clears the branch. A background task sends the form, and
 * on success the returned card id is forwarded together with the merchantId read at startup.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMoneyAccount extends BaseActivity implements OnClickListener{
    /**
     * Held as the Context for dialogs, intents, preferences and toasts, including from the
     * background task.
     */
    private Activity mActivity = ReceiveMoneyAccount.this;
    private static String TAG = ReceiveMoneyAccount.class.getSimpleName();
    private EditText account_type;
    private EditText bank_name ;
    private EditText bank_net ;
    private EditText bank_UserName ;
    private EditText bank_account ;
    private EditText identification_cardNumber ;
    private LinearLayout lv_idCard;
    private AlertDialog dialog1;
    private AlertDialog dialog2;
    private String bankCode;
    /**
     * Branch code; set from BranchCode, replaced by the branch picker's OrgValue, and reset to
     * null when a different bank is chosen.
     */
    private String orgValue;
    private String memberBankCardId;
    private String merchantId;
    
    /**
     * Replaced in onCreate by the parsed Intent extra; the empty object is only the starting
     * value.
     */
    private JSONObject registInfo = new JSONObject();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_money_account);
        ExitApplication.getInstance().addActivity(this);
        setTitleColor();
        setBackButtonListener();
        setView();
        // init must run before the prefill and listener code below, because these use the EditText
        // fields it looks up.
        init();
        
        String registInfoStr =getIntent().getStringExtra("registInfo");
        
         // All prefill reads sit in one try, so a missing key throws JSONException and skips every
         // later assignment; for example, without BranchCode, bankCode is set but orgValue stays
         // null and nothing is shown in the fields.
         try {
			registInfo = new JSONObject(registInfoStr);
			 merchantId = registInfo.getString("MerchantId");
			 bankCode = registInfo.getString("BankCode");
			 orgValue = registInfo.getString("BranchCode");
			 // Android's JSONObject.getString returns the text "null" for a JSON null, so each
			 // field is only filled when the server sent a real value.
			 if(!registInfo.getString("AccountCategoryName").equals("null")){
				 account_type.setText(registInfo.getString("AccountCategoryName"));
				 // Only the 个人账户 type needs an ID card, so its row is shown for that label and
				 // hidden for any other.
				 if(registInfo.getString("AccountCategoryName").equals("个人账户")){
					 lv_idCard.setVisibility(View.VISIBLE);
				 }else{
					 lv_idCard.setVisibility(View.GONE); 
				 }
			 }
			 if(!registInfo.getString("BankName").equals("null")){
				 bank_name.setText(registInfo.getString("BankName"));
			 }
			 if(!registInfo.getString("BranchName").equals("null")){
				 bank_net.setText(registInfo.getString("BranchName"));
			 }
			 if(!registInfo.getString("Name").equals("null")){
				 bank_UserName.setText(registInfo.getString("Name"));
			 }
			 if(!registInfo.getString("CardNumber").equals("null")){				
				 bank_account.setText(registInfo.getString("CardNumber"));
			 }
			 if(!registInfo.getString("IDCard").equals("null")){
				 identification_cardNumber.setText(registInfo.getString("IDCard"));
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        account_type.setOnClickListener(new OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                selectDialog().show();
            }
        });
    	
        bank_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBankSelectDialog().show();
            }
        });
    	
        // The branch list depends on the chosen bank, so the current bankCode is passed as
        // orgCode; request code 100 is matched in onActivityResult.
        bank_net.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NameValuePair orgCode = new BasicNameValuePair("orgCode", bankCode);
                IntentUtil.pushActivityForResult(mActivity, SelectBankStationActivity.class, 100, orgCode);

            }
        });
        
        Button btn_next = (Button) findViewById(R.id.btnVerify);
        
        btn_next.setOnClickListener(this);
    } 
    
    private void init(){
    	account_type = (EditText) findViewById(R.id.account_type);
        bank_name = (EditText) findViewById(R.id.bankName);
        bank_net = (EditText) findViewById(R.id.bank_net);
        bank_UserName = (EditText) findViewById(R.id.bank_UserName);
        bank_account = (EditText) findViewById(R.id.bank_account);
        identification_cardNumber = (EditText) findViewById(R.id.identification_cardNumber);
        lv_idCard = (LinearLayout) findViewById(R.id.lv_idCard);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Accepts only the branch picker's reply (request 100) and only when it reports result
        // 100; any other result leaves the branch and orgValue unchanged.
        if (requestCode == 100) {

            if (resultCode == 100) {

                bank_net.setText(intent.getStringExtra("OrgName"));
                orgValue = intent.getStringExtra("OrgValue");

            }

        }
    }

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and the first failure shows a toast and stops, so only one
		// message appears per tap.
		String accountType= account_type.getText().toString().trim();
		if (TextUtils.isEmpty(accountType)) {
            showLongToast("请选择账户类型");
            return;
        }
		String Type;
		// Maps the label to the accountCategory sent to the server: 个人账户 gives "1", any other
		// non-empty label gives "3".
		if(accountType.equals("个人账户")){
			Type="1";
		}else{
			Type="3";
		}
		String bankNet= bank_net.getText().toString().trim();
		if (TextUtils.isEmpty(bankNet)) {
            showLongToast("请输入银行网点");
            return;
        }
		String bankUserName= bank_UserName.getText().toString().trim();
		if (TextUtils.isEmpty(bankUserName)) {
            showLongToast("请输入账户名");
            return;
        }
		String bankAccount= bank_account.getText().toString().trim();
		if (TextUtils.isEmpty(bankAccount)) {
            showLongToast("请输入账号");
            return;
        }
		
		String idCard= identification_cardNumber.getText().toString().trim();
		// ID number is required only for 个人账户; other types may submit an empty idCard.
		if (TextUtils.isEmpty(idCard) && accountType.equals("个人账户")) {
            showLongToast("请输入身份证号");
            return;
        }
		// For 个人账户 the ID must be exactly 18 characters after trimming; a 15-character ID, for
		// example, is rejected. Other types skip this check.
		if(idCard.length()==18 ||!accountType.equals("个人账户")){
			
		}else{
			showLongToast("请输入正确的身份证号");
            return;
		}
		
		String bankName = bank_name.getText().toString().trim();
		if (TextUtils.isEmpty(bankName)) {
            showLongToast("请选择银行");
            return;
        }
		
		// Argument order is fixed: LoadDataTask reads params by index, 0 = Type through 8 =
		// idCard. bankCode and orgValue come from fields, not from the text boxes.
		new LoadDataTask().execute(Type,accountType,bankName,bankCode,orgValue,bankNet,bankUserName,bankAccount,idCard);
	}
	
	 /**
	  * Built once and cached in dialog1, so later taps reopen the same dialog.
	  */
	 private AlertDialog selectDialog() {
			if (dialog1 != null) {
        		return dialog1;
        	}else{
	    	    
			       	Context _context = new ContextThemeWrapper(this,
			                android.R.style.Theme_Light);
			        final String cancel = "取消";
			        final String[] stations = new String[]{"个人账户","公有账户"};
			        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context,
			                android.R.layout.simple_list_item_1, stations);
			        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			        builder.setTitle("请选择");
			        // A checked index of -1 leaves no row preselected; the case numbers follow the
			        // order of the stations array.
			        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                switch (which) {
								case 0:
									account_type.setText("个人账户");
									lv_idCard.setVisibility(View.VISIBLE);
									break;
								case 1:
									account_type.setText("公有账户");
									lv_idCard.setVisibility(View.GONE);
									break;
								default:
									break;
								}
			            }
			        });
			        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			       });
			       dialog1 = builder.create();
			       return dialog1;
        	}
	}
	 
	 /**
	  * Built once and cached in dialog2; the case list below must stay in the same order as the
	  * stations array, since a row index picks both the name and the code.
	  */
	 private AlertDialog getBankSelectDialog() {
			if (dialog2 != null) {
       		return dialog2;
       	}else{
	    	    
			       	Context _context = new ContextThemeWrapper(this,
			                android.R.style.Theme_Light);
			        final String cancel = "取消";
			        final String[] stations = new String[]{"中国邮政储蓄银行","中国工商银行","中国农业银行","中国银行","中国建设银行","中信银行","中国光大银行","中国民生银行","广发发展银行","招商银行","兴业银行"};
			        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context,
			                android.R.layout.simple_list_item_1, stations);
			        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			        builder.setTitle("请选择");
			        builder.setSingleChoiceItems(adapter, -1,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// A branch belongs to the previous bank, so any pick clears the branch
							// text and orgValue; the user must choose the branch again before
							// onClick will pass.
							bank_net.setText("");
							orgValue = null;
							// Each case pairs the name shown with the bankCode later sent to the
							// server and used as orgCode for the branch picker.
							switch (which) {
							case 0:
								bank_name.setText("中国邮政储蓄银行");
								bankCode="0100";
								break;
							case 1:
								bank_name.setText("中国工商银行");
								bankCode="0102";
								break;
							case 2:
								bank_name.setText("中国农业银行");
								bankCode="0103";
								break;
							case 3:
								bank_name.setText("中国银行");
								bankCode="0104";
								break;
							case 4:
								bank_name.setText("中国建设银行");
								bankCode="0105";
								break;
							case 5:
								bank_name.setText("中信银行");
								bankCode="0302";
								break;
							case 6:
								bank_name.setText("中国光大银行");
								bankCode="0303";
								break;
							case 7:
								bank_name.setText("中国民生银行");
								bankCode="0305";
								break;
							case 8:
								bank_name.setText("广发发展银行");
								bankCode="0306";
								break;
							case 9:
								bank_name.setText("招商银行");
								bankCode="0308";
								break;
							case 10:
								bank_name.setText("兴业银行");
								bankCode="0309";
								break;
							default:
								break;
							}
						}
					});
			        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			       });
			       dialog2 = builder.create();
			       return dialog2;
       	}
	}
	 
	/**
	 * Posts the form on a worker thread and handles the reply on the UI thread; it reads mActivity
	 * and the merchantId field of the enclosing activity.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if anything in the request or parsing fails, which onPostExecute treats
            // as a network error.
            JSONObject json = null;
            try {
                // The member id comes from shared preferences, not from registInfo, and is sent
                // with the server key from CommonUtil.
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", userId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair accountCategory = new BasicNameValuePair("accountCategory", params[0]);
                NameValuePair accountCategoryName = new BasicNameValuePair("accountCategoryName", params[1]);
                NameValuePair bankName = new BasicNameValuePair("bankName", params[2]);
                NameValuePair bankCode = new BasicNameValuePair("bankCode", params[3]);
                NameValuePair branchCode = new BasicNameValuePair("branchCode", params[4]);
                NameValuePair branchName = new BasicNameValuePair("branchName", params[5]);
                NameValuePair name = new BasicNameValuePair("name", params[6]);
                NameValuePair cardNumber = new BasicNameValuePair("cardNumber", params[7]);
                NameValuePair iDCard = new BasicNameValuePair("iDCard", params[8]);

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.77:8010/HuiHuiApple/MerchantAddStep3.ashx", uid, key, accountCategory, accountCategoryName,bankName, bankCode,branchCode,branchName,name,cardNumber,iDCard);
                json = new JSONObject(resJson);
            } catch (Exception e) {
               
                Log.e(TAG, "网络请求失败",e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Closes any alert dialog AlertDialogUtil may be showing for this activity before the
            // reply is handled.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {

                try {
                    // getBoolean throws JSONException when status is missing; that case is only
                    // logged below and the user sees no message.
                    boolean status = response.getBoolean("status");

                    if(status){
                    	// The new card id is kept in a field and forwarded with the merchantId
                    	// read in onCreate, which the next screen receives as extras.
                    	memberBankCardId = response.getString("MemberBankCardID");
                        NameValuePair MerchantId = new BasicNameValuePair("merchantId", merchantId);
                        NameValuePair MemberBankCardID = new BasicNameValuePair("memberBankCardId",memberBankCardId);
                        IntentUtil.pushActivityAndValues(mActivity, MerchantPicture.class, MerchantId,MemberBankCardID);
                    }else {
                        // On a false status the server's msg text is shown as is, and the user
                        // stays on this screen to edit and retry.
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
