/*
 * Lets the user choose an avatar from the camera or the gallery and saves it as three JPEG sizes
 * in an external-storage cache directory. It then gates registration on that photo and on the
 * agreement checkbox. onCreate parses the "registInfo" extra into registInfo. Each click on the
 * head button opens a cached chooser dialog that starts a camera or gallery intent.
 * onActivityResult decodes the returned bitmap, paints it on the clicked button, writes the full,
 * 60x60 and 30x30 files and sets flagP. The submit handler then runs perRegisterTask or
 * pubRegisterTask depending on the "reqName" extra. Both tasks read fields from registInfo and the
 * saved file paths.
 */
package com.example.huihui.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHeadActivity extends BaseActivity implements OnClickListener
{
    /**
     * Log tag for every Log.e call in this activity and its inner tasks.
     */
    private static String TAG = RegisterHeadActivity.class.getSimpleName(); 
    private final static int CWJ_HEAP_SIZE = 6291456;// 设置最大内存
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * result from a gallery result.
     */
    private static final int TAKE_CAMERA_ID = 1001;
    private static final int TAKE_GALLERY_ID = 1002;
    /**
     * Built once when the class loads, from the external storage root; the three image paths below
     * sit inside it, and both tasks list them under photoBigUrl, photoMidUrl and photoSmlUrl.
     */
    public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir";
    public static final String SD_CARD_IMAGE_B = SD_CARD_TEMP_DIR + "/image_b.jpg";
    public static final String SD_CARD_IMAGE_M = SD_CARD_TEMP_DIR + "/image_m.jpg";
    public static final String SD_CARD_IMAGE_S = SD_CARD_TEMP_DIR + "/image_s.jpg";
    
    /**
     * Becomes true only after onActivityResult has decoded a non-null bitmap; the submit handler
     * refuses to continue while it is false.
     */
    private boolean flagP;
    private ImageButton btnP;
    /**
     * Chooser dialog, created on first use by getSelectDialog and reused on later clicks.
     */
    private AlertDialog dialog;
    /**
     * Last view clicked, recorded in onClick so the chosen photo is drawn on that view.
     */
    private View pressBtn; 
    private CheckBox check_register;
    /**
     * Registration fields parsed from the "registInfo" extra; if parsing throws JSONException the
     * stack trace is printed and this stays null.
     */
    private JSONObject registInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitleColor();
        this.setContentView(R.layout.register_picture);
        ExitApplication.getInstance().addActivity(this);
        this.setBackButtonListener();
        this.setView();
        
        Intent intent = getIntent();
        String registInfoStr = intent.getStringExtra("registInfo");
        // Declared final because the submit listener reads it; "personal" selects perRegisterTask,
        // and any other value selects pubRegisterTask.
        final String reqName = intent.getStringExtra("reqName");
        try
        {
            registInfo = new JSONObject(registInfoStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        btnP = (ImageButton)findViewById(R.id.btnHead);
        btnP.setOnClickListener(this);
        check_register = (CheckBox)findViewById(R.id.check_register);
        // Starts ticked, so the agreement check passes unless the user clears it.
        check_register.setChecked(true);
        
        TextView txt_register = (TextView)findViewById(R.id.txt_register);
        txt_register.setText(Html.fromHtml("<u>注册协议</u>"));
        txt_register.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens RegisterAgreement with an "info" extra carrying a fixed value.
                NameValuePair info = new BasicNameValuePair("info", "111");
                IntentUtil.pushActivityAndValues(RegisterHeadActivity.this, RegisterAgreement.class, info);
            }
        });
        Button btn_sub = (Button)findViewById(R.id.btnHeadSub);
        btn_sub.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: a photo must exist, then the agreement must be ticked, and
                // only then is a task started; the "" argument is not read by either
                // doInBackground.
                if(!flagP){
                    showLongToast("请上传头像");
                }
                else if(!check_register.isChecked())
                {
                    showLongToast("请选择注册协议");
                }
                else if(reqName.equals("personal"))
                {
                    new perRegisterTask().execute("");//个人注册
                }
                else
                {
                    new pubRegisterTask().execute("");//公共注册
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null when the request code matches neither ID, so nothing is saved or flagged.
        Bitmap photo = null;
        if (this.TAKE_CAMERA_ID == requestCode)
        {
            if (resultCode != RESULT_OK)
                return;
            // Reads the bitmap that the camera result carries in its "data" extra; a cancelled
            // result returns above before data is touched.
            photo = data.getParcelableExtra("data"); // 解析系统返回的data
        }
        if (this.TAKE_GALLERY_ID == requestCode)
        {
            if (resultCode != RESULT_OK)
                return;
            photo = data.getParcelableExtra("data"); // 解析系统返回的data
            // Gallery fallback: when no inline bitmap came back but a content Uri did, the full
            // image is decoded through MediaStore; on IOException it is logged and photo stays
            // null.
            if (photo == null && data.getData() != null)
            {
                try
                {
                    photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                }
                catch (IOException e)
                {
                    Log.e(TAG, "读取图片失败", e);
                }
            }
        }
        // The full-size file is written first; flagP is then set even if that save failed, because
        // saveImage only logs errors.
        if (photo != null)
        {
            // -保存原始高清图片
            this.saveImage(photo, SD_CARD_IMAGE_B);
            flagP = true;
            (pressBtn != null ? pressBtn : btnP).setBackgroundDrawable(new BitmapDrawable(photo));// 直接将图片设置到按钮上
            // -上传中等比例图片
            Bitmap middle_photo = this.setImageSize(photo, 60, 60);
            // -上传压缩图小图片
            Bitmap small_photo = this.setImageSize(photo, 30, 30);
            this.saveImage(middle_photo, SD_CARD_IMAGE_M);
            this.saveImage(small_photo, SD_CARD_IMAGE_S);
        }
    }
    
    /**
     * Scales a bitmap to sWidth x sHeight with separate factors per axis, without filtering.
     * Example: 160x160 to 60x60 gives 60/160 = 0.375 on both axes. A 200x100 source gives 0.3
     * horizontally and 0.6 vertically, so the 60x60 result is stretched.
     */
    private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight)
    {
        int bmpWidth = mBitmap.getWidth();
        int bmpHeight = mBitmap.getHeight();
        
        float scaleWidth = ((float)sWidth) / bmpWidth;
        float scaleHeight = ((float)sHeight) / bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
        return resizeBitmap;
    }
    
    
    /**
     * Ensures the cache directory exists and deletes any old file at path. It compresses the
     * bitmap to JPEG at quality 100 in memory, then writes the bytes to the file. An IOException
     * is only logged, so the caller carries on as if the save succeeded.
     */
    private void saveImage(Bitmap image, String path)
    {
        File tempDir = new File(SD_CARD_TEMP_DIR);
        if (!tempDir.exists())
        {
            tempDir.mkdirs();
        }
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
        try
        {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photoBytes = baos.toByteArray();
                fos.write(photoBytes);
            }
            finally
            {
                // Runs even if compress or write throws, so the file stream is closed on every
                // path.
                fos.close();
                baos.close();
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "保存图片失败", e);
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // Must be stored before the dialog opens, because onActivityResult reads it to decide
        // which view shows the photo.
        pressBtn = view;// 记录当前点击的按钮
        this.getSelectDialog().show();
    }
    
    /**
     * Builds the dialog once and caches it in the field; every later call returns that same
     * instance.
     */
    private AlertDialog getSelectDialog()
    {
        if (dialog != null)
        {
            return dialog;
        }
        
        // The dialog and its list rows are built on a context using the platform light theme.
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        
        String cancel = "取消";
        String[] choices;
        choices = new String[2];
        choices[0] = "马上拍照 ";
        choices[1] = "相册选择";
        
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("请选择");
        // -1 preselects nothing; index 0 is the camera choice and index 1 the gallery choice,
        // matching the choices array.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Dismissed before launching so the cached dialog is closed and can be shown again
                // on the next click.
                dialog.dismiss();
                switch (which)
                {
                    case 0:
                        doTakePhoto();// 用户点击了从照相获取
                        break;
                    case 1:
                        doPickPhotoFromGallery();// 从相册中去获取 
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        this.dialog = builder.create();
        return dialog;
    }
    
    /**
     * Starts a camera capture with extras requesting a square 160x160 crop and the bitmap in the
     * result; the answer arrives in onActivityResult under TAKE_CAMERA_ID.
     */
    private void doTakePhoto()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160); // 输出图片大小
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_CAMERA_ID);
    }
    
    private void doPickPhotoFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160); // 输出图片大小
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_GALLERY_ID);
    }
    
    /**
     * Builds an intent asking a crop activity to cut the image at photoUri to a square 80x80 and
     * return the bitmap; it only builds the intent, and the caller must start it.
     */
    public static Intent getCropImageIntent(Uri photoUri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80); // 输出图片大小
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        return intent;
    }
    
    /**
     * Public registration. onPreExecute shows a wait dialog and onPostExecute dismisses it.
     * doInBackground reads the public-account keys from registInfo and builds the file list. It
     * returns json, which starts null. Any exception, such as a missing key, is logged and leaves
     * json as it was.
     */
    private class pubRegisterTask extends AsyncTask<String, Integer, JSONObject>
    {
        private Context mActivity = RegisterHeadActivity.this;
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity
                    .getString(R.string.message_wait_load_data));
        }
        
        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONObject json = null;
            try
            {
                // JSON keys differ from field names here (name becomes realName, phone becomes
                // phoneNumber); getString throws JSONException on a missing key, which jumps to
                // the catch.
                NameValuePair RealName = new BasicNameValuePair("realName", registInfo.getString("name"));
                NameValuePair sex = new BasicNameValuePair("sex", registInfo.getString("sex"));
                NameValuePair phoneNumber = new BasicNameValuePair("phoneNumber", registInfo.getString("phone"));
                NameValuePair pubInvCode = new BasicNameValuePair("pubInvCode", registInfo.getString("pubInvCode"));
                NameValuePair NickName = new BasicNameValuePair("nickName", registInfo.getString("NickName"));
                NameValuePair Email = new BasicNameValuePair("email", registInfo.getString("Email"));
                NameValuePair PassWord = new BasicNameValuePair("passWord", registInfo.getString("PassWord"));
                NameValuePair smsCode = new BasicNameValuePair("smsCode", registInfo.getString("smsCode"));
                NameValuePair PaymentPwd = new BasicNameValuePair("paymentPwd", registInfo.getString("PaymentPwd"));
                NameValuePair ConfirmPaymentPwd = new BasicNameValuePair("confirmPaymentPwd",
                        registInfo.getString("ConfirmPaymentPwd"));
                NameValuePair questionAnswer = new BasicNameValuePair("questionAnswer",
                        registInfo.getString("questionAnswer"));
                // Each map pairs a form field name with the path of a JPEG written by saveImage.
                List<Map<String, String>> files = new ArrayList<Map<String, String>>();
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("name", "photoBigUrl");
                map1.put("path", SD_CARD_IMAGE_B);
                files.add(map1);
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("name", "photoMidUrl");
                map2.put("path", SD_CARD_IMAGE_M);
                files.add(map2);
                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("name", "photoSmlUrl");
                map3.put("path", SD_CARD_IMAGE_S);
                files.add(map3);
            }
            catch (Exception e)
            {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }
        
        @Override
        protected void onPostExecute(JSONObject response)
        {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // A null response, as returned when doInBackground caught an exception, shows the
            // generic response-error string.
            if (response == null)
            {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            }
            else
            {
                try
                {
                    // On status true the server msg is shown, LoginActivity opens and this
                    // activity finishes. On false only msg is shown. A missing status or msg key
                    // toasts the exception message.
                    if (response.getBoolean("status"))
                    {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        openActivity(LoginActivity.class);
                        finish();
                    }
                    else
                    {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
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
    
    /**
     * Personal registration; it follows the same dialog and result flow as pubRegisterTask but
     * reads a different set of keys from registInfo.
     */
    private class perRegisterTask extends AsyncTask<String, Integer, JSONObject>
    {
        private Context mActivity = RegisterHeadActivity.this;
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity
                    .getString(R.string.message_wait_load_data));
        }
        
        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONObject json = null;
            try
            {
                // RealName is filled from the InviteName key, and keys such as Phone are
                // capitalised differently from those in pubRegisterTask, so registInfo must use
                // this spelling for personal sign-up.
                NameValuePair RealName = new BasicNameValuePair("RealName", registInfo.getString("InviteName"));
                NameValuePair NickName = new BasicNameValuePair("NickName", registInfo.getString("NickName"));
                NameValuePair Email = new BasicNameValuePair("Email", registInfo.getString("Email"));
                NameValuePair PassWord = new BasicNameValuePair("PassWord", registInfo.getString("PassWord"));
                NameValuePair smsCode = new BasicNameValuePair("smsCode", registInfo.getString("smsCode"));
                NameValuePair InviteCode = new BasicNameValuePair("InviteCode", registInfo.getString("InviteCode"));
                NameValuePair Phone = new BasicNameValuePair("Phone", registInfo.getString("Phone"));
                NameValuePair PaymentPwd = new BasicNameValuePair("PaymentPwd", registInfo.getString("PaymentPwd"));
                NameValuePair ConfirmPaymentPwd = new BasicNameValuePair("ConfirmPaymentPwd",
                        registInfo.getString("ConfirmPaymentPwd"));
                NameValuePair questionAnswer = new BasicNameValuePair("questionAnswer",
                        registInfo.getString("questionAnswer"));
                List<Map<String, String>> files = new ArrayList<Map<String, String>>();
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("name", "photoBigUrl");
                map1.put("path", SD_CARD_IMAGE_B);
                files.add(map1);
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("name", "photoMidUrl");
                map2.put("path", SD_CARD_IMAGE_M);
                files.add(map2);
                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("name", "photoSmlUrl");
                map3.put("path", SD_CARD_IMAGE_S);
                files.add(map3);
            }
            catch (Exception e)
            {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }
        
        @Override
        protected void onPostExecute(JSONObject response)
        {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null)
            {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            }
            else
            {
                try
                {
                    if (response.getBoolean("status"))
                    {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        openActivity(LoginActivity.class);
                        finish();
                    }
                    else
                    {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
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
    
}
