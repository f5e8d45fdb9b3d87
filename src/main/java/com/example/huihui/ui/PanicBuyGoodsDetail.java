/*
 * Shows one flash-sale goods item and lets the user call its shop, open the shop in a map app,
 * start a purchase, or share the item. On creation the screen binds its views and starts two
 * background requests, both keyed by the goods id from the starting intent. One request fills the
 * goods fields, a countdown, a list of other services and a cover picture; the other fills the
 * shop fields and stores the shop record and phone number. Click handlers read these shared fields
 * later, so they check for null in case a request has not finished. Buying runs a third server
 * check and, on success, forwards the loaded goods data to the purchase screen; sharing goes
 * through a bottom popup.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.layout.SlideImageLayout;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.Util;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicBuyGoodsDetail extends BaseActivity {

	private static final String TAG = "PanicBuyGoodsDetail";
	/**
	 * Reference to the outer activity, used as the context for dialogs, toasts and navigation by
	 * the inner classes, tasks and listeners.
	 */
	private Activity mActivity = PanicBuyGoodsDetail.this;
	private TextView goodsName, price_now,  price_old, shopName,shopAddress,
					 shopOpenTime,askTel,introdution,explain,txt,how_use,
					 soldNum,endTime,buy_role;
	private LinearLayout lv_shopAddress,key_list_panel;
	/**
	 * merchantGoodsId comes from the intent and is sent as panicBuyGoodID in every request and
	 * share link; phone is filled when shop data arrives; realStatus is forwarded by the recharge
	 * dialog.
	 */
	private String merchantGoodsId,phone,realStatus;
	/**
	 * Set on the UI thread by the two load tasks and null until those requests succeed, which is
	 * why click handlers check them before use.
	 */
	private JSONObject GoodsInfo,shopInfo;
	private CustomViewPager pictureList;
	/**
	 * One ImageView per slide page; it must be filled before initeViews runs, because the adapter
	 * and the indicator setup both size themselves from it.
	 */
	private ArrayList<ImageView> imagePageViews=null;
	private ViewGroup imageCircleView = null;
	/**
	 * Indicator dots, index-aligned with imagePageViews and recolored by ImagePageChangeListener.
	 */
	private ImageView[] imageCircleViews = null;
	private SlideImageLayout slideLayout = null;
	private ImageButton btnCall;
	/**
	 * Countdown started once goods data loads and cancelled in onDestroy.
	 */
	private MyCount mc;
	private QQAuth mQQAuth;
	private QQShare mQQShare = null;
	private Tencent tencent;
	private Button btnToken,btnBuyNow,btnShare;
	/**
	 * Sent as the cflag value of a QQ share and left at 0 in this class.
	 */
	private int mExtarFlag = 0;
	private IWXAPI api;
	private SelectPicPopupWindow menuWindow;
	/**
	 * FrontCover URL of the goods, null until the goods load succeeds; used as the share image and
	 * as the source of the WeChat thumbnail.
	 */
	private String picture;
	/**
	 * Target size handed to Util.loadThumb when building the WeChat thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panic_buying_goods_detail);
        
        setTitleColor();
		setBackButtonListener();
		// setView and init must run before the listeners below are attached, since they fill the
		// view fields those listeners are set on.
		setView();	
		init();
		
		// This single id drives all three server requests and every share link built later.
		merchantGoodsId = getIntent().getStringExtra("merchantGoodsId");
		
		
		// 拨打电话
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone(phone);
				
			}
		});
		
		// 商户地点，地图
		lv_shopAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shop data arrives asynchronously, so a tap before it lands is ignored instead of
				// failing.
				if (shopInfo == null) return;
				try {
					openMapActivity(shopInfo.getJSONObject("merchantShop"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//立即购买
		btnBuyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap asks the server again; whether to navigate is decided in
				// PaymentCheckTask.onPostExecute.
				new PaymentCheckTask().execute(merchantGoodsId);
			}
		});
		
		//分享到
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// A fresh popup is built on every tap, so its buttons read the goods name, intro
				// text and picture as they are at that moment.
				menuWindow = new SelectPicPopupWindow(mActivity);
				menuWindow.showAtLocation((View) findViewById(R.id.main),  
				        Gravity.CENTER, 0, 0); 
			}
		});
		
        // 获取邀请令牌
        btnToken=(Button)findViewById(R.id.btnToken);
		btnToken.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, GetToken.class);

			}
		});
		//qq分享
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// QQ friend sharing uses QQShare, built on the QQAuth token, while Qzone sharing uses the
		// separate Tencent instance created next.
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// 微信分享
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID",false);
		
		// Both loads start together and may finish in either order; nothing waits for one before
		// the other.
		new LoadDataTask().execute(merchantGoodsId);
		new LoadShopDataTask().execute(merchantGoodsId);
     
    }

	/**
	 * Looks up every view the screen writes to; btnToken is looked up separately in onCreate.
	 */
	private void init() {		
		goodsName=(TextView)findViewById(R.id.goodsName);
		price_now=(TextView)findViewById(R.id.price_now);
		price_old=(TextView)findViewById(R.id.price_old);
		shopName=(TextView)findViewById(R.id.shopName);
		shopAddress=(TextView)findViewById(R.id.shopAddress);
		shopOpenTime=(TextView)findViewById(R.id.shopOpenTime);
		askTel=(TextView)findViewById(R.id.askTel);
		introdution=(TextView)findViewById(R.id.introdution);
		explain=(TextView)findViewById(R.id.explain);
		txt=(TextView)findViewById(R.id.txt_nootherGoods);
		soldNum=(TextView)findViewById(R.id.soldNum);
		endTime=(TextView)findViewById(R.id.endTime);
		buy_role=(TextView)findViewById(R.id.buy_role);
		how_use=(TextView)findViewById(R.id.how_use);
		btnCall=(ImageButton)findViewById(R.id.btnCall);
		lv_shopAddress=(LinearLayout)findViewById(R.id.lv_shopAddress);
		key_list_panel=(LinearLayout)findViewById(R.id.key_list_panel);
		pictureList=(CustomViewPager)findViewById(R.id.image_slide_page);
		imageCircleView = (ViewGroup)findViewById(R.id.layout_circle_images);
		btnBuyNow=(Button)findViewById(R.id.btnBuyNow);
		btnShare=(Button)findViewById(R.id.btnShare);
	}
	
	/**
	 * Shows only the single cover picture: the page list is replaced by a one-item list, the image
	 * loads into it with a fallback drawable, and initeViews rebinds the pager and dots.
	 */
	private void reflashPictureId(String url)
	{
		imagePageViews = new ArrayList<ImageView>();
		ImageView iv = new ImageView(mActivity);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager2.from(mActivity).displayImage(iv, url, R.mipmap.invite_reg_no_photo);
		imagePageViews.add(iv);		
		initeViews();
	}	
	
	
	
	 // 打开地图
	 public void openMapActivity(JSONObject item) {
		// Latitude comes from MapY and longitude from MapX, so MapY "30.5" and MapX "114.3" give
		// "geo:30.5,114.3", handed to whatever app handles ACTION_VIEW; a missing key only prints
		// the JSON error.
		try {
			String latitude=item.getString("MapY");
			String longitude=item.getString("MapX");
			String uri = "geo:"+  latitude + "," + longitude;

		    Uri u = Uri.parse(uri); 
		    Intent i = new Intent(Intent.ACTION_VIEW, u);
		    mActivity.startActivity(i);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//拔打电话
	public void callPhone(String phone){
		// Goes through a confirm dialog, so no call is placed unless the user presses the positive
		// button.
		dialog(phone);
		  
	}
	protected void dialog(final String phone) {    
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);    
	    builder.setMessage("您确定要拨打电话？");    
	    builder.setTitle("提示");    
	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	
	            dialog.dismiss();      
				Uri uri = Uri.parse("tel:" + phone);
				// ACTION_CALL dials at once instead of opening the dialer, which requires the app
				// to hold the CALL_PHONE permission.
				Intent i = new Intent(Intent.ACTION_CALL, uri);
				mActivity.startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	        }    
	    });    
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
	        @Override    
	        public void onClick(DialogInterface dialog, int which) {   
	            dialog.dismiss(); 
	        }

			
	    });    
	    builder.create().show();    
	}
	/**
	 * Rebuilds the other-services list from scratch: it clears the panel, then inflates one row
	 * per array entry labelled with its ServiceName; an entry missing a key is skipped on its own
	 * and the remaining rows still appear.
	 */
	private void reflashKeyList(JSONArray keyValues) {
		key_list_panel.removeAllViews();
		for (int i = 0; i < keyValues.length(); i++) {
			try {
				final JSONObject keyVal = keyValues.getJSONObject(i);
				View child = LayoutInflater.from(this).inflate(R.layout.goods_other_item, null);
				LinearLayout lv_otherGoods=(LinearLayout) child.findViewById(R.id.lv_otherGoods);
				lv_otherGoods.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row needs the shop id from the shop task, so a tap before that data
						// arrives is ignored.
						if (shopInfo == null) return;
						try {
							// The row's ServiceId is sent as merchantGoodsId, together with the
							// shop's MerchantShopId, to the regular goods detail screen.
							NameValuePair merchantGoodsId=new BasicNameValuePair("merchantGoodsId", keyVal.getString("ServiceId"));
							NameValuePair merchantShopId=new BasicNameValuePair("merchantShopId", shopInfo.getJSONObject("merchantShop").getString("MerchantShopId"));
							IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class,merchantGoodsId,merchantShopId);
						} catch (JSONException e) {				
							e.printStackTrace();
						}
						
					}
				});
				TextView txt_key_value = ((TextView) child.findViewById(R.id.svcName));
				txt_key_value.setText(keyVal.getString("ServiceName"));
				key_list_panel.addView(child);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Low-balance prompt: the positive button opens the recharge screen with realStatus passed as
	 * realAuStatus, and the negative button only closes the dialog.
	 */
	protected void dialog() {    
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);    
	    builder.setMessage("您的账户余额不足，是否立即充值");    
	    builder.setTitle("提示");    
	    builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	
	            dialog.dismiss();      
	            NameValuePair realAuStatus=new BasicNameValuePair("realAuStatus", realStatus);
	            IntentUtil.pushActivityAndValues(mActivity, RechargeType.class,realAuStatus);
	            
	        }    
	    });    
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
	        @Override    
	        public void onClick(DialogInterface dialog, int which) {   
	            dialog.dismiss(); 
	        }

			
	    });    
	    builder.create().show();    
	}
	/**
	 * Sizes the dot array to imagePageViews, then attaches a fresh adapter and page listener to
	 * the pager.
	 */
	private void initeViews() {
		int length = imagePageViews.size();
		imageCircleViews = new ImageView[length];
		
		slideLayout = new SlideImageLayout(mActivity);
	    slideLayout.setCircleImageLayout(length);
	    for (int i = 0; i < length; i++) {
	    	imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
	    	// Dots are added to the layout only when there is more than one picture, so a single
	    	// cover shows none; the array is still filled so onPageSelected can index it.
	    	if(length > 1)
	    		imageCircleView.addView(slideLayout.getLinearLayout(imageCircleViews[i], 10, 10));
	    }
	    
	    pictureList.setAdapter(new SlideImageAdapter());
	    pictureList.setOnPageChangeListener(new ImagePageChangeListener());
		
	}
    
    /**
     * Countdown for the time left in the sale, writing to endTime once per interval given by the
     * caller (1000 ms here).
     */
    class MyCount extends CountDownTimer {     
        public MyCount(long millisInFuture, long countDownInterval) {
           super(millisInFuture, countDownInterval);
       }

       @Override
       public void onFinish() {
           // Shown when the remaining time runs out, including when the starting span was zero or
           // negative.
           endTime.setText("此商品抢购已结束");
       }

       @Override
       public void onTick(long millisUntilFinished) {
    	   // Splits the remaining milliseconds into hours, minutes and seconds with no day field,
    	   // so hours can exceed 24. Example: 3,725,000 ms gives 1 hour, the 125,000 ms left give
    	   // 2 minutes, and the last 5,000 ms give 5 seconds; Html renders each number in red.
    	   long h=3600*1000;
    	   long m=60*1000;
    	   long s=1000;
    	   long hour= millisUntilFinished / h;
    	   long minute=(millisUntilFinished % h) / m;
    	   long second=((millisUntilFinished % h) % m) / s;
           endTime.setText(Html.fromHtml("还剩<font color='#FF0000'>"+hour+"</font>小时"
           		                        +"<font color='#FF0000'>"+minute+"</font>分钟"
        		                        +"<font color='#FF0000'>"+second+"</font>秒结束"));
       }
    }    
	//qq分享
	private void doShareToQQ(final Bundle params){
		// Each share runs on a new thread with a listener whose callbacks are empty, so
		// completion, cancel and error produce no feedback on screen.
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				 mQQShare.shareToQQ(mActivity, params, new IUiListener() {

					@Override
					public void onCancel() {			
					}

					@Override
					public void onComplete(Object response) {	
					}

					@Override
					public void onError(UiError e) {	
						
					}
					 
				 });
			 }
		 }).start();
	}
	 private void doShareToQzone(final Bundle params) {
		 // Follows the same pattern as doShareToQQ, but goes through the Tencent instance's Qzone
		 // call.
		 new Thread(new Runnable() {
			 @Override
			 public void run() {
				 tencent.shareToQzone(mActivity, params, new IUiListener() {

					@Override
					public void onCancel() {		
					}

					@Override
					public void onError(UiError e) {					
					}

					@Override
					public void onComplete(Object response) {
					}
				 });
			 }
		 }).start();
	 }
	 //选择分享
	 public class SelectPicPopupWindow extends PopupWindow {
		 
		    private View mMenuView;
		  
		    /**
		     * Inflates the share menu and wires its buttons, then makes the popup full width, wrap
		     * height, focusable, bottom-animated and transparent-backed.
		     */
		    public SelectPicPopupWindow(Activity context) {
		        super(context);
		        LayoutInflater inflater = (LayoutInflater) context
		                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);             
		        mMenuView = inflater.inflate(R.layout.item_share, null);
		        ImageButton btn_qqShare = (ImageButton) mMenuView.findViewById(R.id.btn_qqShare);
		        ImageButton btn_zoomShare = (ImageButton) mMenuView.findViewById(R.id.btn_zoomShare);
		        ImageButton btn_weixinShare = (ImageButton) mMenuView.findViewById(R.id.btn_weixinShare);
		        ImageButton btn_friendShare = (ImageButton) mMenuView.findViewById(R.id.btn_friendShare);
		        ImageButton btn_huihuiShare = (ImageButton) mMenuView.findViewById(R.id.btn_huihuiShare);
		        ImageButton btn_huihuifriend = (ImageButton) mMenuView.findViewById(R.id.btn_huihuifriend);
		        Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		        
		        //QQ好友分享
		        btn_qqShare.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Every value is read when the button is tapped, so a share made before
		            	// the goods load carries empty text and a null picture.
		            	Bundle params = new Bundle();
		                params.putString("title",goodsName.getText().toString());
		                params.putString("imageUrl", picture);
		                params.putString("targetUrl","http://wx.shop.example/merchant_web/PanicBuying_detail.aspx?id="+merchantGoodsId);
		                params.putString("summary", introdution.getText().toString());
		                params.putString("appName", "示例商城");
		                params.putInt("req_type", 1);
		                params.putInt("cflag", mExtarFlag);
		                doShareToQQ(params);
		                SelectPicPopupWindow.this.dismiss();
		            }
		        });
		        //QQ空间
		        btn_zoomShare.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                Bundle params = new Bundle();
		                params.putString("title", goodsName.getText().toString());
		                // Qzone takes its image URLs as a list, unlike the single string used for
		                // QQ friends.
		                ArrayList<String> imageUrls = new ArrayList<String>();
		                imageUrls.add(picture);
		                params.putStringArrayList("imageUrl", imageUrls);
		                params.putString("targetUrl", "http://wx.shop.example/merchant_web/PanicBuying_detail.aspx?id="+merchantGoodsId);
		                params.putString("summary",introdution.getText().toString());
		                params.putString("appName", "示例商城");
		                params.putInt("req_type", 1);
		                doShareToQzone(params);
		                SelectPicPopupWindow.this.dismiss();
		                
		            }
		        });
		        //微信好友
		        btn_weixinShare.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Title and description are read from the views on the UI thread before
		            	// the worker starts; the worker builds the message because loading the
		            	// thumbnail from the picture URL is network I/O.
		            	final String title = goodsName.getText().toString();
		            	final String description = introdution.getText().toString();
		            	new Thread(new Runnable() {
		            	@Override
		            	public void run() {
		            	try 
		            	{
		            		// The app is registered with the WeChat API on every share, just
		            		// before sendReq.
		            		api.registerApp("YOUR_WX_APP_ID");
		            		WXWebpageObject webpage = new WXWebpageObject();
		            		webpage.webpageUrl = "http://wx.shop.example/merchant_web/PanicBuying_detail.aspx?id="+merchantGoodsId;
		            		WXMediaMessage msg = new WXMediaMessage(webpage);
		            		msg.title = title;
		            		msg.description = description;
		            		// A bad URL or an I/O failure while loading the thumbnail aborts the
		            		// whole send, and only the stack trace is printed.
		            		msg.thumbData = Util.loadThumb(new URL(picture), THUMB_SIZE);
		            		SendMessageToWX.Req req = new SendMessageToWX.Req();
		            		req.transaction = buildTransaction("webpage");
		            		req.message = msg;
		            		// WXSceneSession sends to a chat; the moments handler below differs
		            		// only in the scene value.
		            		req.scene = SendMessageToWX.Req.WXSceneSession;
		            		api.sendReq(req);
		            		}
		            	catch (MalformedURLException e)
		            	{
		            		e.printStackTrace();
		            	}
		            	catch (IOException e)
		            	{
		            		e.printStackTrace();
		            	}
		            	}
		            	}).start();
		            	 // The popup closes at once, without waiting for the worker thread.
		            	 SelectPicPopupWindow.this.dismiss();
		            }
		        });
		        
		        // 朋友圈
		        btn_friendShare.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	final String title = goodsName.getText().toString();
		            	final String description = introdution.getText().toString();
		            	new Thread(new Runnable() {
		            	@Override
		            	public void run() {
		            	try 
		            	{
		            		api.registerApp("YOUR_WX_APP_ID");
		            		WXWebpageObject webpage = new WXWebpageObject();
		            		webpage.webpageUrl = "http://wx.shop.example/merchant_web/PanicBuying_detail.aspx?id="+merchantGoodsId;
		            		WXMediaMessage msg = new WXMediaMessage(webpage);
		            		msg.title = title;
		            		msg.description = description;
		            		msg.thumbData = Util.loadThumb(new URL(picture), THUMB_SIZE);
		            		SendMessageToWX.Req req = new SendMessageToWX.Req();
		            		req.transaction = buildTransaction("webpage");
		            		req.message = msg;
		            		// WXSceneTimeline posts the same webpage message to moments instead of
		            		// a chat.
		            		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		            		api.sendReq(req);
		            		}
		            	catch (MalformedURLException e)
		            	{
		            		e.printStackTrace();
		            	}
		            	catch (IOException e)
		            	{
		            		e.printStackTrace();
		            	}
		            	}
		            	}).start();
		            	 SelectPicPopupWindow.this.dismiss();
		            }
		        });
		        
		        //微会微友
		        btn_huihuiShare.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            }
		        });//会会空间
		        btn_huihuifriend.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Hands the link to ShareHuihuiSpace as string extras: infokey "3", a
		            	// fixed title, the picture as logo, the intro text and the same detail
		            	// link.
		            	NameValuePair infokey=new BasicNameValuePair("infokey", "3");
		            	NameValuePair SvcName=new BasicNameValuePair("svcName", "分享一条链接");
		            	NameValuePair Logo=new BasicNameValuePair("logo", picture);
		            	NameValuePair SvcDetail=new BasicNameValuePair("svcDetail", introdution.getText().toString());
		            	NameValuePair Web=new BasicNameValuePair("webUrl", "http://wx.shop.example/merchant_web/PanicBuying_detail.aspx?id="+merchantGoodsId);
		            	IntentUtil.pushActivityAndValues(mActivity, ShareHuihuiSpace.class, 
		            			                         infokey,Web,SvcName,SvcDetail,Logo);
		            	SelectPicPopupWindow.this.dismiss();
		            }
		        });
		        //取消分享
		        btn_cancel.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	SelectPicPopupWindow.this.dismiss();
		            }
		        });
		     
		        //设置SelectPicPopupWindow的View
		        this.setContentView(mMenuView);
		        //设置SelectPicPopupWindow弹出窗体的宽
		        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		        //设置SelectPicPopupWindow弹出窗体的高	
		        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		        //设置SelectPicPopupWindow弹出窗体可点击
		        this.setFocusable(true);
		        //设置SelectPicPopupWindow弹出窗体动画效果
		        this.setAnimationStyle(R.style.AnimBottom);
		        //实例化一个ColorDrawable颜色为透明
		        ColorDrawable dw = new ColorDrawable(0);
		        //设置SelectPicPopupWindow弹出窗体的背景
		        this.setBackgroundDrawable(dw);
		        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		        mMenuView.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Compares where the finger lifts with the top of ll_popup, so a release
						// on the transparent area above the panel dismisses it; returning true
						// consumes every touch on the root view.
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
	 * Pager adapter over imagePageViews using the older View-based callbacks; each page object is
	 * the stored ImageView itself, so isViewFromObject compares by identity.
	 */
	private class SlideImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(imagePageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imagePageViews.get(arg1));
			return imagePageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so the pager rebuilds its pages from imagePageViews after
			// a restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}
	
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
             
			// Marks the selected dot blue and all others white; setting the selected one inside
			// the loop on each pass gives the same result as setting it once.
			slideLayout.setPageIndex(index);
			
			for (int i = 0; i < imageCircleViews.length; i++) {
				imageCircleViews[index].setBackgroundResource(R.mipmap.blue);
				if (index != i) {
					imageCircleViews[i].setBackgroundResource(R.mipmap.white);
				}
			}
			
		}
	}
    /**
     * Fetches the goods record behind a loading dialog; doInBackground returns null on any
     * failure, such as a network error or a body that is not JSON, and onPostExecute reports that
     * with a generic toast.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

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
		    
			// Each task rebuilds the stored member id and the server key and sends them with its
			// request.
			String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);						
			NameValuePair uid=new BasicNameValuePair("memberId",memberId);
			NameValuePair key=CommonUtil.getServerKey(mActivity);
			NameValuePair goodsId=new BasicNameValuePair("panicBuyGoodID", params[0]);
			
	
			String url="http://203.0.113.10:8010/HuiHuiApple/WisdomInfo.ashx";
			String resJson = HttpUtils.postByHttpClient(mActivity, url,uid,key,goodsId);
			json = new JSONObject(resJson);
	
		    } catch (Exception e) {
		    	Log.e(TAG, "网络请求失败", e);
		    }
		    return json;
		}
	
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(null == response){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
		    } else {
		    	try {
		    	// A false status shows the server's msg and leaves every field unset.
		    	Boolean result = response.getBoolean("status");
		    	if(result){
		    		
				    	GoodsInfo = response.getJSONObject("PanBuyGood");
				    	goodsName.setText(GoodsInfo.getString("GoodName"));
				    	// Example: a Price of 12.5 shows "12.50", and an OriginalPrice of 20 shows
				    	// "￥20.00元" in strike-through.
				    	price_now.setText(String.format("%.2f", GoodsInfo.getDouble("Price")));
				    	price_old.setText(String.format("￥%.2f元", GoodsInfo.getDouble("OriginalPrice")));
				    	price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				    	soldNum.setText(GoodsInfo.getString("BuyedQuantity")+"人已购买");
				    	//结束时间
				    	SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	    			
						// Both times are parsed with the same pattern and the span is taken
						// against the server's NowDateTime, so the device clock does not affect
						// it. Example: an end of 12:00:00 and a now of 10:30:00 give 5,400,000 ms.
						long endTimer=sd.parse(GoodsInfo.getString("PanicBuyDateTimeE")).getTime(); //获得 某个时间的毫秒数
						long startTimer=sd.parse(GoodsInfo.getString("NowDateTime")).getTime();	
						long LastTime=endTimer-startTimer;
						mc = new MyCount(LastTime, 1000);
						mc.start();					
						//介绍
						introdution.setText(GoodsInfo.getString("GoodSimpleName"));
						explain.setText(GoodsInfo.getString("GoodDetail"));
						buy_role.setText(GoodsInfo.getString("GoodRule"));
						how_use.setText(GoodsInfo.getString("HowUse"));
						//其他商品
						JSONArray item=GoodsInfo.getJSONArray("ServiceList");
						// An empty service list shows the no-other-goods text and hides the panel.
						if(null==item||item.length()==0)
						{
							txt.setVisibility(View.VISIBLE);
							key_list_panel.setVisibility(View.GONE);							 
						}
						else
						{
							txt.setVisibility(View.GONE);
							key_list_panel.setVisibility(View.VISIBLE);	
							reflashKeyList(item);	
						}

												
						// picture is set last, so a JSON or date error in an earlier step of this
						// try block leaves it null and the slide empty.
						picture = GoodsInfo.getString("FrontCover");						
						reflashPictureId(picture);

		    	} else {
		    		ToastUtil.showLongToast(mActivity, response.getString("msg"));
		    	}
			
		    	} catch (JSONException e) {
		    		ToastUtil.showLongToast(mActivity, e.getMessage());
				} catch (ParseException e) {				
					// A parse failure is only printed, and every field after the time step stays
					// unset.
					e.printStackTrace();
				}
		    }
		}
    }
    //获取商户信息
    private class LoadShopDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Loads the shop list for the goods without a wait dialog; only the first shop in the
		 * array is used.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
		    try {
		    
			String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
			NameValuePair uid=new BasicNameValuePair("memberId",memberId);
			NameValuePair key=CommonUtil.getServerKey(mActivity);
			NameValuePair goodsId=new BasicNameValuePair("panicBuyGoodID", params[0]);
		
			
	
			String url="http://203.0.113.10:8010/HuiHuiApple/WisdomBuyShopList.ashx";
			String resJson = HttpUtils.postByHttpClient(mActivity, url,uid,key,goodsId);
			json = new JSONObject(resJson);
	
		    } catch (Exception e) {
		    	Log.e(TAG, "网络请求失败", e);
		    }
		    return json;
		}
	
		@Override
		protected void onPostExecute(JSONObject response) {
			if(null == response){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
		    } else {
		    	try {
		    	Boolean result = response.getBoolean("status");
		    	if(result){
		    		 JSONArray shop = response.getJSONArray("merchantShop");
		    		 // An empty array throws JSONException here, which shows the exception message
		    		 // as a toast.
		    		 shopInfo = shop.getJSONObject(0);//转成JSONObject
		    		 shopName.setText(shopInfo.getString("ShopName"));
		    		 shopAddress.setText(shopInfo.getString("Address"));
		    		 shopOpenTime.setText("营业时间:"+shopInfo.getString("OpeningHours"));
		    		 askTel.setText("咨询电话:"+shopInfo.getString("Phone"));
		    		 // The raw number is kept for the call dialog, while askTel shows it with a
		    		 // label.
		    		 phone = shopInfo.getString("Phone");

		    	} else {
		    		ToastUtil.showLongToast(mActivity, response.getString("msg"));

		    	}
			
		    	} catch (JSONException e) {
		    		ToastUtil.showLongToast(mActivity, e.getMessage());
				}
		    }
		}
    }
  //点击立即购买时，检查用户信息和商品信息
    private class PaymentCheckTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, 
			mActivity.getString(R.string.message_title_tip),
			mActivity.getString(R.string.message_wait_load_data));
		}

		/**
		 * Asks the server whether this member may buy this goods; the body is handled the same way
		 * as in the load tasks, with null on any failure.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
		    try {
		    
			String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);						
			NameValuePair uid=new BasicNameValuePair("memberid",memberId);
			NameValuePair key=CommonUtil.getServerKey(mActivity);
            NameValuePair GoodId=new BasicNameValuePair("panicBuyGoodID", params[0]);
			
	
			String url="http://203.0.113.10:8010/HuiHuiApple/WisdomPaymentCheck_1.ashx";
			String resJson = HttpUtils.postByHttpClient(mActivity, url,uid,key,GoodId);
			json = new JSONObject(resJson);
	
		    } catch (Exception e) {
		    	Log.e(TAG, "网络请求失败", e);
		    }
		    return json;
		}
	
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(null == response){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
		    } else {
		    	try {
		    	Boolean result = response.getBoolean("status");
		    	if(result){
		    		//正确返回
		    		if (GoodsInfo == null) {
		    			ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
		    			return;
		    		}
		        	// Values passed to PanicBuyingNow come from the locally loaded GoodsInfo, not
		        	// from this response.
		        	NameValuePair panicBuyGoodID=new BasicNameValuePair("panicBuyGoodID", GoodsInfo.getString("PanicBuyGoodID"));
					NameValuePair logo=new BasicNameValuePair("logo", GoodsInfo.getString("FrontCover"));
					NameValuePair name=new BasicNameValuePair("name", GoodsInfo.getString("GoodName"));
					NameValuePair price=new BasicNameValuePair("price", GoodsInfo.getString("Price"));
					NameValuePair TokenUse=new BasicNameValuePair("TokenUse", GoodsInfo.getString("InviteTokenUse"));
					IntentUtil.pushActivityAndValues(mActivity, PanicBuyingNow.class, panicBuyGoodID,logo,price,TokenUse,name);  	    

		    	} else {
		    		// The server's msg is always shown first; codes 0 to 5 and 7 add a second
		    		// toast with local text, any other code gets only the server message, and a
		    		// missing ErrorCode falls into the JSONException toast.
		    		String code=response.getString("ErrorCode");			
		    		ToastUtil.showLongToast(mActivity, response.getString("msg"));
		    		if(code.equals("0"))
		    		{
		    			ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录！");
		    		}else if(code.equals("1"))
		    		{
		    			ToastUtil.showLongToast(mActivity, "账号已被锁定！");  			
		    		}else if(code.equals("2"))
		    		{
		    			ToastUtil.showLongToast(mActivity, "您抢购的商品不存在！");
		    			
		    		}else if(code.equals("3"))
		    		{
		    			ToastUtil.showLongToast(mActivity, "请在活动进行时间内抢购！");
		    			
		    		}else if(code.equals("4"))
		    		{
		    			ToastUtil.showLongToast(mActivity, "商品抢购时间已结束,请等待下次抢购！");
		    			
		    		}else if(code.equals("5"))
		    		{
		    			ToastUtil.showLongToast(mActivity, "商品已被抢光，请等待下次抢购活动！");
		    			
		    		}else if(code.equals("7"))
		    		{
		    			ToastUtil.showLongToast(mActivity, "您的邀请令牌不足，可邀请好友获得令牌！");
		    		}
		    	
		    	}
			
		    	} catch (JSONException e) {
		    		ToastUtil.showLongToast(mActivity, e.getMessage());
				}
		    }
		}
    }
    
    
    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick writes to endTime after the screen is gone; mc stays null
        // if the goods never loaded.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    private String buildTransaction(final String type)
	{
		// Builds a transaction id for a WeChat request from the type and the current time, e.g.
		// "webpage" at 1234567 ms gives "webpage1234567"; a null type gives the milliseconds
		// alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
