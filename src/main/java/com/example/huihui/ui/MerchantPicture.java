/*
 * Collects two photos for a merchant application, a logo and a business-licence picture, and
 * uploads them with the merchant and bank-card IDs. Tapping either image stores it in pressBtn and
 * opens SelectPicPopupWindow, which starts the camera or the gallery. onActivityResult then
 * decodes the picture, shows a 200x200 copy on the tapped view and saves a JPEG of about 600 KB or
 * less to a fixed path in the external cache directory, setting flagL or flagB when that file
 * exists. The submit button runs MerchantSubmitTask only once both flags are set. A successful
 * upload reloads the merchant record screen and closes the flow.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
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

public class MerchantPicture extends BaseActivity implements View.OnClickListener {
    private static String TAG = "RegisterPicture";
    private SelectPicPopupWindow menuWindow;
    /**
     * flagL and flagB become true only when the logo or licence file exists on disk after a pick;
     * the submit button checks both.
     */
    private boolean flagL, flagB;
    /**
     * The image view tapped last. onActivityResult uses it to decide which file and preview a
     * returned picture belongs to, so it must be set before the camera or gallery is launched.
     */
    private View pressBtn;
    private ImageView btnLogo, btnBusiness;// 上传营业执照
    private AlertDialog dialog;
    private Activity mActivity = MerchantPicture.this;
    public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()
            + "/cityandcity/CacheDir";
    /**
     * Both paths are overwritten on each pick, and they are the files that MerchantSubmitTask
     * uploads.
     */
    public static final String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR + "/image_l.jpg";// logo
    public static final String SD_CARD_IMAGE_B = SD_CARD_TEMP_DIR + "/image_b.jpg";// 营业执照
    private static final int TAKE_CAMERA_ID = 1001;
    private static final int TAKE_GALLERY_ID = 1002;
    private MerchantRecordActivity mctList;
    private String merchantId, memberBankCardId;
    /**
     * Set by doTakePhoto to the target path; the camera result is handled only when this file
     * exists.
     */
    private File cameraFile;// 相机文件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_picture);
        setTitleColor();
        setBackButtonListener();
        setView();
        // Kept so that a successful submit can set its status and reload its data.
        mctList = MerchantRecordActivity.getInstance();
        Intent intent = getIntent();
        merchantId = intent.getStringExtra("merchantId");
        memberBankCardId = intent.getStringExtra("memberBankCardId");
        btnLogo = (ImageView) findViewById(R.id.uploadLogo);
        btnLogo.setOnClickListener(this);
        btnBusiness = (ImageView) findViewById(R.id.uploadBusiness);
        btnBusiness.setOnClickListener(this);
        Button btn_success = (Button) findViewById(R.id.btnSuccess);
        btn_success.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!flagL) {
                    showLongToast("请上传商户Logo");
                } else if (!flagB) {
                    showLongToast("请上传营业执照的照片");
                } else {
                    new MerchantSubmitTask().execute("");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        // The camera wrote straight to the path given in EXTRA_OUTPUT, so the picture is decoded
        // back from that same file and then rewritten in compressed form.
        if (TAKE_CAMERA_ID == requestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (cameraFile != null && cameraFile.exists()) {
                if (pressBtn == btnLogo) {
                    photo = BitmapFactory.decodeFile(SD_CARD_IMAGE_L, null);
                    // The preview must be made before saveImage runs, because saveImage recycles
                    // the source bitmap after writing it.
                    Bitmap bmp = setImageSize(photo, 200, 200);
                    saveImage(photo, SD_CARD_IMAGE_L);
                    btnLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                    btnLogo.setImageBitmap(bmp);
                    // The flag shows whether the save succeeded, since saveImage deletes the file
                    // on an IO error.
                    flagL = new File(SD_CARD_IMAGE_L).exists();
                }
                if (pressBtn == btnBusiness) {
                    photo = BitmapFactory.decodeFile(SD_CARD_IMAGE_B, null);
                    Bitmap bmp = setImageSize(photo, 200, 200);
                    saveImage(photo, SD_CARD_IMAGE_B);
                    btnBusiness.setScaleType(ImageView.ScaleType.FIT_XY);
                    btnBusiness.setImageBitmap(bmp);
                    flagB = new File(SD_CARD_IMAGE_B).exists();
                }
            }
        }
        if (TAKE_GALLERY_ID == requestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // Gallery results arrive as a content URI and are read through the ContentResolver, so
            // images from any content provider work, not only plain files.
            Uri uri = data.getData();
            Log.e("uri", uri.toString());
            ContentResolver cr = this.getContentResolver();
            try (InputStream in = cr.openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("Exception", e.getMessage(), e);
            }
            // Content that can't be read or decoded leaves the flags and previews unchanged.
            if (photo == null) {
                return;
            }
            // Unlike the camera branch, any press other than the logo is treated as the licence.
            if (pressBtn == btnLogo) {
                Bitmap bmp = setImageSize(photo, 200, 200);
                saveImage(photo, SD_CARD_IMAGE_L);
                btnLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                btnLogo.setImageBitmap(bmp);
                flagL = new File(SD_CARD_IMAGE_L).exists();
            } else {
                Bitmap bmp = setImageSize(photo, 200, 200);
                saveImage(photo, SD_CARD_IMAGE_B);
                btnBusiness.setScaleType(ImageView.ScaleType.FIT_XY);
                btnBusiness.setImageBitmap(bmp);
                flagB = new File(SD_CARD_IMAGE_B).exists();
            }
        }
        System.gc();
    }

    /**
     * Scales width and height independently, so the aspect ratio is not kept. An 800x400 bitmap
     * gets factors 0.25 and 0.5 and becomes 200x200. A new bitmap is returned and the input is
     * left as it is.
     */
    private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
        Bitmap resizeBitmap = null;
        int bmpWidth = mBitmap.getWidth();
        int bmpHeight = mBitmap.getHeight();
        // 缩放图片的尺寸
        float scaleWidth = (float) sWidth / bmpWidth;
        float scaleHeight = (float) sHeight / bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 产生缩放后的Bitmap对象
        resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
        return resizeBitmap;
    }

    /**
     * Writes image as a JPEG to path, replacing any existing file, and then recycles image, so
     * callers must not use it afterwards.
     */
    private void saveImage(Bitmap image, String path) {
        File tempDir = new File(SD_CARD_TEMP_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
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
                byte[] photoBytes;
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                if (baos.toByteArray().length / 1024 > 600) {
                    image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                }
                int options = 100;
                // Re-encodes from quality 90 downward in steps of 10, clearing the buffer each
                // time, until the result is 600 KB or less. For example, a picture that is 900 KB
                // at quality 100 and 550 KB at quality 80 ends at quality 80.
                while (baos.toByteArray().length / 1024 > 600) {
                    baos.reset();
                    options -= 10;
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }
                photoBytes = baos.toByteArray();
                fos.write(photoBytes);
            } finally {
                fos.close();
                baos.close();
            }
        } catch (IOException e) {
            // On failure the partial file is removed, so the existence check in onActivityResult
            // leaves the flag false; the bitmap is not recycled on this path.
            Log.e(TAG, "保存图片失败", e);
            file.delete();
            return;
        }
        image.recycle();
    }

    @Override
    public void onClick(View view) {
        // Remembered for onActivityResult, which runs after the picker returns.
        pressBtn = view;
        String path;
        // Any view other than the logo maps to the licence path.
        if (pressBtn == btnLogo) {
            path = SD_CARD_IMAGE_L;
        } else {
            path = SD_CARD_IMAGE_B;
        }
        menuWindow = new SelectPicPopupWindow(mActivity, path);// 实例化
        // Anchored to the root layout and shown at the bottom of the screen, centred horizontally.
        menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 拍照或者从相册选取
    public class SelectPicPopupWindow extends PopupWindow {

        /**
         * path is the file the camera writes to. The gallery option ignores it, because
         * onActivityResult saves gallery picks itself.
         */
        public SelectPicPopupWindow(Activity context, final String path) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.item_popupwindows, null); // 取得布局文件引用
            btn_take_photo = (Button) mMenuView.findViewById(R.id.item_popupwindows_camera);
            btn_pick_photo = (Button) mMenuView.findViewById(R.id.item_popupwindows_Photo);
            btn_cancel = (Button) mMenuView.findViewById(R.id.item_popupwindows_cancel);
            // 系统拍照
            btn_take_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doTakePhoto(path);
                    dismiss();
                }
            });
            // 图库选取
            btn_pick_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doPickPhotoFromGallery();
                    dismiss();
                }
            });
            // 撤销
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            // 导入布局并设定属性
            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 宽
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 高
            setFocusable(true);// 设置可获取焦点
            setAnimationStyle(R.style.AnimBottom);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            setBackgroundDrawable(dw);// 实例化一个ColorDrawable颜色为半透明
            // 点击弹出区域上方时关闭
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // ll_popup is the visible button panel, and releasing a touch above its top
                    // edge, on the translucent area, dismisses the popup. Returning true consumes
                    // every touch on the root view.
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

        private Button btn_take_photo, btn_pick_photo, btn_cancel;
        private View mMenuView;
    }

    /**
     * 拍照获取图片
     */
    private void doTakePhoto(String path) {
        // The camera needs external storage for its output file.
        if (!CommonUtils.isExitsSdcard()) { // 判断是否存在SD卡
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        File tempDir = new File(SD_CARD_TEMP_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        cameraFile = new File(path);
        // Deleting the old file first means cameraFile.exists() in onActivityResult reflects only
        // a new capture.
        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full picture to cameraFile instead of returning a
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, TAKE_CAMERA_ID);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    /**
     * 从相册中取图片
     */
    private void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is accepted; the returned URI is handled in the TAKE_GALLERY_ID
        // branch of onActivityResult.
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_GALLERY_ID);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    private class MerchantSubmitTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null when any step fails, which onPostExecute reports as a response error.
            JSONObject json = null;
            try {
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", userId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair merchantID = new BasicNameValuePair("merchantId", merchantId);
                NameValuePair MemberBankCardId = new BasicNameValuePair("memberBankCardId", memberBankCardId);
                // Each entry names the multipart form field and the local file to send; saveImage
                // wrote both files.
                List<Map<String, String>> files = new ArrayList<Map<String, String>>();
                Map<String, String> file = new HashMap<String, String>();
                file.put("name", "logoUrl");
                file.put("path", SD_CARD_IMAGE_L);
                files.add(file);
                file = new HashMap<String, String>();
                file.put("name", "businessLicensePhoto");
                file.put("path", SD_CARD_IMAGE_B);
                files.add(file);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/MerchantAddStep4.ashx", files, uid,
                        key, merchantID, MemberBankCardId);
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
                    boolean status = response.getBoolean("status");
                    if (status) {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        // Sets the record screen's status to "Projecting" and reloads it before
                        // the whole flow is closed through ExitApplication.
                        mctList.status = "Projecting";
                        mctList.loadData();
                        ExitApplication.getInstance().exit();
                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A malformed response only prints the stack trace, and no message is shown to
                    // the user.
                    e.printStackTrace();
                }
            }
        }
    }
}
