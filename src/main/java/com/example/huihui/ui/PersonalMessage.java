/*
 * Shows and edits the signed-in member's profile: avatar, nickname, birthday, sex, phone, email,
 * address, payment password, bank accounts and real-name verification. Displayed values come from
 * shared preferences, and LoadUserInfoTask refreshes the verification status from the server on
 * every resume. Birthday and sex edits update the screen first and are then posted by
 * ChangeMessageTask; the shared type field tells its onPostExecute which preference to save or
 * revert. An avatar comes from the camera (then the cropper) or the gallery, goes through
 * onActivityResult, is resized and saved to SD_CARD_IMAGE_B, and is uploaded by
 * ChangeMessageLogoTask. On create, LoadCityandClassTask also syncs the member city list into
 * CategoryDBHelper when the server reports a newer version.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.chat.db.UserManager;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.idcard.IdCardActivity;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.time.JudgeDate;
import com.example.huihui.widget.time.ScreenInfo;
import com.example.huihui.widget.time.WheelMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMessage extends BaseActivity {
	/**
	 * Activity reference used as the Context by the inner AsyncTasks and click listeners, which
	 * cannot use a bare this.
	 */
	private Activity mActivity = this;

	private CategoryDBHelper dbHelper;
	/**
	 * Set by doTakePhoto to the file the camera app writes to; onActivityResult only starts
	 * cropping when this file exists.
	 */
	private File cameraFile;
	private static String TAG = "PersonalMessage";

	/**
	 * The three request codes must differ, because onActivityResult picks its branch by comparing
	 * the returned requestCode against each of them.
	 */
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private static final int CROP_PICTURE = 1003;
	/**
	 * Root folder for temporary avatar images; each method that writes into it first creates it
	 * with mkdirs if it is absent.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/cityandcity/CacheDir";

	/**
	 * Target file for the full-size camera shot; it is deleted before each capture and then used
	 * as the crop input.
	 */
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR
			+ "/dynamic_Nomal.jpg";
	/**
	 * Cropper output and final upload file; saveImage overwrites it with the 600x600 JPEG, and
	 * that same path is sent as all three photo parts.
	 */
	public static String SD_CARD_IMAGE_B = SD_CARD_TEMP_DIR + "/image_b.jpg";
	public static final String SD_CARD_IMAGE_M = SD_CARD_TEMP_DIR + "/image_m.jpg";
	public static final String SD_CARD_IMAGE_S = SD_CARD_TEMP_DIR + "/image_s.jpg";
	private DateFormat dateFormat;

	private LinearLayout lv_logo;
	private LinearLayout lv_nickName;
	private LinearLayout lv_birthday;
	private LinearLayout lv_sex;
	private LinearLayout lv_phone;
	private LinearLayout lv_email;
	private LinearLayout lv_address;
	private LinearLayout lv_mycode;
	private LinearLayout lv_changePwd;
	private LinearLayout lv_changePayPwd;
	private LinearLayout lv_myBank;
	private LinearLayout lv_myAddress;
	private ImageView iv_logo;
	private TextView nickName;
	private TextView sex;
	private TextView phone;
	private TextView email;
	private TextView address;
	private TextView birthday;
	private TextView industry;
	private LinearLayout lv_industry;
	/**
	 * Last target image path chosen by doTakePhoto, doPickPhotoFromGallery or getCropImageIntent.
	 */
	private String path;
	private AlertDialog dialog;
	/**
	 * Kind of the latest profile change ("birthday", "sex" or "logo"); it is read when a response
	 * arrives, so it always reflects the request started last.
	 */
	private String type;
	private WheelMain wheelMain;
	private String Email;
	/**
	 * Two-digit-year pattern; selectDateAndTime uses it to check and parse the birthday text
	 * currently on screen.
	 */
	private String format = "yy-MM-dd";
	private String hasTime = "Date";
	private LinearLayout lv_realName;
	/**
	 * Verification status from the latest successful LoadUserInfoTask; it stays null until one
	 * succeeds, so the bank click then falls back to realAuStatus.
	 */
	private String statuStrings;
	/**
	 * Verification status as stored in preferences; it is read in onCreate and read again after
	 * LoadUserInfoTask saves a new value.
	 */
	private String realAuStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_message);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Read before init wires the listeners, so the first real-name or bank click can still
		// branch before the server reply arrives.
		realAuStatus = getSharedPreferenceValue("realAuStatus");
		// Must exist before loadCity, which reads the stored city version through it.
		dbHelper = new CategoryDBHelper(mActivity);
		init();
		this.loadCity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nickname, phone, email and address are re-read from preferences on every resume, so a
		// value that another screen stores there shows when this one is back in front.
		String NickName = SharedPreferenceUtil.getSharedPreferenceValue(
				mActivity, Constants.NICK);
		nickName.setText(NickName);
		String Account = SharedPreferenceUtil.getSharedPreferenceValue(
				mActivity, Constants.ACCOUNT);
		phone.setText(Account);
		// Kept in a field because the email row click checks it to choose between adding and
		// changing an address.
		Email = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				Constants.EMAIL);
		email.setText(Email);
		String Address = SharedPreferenceUtil.getSharedPreferenceValue(
				mActivity, Constants.LIVE_ADDRESS);
		address.setText(Address);
		// The status refresh runs on each resume, so a verification finished on another screen
		// updates statuStrings and realAuStatus here.
		new LoadUserInfoTask().execute("");
	}

	private void init() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		nickName = (TextView) findViewById(R.id.nickName);
		sex = (TextView) findViewById(R.id.sex);
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);
		address = (TextView) findViewById(R.id.address);
		birthday = (TextView) findViewById(R.id.birthday);

		lv_logo = (LinearLayout) findViewById(R.id.lv_logo);
		lv_nickName = (LinearLayout) findViewById(R.id.lv_nickName);
		lv_birthday = (LinearLayout) findViewById(R.id.lv_birthday);
		lv_sex = (LinearLayout) findViewById(R.id.lv_sex);
		lv_phone = (LinearLayout) findViewById(R.id.lv_phone);
		lv_email = (LinearLayout) findViewById(R.id.lv_email);
		lv_address = (LinearLayout) findViewById(R.id.lv_address);
		lv_mycode = (LinearLayout) findViewById(R.id.lv_mycode);
		lv_changePwd = (LinearLayout) findViewById(R.id.lv_changePwd);
		lv_changePayPwd = (LinearLayout) findViewById(R.id.lv_changePayPwd);
		lv_myBank = (LinearLayout) findViewById(R.id.lv_myBank);
		lv_realName = (LinearLayout) findViewById(R.id.lv_realName);
		lv_myAddress = (LinearLayout) findViewById(R.id.lv_myAddress);

		String Logo = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				Constants.LOGO);
		iv_logo.setScaleType(ScaleType.FIT_XY);
		// The avatar is loaded only when the stored URL has text after its last "/"; for example
		// "img/p.jpg" gives "p.jpg" and loads, while "img/" gives "" and is skipped.
		if (Logo.substring(Logo.lastIndexOf("/") + 1) != null
				&& !Logo.substring(Logo.lastIndexOf("/") + 1).equals("")) {
			ImageManager2.from(mActivity).displayImage(
					iv_logo,
					Logo,
					R.mipmap.invite_reg_no_photo);
		}
		String Sex = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				Constants.SEX);
		sex.setText(Sex);
		String Birthday = SharedPreferenceUtil.getSharedPreferenceValue(
				mActivity, Constants.BIRTHDAY);
		birthday.setText(Birthday);
		//头像
		lv_logo.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getSelectDialog().show();
			}
		});
		//修改名称
		lv_nickName.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, ChangeNickName.class);
			}
		});
		//生日
		lv_birthday.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				selectDateAndTime(hasTime, format);
			}
		});
		//我的二维码
		lv_mycode.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, MyCode.class);
			}
		});
		//我的地址
		lv_myAddress.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, MyAddressList.class);
			}
		});
		//性别
		lv_sex.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog();
			}
		});
		//手机号码
		lv_phone.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// req tells questionTestTask.onPostExecute which screen to open once the security
				// check passes: 0 phone, 1 email, 2 payment password.
				req = 0;
				new questionTestTask().execute("");
			}
		});
		//邮箱
		lv_email.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The email row does not start questionTestTask; it opens EmailActivity when no
				// email is stored and ChangeEmail otherwise.
				req = 1;
				if (Email == null || Email.equals("")) {
					IntentUtil.pushActivity(mActivity, EmailActivity.class);
				} else {
					IntentUtil.pushActivity(mActivity, ChangeEmail.class);
				}
			}
		});
		//地址
		lv_address.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, ChangeAddress.class);
			}
		});
		//修改登录密码
		lv_changePwd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, ChangePwdActivity.class);
			}
		});

		//实名认证
		lv_realName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact match with the not-certified constant leads to ID card capture;
				// any other value, including null, opens the status screen.
				if (Constants.VLD_STATUS_NOT_CERTIFIED.equals(realAuStatus)) {
					//身份验证
					IntentUtil.pushActivityAndValues(mActivity, IdCardActivity.class);
				} else{
					//账户实名
					IntentUtil.pushActivityAndValues(mActivity, RealAccountStatusActivity.class);
				}

			}
		});

		//我的银行账户
		lv_myBank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fresher server status in statuStrings is checked first; only when it is null
				// or none of the four known values does the stored realAuStatus decide.
				if ("Valid".equals(statuStrings)) {
					IntentUtil.pushActivityAndValues(mActivity, MyBankListActivity.class);
				} else if ("NotCertified".equals(statuStrings)) {
					IntentUtil.pushActivityAndValues(mActivity, IdCardActivity.class);
				} else if ("Invalid".equals(statuStrings)) {
					IntentUtil.pushActivityAndValues(mActivity, RealAccountStatusActivity.class);
				} else if ("Audit".equals(statuStrings)) {
					IntentUtil.pushActivityAndValues(mActivity, RealAccountStatusActivity.class);
				} else if ("Valid".equals(realAuStatus)) {
					IntentUtil.pushActivityAndValues(mActivity, MyBankListActivity.class);
				} else if (Constants.VLD_STATUS_NOT_CERTIFIED.equals(realAuStatus)) {
					IntentUtil.pushActivityAndValues(mActivity, IdCardActivity.class);
				} else{
					IntentUtil.pushActivityAndValues(mActivity, RealAccountStatusActivity.class);
				}
			}
		});
		//修改支付密码
		lv_changePayPwd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				req = 2;
				new questionTestTask().execute("");
			}
		});
	}

	//加载城市
	public void loadCity() {
		// Version of the locally stored member city list, looked up under the "memberCity" key.
		String memberCityVer = dbHelper.queryVersion().get("memberCity");
		if (memberCityVer == null) {
			// With no stored version, "-1" is sent so the server treats the local list as
			// outdated.
			memberCityVer = "-1";
		}
		new LoadCityandClassTask().execute(memberCityVer);
	}

	//加载生日
	@SuppressLint("SimpleDateFormat")
	private void selectDateAndTime(String hasTime, String format) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(mActivity);
		// The hasTime and format parameters shadow the fields of the same names; the caller passes
		// those fields in.
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = birthday.getText().toString();
		Calendar calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(format);
		// The picker opens on the on-screen birthday only when it matches the format; otherwise
		// the Calendar keeps the current date, e.g. an empty text opens on today.
		if (JudgeDate.isDate(time, format)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(mActivity)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								birthday.setText(wheelMain.getTime());
								// type is set before the task starts so its onPostExecute either
								// saves the new text to BIRTHDAY or restores the old value.
								type = "birthday";
								// ChangeMessageTask takes nickName, birthday, sex and liveAddress
								// in that order; empty strings fill the fields not being changed.
								new ChangeMessageTask()
										.execute(
												"",
												wheelMain.getTime(),
												"",
												"");
							}
						}).setNegativeButton("取消", null).show();
	}

	//选择性别
	private void dialog() {
		// List index maps to the server value: 0 sends "Male" and 1 sends "Female".
		final String[] cities = { "男", "女" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("请选择");
		builder.setItems(cities, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:// 男
					// Nothing is sent when the chosen sex equals the one shown; for example
					// picking the first item while it is already displayed only closes the dialog.
					if (!sex.getText().toString().equals("男")) {
						sex.setText("男");
						type = "sex";
						new ChangeMessageTask().execute("", "", "Male", "");
					}
					break;
				case 1:// 女
					if (!sex.getText().toString().equals("女")) {
						sex.setText("女");
						type = "sex";
						new ChangeMessageTask().execute("", "", "Female", "");
					}
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private boolean flagP;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = null;
		if (TAKE_CAMERA_ID == requestCode) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (cameraFile != null && cameraFile.exists()) {
				// The camera file is passed on to cropping rather than decoded here.
				getCropImageIntent(Uri.fromFile(cameraFile));
			}
		}
		if (TAKE_GALLERY_ID == requestCode) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (data != null) {
				Uri uri = data.getData();
				Log.e("uri", uri.toString());
				ContentResolver cr = this.getContentResolver();
				// A gallery pick is decoded straight from its content stream and skips the
				// cropper; try-with-resources closes the stream.
				try (InputStream is = cr.openInputStream(uri)) {
					photo = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					Log.e("Exception", e.getMessage(), e);
				}
			}
		}
		if (CROP_PICTURE == requestCode) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (data != null) {
				// With return-data false, the cropped image is read back from SD_CARD_IMAGE_B,
				// where getCropImageIntent told the cropper to write.
				photo = BitmapFactory.decodeFile(SD_CARD_IMAGE_B, null);
			}
		}
		if (photo != null) {
			flagP = true;
			// Both the gallery and the crop results end up resized to 600x600 and then saved over
			// SD_CARD_IMAGE_B before upload.
			Bitmap small_photo = setImageSize(photo, 600, 600);
			saveImage(small_photo, SD_CARD_IMAGE_B);
			type = "logo";
			// Parameters 0-3 are empty profile fields; 4-6 are the big, mid and small photo paths,
			// all pointing to the same file.
			new ChangeMessageLogoTask().execute("", "", "", "",
					SD_CARD_IMAGE_B, SD_CARD_IMAGE_B, SD_CARD_IMAGE_B);
		}
	}

	/**
	 * 根据Uri来获取真实路径
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		// A null uri returns null. A file scheme or no scheme returns the uri path; a content uri
		// returns the DATA column of the first row when the query returns one. Any other scheme,
		// and a content query with no row or column, return null.
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Each axis is scaled on its own to hit the target exactly, so aspect ratio is not kept: a
	 * 160x160 crop scales by 3.75 both ways, while a 1200x800 image scales by 0.5 and 0.75 to
	 * 600x600.
	 */
	private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		System.out.println("多少：" + h + ":" + w);
		float scaleWidth = ((float) sWidth) / w;
		float scaleHeight = ((float) sHeight) / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix,
				false);
		return resizeBitmap;
	}

	/**
	 * Recreates the temp folder if needed and replaces any existing file. An IOException is only
	 * logged, so the later upload may send an older or missing file.
	 */
	private void saveImage(Bitmap image, String path){
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The bitmap is compressed as JPEG at quality 100 into memory and then written to
				// the file in one write call.
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {
				fos.close();
				baos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
		}
	}

	/**
	 * 初始化对话框
	 */
	private AlertDialog getSelectDialog() {
		// The chooser dialog is built once and cached in this.dialog, so later avatar clicks reuse
		// it.
		if (this.dialog != null) {
			return dialog;
		}
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = new String[] { "马上拍照 ", "相册选择" };
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");
		// Passing -1 leaves no item preselected; index 0 opens the camera and index 1 the gallery,
		// and the dialog is dismissed first either way.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:// 拍照
							doTakePhoto();
							break;
						case 1:// 相册
							doPickPhotoFromGallery();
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

		this.dialog = builder.create();
		return this.dialog;
	}

	private File cropFile;
	private void doTakePhoto() {
		// The camera is not started without external storage, since its output file lives there.
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		path = PersonalMessage.SD_CARD_IMAGE_N;

		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		cameraFile = new File(path);
		if (cameraFile.exists()) {
			// The old shot is deleted so onActivityResult's exists check can only see the file
			// written by this capture.
			cameraFile.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image to cameraFile instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, PersonalMessage.TAKE_CAMERA_ID);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	//相册选择
	private void doPickPhotoFromGallery() {
		path = PersonalMessage.SD_CARD_IMAGE_B;

		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The previous upload image is removed before the picker opens, though the gallery result
		// is decoded from the picked uri and not from this file.
		cropFile = new File(path);
		if (cropFile.exists()) {
			cropFile.delete();
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PersonalMessage.TAKE_GALLERY_ID);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	/**
	 * 调用图片剪辑程序
	 */
	public void getCropImageIntent(Uri photoUri) {
		path = PersonalMessage.SD_CARD_IMAGE_B;
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		cropFile = new File(path);
		if (cropFile.exists()) {
			cropFile.delete();
		}
		// Asks the system crop activity for a square crop (aspect 1:1) scaled to 160x160, written
		// as JPEG to SD_CARD_IMAGE_B.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		// return-data false means the result intent carries no bitmap; the image is read back from
		// the EXTRA_OUTPUT file.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		startActivityForResult(intent, PersonalMessage.CROP_PICTURE);
	}

	/**
	 * Set by the phone and payment-password clicks right before questionTestTask starts, and read
	 * in its onPostExecute.
	 */
	private int req = 0;

	/**
	 * Checks whether the member's payment safety settings are complete before a sensitive edit;
	 * the server answer picks either the edit screen chosen by req or SecuritySetting.
	 */
	private class questionTestTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {

				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PaymentSafetyTesting.ashx",
						uid, key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						if (req == 0) {
							IntentUtil.pushActivity(mActivity, ChangePhone.class);
						} else if (req == 1) {
							IntentUtil.pushActivity(mActivity, ChangeEmail.class);
						} else if (req == 2) {
							IntentUtil.pushActivity(mActivity, ChangePaymentPwd.class);
						}
					} else {
						// When the check fails, SecuritySetting opens and the server's msg is
						// shown as a toast.
						IntentUtil.pushActivityAndValues(mActivity,
								SecuritySetting.class);
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Fetches the member's profile summary; on success it stores the name, ID card number and
	 * verification status in preferences and updates both status fields used by the click
	 * handlers.
	 */
	private class LoadUserInfoTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberId",
						memberId);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/More_1.ashx", uid,key
						);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					boolean status = response.getBoolean("status");
					if(status){
						// All three values come from the "appMore" object; a missing key throws
						// JSONException, which stops the remaining writes and is only printed.
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "realAccountName", response.getJSONObject("appMore").getString("memberName"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "realAccountIdcard", response.getJSONObject("appMore").getString("realAuIdCard"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "realAuStatus", response.getJSONObject("appMore").getString("realAuStatus"));
						statuStrings = response.getJSONObject("appMore").getString("realAuStatus");
						// realAuStatus is read back from preferences right after being written, so
						// it now matches statuStrings.
						realAuStatus = getSharedPreferenceValue("realAuStatus");
					}else{
						String msg = response.getString("msg");
						ToastUtil.showLongToast(mActivity, msg);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts one profile change with params in the order nickName, birthday, sex, liveAddress, then
	 * either persists the on-screen value or rolls it back depending on the reply.
	 */
	private class ChangeMessageTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId",
						memberId);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair nickName = new BasicNameValuePair(
						"nickName", params[0]);
				NameValuePair birthday = new BasicNameValuePair(
						"birthday", params[1]);
				NameValuePair sex = new BasicNameValuePair("sex",
						params[2]);
				NameValuePair liveAddress = new BasicNameValuePair(
						"liveAddress", params[3]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberUpdata.ashx", uid, key,
						nickName, birthday, sex, liveAddress);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// With no response, the field named by type is reset from preferences, undoing the
			// optimistic update made before the request.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
				if ("sex".equals(type)) {
					sex.setText(getSharedPreferenceValue(Constants.SEX));
				} else if ("birthday".equals(type)) {
					birthday.setText(getSharedPreferenceValue(Constants.BIRTHDAY));
				}
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						// On success the displayed, trimmed text becomes the stored value for the
						// field named by type.
						if (type.equals("sex")) {
							setSharedPreferenceValue(Constants.SEX, sex.getText()
									.toString().trim());
						} else if (type.equals("birthday")) {
							setSharedPreferenceValue(Constants.BIRTHDAY, birthday
									.getText().toString().trim());
						} else if (type.equals("address")) {
							setSharedPreferenceValue(Constants.ADDRESS, address
									.getText().toString().trim());
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

	/**
	 * Same request as ChangeMessageTask plus three multipart file parts; on success it stores the
	 * new avatar URL, updates the chat user record and reloads the avatar.
	 */
	private class ChangeMessageLogoTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId",
						memberId);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair nickName = new BasicNameValuePair("nickName",
						params[0]);
				NameValuePair birthday = new BasicNameValuePair("birthday",
						params[1]);
				NameValuePair sex = new BasicNameValuePair("sex",
						params[2]);
				NameValuePair liveAddress = new BasicNameValuePair(
						"liveAddress", params[3]);
				// Each map names the form field ("name") and the local file to attach ("path"), in
				// big, mid, small order.
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();

				Map<String, String> photo = null;
				photo = new HashMap<String, String>();
				photo.put("name", "photoBigUrl");
				photo.put("path", params[4]);
				files.add(photo);

				photo = new HashMap<String, String>();
				photo.put("name", "photoMidUrl");
				photo.put("path", params[5]);
				files.add(photo);

				photo = new HashMap<String, String>();
				photo.put("name", "photoSmlUrl");
				photo.put("path", params[6]);
				files.add(photo);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberUpdata.ashx", files, uid,
						key, nickName, birthday, sex, liveAddress);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						String Logo = response.getString("msg");
						// The new URL is the msg text after the first "|", e.g. "ok|img/a.jpg"
						// stores "img/a.jpg"; if there is no "|", indexOf gives -1 and the whole
						// msg is stored.
						setSharedPreferenceValue(Constants.LOGO, Logo.substring(Logo
								.indexOf("|") + 1));
						final String Logo2 = SharedPreferenceUtil
								.getSharedPreferenceValue(mActivity, Constants.LOGO);
						String memberId = SharedPreferenceUtil
								.getSharedPreferenceValue(mActivity,
										Constants.MEMBER_ID);
						UserManager manager = new UserManager(mActivity);
						// The chat user table gets the same URL so the avatar there matches the
						// profile.
						manager.updateTopPicture(memberId,
								Logo.substring(Logo.indexOf("|") + 1));
						// The stored value is read back and displayed at 60x60, with the
						// placeholder used until it loads.
						ImageManager2.from(mActivity).displayImage(iv_logo, Logo2,
								R.mipmap.invite_reg_no_photo, 60,
								60);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

	/**
	 * 异步加载城市列表数据和版本信息
	 */
	private class LoadCityandClassTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends the local city list version; the reply holds a version list and, when newer, the
		 * city list itself.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair memberCityVer = new BasicNameValuePair(
						"memberCityVer", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MemberCity.ashx",
								memberCityVer);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// This task shows no progress dialog; it only reports failures as toasts.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						JSONArray versionList = response
								.getJSONArray("MemberVersion");
						// An empty or missing version list ends processing without touching the
						// database.
						if (versionList == null || versionList.length() == 0) {
							return;
						}
						int cityVersion = 0;
						for (int i = 0; i < versionList.length(); i++) {
							JSONObject version = versionList.getJSONObject(i);
							String versionType = version
									.getString("VersionType");
							// Only "VersionMemberCity" entries count; if several appear, the last
							// one wins.
							if ("VersionMemberCity".equals(versionType)) {
								cityVersion = version.getInt("MemberVersionNum");
							}
						}
						// A zero version, including the case of no matching entry, leaves the
						// local table unchanged; a positive one replaces the "memberCity" data and
						// stores that version.
						if (cityVersion > 0) {
							JSONArray cityList = response
									.getJSONArray("memberCity");
							dbHelper.updateData(cityList, "memberCity",
									String.valueOf(cityVersion));
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
