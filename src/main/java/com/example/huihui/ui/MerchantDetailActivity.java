/*
 * Shows one merchant record that arrives as a JSON string extra, fills an editable form from it,
 * and lets the user change it, submit it for review or delete it through background HTTP posts.
 * onCreate parses the extra into item, init copies its fields into the views and into ID fields,
 * and each picker's result comes back through onActivityResult keyed by request codes 100 to 103,
 * 1001 and 1002. Chosen images are scaled, compressed and written to fixed files under
 * SD_CARD_TEMP_DIR, and MerchantSubmitTask uploads those files by path. IDs such as secondId,
 * cityId, bankCode and orgValue are shared between the pickers and the submit task. A successful
 * submit or option call reloads the record list screen and closes this one.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.AsyncImageLoader;
import com.example.huihui.util.AsyncImageLoader.ImageCallBack;
import com.example.huihui.util.CommonUtil;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the logo and licence image views can share onClick, which
 * records the pressed view in pressBtn before any photo is taken or picked.
 */
public class MerchantDetailActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Holds this activity so anonymous listeners, popups and AsyncTasks can use it as their
	 * Context without qualifying the outer class.
	 */
	private Activity mActivity;
	private static String TAG = "MerchantDetailActivity";

	/**
	 * Assigned inside SelectClassPopupWindow's constructor each time the model popup is built, and
	 * shows priceList through pla.
	 */
	private ListView rootList;
	
	private EditText etMerchantType, etStyle, etAllName, etSimpleName, etPhone, etCity, etAbstract;
	private EditText business_licence_number, legal_person, authority_person, authority_email, legal_person_number;
	private EditText account_type,bank_account,bank_UserName, bank_name, bank_net;
	private EditText identification_cardNumber;

	/**
	 * Image views used as buttons; their identity is compared against pressBtn to decide which
	 * image a camera or gallery result belongs to.
	 */
	private ImageView btnLogo, btnBusiness;
	
	private Button btnVerify, btnEdit, btnDelete,btn_manager;
	private LinearLayout lv_idCard;
	private TextView txt_reason;
	private TextView mctModel;

	/**
	 * Last view passed to onClick; onActivityResult reads it later, so it must still name the
	 * pressed image view when the picker returns.
	 */
	private View pressBtn;

	private Bitmap bitmapL;
	private Bitmap bitmapB;
	/**
	 * Set true once a newly taken or picked logo or licence image has been written to its SD card
	 * file.
	 */
	private boolean flagL;
	private boolean flagB;

	/**
	 * Read from the record in init and sent back unchanged by MerchantSubmitTask, which sends "0"
	 * for any that is null.
	 */
	private String phone, cityCode, provinceId, memberBankCardId, bankId;
	/**
	 * Set by init from the record and replaced by picker results; firstId is only set by a request
	 * 101 result, so the second-level picker needs a first-level pick in the same session.
	 */
	private String secondId, firstId, cityId, bankCode, accountTypeId,orgValue;
	private String merchantId;
	/**
	 * Parsed merchant record; stays null when the extra cannot be parsed, and init reads every
	 * form value from it.
	 */
	private JSONObject item;
	private String merchant,allName, status, mctModelId;
	
	/**
	 * Display strings for the cloud menu models, rebuilt by ModelListTask in the same loop and
	 * order as modelList, so index i of both describes the same model.
	 */
	private List<String> priceList = new ArrayList<String>();
	private PriceListAdapter pla; 
	
	private Drawable logoImage;
	private Drawable businessImage;
	
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Request codes for camera and gallery results, kept apart from the 100 to 103 codes used by
	 * the category, city and branch pickers.
	 */
	private final static int TAKE_CAMERA_ID = 1001;
	private final static int TAKE_GALLERY_ID = 1002;

	/**
	 * Target file handed to the camera app; onActivityResult only decodes a camera photo when this
	 * file exists.
	 */
	private File cameraFile;
	private int reqCode;
	/**
	 * dialog1 and dialog2 cache the account type and bank dialogs so each is built once and reused
	 * on later taps.
	 */
	private AlertDialog dialog, dialog1, dialog2;
	private JSONArray modelList;
	private SelectClassPopupWindow menuWindow;
	private SelectPicPopupWindow picWindow;
	
	private MerchantRecordActivity mctList;
	
	/**
	 * Built once when the class loads from the external storage root; every image file below lives
	 * in this directory.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/cityandcity/CacheDir";

	/**
	 * Full-size logo and licence images; the camera writes straight to them and saveImage rewrites
	 * them, and MerchantSubmitTask uploads them by these paths.
	 */
	public static final String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR
			+ "/image_l.jpg";
	public static final String SD_CARD_IMAGE_B = SD_CARD_TEMP_DIR
			+ "/image_b.jpg";

	// 大，中，小图片
	public static final String SD_CARD_IMAGE_X = SD_CARD_TEMP_DIR
			+ "/image_x.jpg";
	/**
	 * Together with SD_CARD_IMAGE_X these hold the logo scaled to 136, 80 and 68 pixels square by
	 * onActivityResult.
	 */
	public static final String SD_CARD_IMAGE_M = SD_CARD_TEMP_DIR
			+ "/image_m.jpg";
	public static final String SD_CARD_IMAGE_S = SD_CARD_TEMP_DIR
			+ "/image_s.jpg";
	
	/**
	 * Index last tapped in the model popup; ChangeModelTask.onPostExecute reads it to show the
	 * chosen model's name.
	 */
	private int pos = 0; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any listener or task below runs, since all of them use mActivity as
		// their Context.
		mActivity = this;
		setContentView(R.layout.merchants_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		// The list screen instance, used after a successful submit, review or delete to reload its
		// data before this screen finishes.
		mctList = MerchantRecordActivity.getInstance();

		// The whole record is passed as JSON text; if parsing fails item stays null and init
		// cannot read any field.
		merchant = getIntent().getStringExtra("merchant");
		System.out.println("数据：" + merchant);
		try {
			item = new JSONObject(merchant);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run before the listeners below are attached, because init is what looks up
		// etMerchantType, mctModel, btnEdit and the other views they use.
		init();
		
		
		
		// The model popup cannot open until the list arrives, so the tap only starts ModelListTask
		// and the popup is shown from its onPostExecute.
		mctModel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ModelListTask().execute("");
			}
		});
		
		
		
		
		// Request 101 opens the category picker; its ClassName and ClassID result fill the
		// first-level field and firstId.
		etMerchantType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reqCode = 101;
				NameValuePair nvp = new BasicNameValuePair("type", "category");
				IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, nvp);
			}
		});

		// init never sets firstId, so the second-level picker is blocked until a first-level
		// category has been picked in this session.
		etStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reqCode = 102;
				
				if (firstId == null || firstId.equals("")) {
					showLongToast("请先选择商户一级类别");
				} else {
					NameValuePair fid = new BasicNameValuePair("categoryId", firstId);
					NameValuePair ns = new BasicNameValuePair("type", "project");
					IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, fid, ns);
				}
				
			}
		});
		
		// Request 103 opens the city picker; its CityName and CityId result fill etCity and
		// cityId.
		etCity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reqCode = 103;
				NameValuePair city = new BasicNameValuePair("type", "city");
				IntentUtil.pushActivityForResult(mActivity, SelectOneCity.class, reqCode, city);
				
			}
		});
		
		// The dialog is built on first tap and reused, so its items and listener stay the same for
		// the life of the activity.
		account_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog().show();
			}
		});
		
		// Picking a bank also clears the branch text and orgValue, because a branch belongs to the
		// previously chosen bank.
		bank_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBankSelectDialog().show();
			}
		});
		
		// The branch list is filtered by the current bankCode; request code 100 is also the result
		// code onActivityResult requires before it accepts the branch.
		bank_net.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair nvp = new BasicNameValuePair("orgCode", bankCode);
				IntentUtil.pushActivityForResult(mActivity, SelectBankStationActivity.class, 100, nvp);
			}
		});
		
		// Looked up here rather than in init, so it stays visible whatever the status; it passes
		// merchantId, status and allName to ShopRecordActivity.
		btn_manager = (Button) findViewById(R.id.managerShop);
		btn_manager.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NameValuePair mctId = new BasicNameValuePair("merchantId",merchantId);
				NameValuePair Status = new BasicNameValuePair("status",status);
				NameValuePair AllName = new BasicNameValuePair("allName",allName);
				IntentUtil.pushActivityAndValues(mActivity, ShopRecordActivity.class, mctId,Status,AllName);
				
			}
		});

		// Checks each field in a fixed order, toasts the first problem and stops; only when all
		// checks pass does it ask for confirmation and start MerchantSubmitTask.
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These locals are captured by the confirm listener below, so each one that is
				// captured must be assigned only once to stay effectively final; classId is reused
				// for two checks but never captured.
				String classId, allName, simpleName, phone, city, mctAbstract, 
				legal_personName,authority_personName, authorityEmail, legal_personNumber, accountType, 
				bankName, bankNet, userName, bankAccount, identification_card;
				
				// The category texts are only checked for being non-empty; the value actually
				// submitted is secondId, not this text.
				classId = etMerchantType.getText().toString().trim();
				if (TextUtils.isEmpty(classId)) {
					showLongToast("请选择商户类别");
				} else {

					classId = etStyle.getText().toString().trim();
					if (TextUtils.isEmpty(classId)) {
						showLongToast("请选择商户二级类别");
					} else {

						allName = etAllName.getText().toString().trim();
						if (TextUtils.isEmpty(allName)) {
							showLongToast("请输入商户全称");
						} else {

							simpleName = etSimpleName.getText().toString().trim();
							if (TextUtils.isEmpty(simpleName)) {
								showLongToast("请输入商户简称");
							} else {

								phone = etPhone.getText().toString().trim();
								if (TextUtils.isEmpty(phone)) {
									showLongToast("请输入联系电话");
								} else {
									// Accepts 11 or 12 characters; for example a 10-character
									// number fails with the second message, and a 12-character one
									// passes.
									if (phone.length() <11  || phone.length() > 12) {
										showLongToast("请输入正确的联系电话");
									} else {

										city = etCity.getText().toString().trim();
										if (TextUtils.isEmpty(city)) {
											showLongToast("请选择城市");
										} else {

											mctAbstract = etAbstract.getText().toString().trim();
											if (TextUtils.isEmpty(mctAbstract)) {
												showLongToast("请输入商户简介");
											} else {
												String zhizhao = business_licence_number.getText().toString().trim();
												if (TextUtils.isEmpty(zhizhao)) {
													showLongToast("请输入营业执照号");
												} else {

													legal_personName = legal_person.getText().toString().trim();
													if (TextUtils.isEmpty(legal_personName)) {
														showLongToast("请输入法人代表");
													} else {

														authority_personName = authority_person.getText().toString().trim();
														if (TextUtils.isEmpty(authority_personName)) {
															showLongToast("请输入官方联系人");
														} else {

															authorityEmail = authority_email.getText().toString().trim();
															if (TextUtils.isEmpty(authorityEmail)) {
																showLongToast("请输入官方邮箱");
															} else {

																legal_personNumber = legal_person_number.getText().toString().trim();
																if (TextUtils.isEmpty(legal_personNumber)) {
																	showLongToast("请输入法人手机");
																} else {
																	// The legal person's phone must be exactly 11
																	// characters, stricter than the 11 or 12 allowed for
																	// the merchant phone above.
																	if (legal_personNumber.length() != 11) {
																		showLongToast("请输入正确的法人手机号码");
																	} else {

																		accountType = account_type.getText().toString().trim();
																		if (TextUtils.isEmpty(accountType)) {
																			showLongToast("请选择账户类型");
																		} else {

																			// Maps the display text back to the category code:
																			// "个人账户" gives "1" and any other text gives "3", the
																			// reverse of the mapping in init.
																			if (accountType.equals("个人账户")) {
																				accountTypeId = "1";
																			} else {
																				accountTypeId = "3";
																			}

																			bankNet = bank_net.getText().toString().trim();
																			if (TextUtils.isEmpty(bankNet)) {
																				showLongToast("请输入银行网点");
																			} else {

																				userName = bank_UserName.getText().toString().trim();
																				if (TextUtils.isEmpty(userName)) {
																					showLongToast("请输入账户名");
																				} else {

																					bankAccount = bank_account.getText().toString().trim();
																					if (TextUtils.isEmpty(bankAccount)) {
																						showLongToast("请输入账号");
																					} else {

																						identification_card = identification_cardNumber.getText().toString().trim();
																						// The ID card number is only required when the
																						// account is personal; a public account may leave it
																						// empty.
																						if (TextUtils.isEmpty(identification_card) && accountType.equals("个人账户")) {
																							showLongToast("请输入身份证号");
																						} else {

																							bankName = bank_name.getText().toString().trim();
																							if (TextUtils.isEmpty(bankName)) {
																								showLongToast("请选择银行");
																								} else {
																									AlertDialog.Builder builder = new AlertDialog.Builder(MerchantDetailActivity.this);
																									builder.setMessage("您确定要修改商户信息么？");
																									builder.setTitle("提示");
																									builder.setPositiveButton("确认",
																										new DialogInterface.OnClickListener() {
																											@Override
																											public void onClick(DialogInterface dialog, int which) {
																												dialog.dismiss();
																												// Arguments are positional and become params[0] to
																												// params[24] in MerchantSubmitTask; the empty
																												// strings fill the website, tags, tax certificate,
																												// treasurer, treasurer phone and fax slots, and
																												// cityId, bankCode and orgValue come from fields
																												// rather than the form.
																												new MerchantSubmitTask().execute(secondId, allName, simpleName, phone, "", "",
																												cityId, mctAbstract, zhizhao, "", 
																												legal_personName, 
																												authority_personName, 
																												"", 
																												"", 
																												"",
																												authorityEmail, 
																												legal_personNumber, 
																												accountTypeId, 
																												bankName, 
																												bankCode, 
																												bankNet, 
																												orgValue, 
																												userName, 
																												bankAccount,
																												identification_card
																												);
																										
																												}
																											});
																									builder
																										.setNegativeButton("取消",
																										new DialogInterface.OnClickListener() {

																											@Override
																											public void onClick(DialogInterface dialog, int which) {
																												dialog.dismiss();
																												}
																											});
																										builder.create().show();
																										}

																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
										}
								}
							}
						}
					}
				}

		});

		// Confirms, then sends option "1" for this merchant through optionTask.
		btnVerify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogVerify();
			}
		});

		// Confirms, then sends option "2" for this merchant through optionTask.
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogDelete();
			}
		});

	}

	/**
	 * Looks up the views, then copies the record into them; any missing key throws JSONException,
	 * which the catch below swallows, so every later step, including the status lock, is skipped.
	 */
	private void init() {

		try {
			etMerchantType = (EditText) findViewById(R.id.etMerchantType);
			etStyle = (EditText) findViewById(R.id.etStyle);
			etAllName = (EditText) findViewById(R.id.etAllName);
			etSimpleName = (EditText) findViewById(R.id.etSimpleName);
			etPhone = (EditText) findViewById(R.id.etPhone);
			etCity = (EditText) findViewById(R.id.etCity);
			etAbstract = (EditText) findViewById(R.id.etAbstract);
			business_licence_number = (EditText) findViewById(R.id.business_licence_number);
			legal_person = (EditText) findViewById(R.id.legal_person);
			authority_person = (EditText) findViewById(R.id.authority_person);
			authority_email = (EditText) findViewById(R.id.authority_email);
			legal_person_number = (EditText) findViewById(R.id.legal_person_number);
			account_type = (EditText) findViewById(R.id.account_type);
			bank_name = (EditText) findViewById(R.id.bankName);
			bank_net = (EditText) findViewById(R.id.bank_net);
			bank_UserName = (EditText) findViewById(R.id.bank_UserName);
			bank_account = (EditText) findViewById(R.id.bank_account);
		 	identification_cardNumber = (EditText) findViewById(R.id.identification_cardNumber);
			lv_idCard = (LinearLayout) findViewById(R.id.lv_idCard);
			btnVerify = (Button) findViewById(R.id.btnVerify);
			btnEdit = (Button) findViewById(R.id.btnEdit);
			btnDelete = (Button) findViewById(R.id.btnDelete);
			btnLogo = (ImageView) findViewById(R.id.uploadLogo);
			btnLogo.setOnClickListener(this);
			btnBusiness = (ImageView) findViewById(R.id.uploadBusiness);
			btnBusiness.setOnClickListener(this);
			txt_reason = (TextView) findViewById(R.id.txt_reason);
			mctModel = (TextView) findViewById(R.id.mctModel);

			// These three are read first because the status decides which parts of the form are
			// shown and whether it stays editable.
			merchantId = item.getString("MerchantID");
			allName = item.getString("AllName");
			status = item.getString("Status");
			
			
			// Only contracted merchants show the model selector; the record's model ID is
			// one-based and PriceListAdapter.cur_pos is a zero-based static index, so "3" becomes
			// 2 and an empty ID becomes 0.
			if(status.equals("Contracted")){
				mctModel.setVisibility(View.VISIBLE);
				
				mctModelId = item.getString("CloudMenuModelID");
				
				if (mctModelId != null && !mctModelId.equals("")) {
					PriceListAdapter.cur_pos = Integer.parseInt(mctModelId) - 1;
				}else{
					PriceListAdapter.cur_pos = 0;
				}
				mctModel.setText(item.getString("CloudMenuModelName"));
			
			}else{
				mctModel.setVisibility(View.GONE);
			}
			
			memberBankCardId = item.getString("MemberBankCardID");
			bankId = item.getString("BankID");
			phone = item.getString("Phone");
			provinceId = item.getString("ProvinceID");
			cityCode = item.getString("CityCode");
			// A returned or stopped merchant shows the record's Description as the reason.
			if (status.equals("Returned") || status.equals("Stop")) {
				txt_reason.setVisibility(View.VISIBLE);
				txt_reason.setText("原因：" + item.getString("Description"));
			} 
				etMerchantType.setText(item.getString("ClassParentName"));
				etStyle.setText(item.getString("ClassName"));
				secondId = item.getString("ClassID");
				etAllName.setText(item.getString("AllName"));
				etSimpleName.setText(item.getString("Abbreviation"));
				etPhone.setText(item.getString("Tel"));
				etCity.setText(item.getString("CityName"));
				cityId = item.getString("CityID");
				etAbstract.setText(item.getString("BriefIntro"));
				business_licence_number.setText(item.getString("BusinessLicense"));
				legal_person.setText(item.getString("Legal"));
				authority_person.setText(item.getString("OfficialContacts"));
				authority_email.setText(item.getString("OfficialMail"));
				legal_person_number.setText(item.getString("OfficialContactsPhone"));
				// "1" shows the ID card row and "3" hides it; any other value leaves the account
				// type text as laid out, and the edit check will then ask for a type.
				accountTypeId = item.getString("AccountCategory");
				if (accountTypeId.equals("1")) {
					account_type.setText("个人账户");
					lv_idCard.setVisibility(View.VISIBLE);
				} else if (accountTypeId.equals("3")) {
					account_type.setText("公有账户");
					lv_idCard.setVisibility(View.GONE);
				}
				bank_name.setText(item.getString("BankName"));
				// Keeping the record's bank and branch codes lets a resubmit without new picks
				// send the same bank and branch.
				bankCode = item.getString("BankCode");
				bank_net.setText(item.getString("BranchName"));
			   orgValue = item.getString("BranchCode");
				bank_UserName.setText(item.getString("Name"));
				bank_account.setText(item.getString("CardNumber"));
				identification_cardNumber.setText(item.getString("IDCard"));
				
				// When loadBitmap returns a bitmap it is used at once below; otherwise the
				// callback sets the image later, and in that case this method does not write
				// SD_CARD_IMAGE_L.
				asyncImageLoader = new AsyncImageLoader();
				btnLogo.setScaleType(ScaleType.FIT_XY);
				Bitmap cachedImage = asyncImageLoader.loadBitmap(btnLogo, item.getString("Logo"), new ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						
					}
				});
				
				if (cachedImage != null) {
					// The preview is scaled before saveImage because saveImage recycles the bitmap
					// it writes.
					Bitmap bmp = setImageSize(cachedImage, 200, 200);
					btnLogo.setImageBitmap(bmp);
					saveImage(cachedImage, SD_CARD_IMAGE_L);
				}

				
				
				btnBusiness.setScaleType(ScaleType.FIT_XY);
			// Same flow as the logo, writing SD_CARD_IMAGE_B only when a bitmap is returned at
			// once.
			cachedImage = asyncImageLoader.loadBitmap(btnBusiness, item.getString("BusinessLicensePhoto"), new ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						
					}
				});
				
				if (cachedImage != null) {
					Bitmap bmp = setImageSize(cachedImage, 200, 200);
					btnBusiness.setImageBitmap(bmp);
					saveImage(cachedImage, SD_CARD_IMAGE_B);
				}
				
				
				// Only Projecting and Returned merchants stay editable; every other status
				// disables all inputs and image buttons and hides verify, edit and delete.
				if (status.equals("Projecting") || status.equals("Returned")) {
					
				} else {
					etMerchantType.setEnabled(false);
					etStyle.setEnabled(false);
					etAllName.setEnabled(false);
					etSimpleName.setEnabled(false);
					etPhone.setEnabled(false);
					etCity.setEnabled(false);
					etAbstract.setEnabled(false);
					business_licence_number.setEnabled(false);
					legal_person.setEnabled(false);
					authority_person.setEnabled(false);
					authority_email.setEnabled(false);
					legal_person_number.setEnabled(false);
					account_type.setEnabled(false);
					bank_name.setEnabled(false);
					bank_net.setEnabled(false);
					bank_UserName.setEnabled(false);
					bank_account.setEnabled(false);
					identification_cardNumber.setEnabled(false);
					btnLogo.setEnabled(false);
					btnBusiness.setEnabled(false);
					btnVerify.setVisibility(View.GONE);
					btnEdit.setVisibility(View.GONE);
					btnDelete.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	/**
	 * The first call builds and caches the dialog in dialog1; later calls return it unchanged.
	 * Only the text and the ID card row change here, and accountTypeId is derived from the text at
	 * submit time.
	 */
	private AlertDialog selectDialog() {
		if (this.dialog1 != null) {
			return dialog1;
		}

		Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = "取消";

		String[] ITEM_DATA = new String[] {"个人账户", "公有账户"};
		ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ITEM_DATA);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择");
		// A checked index of -1 means no item is preselected; which is the row index in ITEM_DATA,
		// so the switch cases must follow that array's order.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
					case 0 :
						account_type.setText("个人账户");
						lv_idCard.setVisibility(View.VISIBLE);
					break;
					case 1 :
						account_type.setText("公有账户");
						lv_idCard.setVisibility(View.GONE);
					break;
					default :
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

	/**
	 * Built once and cached in dialog2. The switch must keep the same order as ITEM_DATA, since
	 * which is the tapped row; for example row 3 sets the name "中国银行" and bankCode "0104".
	 */
	private AlertDialog getBankSelectDialog() {
		if (this.dialog2 != null) {
			return dialog2;
		}
		Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = "取消";

		String[] ITEM_DATA = new String[] {"中国邮政储蓄银行", "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "中信银行", "中国光大银行",
			"中国民生银行", "广发发展银行", "招商银行", "兴业银行"};
		ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ITEM_DATA);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing the branch text makes the edit check fail with the branch message until
				// a branch of the new bank is picked.
				bank_net.setText("");
				orgValue = null;
				switch (which) {
					case 0 :
						bank_name.setText("中国邮政储蓄银行");
						bankCode = "0100";
					break;
					case 1 :
						bank_name.setText("中国工商银行");
						bankCode = "0102";
					break;
					case 2 :
						bank_name.setText("中国农业银行");
						bankCode = "0103";
					break;
					case 3 :
						bank_name.setText("中国银行");
						bankCode = "0104";
					break;
					case 4 :
						bank_name.setText("中国建设银行");
						bankCode = "0105";
					break;
					case 5 :
						bank_name.setText("中信银行");
						bankCode = "0302";
					break;
					case 6 :
						bank_name.setText("中国光大银行");
						bankCode = "0303";
					break;
					case 7 :
						bank_name.setText("中国民生银行");
						bankCode = "0305";
					break;
					case 8 :
						bank_name.setText("广发发展银行");
						bankCode = "0306";
					break;
					case 9 :
						bank_name.setText("招商银行");
						bankCode = "0308";
					break;
					case 10 :
						bank_name.setText("兴业银行");
						bankCode = "0309";
					break;
					default :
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  
		// The category and city pickers return these extras; they are read once here and only used
		// below for the matching request code.
		String merchant = null;
		String city = null;
		String merchantId = null;
		String CityId = null;
		if(data!=null){
			merchant = data.getStringExtra("ClassName");
			merchantId = data.getStringExtra("ClassID");
			city = data.getStringExtra("CityName");
			CityId = data.getStringExtra("CityId");
		}
		// Results for 101 to 103 are taken whenever data is present, without checking resultCode.
		if (requestCode == 101 && data != null) {
			etMerchantType.setText(merchant);
			firstId = merchantId;
		}
		if (requestCode == 102 && data != null) {
			etStyle.setText(merchant);
			secondId = merchantId;
		}
		if (requestCode == 103 && data != null) {
			etCity.setText(city);
			cityId = CityId;
		}
		// The branch picker must return result code 100 as well as request code 100.
		if (requestCode == 100 && resultCode == 100) {
			//返回银行网点
			bank_net.setText(data.getStringExtra("OrgName"));
			orgValue = data.getStringExtra("OrgValue");
		}

		Bitmap photo = null;
		Uri uri = null;
		ContentResolver cr = null;

		// The camera app writes straight to cameraFile, which onClick pointed at SD_CARD_IMAGE_L
		// or SD_CARD_IMAGE_B, so the photo is decoded back from that fixed path.
		if (TAKE_CAMERA_ID == requestCode) { // 如果是直接从相机获取
			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			if (cameraFile != null && cameraFile.exists()) {
				// All three logo sizes are scaled from photo before photo itself is saved, because
				// saveImage recycles the bitmap it is given.
				if (pressBtn == btnLogo) {
					photo = BitmapFactory.decodeFile(SD_CARD_IMAGE_L, null);
					Bitmap bmp = setImageSize(photo, 200, 200);
					btnLogo.setScaleType(ScaleType.FIT_XY);
					btnLogo.setImageBitmap(bmp);
					Bitmap big_photo = setImageSize(photo, 136, 136);
					Bitmap middle_photo = setImageSize(photo, 80, 80);
					Bitmap small_photo = setImageSize(photo, 68, 68);

					saveImage(photo, SD_CARD_IMAGE_L);
					saveImage(big_photo, SD_CARD_IMAGE_X);
					saveImage(middle_photo, SD_CARD_IMAGE_M);
					saveImage(small_photo, SD_CARD_IMAGE_S);
					flagL = true;
				}
				if (pressBtn == btnBusiness) {
					photo = BitmapFactory.decodeFile(SD_CARD_IMAGE_B, null);
					Bitmap bmp = setImageSize(photo, 200, 200);
					btnBusiness.setScaleType(ScaleType.FIT_XY);
					btnBusiness.setImageBitmap(bmp);
					saveImage(photo, SD_CARD_IMAGE_B);
					flagB = true;
				}
				
			}
		}

		// A gallery result arrives as a content URI and is read through the ContentResolver; the
		// stream is closed by try-with-resources, and a null decode leaves the images untouched.
		if (TAKE_GALLERY_ID == requestCode) { // 如果是从相册中获取
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			uri = data.getData();
				Log.e("uri", uri.toString());
			cr = MerchantDetailActivity.this.getContentResolver();
			try (InputStream in = cr.openInputStream(uri)) {
				photo = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
			if(photo == null) {
				return ;
			}
			// Any pressed view other than the logo is treated as the licence image here.
			if (pressBtn == btnLogo) {
				Bitmap bmp = setImageSize(photo, 200, 200);
				btnLogo.setScaleType(ScaleType.FIT_XY);
				btnLogo.setImageBitmap(bmp);
				Bitmap big_photo = setImageSize(photo, 136, 136);
				Bitmap middle_photo = setImageSize(photo, 80, 80);
				Bitmap small_photo = setImageSize(photo, 68, 68);

				saveImage(photo, SD_CARD_IMAGE_L);
				saveImage(big_photo, SD_CARD_IMAGE_X);
				saveImage(middle_photo, SD_CARD_IMAGE_M);
				saveImage(small_photo, SD_CARD_IMAGE_S);
				flagL = true;
			} else {
				Bitmap bmp = setImageSize(photo, 200, 200);
				btnBusiness.setScaleType(ScaleType.FIT_XY);
				btnBusiness.setImageBitmap(bmp);
				saveImage(photo, SD_CARD_IMAGE_B);
				flagB = true;
			}
		}
		// Requests a collection after several full-size and scaled bitmaps have been created and
		// recycled.
		System.gc();
	}

	// 根据 所需大小缩放图片
	private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {

		// Scales each axis on its own, so aspect ratio is not kept; for example 400 by 300 to 200
		// by 200 uses factors 0.5 and about 0.667 and returns 200 by 200.
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();

		float scaleWidth = ((float) sWidth / bmpWidth);
		float scaleHeight = ((float) sHeight / bmpHeight);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// The last argument false turns off bitmap filtering while scaling.
		Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
		return resizeBitmap;
	}
	
	// 压缩图片并保存到指定路径，保存成功后回收图片
	private void saveImage(Bitmap image, String path) {
		// 创建缓存目录
		File tempDir = new File(SD_CARD_TEMP_DIR);
		// The directory and file are recreated on each call so the write always starts from an
		// empty file.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		File file = new File(path);
		if(file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// 内存缓冲区
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				image.compress(CompressFormat.JPEG, 100, baos);
				// When the first encoding is within 600 KB the loop below never runs and the
				// quality-100 bytes are written.
				if (baos.toByteArray().length / 1024 > 600) {// 判断如果图片大于600KB,再压缩一次
					image.compress(CompressFormat.JPEG, 40, baos);// 以40%的质量压缩，数据追加到baos中
				}
				
				int options = 100;
				// Each pass clears the buffer and re-encodes at 10 less quality starting from 90;
				// if 90 gives 700 KB and 80 gives 550 KB, the quality-80 bytes are written.
				while (baos.toByteArray().length / 1024 > 600) { // 循环判断如果压缩后图片是否大于600kb,大于继续压缩
					baos.reset();// 重置baos即清空baos

					options -= 10;// 每次都减少10
					image.compress(CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				}
				
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {
				fos.close();
				baos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
			return;
		}
		// Reached only after a successful write; on IOException the method returns earlier and the
		// bitmap stays usable, so callers must not use a bitmap after a successful call.
		if (!image.isRecycled()) {
			image.recycle();
		}
		return;
	}
	
	@Override
	public void onClick(View view) {
		// Stored so onActivityResult knows which image the picked photo belongs to; the logo maps
		// to SD_CARD_IMAGE_L and any other view to SD_CARD_IMAGE_B.
		pressBtn = view;
		String path;
		if (pressBtn == btnLogo) {
			path = SD_CARD_IMAGE_L;
		} else {
			path = SD_CARD_IMAGE_B;
		}
		// A new popup is built on each tap and anchored to the root view with the id main.
		picWindow = new SelectPicPopupWindow(mActivity, path);
		// 显示窗口
		picWindow.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	
	/**
	 * Requires external storage; the old file is deleted first so the existence check in
	 * onActivityResult only passes if the camera wrote a new one.
	 */
	private void doTakePhoto(String path) {
		
		if(CommonUtils.isExitsSdcard()){
			File tempDir = new File(SD_CARD_TEMP_DIR);
			if(!tempDir.exists()) {
				tempDir.mkdirs();
			}
			
			cameraFile = new File(path);
			if(cameraFile.exists()) {
				cameraFile.delete();
			}
			Intent inCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			inCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(inCamera, TAKE_CAMERA_ID);
			MerchantDetailActivity.this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		} else{
			Toast.makeText(getApplicationContext(),"SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
		}
		
		
	}

	// 使用系统文件管理器打开
	private void doPickPhotoFromGallery() {
		// The chosen image comes back as a URI in the TAKE_GALLERY_ID result; the target file is
		// chosen from pressBtn, not from a path here.
		Intent inAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		inAlbum.setType("image/*");
		startActivityForResult(inAlbum, TAKE_GALLERY_ID);
		MerchantDetailActivity.this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	
	
	

	/**
	 * Option "1" is sent for review; the task's success path reloads the list and closes this
	 * screen.
	 */
	protected void dialogVerify() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				MerchantDetailActivity.this);
		builder.setMessage("提交以后商户将不能修改，您确定要提交审核么？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String option = "1";
						new optionTask().execute(merchantId, option);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Uses the same optionTask as review, with option "2".
	 */
	protected void dialogDelete() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				MerchantDetailActivity.this);
		builder.setMessage("您确定要删除商户？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String option = "2";
						new optionTask().execute(merchantId, option);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	//分类选择
	public class SelectClassPopupWindow extends PopupWindow {
		/**
		 * The constructor also writes the outer rootList and pla, building the adapter over the
		 * shared priceList filled by ModelListTask.
		 */
		private View mMenuView;
		
		public SelectClassPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.popup_model, null);
			rootList = (ListView) mMenuView.findViewById(R.id.rootcategory);
			
			pla = new PriceListAdapter(mActivity, priceList);
			rootList.setAdapter(pla);
			pla.notifyDataSetChanged();

			rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// pos and the static cur_pos are set before the request so ChangeModelTask
						// and the adapter read the tapped index; the model ID comes from modelList
						// at the same index as priceList.
						pos = position;
						Log.d(TAG, "position:" + pos);
						PriceListAdapter.cur_pos = position;
						String modelId = modelList.getJSONObject(position).getString("CloudMenuModelID");
						new ChangeModelTask().execute(modelId);
						
						dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// 设置SelectClassPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectClassPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectClassPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置SelectClassPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectClassPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimTop2);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置SelectClassPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On ACTION_UP a tap above the top of ll_popup dismisses the window; returning
					// true consumes every touch on the popup view.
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
	// 弹出窗口
	public class SelectPicPopupWindow extends PopupWindow {

		private View mMenuView;

		/**
		 * path is only passed on to the camera; a gallery pick is saved according to pressBtn in
		 * onActivityResult.
		 */
		public SelectPicPopupWindow(Activity context, final String path) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_popupwindows, null);
			Button bt1 = (Button) mMenuView.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) mMenuView.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) mMenuView.findViewById(R.id.item_popupwindows_cancel);
			// 设置按钮监听
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doTakePhoto(path);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doPickPhotoFromGallery();
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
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

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Same outside-tap rule as the model popup: a release above ll_popup
					// dismisses, and every touch is consumed.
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


//	网络请求-------------------------------------

	
	private class ChangeModelTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Shows a blocking wait dialog that onPostExecute dismisses whatever the outcome.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject response = null;
			// Any failure, whether network or JSON parsing, is logged and leaves response null,
			// which onPostExecute reports with the generic error toast.
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair cloudMenuModelId = new BasicNameValuePair("cloudMenuModelId", params[0]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/ChangeModel.ashx", uid, key, cloudMenuModelId);
				response = new JSONObject(resJson);
				
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				
			} else {
				
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						
						// Uses pos, set by the popup click before this task started, to show the
						// newly chosen model's name and description.
						mctModel.setText(modelList.getJSONObject(pos).getString("ModelName")+"("+modelList.getJSONObject(pos).getString("ModelDesc")+")");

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
	 * 商户模式列表
	 */
	private class ModelListTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject response = null;
			try {
				
				// Takes no request values; the string passed to execute is ignored.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/CloudMenuModelList.ashx");
				response = new JSONObject(resJson);
				
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				
			} else {
				
				try {
					// priceList is cleared and refilled from modelList in the same loop, and a new
					// popup is built each time, below mctModel with a small offset.
					if (response.getBoolean("status")) {
						priceList.clear();
						modelList = response.getJSONArray("modelList");
						for(int i = 0; i < modelList.length(); i++){
							priceList.add(modelList.getJSONObject(i).getString("ModelName")+"("+modelList.getJSONObject(i).getString("ModelDesc")+")");
						}
						
						menuWindow = new SelectClassPopupWindow(mActivity);
						menuWindow.showAsDropDown(mctModel,5,1);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}

				
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
			
			
		}
		
	}
	/*
	 *加盟商提交商户审核/删除商户
	 */
	private class optionTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			// params[0] is the merchant ID and params[1] the option code chosen by the confirm
			// dialog.
			JSONObject json = null;
			
			try {
				
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);
				NameValuePair option = new BasicNameValuePair("option",params[1]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/MerchantOptions.ashx", uid, key, merchantId,
						option);
				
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				
			} else {
				
				try {
					// On success the list screen reloads and this screen finishes; the message
					// toast is then shown through mActivity.
					if (response.getBoolean("status")) {
						mctList.loadData();
						finish();
						ToastUtil.showLongToast(mActivity, response.getString("msg"));

					} else {
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
						}
					}

				 catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
			
			
		}
		
	}
	
	/**
	 * 
	 * 功能介绍：修改商户信息提交
	 *
	 */
	private class MerchantSubmitTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// The merchant ID comes from the outer field set in init, not from params.
				NameValuePair merchantID = new BasicNameValuePair("merchantId", merchantId);
				NameValuePair classID = new BasicNameValuePair("classId", params[0]);
				NameValuePair allName = new BasicNameValuePair("allName", params[1]);
				NameValuePair abbreviation = new BasicNameValuePair("abbreviation", params[2]);
				NameValuePair tel = new BasicNameValuePair("tel", params[3]);
				NameValuePair webSite = new BasicNameValuePair("website", params[4]);
				NameValuePair merchantTags = new BasicNameValuePair("merchanttags", params[5]);
				NameValuePair cityID = new BasicNameValuePair("cityId", params[6]);
				NameValuePair briefIntro = new BasicNameValuePair("briefintro", params[7]);
				NameValuePair businessLicense = new BasicNameValuePair("businessLicense", params[8]);
				NameValuePair taxCertificate = new BasicNameValuePair("taxCertificate", params[9]);
				NameValuePair legal = new BasicNameValuePair("legal", params[10]);
				NameValuePair officialContacts = new BasicNameValuePair("officialContacts", params[11]);
				NameValuePair treasurer = new BasicNameValuePair("treasurer", params[12]);
				NameValuePair treasurerPhone = new BasicNameValuePair("treasurerPhone", params[13]);
				NameValuePair fax = new BasicNameValuePair("fax", params[14]);
				NameValuePair officialMail = new BasicNameValuePair("officialMail", params[15]);
				NameValuePair officialContactsPhone = new BasicNameValuePair("officialContactsPhone", params[16]);
				// Values kept from the record; each falls back to "0" when null, and
				// memberBankCard is always sent as "0".
				NameValuePair MemberBankCardId = new BasicNameValuePair("memberBankCardId", memberBankCardId == null ? "0"
						: memberBankCardId);
				NameValuePair memberBankCard = new BasicNameValuePair("memberBankCard", "0");
				NameValuePair accountCategory = new BasicNameValuePair("accountCategory", params[17]);
				NameValuePair BankId = new BasicNameValuePair("bankId", bankId == null ? "0" : bankId);
				NameValuePair bankName = new BasicNameValuePair("bankName", params[18]);
				NameValuePair bankCode = new BasicNameValuePair("bankCode", params[19]);
				NameValuePair branchName = new BasicNameValuePair("branchName", params[20]);
				NameValuePair branchCode = new BasicNameValuePair("branchCode", params[21]);
				NameValuePair name = new BasicNameValuePair("name", params[22]);
				NameValuePair accountNo = new BasicNameValuePair("cardNumber", params[23]);
				NameValuePair iDCard = new BasicNameValuePair("iDCard", params[24]);
				NameValuePair Phone = new BasicNameValuePair("phone", phone == null ? "0" : phone);
				NameValuePair ProvinceId = new BasicNameValuePair("provinceId", provinceId == null ? "0" : provinceId);
				NameValuePair CityCode = new BasicNameValuePair("cityCode", cityCode == null ? "0" : cityCode);
				
				// All five image files are attached by fixed path, so whatever init or
				// onActivityResult last wrote to those paths is what gets uploaded.
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();
				Map<String, String> file1 = new HashMap<String, String>();
				file1.put("name", "logoUrl");
				file1.put("path", SD_CARD_IMAGE_L);
				files.add(file1);
				Map<String, String> file2 = new HashMap<String, String>();
				file2.put("name", "businessLicensePhotoUrl");
				file2.put("path", SD_CARD_IMAGE_B);
				files.add(file2);
				Map<String, String> file3 = new HashMap<String, String>();
				file3.put("name", "logoBigUrl");
				file3.put("path", SD_CARD_IMAGE_X);
				files.add(file3);
				Map<String, String> file4 = new HashMap<String, String>();
				file4.put("name", "logoMidUrl");
				file4.put("path", SD_CARD_IMAGE_M);
				files.add(file4);
				Map<String, String> file5 = new HashMap<String, String>();
				file5.put("name", "logoSmllUrl");
				file5.put("path", SD_CARD_IMAGE_S);
				files.add(file5);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/MemberMerchantAdd.ashx", files, uid, key, merchantID, classID, allName, abbreviation, tel, webSite, merchantTags, cityID,
						briefIntro, businessLicense, taxCertificate, legal, officialContacts, treasurer, treasurerPhone, fax, officialMail, officialContactsPhone, MemberBankCardId, memberBankCard,
						accountCategory, BankId, bankName, bankCode, branchCode, branchName, name, iDCard, accountNo, Phone, ProvinceId, CityCode);
				
				json = new JSONObject(resJson);
				
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			// A null response means the request or parsing failed in doInBackground.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				
			} else {
				try {
					// The server message is shown before status is checked, so both success and
					// failure show it; only success reloads the list and closes this screen, and a
					// JSONException here shows no toast.
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
					if(response.getBoolean("status")){
					mctList.loadData();
					finish();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
