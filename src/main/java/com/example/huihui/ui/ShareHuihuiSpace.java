/*
 * Shows a preview of a goods item, shop deal or web link and sends it, with the user's words and
 * one picture, to a share service. onCreate reads the intent extras and writes the preview picture
 * as a JPEG to SD_CARD_TEMP_S. The share button then starts ShareTask, which uploads that same
 * file with the form fields. The infokey extra picks which ids are read and which dynamicType is
 * sent. The cached file is the state shared between the two steps, so it must be written before
 * sharing and is deleted only after the server reports success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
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

public class ShareHuihuiSpace extends BaseActivity {
    
    private static String TAG = "ShareHuihuiSpace";
    /**
     * Holds this activity so the anonymous listener and the inner task can pass it as a context.
     */
    private Activity mActivity = this;

    /**SD卡缓存目录*/
    public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir/";
    /**分享图片保存地址*/
    public static final String SD_CARD_TEMP_S = Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir/shareLogo.jpg";
    
    private ImageView ivLogo;
    private TextView goodsName;
    private TextView goodsDetail;
    private EditText etSaySome;
    /**
     * Picks the mode: "1" and "2" share goods or a shop deal, and "3" shares a web page. Any other
     * value loads no picture or ids, and the button then starts no task.
     */
    private String infokey;
    private Button btnShare;
    private String logo;
    private String merchantShopId;
    private String merchantGoodsId;
    private String svcName;
    private String svcDetail;
    /**
     * Read only in mode "3" and sent only in that mode's share request.
     */
    private String webUrl;

    /**
     * Fills the views from the extras and saves the picture before the button can be pressed,
     * because ShareTask uploads whatever file is at SD_CARD_TEMP_S.
     */
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);                                     
        setContentView(R.layout.huihui_space_share);  
        setTitleColor();
        setBackButtonListener();
        setView();
        
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        goodsName = (TextView) findViewById(R.id.goodsName);
        goodsDetail = (TextView) findViewById(R.id.goodsDetail);
        etSaySome = (EditText) findViewById(R.id.etSaySome);
               
        infokey = getIntent().getStringExtra("infokey");
        logo = getIntent().getStringExtra("logo");
        svcName = getIntent().getStringExtra("svcName");
        svcDetail = getIntent().getStringExtra("svcDetail");
        if (infokey.equals("1") || infokey.equals("2")) {
        	merchantGoodsId = getIntent().getStringExtra("merchantGoodsId");
            merchantShopId = getIntent().getStringExtra("merchantShopId");
            ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view is filled by ImageManager2. A separate fetch through HttpUtils yields the
            // bitmap that gets saved, and if it cannot be decoded, saveImage writes nothing.
            ImageManager2.from(mActivity).displayImage(ivLogo, logo, R.mipmap.invite_reg_no_photo);
            InputStream bitmapIs = HttpUtils.getStreamFromURL(logo);
            Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);
            saveImage(bitmap, SD_CARD_TEMP_S);
        } else if(infokey.equals("3")) {
        	webUrl = getIntent().getStringExtra("webUrl");
        	// A null or empty logo falls back to the bundled lianjie picture, both on screen and
        	// in the cached file.
        	if (logo != null && !logo.equals("")) {
        		ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageManager2.from(mActivity).displayImage(ivLogo, logo, R.mipmap.invite_reg_no_photo);
                InputStream bitmapIs = HttpUtils.getStreamFromURL(logo);
                Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);
                saveImage(bitmap, SD_CARD_TEMP_S);
        	} else {
        		ivLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie));
        		saveImage(BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie), SD_CARD_TEMP_S);
        	}
        }
        // Runs for every mode, so the name and detail texts show even when no picture was loaded.
        goodsName.setText(svcName);
        goodsDetail.setText(svcDetail);
        
        btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed text is sent even when empty.
                String content = etSaySome.getText().toString().trim();
                // Each mode fills the same ten positional slots that ShareTask reads. For example,
                // mode "1" sends merchantGoodsId in slot 0 as serviceID, while mode "2" sends it
                // in slot 9 as dealId and leaves slot 0 empty.
                if (infokey.equals("1")) {
                    new ShareTask().execute(merchantGoodsId, "", "城与城", content, "SvcShare", svcName, svcDetail, "",
                            merchantShopId, "");
                } else if(infokey.equals("2")) {
                    new ShareTask().execute("", "", "城与城", content, "DianPingShare", svcName, svcDetail, "", merchantShopId, merchantGoodsId);
                } else if(infokey.equals("3")) {
                	new ShareTask().execute("", "", "城与城", content, "WebViewShare", svcName, svcDetail, webUrl, "", "");
                }
            }
        });
    }

    
    
    /**
     * 保存图片
     */
    private void saveImage(Bitmap image, String name) {
        // 图片下载或解码失败时不保存
        if (image == null) {
            // Returning here also skips the delete below, so a file left at that path from an
            // earlier save stays in place.
            return;
        }
        // Creates the cache directory first; otherwise createNewFile would fail with an
        // IOException.
        File dirs = new File(SD_CARD_TEMP_DIR);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File file = new File(name);
        // Removes any earlier picture so the new one replaces it rather than mixing with stale
        // bytes.
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // 把位图输出到指定的文件中
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photoBytes = baos.toByteArray();
                fos.write(photoBytes);
            } finally {
                // Both streams are closed even when writing throws. The IOException is only
                // logged, so the caller cannot tell that saving failed.
                fos.close();
                baos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败", e);
        }
    }
    
    
    /**
     * Expects exactly ten string params in a fixed order: serviceID, activityID, source, contents,
     * dynamicType, title, subTitle, webUrl, merchantShopID, dealId. A wait dialog is shown before
     * the request and closed after it.
     */
    private class ShareTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null on any exception, such as a network failure or a body that is not JSON,
            // and onPostExecute reports that as a response error.
            JSONObject json = null;
            try {
                // The member id and server key come from the stored login state and are sent with
                // every share.
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair serviceID =  new BasicNameValuePair("serviceID", params[0]);
                NameValuePair activityID =  new BasicNameValuePair("activityID", params[1]);
                NameValuePair source =  new BasicNameValuePair("source", params[2]);
                NameValuePair contents =  new BasicNameValuePair("contents", params[3]);
                NameValuePair dynamicType =  new BasicNameValuePair("dynamicType", params[4]);
                NameValuePair title =  new BasicNameValuePair("title", params[5]);
                NameValuePair subTitle =  new BasicNameValuePair("subTitle", params[6]);
                NameValuePair webUrl =  new BasicNameValuePair("webUrl", params[7]);
                NameValuePair merchantShopID =  new BasicNameValuePair("merchantShopID", params[8]);
                NameValuePair dealId =  new BasicNameValuePair("dealId", params[9]);
                // The count of 1 matches the single file entry below, named picUrl0.
                NameValuePair picCount =  new BasicNameValuePair("picCount", "1");
                
                // Each map describes one upload: the form field name and the local path of the
                // file to send.
                List<Map<String, String>> files = new ArrayList<Map<String, String>>();
                Map<String, String> file = new HashMap<String, String>();
                file.put("name", "picUrl0");
                file.put("path", SD_CARD_TEMP_S);
                files.add(file);
                
                // The picture uploaded is the file saved in onCreate; its path is not passed in
                // through params.
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiSpace/DynamicShareAdd.ashx",
                		files, uid, key, serviceID, activityID, source, contents, dynamicType, title, subTitle, webUrl, merchantShopID, dealId, picCount);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // The dialog is closed first, so the toast is not hidden behind it.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // On success the cached picture is deleted and the screen closes. On failure
                    // the server message is shown and the file is kept, so pressing share again
                    // resends the same picture.
                    if (response.getBoolean("status")) {
                        File file = new File(SD_CARD_TEMP_S);
                        file.delete();
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Reached when the response lacks a boolean status or a msg field.
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }
            }
        }
    }
}
