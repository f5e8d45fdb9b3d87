/*
 * Shows one member's page of posts in a pull-to-refresh XListView, under a header view that holds
 * that member's avatar, nickname and a 2:1 cover image, and lets viewers change the cover on their
 * own page. onCreate wires the header, then starts GetPictureDataTask for the header data and
 * LoadDataTask for page 1. onRefresh and onLoadMore move pageIndex and rerun LoadDataTask, whose
 * result either replaces or appends the adapter's rows. A cover change runs from the popup to the
 * camera or gallery, then an optional crop, then onActivityResult, the PictureDataTask upload and
 * a GetPictureDataTask reload. The fields cameraFile, cropFile and path carry the chosen files
 * between those steps.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.adapter.OtherDynamicAdapter;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that pull-down calls onRefresh and pull-up calls
 * onLoadMore.
 */
public class OtherDynamic extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "FriendDynamic";
	
	/**
	 * Held as a field so the anonymous listeners and AsyncTasks below can pass the activity as a
	 * Context without writing OtherDynamic.this.
	 */
	private Activity mActivity = OtherDynamic.this;
	
	private TextView nickName;
	private ImageView iv_logo, iv_background;
	private LinearLayout layout_nodynamic,lv_share;
	private XListView listview;
	private ImageButton btnAdd;
	private Button btnPublish;
	
	private OtherDynamicAdapter mAdapter;
	/**
	 * 1-based page sent to the server; raised before a load-more request and lowered by one when
	 * that request fails or returns nothing, so the next pull asks for the same page again.
	 */
	private int pageIndex = 1; //页码
	/**
	 * Inflated with no parent; nickName, iv_logo, iv_background, btnPublish and layout_nodynamic
	 * are found in this view, not in the activity layout.
	 */
	private View convertView; //附加在listview头部的view
	/**
	 * Member whose page is shown, from the "memberId" intent extra; compared with the logged-in
	 * member id to decide whether the cover can be changed.
	 */
	private String memberId;
	
	private TextView txtTitle;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private static final int CROP_PICTURE = 1003;
	/**
	 * Both image files live under this directory, which doTakePhoto, doPickPhotoFromGallery and
	 * getCropImageIntent create with mkdirs when it is absent.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir";
	/**
	 * Output file of the gallery and crop steps, the same file cropFile is set to; PictureDataTask
	 * uploads from this path.
	 */
	public static final String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR + "/dynamic_config.jpg";
	/**
	 * File the camera writes its full-size picture to; deleted before each new capture.
	 */
	public static final String SD_CARD_IMAGE_N =  SD_CARD_TEMP_DIR + "/dynamic_Nomal.jpg";
	private SelectPicPopupWindow menuWindow; //选择拍照或相册 popupwindow
	/**
	 * Set by doTakePhoto, checked in onActivityResult, and deleted after a successful header
	 * reload.
	 */
	private File cameraFile;
	/**
	 * Set by doPickPhotoFromGallery and getCropImageIntent; its existence decides whether an
	 * upload starts.
	 */
	private File cropFile;
	private String path;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_dynamic);
        setTitleColor();
        setBackButtonListener();
        
        setView();
        
        // Must be inflated before the header widget lookups below, since they search this view.
        convertView = LayoutInflater.from(this).inflate(R.layout.friend_dynamic_first_item, null);
        memberId = getIntent().getStringExtra("memberId");
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        nickName = (TextView) convertView.findViewById(R.id.nickName);
        
        iv_logo = (ImageView)convertView.findViewById(R.id.iv_logo);
        // Tapping the avatar opens FriendDetail with the shown member's id as "friendId".
        iv_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NameValuePair friendId  = new BasicNameValuePair("friendId", memberId);
				IntentUtil.pushActivityAndValues(mActivity, FriendDetail.class, friendId);
			}
		});
        
		iv_background = (ImageView)convertView.findViewById(R.id.iv_background);
		//设置小皮箱的显示比例--->（宽高比2比1）
		 //窗口的管理类
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		 //DisplayMetrics：一个描述普通显示信息的结构，例如显示大小、密度、字体
		DisplayMetrics outMetrics=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width=outMetrics.widthPixels;
		 //小皮箱
		RelativeLayout.LayoutParams linearParams=(RelativeLayout.LayoutParams)iv_background.getLayoutParams();
		// Half the screen width gives the cover a 2:1 box, e.g. a 1080 px wide screen gives a 540
		// px tall cover; this matches the 2:1 aspect and 480x240 output asked of the pickers.
		linearParams.height=width/2;
		iv_background.setLayoutParams(linearParams);

		iv_background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String myMemberId = getSharedPreferenceValue(Constants.MEMBER_ID);
				// Only the page's owner gets the picture popup; tapping another member's cover
				// does nothing.
				if (memberId.equals(myMemberId)) {
					menuWindow = new SelectPicPopupWindow(mActivity);
					// Anchored to the activity root at the bottom edge, so it slides up as a
					// bottom sheet.
					menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}

		});
        
        btnAdd = (ImageButton)findViewById(R.id.btnAdd);
        // The title-bar add button is hidden by default in the layout's use elsewhere and shown
        // here; it and the header's publish button both open ShareDynamic.
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			IntentUtil.pushActivity(mActivity, ShareDynamic.class);
		}
	});
        
	    btnPublish = (Button)convertView.findViewById(R.id.btnPublish);
	    btnPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, ShareDynamic.class);
			}
		});
	    
        layout_nodynamic = (LinearLayout)convertView.findViewById(R.id.layout_nodynamic);
        
        listview = (XListView)findViewById(R.id.listView_record);
        // Both pulls start enabled; LoadDataTask turns load-more off when page 1 comes back empty.
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
		mAdapter = new OtherDynamicAdapter(this,listview);
        listview.setXListViewListener(this);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		
		// Header data and the first page are fetched by separate tasks; the list is filled
		// whatever the header request returns.
		new GetPictureDataTask().execute(new String[]{memberId});
		loadData();
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Returns a rounded-corner copy: a rounded rectangle is drawn as a mask, then the source is
     * drawn through it. Radii are width/pixels and height/pixels, so pixels is a divisor, e.g. a
     * 200x100 bitmap with pixels 10 gets radii 20 and 10. The input bitmap is recycled and must
     * not be used afterwards.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap,float pixels) 
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
     
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
     
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so only the mask is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, bitmap.getWidth()/pixels,bitmap.getHeight()/pixels, paint);
     
        // SRC_IN keeps source pixels only where the destination mask is opaque, cutting the
        // corners away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }
    
    private void loadData() {
		// The page number is captured as a string at call time and sent as params[1].
		new LoadDataTask().execute(new String[]{memberId, String.valueOf(pageIndex)});
	}

	@Override
	public void onRefresh() {
		// Both indicators are stopped at once and page 1 is requested, so LoadDataTask replaces
		// rows rather than appending.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Raised before the request; LoadDataTask lowers it again if this page fails or is empty.
		pageIndex++;
		loadData();
	}
	
	 /**
	  * Fetches one page of posts of params[0] at page params[1] on behalf of the logged-in member;
	  * on completion it reads the current pageIndex, not the page it was started with.
	  */
	 private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The wait dialog is dismissed first thing in onPostExecute, on every outcome.
				AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
			}

			@Override
			protected JSONObject doInBackground(String... params) {
					JSONObject response = null;
				try{
			        // This local shadows the activity's memberId: the request sends the logged-in
			        // member as "memberid" and the shown member as "otherMemberId".
			        String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
			        NameValuePair uid = new BasicNameValuePair("memberid",memberId);
					NameValuePair key = CommonUtil.getServerKey(mActivity);
					NameValuePair otherMemberId = new BasicNameValuePair("otherMemberId",params[0]);
					NameValuePair page = new BasicNameValuePair("pageIndex",params[1]);
					String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/DynamicAboutOtherList.ashx", uid, key, otherMemberId, page);
					response = new JSONObject(resJson);
				}catch(Exception e){
				    Log.e(TAG, "网络请求失败", e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(JSONObject response) {
				AlertDialogUtil.dismissAlertDialog(mActivity);
				if(response == null){
					// A failed load-more rolls pageIndex back so the same page is retried; page 1
					// is never lowered.
					if(pageIndex > 1){
						pageIndex --;
					}
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}else {
					try {
						boolean mct = response.getBoolean("status");
						if (mct) {
							JSONArray dynamicList = response.getJSONArray("DynamicList");
							if(pageIndex == 1){
								// An empty first page clears old rows, shows the no-posts block
								// and disables load-more; the early return skips re-enabling it
								// below.
								if(dynamicList == null || dynamicList.length() == 0){
									mAdapter.clearData();
									layout_nodynamic.setVisibility(View.VISIBLE);
									listview.setPullLoadEnable(false);
									return;
								}
								layout_nodynamic.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
								mAdapter.setDatas(dynamicList);
							}else {
								if(dynamicList == null || dynamicList.length() == 0){
									// An empty later page means the end was reached; pageIndex
									// goes back so a further pull asks for the same page instead
									// of skipping ahead.
									pageIndex--;
								}else {
									mAdapter.addDatas(dynamicList);
								}
							}
							// Load-more is enabled again after any successful page, undoing an
							// earlier empty-first-page state.
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						} else {
							if(pageIndex > 1){
								pageIndex --;
							}
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
						}
					} catch (JSONException e) {
						// A response missing "status", "DynamicList" or "msg" lands here and gets
						// the same page rollback as a failed request.
						if(pageIndex > 1){
							pageIndex --;
						}
						ToastUtil.showLongToast(mActivity, e.getMessage());
					}
				
				}
			}
		}
	
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	
	    	/*如果拍照*/
	        if(TAKE_CAMERA_ID==requestCode){
	        	if(resultCode != RESULT_OK) {
	        		return;
				}
        		
	        	// The camera wrote to the EXTRA_OUTPUT file, so data is not read; cropping starts
	        	// only if that file exists.
	        	if(cameraFile != null && cameraFile.exists()){
	        		getCropImageIntent(Uri.fromFile(cameraFile));
				}
        	}
	        
	        //从相册选择好图片之后进行的操作
	        if(TAKE_GALLERY_ID==requestCode){
	        	if(resultCode != RESULT_OK) {return;}
	        	
	        	// The existence check skips the upload when the picker returned OK without writing
	        	// cropFile.
	        	if(cropFile != null && cropFile.exists()) {
					// The "" argument is not read by PictureDataTask.
					new PictureDataTask().execute("");
				}
	        }
	        
	        //如果裁剪图片进行的操作
	        if(CROP_PICTURE==requestCode){
	        	if(resultCode != RESULT_OK) {return;}
	        	
        		if(cropFile != null && cropFile.exists()) {
        			new PictureDataTask().execute("");
        		}
	    	}
	    }
		
		/**
		 * Uploads the cover from SD_CARD_IMAGE_L as multipart field "frontCover" for the logged-in
		 * member, and on success reruns GetPictureDataTask so the header shows the new cover.
		 */
		private class PictureDataTask extends AsyncTask<String, Integer, JSONObject> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
			}

			@Override
			protected JSONObject doInBackground(String... params) {
					JSONObject response = null;
				try{				
			        String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
			        NameValuePair uid = new BasicNameValuePair("memberid",memberId);
					NameValuePair key = CommonUtil.getServerKey(mActivity);
					List<Map<String,String>> files = new ArrayList<Map<String,String>>();
					// Each file entry is a map whose "name" is the form field and whose "path" is
					// the local file to send.
					Map<String,String> file = new HashMap<String,String>();
					file.put("name", "frontCover");
					file.put("path",SD_CARD_IMAGE_L);
					files.add(file);
					String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/DynamicConfigAdd.ashx", files, uid, key);
					response = new JSONObject(resJson);
				}catch(Exception e){
				    Log.e(TAG, "网络请求失败", e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(JSONObject response) {
				AlertDialogUtil.dismissAlertDialog(mActivity);
				if(response == null){
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}else {
					try {
						boolean mct = response.getBoolean("status");
						if (mct) {
                            // memberId here is the page's member, which equals the logged-in
                            // member because the popup only opens on one's own page.
                            new GetPictureDataTask().execute(memberId);
						} else {
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
					}
				
				}
			}
		}
		
		/**
		 * Loads header data for params[0]: the nickname goes into both the title bar and the
		 * header, the avatar and cover load through ImageManager2 with a placeholder image.
		 */
		private class GetPictureDataTask extends AsyncTask<String, Integer, JSONObject> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
					JSONObject response = null;
				try{				
			        NameValuePair uid = new BasicNameValuePair("memberid", params[0]);
					NameValuePair key = CommonUtil.getServerKey(mActivity);
					String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/DynamicConfig.ashx", uid, key);
					response = new JSONObject(resJson);
				}catch(Exception e){
				    Log.e(TAG, "网络请求失败", e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(JSONObject response) {
				AlertDialogUtil.dismissAlertDialog(mActivity);
				if(response == null){
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}else {
					try {
						boolean mct = response.getBoolean("status");
						if (mct) {
							JSONObject dynamicConfig = response.getJSONObject("DynConfig");
							txtTitle.setText(dynamicConfig.getString("NickName"));
							nickName.setText(dynamicConfig.getString("NickName"));
							ImageManager2.from(mActivity).displayImage(iv_logo, dynamicConfig.getString("PhotoMidUrl"),R.mipmap.invite_reg_no_photo);
							// FIT_XY stretches the cover to fill the 2:1 box set in onCreate.
							iv_background.setScaleType(ImageView.ScaleType.FIT_XY);	
							ImageManager2.from(mActivity).displayImage(iv_background, dynamicConfig.getString("FrontCover"), R.mipmap.invite_reg_no_photo);
							// Temporary camera and crop files are deleted only after a successful
							// reload, so they stay on disk when the upload or reload fails.
							if(cameraFile != null && cameraFile.exists()){
					    		cameraFile.delete();
							}
						    if(cropFile != null && cropFile.exists()){
						    	cropFile.delete();
						    }
						} else {
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
					}
				
				}
			}
		}
		
		/**
		 * Bottom sheet with camera, gallery and cancel buttons; each button dismisses it, and the
		 * first two start the matching picker on the outer activity beforehand.
		 */
		public class SelectPicPopupWindow extends PopupWindow {  
		    
		    private View mMenuView;  
		    
		    @SuppressWarnings("deprecation")  
			public SelectPicPopupWindow(Activity context){  
		        super(context);  
		        LayoutInflater inflater = (LayoutInflater) context  
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		        mMenuView = inflater.inflate(R.layout.item_popupwindows, null);
		        Button bt1 = (Button) mMenuView
		                .findViewById(R.id.item_popupwindows_camera);  
		        Button bt2 = (Button) mMenuView
		                .findViewById(R.id.item_popupwindows_Photo);  
		        Button bt3 = (Button) mMenuView
		                .findViewById(R.id.item_popupwindows_cancel);  
		        //拍照的点击监听
		        bt1.setOnClickListener(new View.OnClickListener() {  
		  
		            public void onClick(View v) {  
		                //拍照之后回调给当前的Activity
		            	doTakePhoto();
						
						SelectPicPopupWindow.this.dismiss();  
		            }  
		        });  
		        //从图库选择图片的点击监听
		        bt2.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {  
		            	doPickPhotoFromGallery();
		                SelectPicPopupWindow.this.dismiss();  
		            }  
		        });  
		        //关闭的点击监听
		        bt3.setOnClickListener(new View.OnClickListener() {  
		  
		            public void onClick(View v) {  
		                SelectPicPopupWindow.this.dismiss();  
		            }  
		        });  
		        
		        //设置View的显示
		        setContentView(mMenuView);  
		        //设置弹出窗体的宽  
		        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		        //设置弹出窗体的高  
		        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		        //设置SelectPicPopupWindow弹出窗体可点击  
		        setFocusable(true);  
		        //设置动画
		        setAnimationStyle(R.style.AnimBottom);  
		        ColorDrawable dw = new ColorDrawable(0xb0000000);  
		        // A non-null background is what lets a focusable PopupWindow react to outside
		        // touches and the back key on older Android releases.
		        setBackgroundDrawable(dw);  
		  
		        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
		  
		            public boolean onTouch(View v, MotionEvent event) {  
		                  
		                // Touches on the dimmed area above the ll_popup panel close the window: on
		                // ACTION_UP, a y above the panel's top closes it, e.g. y=300 with the
		                // panel top at 900. Returning true consumes every touch on the root view.
		                int height = mMenuView.findViewById(R.id.ll_popup).getTop();  
		                  
		                int y=(int) event.getY();  
		                if(event.getAction()==MotionEvent.ACTION_UP){  
		                    if(y<height){  
		                        dismiss();  
		                    }  
		                }                 
		                return true;  
		            }  
		        });  
		    }  

		}
		
		/**
		 * 调用拍照获取图片
		 */
		private void doTakePhoto(){
			// Stops with a toast when no SD card is present, because both image files live on
			// external storage.
			if(!CommonUtils.isExitsSdcard()){
				Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			this.path = SD_CARD_IMAGE_N;
		
		    /*创建目录，并将已创建文件path传进去*/
			File tmpDir = new File(SD_CARD_TEMP_DIR);  
			if(!tmpDir.exists()){  
			    tmpDir.mkdirs();  
			}  
			/*设置照相*/
			this.cameraFile = new File(path);
			// A previous capture is deleted so the exists() check in onActivityResult reflects
			// only this capture.
			if(this.cameraFile.exists()){
				this.cameraFile.delete();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to cameraFile instead of returning a thumbnail in
			// the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_CAMERA_ID); 
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		}
			
		/**
		 * 调用相册获取图片
		 */
		private void doPickPhotoFromGallery() {
			this.path = SD_CARD_IMAGE_L;
	
		    /*创建目录，并将已创建文件path传进去*/
			File tmpDir = new File(SD_CARD_TEMP_DIR);  
			if(!tmpDir.exists()){  
			    tmpDir.mkdirs();  
			}
			
			// The old file is deleted so an untouched path after the picker returns means nothing
			// was written.
			this.cropFile = new File(this.path);
			if(this.cropFile.exists()){
				this.cropFile.delete();
			}
			
	        /*设置相册*/
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// These extras ask the picker to crop to 2:1 and write a 480x240 JPEG to cropFile
			// instead of returning data in the intent; if nothing is written, onActivityResult
			// skips the upload.
			intent.putExtra("crop", "true");
			//设置成固定的比例
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 240);
			intent.putExtra("scale", true); //去黑边
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.cropFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); //无人脸识别
			startActivityForResult(intent, TAKE_GALLERY_ID); 
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		}
		
		
		/**
		对照片进行裁剪，Uri是照片的Uri地址
		 * @param uri
		 */
		public void getCropImageIntent(Uri uri) {
			
			this.path = SD_CARD_IMAGE_L;
			
		    /*创建目录，并将已创建文件path传进去*/
			File tmpDir = new File(SD_CARD_TEMP_DIR);  
			if(!tmpDir.exists()){  
			    tmpDir.mkdirs();  
			}  
			
			this.cropFile = new File(path);
			// The old crop output is deleted so onActivityResult sees a file only if this crop
			// wrote one.
			if(this.cropFile.exists()){
				this.cropFile.delete();
			}
			
			Intent intent = new Intent("com.android.camera.action.CROP"); 
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 240);
			intent.putExtra("scale", true); //去黑边
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); //无人脸识别
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			startActivityForResult(intent, CROP_PICTURE);
		}
}
