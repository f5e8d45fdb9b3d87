/*
 * Lets the user add a bank card: they choose a bank by paging through a row of bank logos, pick a
 * branch on a separate screen, type a card number, and submit it to the server. The pager listener
 * sets the selected bank index and clears any chosen branch. Tapping the branch field opens the
 * selection screen with the current bank code, and its result fills the branch name and orgValue.
 * Submit validates the input and starts AddBankTask, which posts the card in the background and
 * then navigates or finishes based on the JSON reply.
 */
package com.example.huihui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity
{
	/**
	 * Tag for the log calls in AddBankTask.
	 */
	private static String TAG = AddBankActivity.class.getSimpleName();

	private EditText txtCardNo;
	private EditText txtName;
	private EditText txtIdCard;
	private TextView txtBankStation;
	private CustomViewPager bankLogoList;
	private ImageButton btnPrev;
	private ImageButton btnNext;

	/**
	 * selectIndex is the index into banks of the chosen bank and is changed only by
	 * onPageSelected. pageIndex is the page the prev and next buttons step from.
	 */
	private int selectIndex = 0;
	private int pageIndex = 0;
	/**
	 * Logo views cached by pager position, so a page that is shown again reuses its view.
	 */
	private List<ImageView> imagePageViews = new ArrayList<ImageView>();
	/**
	 * Branch value returned by the selection screen and sent as orgValue. It is cleared whenever
	 * the bank page changes.
	 */
	private String orgValue;
	/**
	 * When this equals "1", a successful add also opens the bank list before finishing.
	 */
	private String info;
	// 支持的银行
	private String[] banks = new String[] { "0100", "0102", "0103", "0104", "0105", "0302", "0303", "0305", "0306", "0308", "0309" };
	/**
	 * Display names, in the same order as banks with 11 entries each.
	 */
	private String[] bank = new String[] { "中国邮政储蓄银行储蓄卡", "中国工商银行储蓄卡", "中国农业银行储蓄卡", "中国银行储蓄卡", "中国建设银行储蓄卡", "中信银行储蓄卡",
			"中国光大银行储蓄卡", "中国民生银行储蓄卡", "广发银行储蓄卡", "招商银行储蓄卡", "兴业银行储蓄卡" };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_bank);
		setTitleColor();
		setBackButtonListener();
		setView();

		info = getIntent().getStringExtra("infio");

		txtCardNo = (EditText) findViewById(R.id.txtCardNo);
		txtName = (EditText) findViewById(R.id.txtName);
		// Name and ID number are prefilled from shared preferences.
		txtName.setText(SharedPreferenceUtil.getSharedPreferenceValue(this, "realAccountName"));
		txtIdCard = (EditText) findViewById(R.id.txtIdCard);
		txtIdCard.setText(SharedPreferenceUtil.getSharedPreferenceValue(this, "realAccountIdcard"));
		txtBankStation = (TextView) findViewById(R.id.txtBankStation);
		txtBankStation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the selected bank's code so the next screen can list that bank's branches.
				// Request code 100 is checked again in onActivityResult.
				NameValuePair orgCode = new BasicNameValuePair("orgCode", banks[selectIndex]);
				IntentUtil.pushActivityForResult(AddBankActivity.this, SelectBankStationActivity.class, 100, new NameValuePair[] { orgCode });
			}
		});

		bankLogoList = (CustomViewPager) findViewById(R.id.bankLogoList);
		bankLogoList.setAdapter(new BankLogoAdapter());
		bankLogoList.setOnPageChangeListener(new ImagePageChangeListener());

		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// setPageIndexView clamps the index, so pressing prev on the first page stays on
				// page 0.
				setPageIndexView(pageIndex - 1);
			}
		});

		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setPageIndexView(pageIndex + 1);
			}
		});

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String cardNo = txtCardNo.getText().toString().trim();
				// Length is checked after trimming and must be from 16 to 20 inclusive, so 15
				// characters are rejected and 19 are accepted.
				if (TextUtils.isEmpty(cardNo) || cardNo.length() < 16 || cardNo.length() > 20)
				{
					showLongToast("请正确输入银行卡卡号");
				}
				else
				{
					String bankStation = txtBankStation.getText().toString().trim();
					// An empty branch name means no branch has been chosen, including after a bank
					// page change cleared it.
					if (TextUtils.isEmpty(bankStation))
					{
						showLongToast("请选择银行网点");
					}
					else
					{
						// The task reads args[0] as the card number and args[1] as the branch
						// value.
						new AddBankTask().execute(cardNo, orgValue);
					}
				}
			}
		});
	}

	private void setPageIndexView(int index)
	{
		// Both buttons are enabled first, so stepping away from an edge turns the disabled one
		// back on.
		btnPrev.setEnabled(true);
		btnNext.setEnabled(true);

		if (index < 0)
		{
			index = 0;
			btnPrev.setEnabled(false);
		}
		// For example, from page 10, next asks for 11, which is clamped to 10, and next is
		// disabled.
		if (index >= banks.length)
		{
			index = banks.length - 1;
			btnNext.setEnabled(false);
		}

		pageIndex = index;
		bankLogoList.setCurrentItem(pageIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The selection screen must return result code 100, or the result is ignored.
		if (requestCode == 100 && resultCode == 100)
		{
			txtBankStation.setText(data.getStringExtra("OrgName"));
			orgValue = data.getStringExtra("OrgValue");
		}
	}

	private class AddBankTask extends AsyncTask<String, Integer, JSONObject>
	{
		/**
		 * The task shares the activity's selectIndex and uses the activity for the dialog, toasts
		 * and navigation.
		 */
		private AddBankActivity mActivity = AddBankActivity.this;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The wait dialog stays up until onPostExecute dismisses it.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... args)
		{
			JSONObject json = null;
			try
			{
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair cardNumber = new BasicNameValuePair("cardNumber", args[0]);
				// The bank code is read from selectIndex while the task runs, not captured when
				// the user pressed submit.
				NameValuePair orgCode = new BasicNameValuePair("orgCode", banks[selectIndex]);
				NameValuePair orgValue = new BasicNameValuePair("orgValue", args[1]);

				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/BankCarAdd.ashx", uid, key, cardNumber, orgCode, orgValue);
				json = new JSONObject(resJson);
			}
			catch (Exception e)
			{
				// Any failure, whether in the request or in parsing the reply, leaves json null,
				// and onPostExecute reports it as a response error.
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (json == null)
			{
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}
			else
			{
				try
				{
					// A missing status or msg field throws JSONException, and its message is shown
					// as a toast.
					boolean status = json.getBoolean("status");
					if (status)
					{
						if ("1".equals(info))
						{
							openActivity(MyBankListActivity.class);
						}
						mActivity.finish();
					}
					// The server's message is shown whatever the status, with the same suffix
					// appended.
					ToastUtil.showLongToast(mActivity, json.getString("msg")  +  ",请直接验证。");
					// A duplicate-card reply is treated like success and sends the user to the
					// bank list.
					if (json.getString("msg").equals("此卡已存在！"))
					{
						openActivity(MyBankListActivity.class);
						mActivity.finish();
					}
				}
				catch (JSONException e)
				{
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int index)
		{
			selectIndex = index;
			pageIndex = index;
			// Branches belong to one bank, so changing the page discards the earlier branch
			// choice.
			txtBankStation.setText("");
			orgValue = "";
		}
	}

	private class BankLogoAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return banks.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			ImageView imageView = null;
			// The view is only detached from the container, and its cache entry is kept for reuse.
			if (imagePageViews.size() > position)
			{
				imageView = imagePageViews.get(position);
			}
			if (imageView != null)
			{
				container.removeView(imageView);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView imageView;
			// Positions already cached reuse their view, and new ones are created and appended to
			// the cache.
			if (imagePageViews.size() > position)
			{
				imageView = imagePageViews.get(position);
			}
			else
			{
				imageView = new ImageView(AddBankActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				// The logo is looked up by resource name, so the code "0102" resolves to mipmap
				// bank_logo_0102.
				String logo = String.format("bank_logo_%s", banks[position]);
				int resourceId = getResources().getIdentifier(AddBankActivity.this.getPackageName() + ":mipmap/" + logo, null, null);
				imageView.setImageResource(resourceId);
				imagePageViews.add(imageView);
			}

			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(imageView);
			return imageView;
		}
	}
}
