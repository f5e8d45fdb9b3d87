/*
 * Shows one feed post, passed in as JSON in the "dynamic" intent extra, as the header row of a
 * ListView, and lists its comments beneath it. onCreate binds the header, then starts ZanTask to
 * load who praised the post and PinglunTask to load the comments. Both tasks post the stored
 * member id and CommonUtil's server key, and they write their results into the dynamicPraise and
 * pinglunList fields. Tapping a comment opens a bottom menu whose reply and report choices open
 * second popups that launch ReplyTask or JubaoTask; a successful reply reruns PinglunTask so the
 * list reloads. init must run before the header is bound, since it creates the header views that
 * onCreate fills.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.adapter.GridViewAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the ListView's item-click listener in init. Because the post is added as a header
 * view, every ListView position seen here is one more than its index in pinglunList.
 */
public class PinglunDynamic extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Tag passed to Log.e when any of the four tasks fails in the background.
     */
    private static String TAG = "PinglunDynamic";
    /**
     * Each of these three fields holds only the most recently created popup; a new instance is
     * built on every tap rather than reused.
     */
    private SelectReplyPopupWindow replyWindow;
    private SelectJubaoPopupWindow jubaoWindow;
    private SelectPicPopupWindow menuWindow;
    /**
     * Alias of this used from the inner popup classes and tasks, where a bare this would refer to
     * the inner object.
     */
    private Activity mActivity = this;
    /**
     * These views live in the inflated header layout, not in the content view, and stay null until
     * init runs.
     */
    private TextView nick, type, date, content, praise, otherContent, otherNick;
    /**
     * Last reply text, written by the reply popup's send button after trimming and passed to
     * ReplyTask.
     */
    private String Contents;
    private ListView listView;
    /**
     * convertView holds the header row inflated in init; view is a child of it that ZanTask shows
     * and hides together with praise.
     */
    private View convertView, view;
    private MyListAdapter listAdapter;
    /**
     * Parsed copy of the "dynamic" extra; getView declares its own local named item for each
     * comment, which shadows this field.
     */
    private JSONObject item;
    /**
     * Starts empty, so getCount returns 0 until PinglunTask succeeds; each successful load
     * replaces the whole array rather than appending to it.
     */
    private JSONArray pinglunList = new JSONArray();
    /**
     * Starts empty, so tapping praise before ZanTask finishes passes "[]" to PraiseMembers.
     */
    private JSONArray dynamicPraise = new JSONArray();
    private GridView noScrollgridview;
    private GridViewAdapter gridViewAdapter;
    private ImageView ivPicture;
    /**
     * Set from the parsed post. If parsing fails before that point it stays null, and null is then
     * what ZanTask, PinglunTask and the post-reply refresh send.
     */
    private String dynamicId;
    /**
     * Index into pinglunList of the last tapped row, with the header excluded;
     * SelectReplyPopupWindow reads it to scroll back to that comment.
     */
    private int current_position;
    /**
     * Built in ZanTask as the joined nicknames line shown in praise.
     */
    private String praisePeople;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, which looks up R.id.listView in this layout.
        setContentView(R.layout.pinglun_detail);
		/* 设置界面返回消息监听器 */
        setBackButtonListener();
		/* 设置标题控件 */
        setView();
		/* 设置颜色 */
        setTitleColor();
        // Creates the header views that the following lines fill, so it cannot move below them.
        init();
        String dynamic = getIntent().getStringExtra("dynamic");
        // Any missing key throws JSONException and skips the rest of the binding, leaving whatever
        // was already set; the two tasks below still start.
        try {
            item = new JSONObject(dynamic);
            nick.setText(item.getString("NickName"));
            //如果动态的图片和转发动态的图片都为空则隐藏GridView，否则显示
            if (item.getJSONArray("DynamicPicList").length() == 0 && item.getJSONArray("ForwardingDynPicList").length() == 0) {
                noScrollgridview.setVisibility(View.GONE);
            } else {
                noScrollgridview.setVisibility(View.VISIBLE);
            }
            // An empty FormNickName marks the post's own content. Otherwise the post is shown as a
            // repost, with the forwarded author and text in the two extra views.
            if (item.getString("FormNickName").equals("")) {
                type.setText("分享");
                otherNick.setVisibility(View.GONE);
                otherContent.setVisibility(View.GONE);
                content.setText(item.getString("Contents"));
                // For the post's own content the grid shows DynamicPicList; the repost branch
                // below shows ForwardingDynPicList instead.
                gridViewAdapter = new GridViewAdapter(mActivity, item.getJSONArray("DynamicPicList"), 1);
                if (gridViewAdapter != null) {
                    noScrollgridview.setAdapter(gridViewAdapter);
                }
            } else {
                type.setText("转载");
                otherNick.setVisibility(View.VISIBLE);
                otherContent.setVisibility(View.VISIBLE);
                //如果"Contents"不为空，则添加“Contents”+“|”到转载内容，否则为空
                if (!item.getString("Contents").equals("")){
                    content.setText(item.getString("Contents") + "|");
                }else {
                    content.setText("");
                }
                otherNick.setText(item.getString("FormNickName"));
                otherContent.setText(":" + item.getString("ForwardingContents"));
                gridViewAdapter = new GridViewAdapter(mActivity, item.getJSONArray("ForwardingDynPicList"), 1);
                if (gridViewAdapter != null) {
                    noScrollgridview.setAdapter(gridViewAdapter);
                }
            }
            date.setText(item.getString("CreateDate"));
            // This id identifies the post in every request this screen sends.
            dynamicId = item.getString("DynamicID");
            //显示图片的配置
            ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            String imageUrl = item.getString("PhotoMidUrl");
            //显示列表的图片
            ImageManager2.from(mActivity).displayImage(ivPicture,imageUrl, R.mipmap.invite_reg_no_photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens PraiseMembers with dynamicPraise serialized to a JSON string under "members"; the
        // array is whatever ZanTask last stored.
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameValuePair members = new BasicNameValuePair("members", dynamicPraise.toString());
                IntentUtil.pushActivityAndValues(mActivity, PraiseMembers.class, members);
            }
        });
        // Both tasks read dynamicId. ZanTask shows no wait dialog, while PinglunTask shows one
        // until its own result arrives.
        new ZanTask().execute(dynamicId);
        new PinglunTask().execute(dynamicId);
    }

    /**
     * Reads the pinglunList field on every call instead of keeping its own copy, so PinglunTask
     * can swap the array and then call notifyDataSetChanged.
     */
    private class MyListAdapter extends BaseAdapter {

        private Context context;

        private MyListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pinglunList.length();
        }

        @Override
        public Object getItem(int position) {
            // For an index outside the array, JSONArray.get throws JSONException and this returns
            // null; onItemClick relies on that for the header tap, where the index is -1.
            Object obj = null;
            try {
                obj = pinglunList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Row id is just the position in pinglunList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            try {
                JSONObject item = pinglunList.getJSONObject(position);
                if (convertView == null) {
                    holder = new ViewHolder();
                    // Inflated with a null parent, so the root's layout parameters from XML are
                    // not applied against the list.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pinglun_item, null);
                    holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_logo);
                    holder.nick = (TextView) convertView.findViewById(R.id.nick);
                    holder.to = (TextView) convertView.findViewById(R.id.to);
                    holder.otherNick = (TextView) convertView.findViewById(R.id.otherNick);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.nick.setText(item.getString("NickName"));
                // A ToMemberID of "0" hides the "to" label and clears the target nickname. Both
                // branches set the views, so a recycled row does not keep the previous comment's
                // reply target.
                if (item.getString("ToMemberID").equals("0")) {
                    holder.to.setVisibility(View.GONE);
                    holder.otherNick.setText("");
                } else {
                    holder.to.setVisibility(View.VISIBLE);
                    holder.otherNick.setText(item.getString("ToNickName"));
                }
                holder.date.setText(item.getString("CreateTime"));
                holder.content.setText(item.getString("Contents"));
                //显示图片的配置
                holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                String imageUrl = item.getString("PhotoMidUrl");
                //显示列表的图片
                ImageManager2.from(mActivity).displayImage(holder.ivPicture,imageUrl, R.mipmap.invite_reg_no_photo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Static, so holders carry no reference to the activity.
     */
    static class ViewHolder {
        ImageView ivPicture;
        TextView nick, to, otherNick, date, content;
    }

    /**
     * Builds the header from pinglun_detail_item and attaches it before setAdapter, the order
     * older ListView versions require for addHeaderView. The header then takes ListView position
     * 0.
     */
    private void init() {
        convertView = LayoutInflater.from(this).inflate(R.layout.pinglun_detail_item, null);
        ivPicture = (ImageView) convertView.findViewById(R.id.iv_logo);
        nick = (TextView) convertView.findViewById(R.id.nick);
        type = (TextView) convertView.findViewById(R.id.type);
        date = (TextView) convertView.findViewById(R.id.date);
        content = (TextView) convertView.findViewById(R.id.content);
        otherNick = (TextView) convertView.findViewById(R.id.otherNick);
        otherContent = (TextView) convertView.findViewById(R.id.otherContent);
        praise = (TextView) convertView.findViewById(R.id.praise);
        noScrollgridview = (GridView) convertView.findViewById(R.id.listview_item_gridview);
        view = convertView.findViewById(R.id.view);
        listView = (ListView) findViewById(R.id.listView);
        listView.addHeaderView(convertView);
        listAdapter = new MyListAdapter(this);
        // The adapter starts over an empty pinglunList, so only the header shows until the
        // comments arrive.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Converts the ListView position to a pinglunList index. Example: tapping the first
            // comment gives position 1 and index 0. Tapping the header gives -1, getItem returns
            // null and the method returns, leaving current_position at -1.
            current_position = position - 1;
            JSONObject item = (JSONObject) listAdapter.getItem(position - 1);
            // 点击头部视图时没有对应的评论
            if (item == null) {
                return;
            }
            // dynamicId and content here are locals read from the tapped comment; they shadow the
            // activity fields of the same names.
            String dynamicId = item.getString("DynamicID");
            String dynamicCommentId = item.getString("DynamicCommentsID");
            String content = item.getString("Contents");
            // The commenter's FromMemberID becomes the reply's target, so a reply is addressed to
            // whoever wrote the tapped comment.
            String toMemberId = item.getString("FromMemberID");
            String nickName = item.getString("NickName");
            // Captures the comment's values. The popup's buttons use these copies, not the list,
            // so a reload while the popup is open does not change them.
            menuWindow = new SelectPicPopupWindow(mActivity, dynamicId, dynamicCommentId, content, toMemberId, nickName);
            //显示窗口
            menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom menu for one comment. The constructor arguments are final so the button listeners can
     * use them.
     */
    public class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;

        public SelectPicPopupWindow(Activity context, final String dynamicId, final String dynamicCommentId, final String copyMsg, final String toMemberId, final String nickName) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pinglun_item_popupwindows, null);
            Button btnReply = (Button) mMenuView.findViewById(R.id.btnReply);
            Button btnJubao = (Button) mMenuView.findViewById(R.id.btnJubao);
            Button btnCopy = (Button) mMenuView.findViewById(R.id.btnCopy);
            Button btnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);
            //回复
            btnReply.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The reply popup is shown before this menu is dismissed, and its constructor
                    // scrolls the list to current_position.
                    replyWindow = new SelectReplyPopupWindow(mActivity, dynamicId, toMemberId, nickName);
                    replyWindow.showAtLocation((View) mActivity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    SelectPicPopupWindow.this.dismiss();
                }
            });
            //举报
            btnJubao.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // This menu is dismissed first, and the report popup then receives the same
                    // post and comment ids.
                    SelectPicPopupWindow.this.dismiss();
                    //实例化SelectJubaoPopupWindow
                    jubaoWindow = new SelectJubaoPopupWindow(mActivity, dynamicId, dynamicCommentId);
                    //显示窗口
                    jubaoWindow.showAtLocation((View) mActivity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            btnCopy.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // PopupWindow has no getSystemService, so this resolves to the enclosing
                    // activity's method. copyMsg is the comment's Contents.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(copyMsg);
                    // context is the Activity passed to this popup's constructor.
                    ToastUtil.showLongToast(context, "复制成功");
                    SelectPicPopupWindow.this.dismiss();
                }
            });
            //取消按钮
            btnCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //销毁弹出框
                    SelectPicPopupWindow.this.dismiss();
                }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可获取焦点
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // ll_popup's getTop and event.getY are both measured within mMenuView.
                    // Example: if ll_popup starts at y=600, lifting a finger at y=300 dismisses
                    // the menu, while y=700 keeps it open. Only touches that no child consumed
                    // reach this listener, and returning true consumes the gesture.
                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            SelectPicPopupWindow.this.dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Report popup for one comment. Each of the four type buttons sends the same two ids with a
     * reportType from "0" to "3".
     */
    public class SelectJubaoPopupWindow extends PopupWindow {

        private View mMenuView;

        public SelectJubaoPopupWindow(Activity context, final String dynamicId, final String dynamicCommentId) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.jubao_item_popupwindows, null);
            Button btnGugao = (Button) mMenuView.findViewById(R.id.btnGugao);
            Button btnZapian = (Button) mMenuView.findViewById(R.id.btnZapian);
            Button btnZaoyao = (Button) mMenuView.findViewById(R.id.btnZaoyao);
            Button btnBaoli = (Button) mMenuView.findViewById(R.id.btnBaoli);
            Button btnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);
            // 举报类型 0
            btnGugao.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The task is started before the popup is dismissed. It keeps running after
                    // dismissal and shows its own dialog and toast.
                    new JubaoTask().execute(dynamicId, dynamicCommentId, "0");
                    SelectJubaoPopupWindow.this.dismiss();
                }
            });
            // 举报类型 1
            btnZapian.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    new JubaoTask().execute(dynamicId, dynamicCommentId, "1");
                    SelectJubaoPopupWindow.this.dismiss();
                }
            });
            // 举报类型 2
            btnZaoyao.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    new JubaoTask().execute(dynamicId, dynamicCommentId, "2");
                    SelectJubaoPopupWindow.this.dismiss();
                }
            });
            // 举报类型 3
            btnBaoli.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    new JubaoTask().execute(dynamicId, dynamicCommentId, "3");
                    SelectJubaoPopupWindow.this.dismiss();
                }
            });
            //取消按钮
            btnCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //销毁弹出框
                    SelectJubaoPopupWindow.this.dismiss();
                }
            });
            // 设置SelectJubaoPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectJubaoPopupWindow弹出窗体的宽
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // 设置SelectJubaoPopupWindow弹出窗体的高
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置SelectJubaoPopupWindow弹出窗体可获取焦点
            this.setFocusable(true);
            // 设置SelectJubaoPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置SelectJubaoPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Same outside-tap rule as the menu popup: a release above ll_popup's top
                    // dismisses this popup.
                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            SelectJubaoPopupWindow.this.dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Reply input popup for one comment, shown with a fully transparent background rather than the
     * dimmed one of the other two popups.
     */
    public class SelectReplyPopupWindow extends PopupWindow {

        private View mMenuView;

        public SelectReplyPopupWindow(Activity context, final String dynamicId, final String toMemberId, final String nickName) {
            super(context);
            // Scrolls the list back to the tapped comment; the +1 restores the header offset, so
            // current_position 2 selects ListView position 3.
            listView.setSelection(current_position+1);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.edit_popupwindows, null);
            // Local EditText that shadows the header's content TextView field.
            final EditText content = (EditText) mMenuView.findViewById(R.id.et_content);
            Button btnSend = (Button) mMenuView.findViewById(R.id.btnSend);
            content.setHint("回复【" + nickName + "】" + ":");
            //发送
            btnSend.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The text is trimmed, so input of only spaces counts as empty and is rejected
                    // with a toast without sending.
                    Contents = content.getText().toString().trim();
                    if (TextUtils.isEmpty(Contents)) {
                        ToastUtil.showShortToast(mActivity, "请输入评论内容");
                    } else {
                        // Starts the request, then hides the keyboard and the popup. The list
                        // reload happens later, in ReplyTask.onPostExecute.
                        new ReplyTask().execute(dynamicId, toMemberId, Contents);
                        closeInput();
                        SelectReplyPopupWindow.this.dismiss();
                    }
                }
            });
            // 设置SelectReplyPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectReplyPopupWindow弹出窗体的宽
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // 设置SelectReplyPopupWindow弹出窗体的高
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置SelectReplyPopupWindow弹出窗体可获取焦点
            this.setFocusable(true);
            // 设置SelectReplyPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置SelectReplyPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            // An outside tap here also hides the keyboard before dismissing, so it
                            // does not stay open over the activity.
                            closeInput();
                            SelectReplyPopupWindow.this.dismiss();
                        }
                    }
                    return true;
                }
            });
            //让输入框可获取焦点
            content.setFocusable(true);
        }
    }

    /**
     * Hides the soft keyboard using the window token of whichever view in this activity has focus;
     * if nothing has focus, the call does nothing. HIDE_NOT_ALWAYS leaves a keyboard that was
     * opened with SHOW_FORCED in place.
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 功能描述: 获取动态评论详情请求
     */
    private class PinglunTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Loads the comments for the post id passed as the single parameter. The wait dialog shown
         * here stays up until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示等待对话框
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // 获取MemberId的值
                String sharedValue = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair memberid = new BasicNameValuePair("memberid", sharedValue);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair dynamicID = new BasicNameValuePair("dynamicID", params[0]);
                // 提交请求
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/DynamicCommentDetail.ashx", memberid, key, dynamicID);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // 隐藏等待对话框
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // 请求失败
            if (response == null) {
                // 提示错误信息
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    boolean status = response.getBoolean("status");
                    //如果status为true，则把评论内容解析出来显示到适配器上。
                    if (status) {
                        pinglunList = response.getJSONObject("DynDetail").getJSONArray("DynamicComment");
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // 提示错误信息
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // 提示错误信息
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * 功能描述: 评论请求
     */
    private class ReplyTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Sends a reply; the parameters, in order, are the post id, the target member id and the
         * reply text.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示等待对话框
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // 获取MemberId的值
                String sharedValue = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair memberid = new BasicNameValuePair("memberid", sharedValue);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair dynamicID = new BasicNameValuePair("dynamicID", params[0]);
                NameValuePair toMemberID = new BasicNameValuePair("toMemberID", params[1]);
                NameValuePair contents = new BasicNameValuePair("contents", params[2]);
                // 提交请求
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/DynamicComment.ashx", memberid, key, dynamicID, toMemberID, contents);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // 隐藏等待对话框
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // 请求失败
            if (response == null) {
                // 提示错误信息
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    boolean status = response.getBoolean("status");
                    // On success, the whole comment list is requested again using the activity's
                    // dynamicId field, not the id this reply was sent with.
                    if (status) {
                        //评论成功后再次执行评论详情的请求
                        new PinglunTask().execute(dynamicId);
                    } else {
                        // 提示错误信息
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // 提示错误信息
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * 功能描述: 举报评论的请求
     */
    private class JubaoTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Reports a comment; the parameters, in order, are the post id, the comment id and a
         * report type from "0" to "3".
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示等待对话框
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // 获取MemberId的值
                String sharedValue = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair memberid = new BasicNameValuePair("memberid", sharedValue);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair dynamicID = new BasicNameValuePair("dynamicID", params[0]);
                NameValuePair dynamicCommentsID = new BasicNameValuePair("dynamicCommentsID", params[1]);
                NameValuePair reportType = new BasicNameValuePair("reportType", params[2]);
                // 提交请求
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/ReportComment.ashx", memberid, key, dynamicID, dynamicCommentsID, reportType);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // 隐藏等待对话框
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // 请求失败
            if (response == null) {
                // 提示错误信息
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // Both outcomes show the server's msg, so the server's text decides what the
                    // user reads after a report.
                    boolean status = response.getBoolean("status");
                    //如果status为true，则举报成功。
                    if (status) {
                        // 提示操作成功
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    } else {
                        // 提示错误信息
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // 提示错误信息
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }
    /**
     * 功能描述: 获取点赞信息请求
     */
    private class ZanTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Loads the praise list without a wait dialog, and its onPostExecute does not dismiss one
         * either.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // 获取MemberId的值
                String sharedValue = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair memberid = new BasicNameValuePair("memberid", sharedValue);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair dynamicID = new BasicNameValuePair("dynamicID", params[0]);
                // 提交请求
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/PraiseMembers.ashx", memberid, key, dynamicID);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // 请求失败
            if (response == null) {
                // 提示错误信息
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // dynamicPraise is replaced on every successful response, including an
                        // empty one, and the praise click handler then passes this array on.
                        dynamicPraise = response.getJSONArray("DynPraiseList");
                        if (dynamicPraise.length() != 0) {
                            view.setVisibility(View.VISIBLE);
                            praise.setVisibility(View.VISIBLE);
                            praisePeople = "";
                            // Joins the nicknames with "、" and ends with " 觉得很赞". Example: A, B
                            // and C give "A、B、C 觉得很赞"; a single A gives "A 觉得很赞".
                            for (int i = 0; i < dynamicPraise.length(); i++) {
                                if (i != dynamicPraise.length() - 1) {
                                    praisePeople = praisePeople + dynamicPraise.getJSONObject(i).getString("NickName") + "、";
                                } else {
                                    praisePeople = praisePeople + dynamicPraise.getJSONObject(i).getString("NickName") + " 觉得很赞";
                                }
                            }
                            praise.setText(praisePeople);
                        } else {
                            //隐藏两个控件
                            view.setVisibility(View.GONE);
                            // With nobody in the list, the divider and the praise line are both
                            // hidden; praise keeps its old text but is not shown.
                            praise.setVisibility(View.GONE);
                        }
                    } else {
                        // 提示错误信息
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // 提示错误信息
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }


}
