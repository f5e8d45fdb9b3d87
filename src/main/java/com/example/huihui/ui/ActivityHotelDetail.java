/*
 * Shows one hotel's details and bookable room types, fetched from a server, and starts the
 * check-then-order flow for a chosen room. onCreate binds views, reads the city, hotel and hotel
 * code from the launching intent and the stay dates from shared preferences, then runs
 * LoadDataTask. On a successful response that task fills the header views, stores the coordinates,
 * description, picture list and service list for the click handlers, and builds one row per room
 * through reflashKeyList. Tapping a row opens SelectPicPopupWindow. Its submit button, or a row's
 * order button, first stores the room's code, name and price in activity fields, then runs
 * IsOrderDataTask, whose onPostExecute reads those fields to open the order screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.chat.activity.BaiduMapActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHotelDetail extends BaseActivity {
	
    /**
     * Log tag used by both background tasks when a request or parse fails.
     */
    private static String TAG = ActivityHotelDetail.class.getSimpleName();
    
    private TextView hotel_name;
    private TextView hotel_style;
    private TextView evaluation;
    private TextView environment;
    private TextView installation;
    private TextView service;
    private TextView sanitation;
    private TextView address;
    private TextView openDate;
    private TextView ruzhuDate;
    private TextView zhuDays;
    private TextView txt_noRoom;
    private TextView picNumber;
    /**
     * Container that reflashKeyList empties and refills with one inflated row per room type.
     */
    private LinearLayout key_list_panel;
    private LinearLayout lv_address;
    private LinearLayout lv_zhuDateInfo;
    private LinearLayout lv_hotelDetail;
    private ImageView ivHotel;
    private FrameLayout fl_picture;
    
    /**
     * Kept as a field so the anonymous listeners and inner task classes can pass the activity as a
     * Context without qualifying this.
     */
    private Activity mActivity = this;
    /**
     * cityId, hotelId and hotelCode come from the launching intent in onCreate; hotelCode is only
     * forwarded to the order screen and is never sent to the server here.
     */
    private String cityId;
    private String hotelId;
    private String hotelCode;
    
    /**
     * Selected room, written by a click handler just before IsOrderDataTask runs and read back in
     * its onPostExecute. If two checks overlap, the order screen gets whichever room was written
     * last.
     */
    private String roomCode;
    private String roomName;
    private String roomPrice;
    
    /**
     * Stay dates and night count come from shared preferences. Both dates go to both requests;
     * zhu_Days is only displayed.
     */
    private String ruzhu_Date;
    private String lidian_Date;
    private String zhu_Days;
    private SelectPicPopupWindow menuWindow;
    /**
     * These stay null until LoadDataTask succeeds, which is why the picture and detail click
     * handlers return early on null.
     */
    private JSONArray hotelPicList;
    private JSONArray serviceDesList;
    private String hotelDetail;
    private JSONArray hotelRoomList;
    /**
     * mapX holds the latitude and mapY the longitude from the response; both are 0.0 until the
     * data has loaded.
     */
    private double mapX;
    private double mapY;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);
        setTitleColor();
        setBackButtonListener();
        setView();
        
        // init must run before the listeners below are attached, because it is what assigns
        // lv_hotelDetail, fl_picture and lv_address.
        init();
        
        this.cityId = getIntent().getStringExtra("cityId");
        this.hotelId = getIntent().getStringExtra("hotelId");
        this.hotelCode = getIntent().getStringExtra("hotelCode");
        
        // Values are read once here. A change made elsewhere to the saved dates is not seen until
        // this activity is recreated.
        ruzhu_Date = getSharedPreferenceValue(Constants.RUZHU_DATE);
        lidian_Date = getSharedPreferenceValue(Constants.LIDIAN_DATE);
        zhu_Days = getSharedPreferenceValue(Constants.ZHU_DAYS);
        
        // Opens the hotel info screen with the service list serialized as JSON text and the plain
        // description string.
        lv_hotelDetail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// serviceDesList is the last field LoadDataTask assigns, so a null here means
				// loading has not finished or stopped early on a JSON error.
				if (serviceDesList == null) return;
				NameValuePair serviceList = new BasicNameValuePair("serviceList",serviceDesList.toString());
				NameValuePair HotelDetail = new BasicNameValuePair("hotelDetail",hotelDetail);
				                   
                IntentUtil.pushActivityAndValues(mActivity, ActivityHotelInfo.class, serviceList,HotelDetail);
			}
        	
        });
        // Passes the whole picture array to the gallery screen as one JSON string extra.
        fl_picture.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                // 启动Activity
				if (hotelPicList == null) return;
				NameValuePair picList = new BasicNameValuePair("picList",hotelPicList.toString());
                IntentUtil.pushActivityAndValues(mActivity, ActivityHotelPicture.class, picList);
			}
        	
        });
        lv_address.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BaiduMapActivity.class);
				// Coordinates are sent as double extras with an empty address. Tapped before
				// loading finishes, the map opens at 0.0, 0.0.
				intent.putExtra("latitude", mapX);
				intent.putExtra("longitude", mapY);
				intent.putExtra("address", "");
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			}
        	
        });
         
        // Argument order must match the indexes read in LoadDataTask.doInBackground: city, hotel,
        // check-in date, check-out date.
        new LoadDataTask().execute(this.cityId,this.hotelId,this.ruzhu_Date,this.lidian_Date);
    }

    /**
     * Looks up every view this activity fills. Each ID must exist in activity_hotel_detail, or the
     * later setText or setOnClickListener call on the null field fails.
     */
    private void init(){
        hotel_name=(TextView)findViewById(R.id.hotel_name);
        hotel_style=(TextView)findViewById(R.id.hotel_style);
        evaluation=(TextView)findViewById(R.id.evaluation);
        environment=(TextView)findViewById(R.id.environment);
        installation=(TextView)findViewById(R.id.installation);
        service=(TextView)findViewById(R.id.service);
        sanitation=(TextView)findViewById(R.id.sanitation);
        address=(TextView)findViewById(R.id.address);
        openDate=(TextView)findViewById(R.id.openDate);
        ruzhuDate=(TextView)findViewById(R.id.ruzhuDate);
        zhuDays=(TextView)findViewById(R.id.zhuDays);
        txt_noRoom=(TextView)findViewById(R.id.txt_noRoom);
        picNumber=(TextView)findViewById(R.id.picNumber);

        lv_address=(LinearLayout) findViewById(R.id.lv_address);
        lv_hotelDetail=(LinearLayout) findViewById(R.id.lv_hotelDetail);
        
        key_list_panel=(LinearLayout)findViewById(R.id.key_list_panel);
        
        ivHotel=(ImageView)findViewById(R.id.ivHotel);
        fl_picture=(FrameLayout)findViewById(R.id.fl_picture);
    }
    
	/**
	 * Removes the existing children first, so calling this again replaces the rows instead of
	 * adding more.
	 */
	private void reflashKeyList(JSONArray keyValues) {
        // 刷新房型列表
        key_list_panel.removeAllViews();

        // Each room sits in its own try, so a room missing a key such as ListPrice throws before
        // addView and only that row is skipped. Listeners already attached to its inflated view
        // are simply discarded.
        for(int i=0;i<keyValues.length(); i++){
            try {
            	// Declared final so both click listeners below capture this room's JSON object
            	// rather than a later loop value.
            	final JSONObject keyVal=keyValues.getJSONObject(i);
            	

    			LayoutInflater inflater = LayoutInflater.from(this);
    			View child = inflater.inflate(R.layout.activity_hoteldetail_item, null);
    			
                // Tapping the row body opens the detail popup for this room, centered over the
                // view with ID main.
                LinearLayout lv_otherGoods=(LinearLayout)child.findViewById(R.id.lv_hotelRoom);
                lv_otherGoods.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
		                //实例化SelectPicPopupWindow
				        menuWindow = new SelectPicPopupWindow(mActivity,keyVal);
				        //显示窗口
				        menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
	
					}
					
				});

    			ImageView hotelLogo=(ImageView)child.findViewById(R.id.hotelLogo);
    			TextView hotelName=(TextView)child.findViewById(R.id.hotelName); 
    			TextView price=(TextView)child.findViewById(R.id.price);         
    			TextView explain=(TextView)child.findViewById(R.id.explain);       
    			Button btnOrder=(Button)child.findViewById(R.id.btnOrder);

    			hotelName.setText(keyVal.getString("RoomTypeName"));
    			// ListPrice is shown with two decimals, for example 268.5 becomes ￥268.50.
    			price.setText(String.format("￥%.2f",keyVal.getDouble("ListPrice")));
    			explain.setText(keyVal.getString("BedTypeName"));
    			
        	    hotelLogo.setScaleType(ScaleType.FIT_XY);
        	    String imageUrl = keyVal.getString("ImgUrl");
        	    
        	    hotelLogo.setScaleType(ScaleType.FIT_XY);
	            // Shows the placeholder image until the room picture loads. Unlike the popup, an
	            // empty ImgUrl is not filtered out here.
	            ImageManager2.from(mActivity).displayImage(hotelLogo, imageUrl, R.mipmap.invite_reg_no_photo);  
	            final String hotelRoomCode=keyVal.getString("HotelRoomCode");
                
                // The row's order button skips the popup and goes straight to the availability
                // check.
                btnOrder.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						try {
		                    // The shared room fields are set before the task starts, because
		                    // IsOrderDataTask.onPostExecute reads them rather than its own
		                    // arguments.
		                    roomCode=hotelRoomCode;
		                    roomName=keyVal.getString("RoomTypeName");
		                    roomPrice=String.format("%.2f",keyVal.getDouble("ListPrice"));

		                    // Room count and guest count are both fixed at "1". The check-out date
		                    // is sent as the last check-in time.
		                    new IsOrderDataTask().execute(hotelId,hotelRoomCode, "1", "1", ruzhu_Date, lidian_Date);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
        		});
     
                // Only reached when every getString and getDouble above succeeded.
                key_list_panel.addView(child);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    
    /**
     * Asks the server whether the selected room is available for the stored dates. If it is, opens
     * the order screen with the hotel and the room held in the activity's room fields.
     */
    private class IsOrderDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocking wait dialog, dismissed first thing in onPostExecute on every outcome.
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
        	JSONObject response = null;
        	
            try {
                // 请求参数
                NameValuePair hotelId = new BasicNameValuePair("hotelId",params[0]);
                // Indexes follow the execute call: hotel, room type code, room count, guest count,
                // check-in date, check-out date.
                NameValuePair roomTypeCode = new BasicNameValuePair("roomTypeCode",params[1]);
                NameValuePair roomCount = new BasicNameValuePair("roomCount",params[2]);
                NameValuePair guestCount = new BasicNameValuePair("guestCount",params[3]);
                NameValuePair checkinTime = new BasicNameValuePair("checkinTime",params[4]);
                NameValuePair lastCheckInTime = new BasicNameValuePair("lastCheckInTime",params[5]);

            	// Sends a POST with the six form pairs and returns the body as a string.
            	String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8013/CheckHotelAvai.ashx", hotelId,roomTypeCode,roomCount, guestCount,checkinTime,lastCheckInTime);
                
            	// A body that is not a JSON object throws here and is handled the same way as a
            	// network failure.
            	response = new JSONObject(resJson);

            } catch (Exception e) {
                // 如果遇到异常，记录日志
                Log.e(TAG, "网络请求失败", e);
            }

            // Null means the request or the parse failed, and onPostExecute shows the generic
            // error toast.
            return response;
        }
         
        @Override
        protected void onPostExecute(JSONObject response) {
        	AlertDialogUtil.dismissAlertDialog(mActivity);

            // 网络请求错误处理
            if (response == null) {
                // Generic response error; the exception itself was only logged.
                ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
                return;
            }

            try {
                // getBoolean throws JSONException when status is absent or not boolean-like; the
                // catch below then shows that message as a toast.
                boolean status = response.getBoolean("status");
                if (status) {

                    // The hotel name is read back from the header TextView filled by LoadDataTask,
                    // not from a stored field.
                    NameValuePair CityId = new BasicNameValuePair("cityId", cityId);
                    NameValuePair HotelCode = new BasicNameValuePair("hotelCode", hotelCode);
                    NameValuePair roomTypeCode = new BasicNameValuePair("roomCode", roomCode);
                    NameValuePair hotelName = new BasicNameValuePair("hotelName", hotel_name.getText().toString());
                    NameValuePair RoomName = new BasicNameValuePair("roomName", roomName);
                    NameValuePair price = new BasicNameValuePair("roomPrice", roomPrice);
                    
                    // Extras are passed as string name/value pairs. The price is the two-decimal
                    // text without the currency sign, for example "268.50".
                    IntentUtil.pushActivityAndValues(mActivity, ActivityHotelOrder.class,CityId,HotelCode,roomTypeCode,hotelName,RoomName,price);
                }
                else{
                    // When status is false the server's msg text is shown as it is.
                    ToastUtil.showLongToast(mActivity,response.getString("msg") );
                }
            } catch (JSONException e) {
            	// Covers a missing status or msg key.
            	ToastUtil.showLongToast(mActivity,e.getMessage());
            }
        }
    }
    
    /**
     * 房型详情窗口
     */
    public class SelectPicPopupWindow extends PopupWindow {
    	
    	/**
    	 * Root of the inflated room detail layout. It is the popup's content and also receives the
    	 * outside-tap touch events.
    	 */
    	private View mMenuView;

    	/**
    	 * Fills the room detail layout from one room JSON object, wires close and submit, then
    	 * configures the window. Configuration runs after the content block whether or not it
    	 * threw, so a bad room object still yields a usable, partly filled window.
    	 */
    	public SelectPicPopupWindow(Activity context,final JSONObject item) {
    		super(context);
    		LayoutInflater inflater = (LayoutInflater) context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// Inflated without a parent, so the window's own width and height set below decide its
    		// size.
    		mMenuView = inflater.inflate(R.layout.activity_hotel_room_detail, null);

            // 初始化房型详情窗口的内容
            {
            	
            	TextView room=(TextView)mMenuView.findViewById(R.id.room);
            	TextView area=(TextView)mMenuView.findViewById(R.id.area); 
            	TextView people=(TextView)mMenuView.findViewById(R.id.people);         
            	TextView bedWidth=(TextView)mMenuView.findViewById(R.id.bedWidth);       
            	TextView floor=(TextView)mMenuView.findViewById(R.id.floor);       
            	TextView price=(TextView)mMenuView.findViewById(R.id.price);            	

            	ImageView ivClose=(ImageView)mMenuView.findViewById(R.id.ivClose);
            	final ImageView ivPicture=(ImageView)mMenuView.findViewById(R.id.ivPicture);

            	Button btnSubmit=(Button)mMenuView.findViewById(R.id.btnSubmit);
            	
                try {
                	room.setText(item.getString("RoomTypeName"));
                	// Units are appended as plain text: square metres, persons, metres of bed
                	// width and floor.
                	area.setText(item.getString("RoomSize")+"m²");
                	people.setText(item.getString("StandardOccupancy")+"人");
                	bedWidth.setText(item.getString("Size")+"米");
                	floor.setText(item.getString("Floor")+"层");
                	// Same two-decimal currency format as the room rows.
                	price.setText(String.format("￥%.2f",item.getDouble("ListPrice")));
                	
                	
            	    ivPicture.setScaleType(ScaleType.FIT_XY);
            	    String imageUrl = item.getString("ImgUrl");
            	    
            	     // 取得屏幕宽度
                    WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                    // Screen width in pixels is read from the default display to size the picture.
                    DisplayMetrics dm = new DisplayMetrics(); 
	                wm.getDefaultDisplay().getMetrics(dm);

	                // Leaves 40 pixels of total horizontal margin; the value is raw pixels, not
	                // dp.
	                int width=dm.widthPixels-40;

	    			//调整图片大小
	    			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) ivPicture.getLayoutParams(); //取控件ivPicture布局参数
	    			// Height keeps a 1.33 width-to-height ratio. For a 1080-pixel screen, width is
	    			// 1040 and height is (int)(1040 / 1.33) = 781.
	    			int heghit = (int) (width/1.33);
	    			linearParams.height = heghit;//高度按宽高比1.33计算
	    			ivPicture.setLayoutParams(linearParams); //使设置好的布局参数应用到控件ivPicture

	    			ivPicture.setScaleType(ScaleType.FIT_XY);
	                // An empty URL skips loading and keeps whatever the layout shows.
	                if(!imageUrl.equals(""))
		                ImageManager2.from(mActivity).displayImage(ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);  
	
	                
	                // The close icon dismisses only this popup; the room rows stay as they are.
	                ivClose.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							dismiss();
						}
	            		
	                });
                    
                    // Read once here, so the submit listener reuses this code and does not look it
                    // up again on each tap.
                    final String hotelRoomCode=item.getString("HotelRoomCode");
	                btnSubmit.setOnClickListener(new OnClickListener(){
	
						@Override
						public void onClick(View v) {
		                    try {
								// The same shared-field handoff as the row's order button. The
								// popup stays open while the check runs.
								roomCode=hotelRoomCode;
								roomName=item.getString("RoomTypeName");
								roomPrice=String.format("%.2f",item.getDouble("ListPrice"));

		                    	// Same fixed counts of one room and one guest as the row button.
		                    	new IsOrderDataTask().execute(hotelId, hotelRoomCode, "1", "1", ruzhu_Date, lidian_Date);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
	        		});
                } catch (JSONException e1) {
                    // A missing key leaves the remaining popup fields unfilled, and the submit
                    // button gets no listener when it throws before that point.
                    e1.printStackTrace();
                }            
            }

    		// 设置SelectPicPopupWindow的View
    		this.setContentView(mMenuView);
    		// 设置SelectPicPopupWindow弹出窗体的宽
    		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    		// 设置SelectPicPopupWindow弹出窗体的高
    		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    		// 设置SelectPicPopupWindow弹出窗体可点击
    		this.setFocusable(true);
    		// 设置SelectPicPopupWindow弹出窗体动画效果
    		this.setAnimationStyle(R.style.AnimBottom);
    		// 实例化一个ColorDrawable颜色为透明
    		ColorDrawable dw = new ColorDrawable(0x00000000);
    		// 设置SelectPicPopupWindow弹出窗体的背景
    		this.setBackgroundDrawable(dw);
    		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
    		mMenuView.setOnTouchListener(new OnTouchListener() {
               
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {

    				// Top of ll_popup within the content view. A touch released above it lands in
    				// the transparent area outside the panel.
    				int height = mMenuView.findViewById(R.id.ll_popup).getTop();
    				int y=(int) event.getY();
    				// Only ACTION_UP is checked, so a press that started inside the panel but was
    				// released above it also dismisses.
    				if(event.getAction()==MotionEvent.ACTION_UP){
    					if(y<height){
    						dismiss();
    					}
    				}				
    				// Returns true for every event, so the root view consumes all touches it
    				// receives.
    				return true;
    			}
    		});

    	}

    }
    
    /**
     * Loads the hotel detail for the city, hotel and dates, fills the header views and room list,
     * and stores the values the activity's click handlers read later.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
        	// Stays null when the request or JSON parse throws, which onPostExecute turns into the
        	// generic error toast.
        	JSONObject response = null;
        	
            try {
                // 请求参数
                NameValuePair cityId = new BasicNameValuePair("cityCode",params[0]);
                NameValuePair hotelDescriptiveInfoID = new BasicNameValuePair("hotelDescriptiveInfoID",params[1]);
                NameValuePair startTime = new BasicNameValuePair("startTime",params[2]);
                NameValuePair endTime = new BasicNameValuePair("endTime",params[3]);

            	// Posts the city as cityCode and the hotel as hotelDescriptiveInfoID, together
            	// with the start and end dates.
            	String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8013/HotelDetail.ashx", cityId,hotelDescriptiveInfoID, startTime, endTime);
                
            	// A body that is not a JSON object throws and is handled as a failed request.
            	response = new JSONObject(resJson);

            } catch (Exception e) {
                // 如果遇到异常，记录日志
                Log.e(TAG, "网络请求失败", e);
            }

            return response;
        }
         
        @Override
        protected void onPostExecute(JSONObject response) {
        	// Dismissed before any other step so the dialog never stays up, even when parsing
        	// fails below.
        	AlertDialogUtil.dismissAlertDialog(mActivity);
            // 网络请求错误处理
            if (response == null) {
                ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
                return;
            }

            try {
                // A missing status or any missing key below jumps to the catch, leaving all fields
                // after that point unassigned.
                boolean status = response.getBoolean("status");
                if (status) {
                	
                	// All hotel fields live under HotelDetailSession; getJSONObject throws if it
                	// is absent.
                	JSONObject hotelDetailSession=response.getJSONObject("HotelDetailSession");
                	hotel_name.setText(hotelDetailSession.getString("HotelName"));
                	hotel_style.setText(hotelDetailSession.getString("SegmentCategoryName"));
                	// Ratings are shown with one decimal, for example 4.66 becomes 4.7, and each
                	// sub-rating gets its Chinese label prefix.
                	evaluation.setText(String.format("%.1f",hotelDetailSession.getDouble("CtripCommRate")));
                	environment.setText("环境 "+String.format("%.1f",hotelDetailSession.getDouble("CommSurroundingRate")));
                	installation.setText("设施 "+String.format("%.1f",hotelDetailSession.getDouble("CommFacilityRate")));
                	service.setText("服务 "+String.format("%.1f",hotelDetailSession.getDouble("CommServiceRate")));
                	sanitation.setText("卫生 "+String.format("%.1f",hotelDetailSession.getDouble("CommCleanRate")));
                	address.setText(hotelDetailSession.getString("Address"));
                	openDate.setText(hotelDetailSession.getString("WhenBuild"));
                	ruzhuDate.setText(ruzhu_Date);
                	zhuDays.setText("住"+zhu_Days+"晚");
                	
                	// Latitude and longitude feed the address click handler through mapX and mapY.
                	mapX=hotelDetailSession.getDouble("Latitude");
                	mapY=hotelDetailSession.getDouble("Longitude");
                	
                	// The description is kept for the hotel info screen and is not shown on this
                	// one.
                	hotelDetail=hotelDetailSession.getString("Description");
                	// getJSONArray throws JSONException when the key is missing or not an array,
                	// so an absent picture list ends processing here.
                	hotelPicList=hotelDetailSession.getJSONArray("HotelPicList");
                    if(hotelPicList!=null){
                    	picNumber.setText(hotelPicList.length()+"张");                        
                    }
                    else{
                    	picNumber.setText("0张");  
                    }
                    
                    ivHotel.setScaleType(ScaleType.FIT_XY);
                    // 没有图片时不加载封面
                    if(hotelPicList!=null && hotelPicList.length()>0){
                        // The cover image is the Url of the first picture entry.
                        String imageUrl = hotelPicList.getJSONObject(0).getString("Url");
                        
                        ivHotel.setScaleType(ScaleType.FIT_XY);
                        ImageManager2.from(mActivity).displayImage(ivHotel, imageUrl, R.mipmap.invite_reg_no_photo);  
                    }
                     

                    // The room list is processed before ServiceDesList, so a failure on an earlier
                    // key leaves serviceDesList null and the detail panel inert.
                    hotelRoomList=hotelDetailSession.getJSONArray("HotelRoomList");                   
                    // An empty room array shows the no-room text and hides the panel.
                    if(hotelRoomList == null || hotelRoomList.length() == 0){
                        txt_noRoom.setVisibility(View.VISIBLE);
                        key_list_panel.setVisibility(View.GONE);
                    }
                    else{
                        txt_noRoom.setVisibility(View.GONE);
                        key_list_panel.setVisibility(View.VISIBLE);
    			        // Builds the rows from the array that was also stored in hotelRoomList.
    			        reflashKeyList(hotelRoomList);
                    }
 
                    // Assigned last; a non-null value means every key above was read.
                    serviceDesList=hotelDetailSession.getJSONArray("ServiceDesList");
                    
                }
                else{
                    // Server-side failure: the msg text is shown and no views are filled.
                    ToastUtil.showLongToast(mActivity,response.getString("msg") );
                }
            } catch (JSONException e) {
            	// Shows the JSONException message, usually naming the missing key.
            	ToastUtil.showLongToast(mActivity,e.getMessage());
            }
        }
    }
	
}
