package com.example.huihui.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.example.huihui.chat.db.InviteMessgeDao;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.chat.domain.InviteMessage;
import com.example.huihui.chat.domain.InviteMessage.InviteMesageStatus;
import com.example.huihui.model.Member;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import java.util.List;

/**
 * 申请与通知列表：好友邀请可点同意，另列对方已同意和加群申请
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	private Context context;
	private InviteMessgeDao messgeDao;
	private UserManager manager;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		messgeDao = new InviteMessgeDao(context);
		manager = new UserManager(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_friends_msg, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			holder.status = (Button) convertView.findViewById(R.id.user_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final InviteMessage msg = getItem(position);
		// 发送者资料由NewFriendsMsgActivity事先存入本地
		Member user = manager.queryUser(msg.getFrom());
		if (user.getJID() != null && !TextUtils.isEmpty(user.getNickName())) {
			holder.name.setText(user.getNickName());
		} else {
			holder.name.setText(msg.getFrom());
		}
		ImageManager2.from(context).displayImage(holder.avator, user.getImageUrl(), R.mipmap.invite_reg_no_photo);

		if (msg.getGroupId() != null) {
			holder.reason.setText("申请加入群：" + msg.getGroupName());
		} else if (msg.getStatus() == InviteMesageStatus.BEAGREED) {
			holder.reason.setText("已同意你的好友请求");
		} else {
			holder.reason.setText(TextUtils.isEmpty(msg.getReason()) ? "请求加你为好友" : msg.getReason());
		}

		final Button button = holder.status;
		if (msg.getStatus() == InviteMesageStatus.AGREED) {
			button.setVisibility(View.VISIBLE);
			button.setText("已同意");
			button.setEnabled(false);
		} else if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
			button.setVisibility(View.VISIBLE);
			button.setText("同意");
			button.setEnabled(true);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvitation(button, msg);
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 同意好友邀请，对方成为好友并存为已同意 */
	private void acceptInvitation(Button button, InviteMessage msg) {
		EMContactManager.getInstance().acceptInvitation(msg.getFrom());
		msg.setStatus(InviteMesageStatus.AGREED);
		manager.updateToUser(msg.getFrom());
		messgeDao.deleteMessage(msg.getFrom());
		messgeDao.saveMessage(msg);
		button.setText("已同意");
		button.setEnabled(false);
	}

	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView reason;
		Button status;
	}
}
