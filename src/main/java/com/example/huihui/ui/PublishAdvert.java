/*
 * Runs the screen for creating or editing a merchant advert: the user picks a position, title,
 * city, display range, link target and an image, and submit posts these with the image file to a
 * server. init reads the "infokey" extra; "1" fills the form from the "advert" JSON extra and
 * shows a delete button, any other value gives an empty form. Picked city and service return
 * through onActivityResult under request codes 101 and 102, and gallery images under 1002, where
 * the size is checked against the chosen position before saveImage writes the image to one fixed
 * cache file that LoadDataTask uploads. The fields intid, flagP, flag, cityId, svcId and rangeType
 * are shared by the listeners and all feed the submit. DelDataTask and LoadDataTask run their
 * request off the main thread and close the screen when the reply's "status" is true.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.AsyncImageLoader;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishAdvert extends BaseActivity {
	private static String TAG="PublishAdvert";
	private Activity mActivity=this;
	private Button btnSubmit,btnSelectCity,btnSelectSvc,btnDelete;
	private Button btnSelectRange;
	private ImageButton btnP;
	private RadioGroup radioGroup_list;
	private RadioButton radioSvc,radioWeb,radioMenu;
	private TextView Explain;
	private FrameLayout fl_logo,fl_svc;
	private EditText etTitle,etCity,etSvc,etWeb,etRange;
	private TextView tvPosition;
	/**
	 * Position index sent as "gldtype": 0, 1 and 2 match the entries of position, while the start
	 * value 3 means no position is chosen yet, which btnP checks before opening the picker.
	 */
	private int intid=3;
	/**
	 * infokey "0" means add and "1" means edit; cityId and svcId start empty, so a submit without
	 * a pick sends ""; rangeType stays null until the range popup or an edited advert sets it.
	 */
	private String infokey,advert,cityId="",svcId="",rangeType;
	/**
	 * Parsed advert, set only in edit mode; it supplies AppMctIndexID for delete and update.
	 */
	private JSONObject item;
	private int reqCode;
	private SelectPicPopupWindow menuWindow;
	private SelectRangePopupWindow rangeWindow;
	/**
	 * flagP is true once an image is ready to upload (loaded in edit mode or picked and saved),
	 * and submit requires it; flag is true only after a new image was picked and becomes isChange
	 * "1".
	 */
	private boolean flagP=false;
	private boolean flag=false;
	private ImageView ivLogo;
	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	private static final int TAKE_GALLERY_ID=1002;
	public static final String SD_CARD_TEMP_DIR=Environment.getExternalStorageDirectory()+"/cityandcity/CacheDir";//图片缓存目录
	/**
	 * Single file that each saveImage overwrites and LoadDataTask uploads as the "oldImgUrl" part.
	 */
	public static final String SD_CARD_IMAGE_L=SD_CARD_TEMP_DIR+"/image_l.jpg";//待上传的图片
	/**
	 * Labels indexed by the dialog choice, so the chosen index becomes intid directly.
	 */
	private String[] position={"首页广告","粉丝宝广告","商户红包广告"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert_publish);
		
		setTitleColor();
		setBackButtonListener();
		setView();
		
		// init assigns every widget field the listeners below use, so it must run before they are
		// registered.
		init(); 
		
		btnSelectCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 101 tells onActivityResult to store the returned CityId and CityName.
				reqCode=101;
				IntentUtil.pushActivityForResult(mActivity, SelectAdvertCity.class, reqCode);
			}
		});
		
		btnSelectSvc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 102 tells onActivityResult to store the returned SvcId and SvcName.
				reqCode=102;
				IntentUtil.pushActivityForResult(mActivity, SelectSvcActivity.class, reqCode);
			}
		});
		
		btnSelectRange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each click and anchored to the bottom of the root view
				// R.id.main.
				rangeWindow = new SelectRangePopupWindow(mActivity);
				rangeWindow.showAtLocation((View) findViewById(R.id.main), 
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		tvPosition=(TextView) findViewById(R.id.etPosition);
		tvPosition.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Item 0 is only preselected in the list; intid and the label change only when an
				// item is clicked.
				new Builder(mActivity).setTitle("请选择广告所在位置")
				.setSingleChoiceItems(position, 0, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every branch below also clears flagP and flag and restores the
						// placeholder, because each position has its own required size: an image
						// accepted for position 0 at 960*300 would not fit positions 1 or 2 at
						// 720*320.
						intid=which;
						tvPosition.setText(position[which]);
						if(which==0){
							Explain.setText("(首页图片尺寸必须是960*300(像素/png)，您可提前设计好图片存放在手机里)");
							ivLogo.setImageResource(R.mipmap.upload_button_picture);
							flagP=false;
							flag=false;
						}else if(which==1){
							Explain.setText("(粉丝宝红包图片尺寸必须是720*320(像素/png)，您可提前设计好图片存放在手机里)");
							ivLogo.setImageResource(R.mipmap.upload_button_picture);
							flagP=false;
							flag=false;
						}else if(which==2){
							Explain.setText("(商户红包图片尺寸必须是720*320(像素/png)，您可提前设计好图片存放在手机里)");
							ivLogo.setImageResource(R.mipmap.upload_button_picture);
							flagP=false;
							flag=false;
						}
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		radioGroup_list.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Link type decides the input: service shows the service picker frame, web shows
				// the URL field, menu shows neither.
				switch (checkedId) {
				// 根据ID判断选中
				case R.id.radio_svc:
					fl_svc.setVisibility(View.VISIBLE);
					etWeb.setVisibility(View.GONE);	
					break;
				case R.id.radio_web:
					fl_svc.setVisibility(View.GONE);
					etWeb.setVisibility(View.VISIBLE);
					
					break;
				case R.id.radio_menu:
					fl_svc.setVisibility(View.GONE);
					etWeb.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});	
		
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// item is set only in edit mode, the only mode where btnDelete is visible.
					showDialog(item.getString("AppMctIndexID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		ivLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the preview reopens the picker so the shown image can be replaced.
				menuWindow = new SelectPicPopupWindow(mActivity);
				menuWindow.showAtLocation((View) findViewById(R.id.main), 
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		btnP.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size check in onActivityResult depends on intid; with the start value 3 no
				// branch matches and every image would be rejected, so a position is demanded
				// first.
				if(intid==3){
					Toast.makeText(mActivity, "请选择广告所在位置！", Toast.LENGTH_LONG).show();
				}else{
					menuWindow = new SelectPicPopupWindow(mActivity);
					menuWindow.showAtLocation((View) findViewById(R.id.main), 
							Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and the first that fails shows a toast and returns, so no
				// request is sent.
				try {
					String strTitle = null;
					String strCity = null;
					String strUrlType = null,strUrl=null;
					String appMctIndexID = null;
					String operation = null;
					String isChange = null;
					
					//1位置
					String position=tvPosition.getText().toString().trim();
					if(TextUtils.isEmpty(position)){
						showLongToast("请填写广告位置");
						return;
					}
					//2标题
					String str=etTitle.getText().toString().trim();
					if(TextUtils.isEmpty(str)){
						showLongToast("请填写广告标题");
						return;
					}else{
							strTitle = str;
					}
					//3.城市
					String strcity=etCity.getText().toString().trim();
					if(TextUtils.isEmpty(strcity)){
						showLongToast("请选择城市");
						return;
					}else{
						strCity = strcity;
					}
					//4.显示范围
					String strrange=etRange.getText().toString().trim();
					if(TextUtils.isEmpty(strrange)){
						showLongToast("请选择广告通用范围");
						return;
					}
					//5.判断图片
					if (!flagP) {
						showLongToast("请上传图片");
						return;
					}
					//6.链接
					if (radioSvc.isChecked() || radioWeb.isChecked() || radioMenu.isChecked()) {
							
					}else{
						showLongToast("请选择链接地址");
						return;
					}
					// urlType is "0" for service, "1" for web and "2" for menu; svcId is cleared
					// for the non-service types so a previously picked service is not sent, and
					// url is empty except for web.
					if (radioSvc.isChecked()) {
						strUrlType = "0";
						strUrl="";
						String strsvc=etSvc.getText().toString().trim();
						if(TextUtils.isEmpty(strsvc)){
							showLongToast("请选择产品");
							return;
						}
					}else if(radioWeb.isChecked()) {
						svcId="";
						strUrlType="1";
					String str3=etWeb.getText().toString().trim();
						if(TextUtils.isEmpty(str3)){
							showLongToast("请填写web跳转地址");
							return;
						}else{
							strUrl = str3;	
							
						}
					}else if(radioMenu.isChecked()) {
						svcId="";
						strUrlType="2";
						strUrl="";
					}
					//判断添加或修改广告
					if (infokey.equals("0")) {
						appMctIndexID = "0";
						operation = "1";
					}else {
						appMctIndexID =item.getString("AppMctIndexID");
						operation = "2";
					}
					
					// isChange "0" when no new image was picked in this session, "1" after a
					// picked image passed the size check.
					if(flag){
						isChange="1";
					}else{
						isChange="0";
					}
					// Argument order must match the params indices read in
					// LoadDataTask.doInBackground, e.g. params[0] is cityId and params[9] the
					// position index.
					new LoadDataTask().execute(cityId,svcId,appMctIndexID,operation,isChange
							,strTitle,strUrlType,strUrl,rangeType,String.valueOf(intid));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void init() {
		infokey = getIntent().getStringExtra("infokey");
		tvPosition=(TextView) findViewById(R.id.etPosition);

		Explain=(TextView) findViewById(R.id.Explain);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etCity=(EditText) findViewById(R.id.etCity);
		etSvc=(EditText) findViewById(R.id.etSvc);
		etWeb=(EditText) findViewById(R.id.etWeb);
		etRange=(EditText) findViewById(R.id.etRange);
		
		btnDelete=(Button) findViewById(R.id.btnDelete);
		btnSubmit=(Button) findViewById(R.id.btnSubmit); 
		btnSelectCity=(Button) findViewById(R.id.btnSelectCity);
		btnSelectSvc=(Button) findViewById(R.id.btnSelectSvc);
		btnSelectRange=(Button) findViewById(R.id.btnSelectRange);
		
		fl_svc=(FrameLayout) findViewById(R.id.fl_svc);
		radioGroup_list=(RadioGroup) findViewById(R.id.radioGroup_list);
		radioSvc=(RadioButton) findViewById(R.id.radio_svc);
		radioWeb=(RadioButton) findViewById(R.id.radio_web);
		radioMenu=(RadioButton) findViewById(R.id.radio_menu);
		
		btnP=(ImageButton) findViewById(R.id.btnLogo);
		ivLogo=(ImageView) findViewById(R.id.ivLogo);
		fl_logo=(FrameLayout) findViewById(R.id.fl_logo);
		
		// Edit mode: hides the upload frame, shows the preview and copies the advert's values into
		// the form.
		if(infokey.equals("1")){
			btnDelete.setVisibility(View.VISIBLE);
			fl_logo.setVisibility(View.GONE);
			ivLogo.setVisibility(View.VISIBLE);
			advert = getIntent().getStringExtra("advert");
			try {
				item = new JSONObject(advert);
				etTitle.setText(item.getString("Title"));
				etCity.setText(item.getString("CityName"));
				cityId = item.getString("CityID");
				
				// Type maps to intid: "gldad" gives 1, "up-ad" gives 0, "merchantad" gives 2; any
				// other type leaves intid at 3 and an empty position, which stops submit at the
				// position check.
				if(item.getString("Type").equals("gldad")){
					intid=1;
					tvPosition.setText("粉丝宝页面广告");
					Explain.setText("(图片尺寸必须是720*320（像素/png），您可提前设计好图片存放在手机里)");
				}else if(item.getString("Type").equals("up-ad")){
					intid=0;
					tvPosition.setText("首页面广告");
					Explain.setText("(图片尺寸必须是960*300（像素/png），您可提前设计好图片存放在手机里)");
				}else if(item.getString("Type").equals("merchantad")){
					intid=2;
					tvPosition.setText("商户红包广告");
					Explain.setText("(图片尺寸必须是720*320（像素/png），您可提前设计好图片存放在手机里)");
				}else {
					tvPosition.setText("");
				}
				
				// IsWebUrl "1" selects web, "0" selects service and keeps its SvcId, any other
				// value selects menu.
				if (item.getString("IsWebUrl").equals("1")) {
					radioWeb.setChecked(true);
					etWeb.setVisibility(View.VISIBLE);
					etWeb.setText(item.getString("Url"));
				}else if(item.getString("IsWebUrl").equals("0")){
					radioSvc.setChecked(true);
					fl_svc.setVisibility(View.VISIBLE);
					etSvc.setText(item.getString("SvcName"));
					svcId = item.getString("SvcId");
				}else {
					radioMenu.setChecked(true);
				}
				
				// Only "APP", "WWZ" and "ALL" are mapped; another value leaves rangeType null and
				// the range field empty, so submit asks for a range.
				if(item.getString("DisplayPosition").equals("APP")){
					etRange.setText("仅限于APP使用");
					rangeType="APP";
				}else if(item.getString("DisplayPosition").equals("WWZ")){
					etRange.setText("仅限于微网站使用");
					rangeType="WWZ";
				}else if(item.getString("DisplayPosition").equals("ALL")){
					etRange.setText("不限");
					rangeType="ALL";
				}
				
				// loadBitmap returns a cached bitmap or null; on null the callback later only sets
				// the preview, while a cached bitmap is also saved so the cache file holds this
				// advert's image.
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				Bitmap cacheImage = asyncImageLoader.loadBitmap(ivLogo, item.getString("OldImgUrl"), 
						new AsyncImageLoader.ImageCallBack(){
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
							}
				});
			    if(cacheImage!=null){
			    	saveImage(cacheImage);
			    	ivLogo.setImageBitmap(cacheImage);
			    }
				// Edit mode counts as having an image, while flag stays false, so a submit without
				// a new pick sends isChange "0".
				flagP=true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			btnDelete.setVisibility(View.GONE);
			fl_logo.setVisibility(View.VISIBLE);
			ivLogo.setVisibility(View.GONE);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		//处理返回数据
		String CityName=null,CityId=null,SvcName=null,SvcId=null;
		// Extras are read only when data is present; each request code uses just its own pair.
		if(data != null){
			CityName=data.getStringExtra("CityName");
			CityId=data.getStringExtra("CityId");
			SvcName=data.getStringExtra("SvcName");
			SvcId=data.getStringExtra("SvcId");
		}
		if (requestCode==101 && data != null) {
			cityId=CityId;
			etCity.setText(CityName);
		}else if(requestCode==102 && data != null){
			svcId=SvcId;
			etSvc.setText(SvcName);
		}
		
        Bitmap bitmap = null; 
        // A cancelled pick returns early; the stream is closed by try-with-resources after
        // decoding.
        if (TAKE_GALLERY_ID == requestCode) {  
            if (resultCode != RESULT_OK) {  
                return; }
            Uri uri = data.getData();  
            Log.e("uri", uri.toString());  
            ContentResolver cr = this.getContentResolver();  
            try (InputStream is = cr.openInputStream(uri)) {
                // decodeStream returns null for content it cannot decode, which makes the block
                // below do nothing.
                bitmap = BitmapFactory.decodeStream(is); 
            } catch (IOException e) { 
                Log.e("Exception", e.getMessage(), e); 
            }
        }
        if(bitmap != null){ 
			// The picked image must match the position exactly: 0 needs 960*300, 1 and 2 need
			// 720*320; e.g. a 720*320 image with intid 0 reaches the toast and leaves flagP
			// unchanged.
			if (intid==0&&bitmap.getWidth()==960&&bitmap.getHeight()==300) {
	        	fl_logo.setVisibility(View.GONE);
				ivLogo.setVisibility(View.VISIBLE);
				flagP=true;
				flag=true;
				saveImage(bitmap);
	            ivLogo.setImageBitmap(bitmap);
			}else if(intid==1&&bitmap.getWidth()==720&&bitmap.getHeight()==320){
	        	fl_logo.setVisibility(View.GONE);
				ivLogo.setVisibility(View.VISIBLE);
				flagP=true;
				flag=true;
				saveImage(bitmap);
	            ivLogo.setImageBitmap(bitmap);
			}else if(intid==2&&bitmap.getWidth()==720&&bitmap.getHeight()==320){
	        	fl_logo.setVisibility(View.GONE);
				ivLogo.setVisibility(View.VISIBLE);
				flagP=true;
				flag=true;
				saveImage(bitmap);
	            ivLogo.setImageBitmap(bitmap);
			}else{
				showLongToast("您上传的图片尺寸不符合要求");
			}
		}
	}
	
	/**
	 * 保存图片,覆盖之前的文件
	 * @param image 需要保存的图片
	 */
	private void saveImage(Bitmap image){
		// Creates the cache directory tree on first use.
		File temp=new File(SD_CARD_TEMP_DIR);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		File file = new File(SD_CARD_IMAGE_L);
        // The old file is deleted so each save replaces it.
        if(file.exists()){
        	file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Compresses to JPEG at quality 100 in memory, then writes the bytes to the file.
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photoBytes = baos.toByteArray();
                fos.write(photoBytes);
            } finally{
                fos.close();
                baos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败",e);
            // Clearing both flags makes submit ask for an image again after a failed save.
            flagP=false;
            flag=false;
            return;
        }
         Log.d(TAG, "保存成功");
	}
	
	/**
	 * 从相册中获取图片
	 */
	private void doPickPhotoFromGallery() {  
        // Opens a content picker limited to images; the result comes back under TAKE_GALLERY_ID.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_GALLERY_ID);
        overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);		
    }  

	
    private void showDialog(final String advertId) {
		// No dialog is built for a screen that is already closing.
		if (mActivity.isFinishing()) {
			return;
		}
		
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.context_card_transcation_dialog, null);
		final Dialog conflictBuilder=new AlertDialog.Builder(mActivity).create();
		// Not cancelable, so only the two buttons close it.
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		// Content is set after show(), since the dialog builds its own layout when first shown.
		conflictBuilder.getWindow().setContentView(ll);

		TextView tv_title = (TextView) ll.findViewById(R.id.title);
		TextView alert_mct = (TextView) ll.findViewById(R.id.alert_mct);
		TextView alert_shop = (TextView) ll.findViewById(R.id.alert_shop);
		TextView alert_money = (TextView) ll.findViewById(R.id.alert_money);
		View view = ll.findViewById(R.id.view);
		Button btn_submit = (Button) ll.findViewById(R.id.btn_submit);//确定
		Button btn_cancel = (Button) ll.findViewById(R.id.btn_cancel);//取消
		
		tv_title.setText("您确定要删除此广告？");
		// The shared layout's detail rows are hidden; only title and buttons are used here.
		alert_mct.setVisibility(View.GONE);
		alert_shop.setVisibility(View.GONE);
		alert_money.setVisibility(View.GONE);
		btn_cancel.setText("取消");
		btn_submit.setText("确定");
		
	    //确定
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
				// Deletion starts after the dialog is closed, with the advert id captured from the
				// caller.
				new DelDataTask().execute(advertId);
			}
		});
			
		//取消
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
			}
		});
	}
    
	/**
	 * 删除广告
	 */
	private class DelDataTask extends AsyncTask<String, Integer, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A wait dialog stays up until onPostExecute dismisses it.
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip), 
					mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The only posted field is the advert id passed to execute.
				NameValuePair postId = new BasicNameValuePair("appMctIndexID",params[0]);
				String url ="http://203.0.113.10:8010/HuiHuiApple/UpAdDelete.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url,
						postId);
				// Any failure, network or JSON parsing, is caught below and leaves json null.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null result means the request or parsing failed and shows the generic error text.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// status true shows the server message and closes the screen; false shows the
					// message and stays.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// Raised when the reply lacks "status" or "msg".
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 选择广告图片
	 * */
	public class SelectPicPopupWindow extends PopupWindow{

		private View mMenuView;

		@SuppressWarnings("deprecation")
		public SelectPicPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The shared layout's btnDelete button is relabelled and used as the gallery pick
			// button.
			mMenuView = inflater.inflate(R.layout.item_quanzi_popupwindows, null);
			Button btnFile = (Button) mMenuView.findViewById(R.id.btnDelete);
			Button btnCancel = (Button) mMenuView
					.findViewById(R.id.btnCancel);

			btnFile.setText("相册选取");

			// 文件
			btnFile.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// 跳转至相册
					doPickPhotoFromGallery();
					dismiss();
				}
			});

			// 取消按钮
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});

			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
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
					// Releasing a touch above the top of ll_popup, outside the panel, dismisses
					// the popup; returning true consumes every touch.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * 设置广告通用范围
	 * */
	@SuppressWarnings("deprecation")
	public class SelectRangePopupWindow extends PopupWindow{

		private View mMenuView;

		public SelectRangePopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_advert_windows, null);
			Button btnAll = (Button) mMenuView.findViewById(R.id.btnAll);
			Button btnApp = (Button) mMenuView.findViewById(R.id.btnApp);
			Button btnWei = (Button) mMenuView
					.findViewById(R.id.btnWei);
			Button btnCancel = (Button) mMenuView
					.findViewById(R.id.btnCancel);

			// 不限
			btnAll.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// "ALL" and "WWZ" hide and uncheck the service and menu link options, leaving
					// web as the only link type for these ranges.
					rangeType="ALL";
					fl_svc.setVisibility(View.GONE);
					radioSvc.setVisibility(View.GONE);
					radioMenu.setVisibility(View.GONE);
					radioSvc.setChecked(false);
					radioMenu.setChecked(false);
					etRange.setText("不限");
					dismiss();
				}

			});

			// app
			btnApp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// "APP" shows the service and menu options again but checks none of them.
					rangeType="APP";
					radioSvc.setVisibility(View.VISIBLE);
					radioMenu.setVisibility(View.VISIBLE);
					etRange.setText("仅限于APP使用");
					dismiss();
				}
			});
			
			// 微网站
			btnWei.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					rangeType="WWZ";
					fl_svc.setVisibility(View.GONE);
					radioSvc.setVisibility(View.GONE);
					radioMenu.setVisibility(View.GONE);
					radioSvc.setChecked(false);
					radioMenu.setChecked(false);
					etRange.setText("仅限于微网站使用");
					dismiss();
				}
			});

			// 取消按钮
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});

			// 设置SelectRangePopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectRangePopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置SelectRangePopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectRangePopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectRangePopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置SelectRangePopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * 发布广告
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip), 
					mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The merchant id is read from shared preferences, not from the form.
				String mctId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"MerchantId");
				NameValuePair merchantId = new BasicNameValuePair("merchantId",mctId);
				NameValuePair cityId = new BasicNameValuePair("cityId", params[0]);
				NameValuePair serviceId = new BasicNameValuePair("serviceId",params[1]);
				NameValuePair appMctIndexID = new BasicNameValuePair("appMctIndexID",params[2]);
				NameValuePair operation = new BasicNameValuePair("operation",params[3]);
				NameValuePair isChange = new BasicNameValuePair("isChange",params[4]);
				NameValuePair title = new BasicNameValuePair("title",params[5]);
				NameValuePair urlType = new BasicNameValuePair("urlType",params[6]);
				NameValuePair url = new BasicNameValuePair("url",params[7]);
				NameValuePair displayPosition = new BasicNameValuePair("displayPosition",params[8]);
				NameValuePair gldtype = new BasicNameValuePair("gldtype",params[9]);
				
				// One file part named "oldImgUrl" pointing at the cache file written by saveImage.
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();
				Map<String, String> file1 = new HashMap<String, String>();
				file1.put("name", "oldImgUrl");
				file1.put("path", SD_CARD_IMAGE_L);				
				files.add(file1);	
				
				String url1="http://203.0.113.10:8010/HuiHuiApple/UpAdServiceAdd_2.ashx";
				// Multipart post of the file list plus the eleven form fields.
				String resJson=HttpUtils.postByHttpClient(mActivity,url1,files,merchantId,cityId,serviceId,appMctIndexID,operation,isChange,title,urlType,url,displayPosition,gldtype);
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
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// Same handling as delete: true shows the message and closes the screen, false
					// only shows it.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
