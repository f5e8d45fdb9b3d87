/*
 * Shares a product or link card, taking its data from the launching intent. The contact-picking
 * screen is reused, with an added send button. The button forwards the same data to
 * SendGroupsActivity for group sharing. Tapping a contact opens a confirmation activity instead.
 * On an OK result, a text message carrying the card data as attributes goes to that contact. When
 * "type" is "PRO", the product ids are used; otherwise the "shareString" link is used.
 */
package com.example.huihui.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareMessageActivity extends PickContactNoCheckboxActivity {

	/**
	 * Card fields from the intent. Only the product ids or the url is filled, depending on type.
	 */
	private String coverphoto, title, type, url, merchantShopId, merchantGoodsId, fromDPId;
	private SortModel selectUser;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coverphoto = getIntent().getStringExtra("coverphoto");
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		// The "type" extra must be present, because equals is called on it directly here and again
		// in each later branch.
		if (type.equals("PRO")) {
			merchantShopId = getIntent().getStringExtra("merchantShopId");
			merchantGoodsId = getIntent().getStringExtra("m_productId");
			fromDPId = getIntent().getStringExtra("m_FromDPId");
		}
		else {
			url = getIntent().getStringExtra("shareString");
		}
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NameValuePair Logo = new BasicNameValuePair("coverphoto", coverphoto);
				NameValuePair Title = new BasicNameValuePair("title", title);
				NameValuePair Type = new BasicNameValuePair("type", type);

				if (type.equals("PRO")) {
					NameValuePair MerchantGoodsId = new BasicNameValuePair("m_productId", merchantGoodsId);
					NameValuePair MerchantShopId = new BasicNameValuePair("merchantShopId", merchantShopId);
					NameValuePair FromDPId = new BasicNameValuePair("m_FromDPId", fromDPId);
					IntentUtil.pushActivityAndValues(ShareMessageActivity.this, SendGroupsActivity.class,
							MerchantShopId, Title, Type, Logo, MerchantGoodsId, FromDPId);
				}
				else {
					NameValuePair shareString = new BasicNameValuePair("shareString", url);
					IntentUtil.pushActivityAndValues(ShareMessageActivity.this, SendGroupsActivity.class, shareString,
							Title, Type, Logo);
				}

			}
		});
	}

	@Override
	protected void onListItemClick(int position) {
		// The picked contact is kept in a field, because the confirmation result arrives later in
		// onActivityResult.
		selectUser = (SortModel) mAdapter.getItem(position);
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "确定要发送信息？");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result sends to the last picked contact. The
		// null guard covers a result that arrives before any pick.
		if (resultCode == RESULT_OK) {
			if (selectUser == null) {
				return;
			}
			sendText(selectUser.getMemberID());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String toChatUsername) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// 创建一个文本消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// The receiving side reads the card from these attributes. The text body is only a short
		// placeholder, "[产品]" for products and "[链接]" for links.
		message.setAttribute("coverphoto", coverphoto);
		message.setAttribute("title", title);
		message.setAttribute("type", type);
		if (type.equals("PRO")) {
			message.setAttribute("m_productId", merchantGoodsId);
			message.setAttribute("merchatShopId", merchantShopId);
			message.setAttribute("m_FromDPId", fromDPId);
			// 设置消息body
			TextMessageBody txtBody = new TextMessageBody("[产品]");

			message.addBody(txtBody);
		}
		else {
			message.setAttribute("shareString", url);
			TextMessageBody txtBody = new TextMessageBody("[链接]");
			message.addBody(txtBody);
		}
		message.setReceipt(toChatUsername);

		// The message is added to the local conversation before sending, so it shows in the chat
		// history whatever the outcome.
		conversation.addMessage(message);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Send callbacks are not guaranteed to run on the UI thread, so the toast and
				// finish are posted back to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showLongToast("分享成功");
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			// On failure the screen stays open, so the user can pick the contact and send again.
			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showLongToast("分享失败，请重新发送");
					}
				});
			}
		});
	}
}
