/*
 * Shows one key passed as a JSON string in the "keyInfo" intent extra: type, value, validity date,
 * brand name and status text, plus a 200x200 QR code encoding the key's value. onCreate finds the
 * views through init before parsing, then fills them in order; a parse or QR failure is logged and
 * leaves the rest unset.
 */
package com.example.huihui.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.util.QRCodeHelper;
import com.google.zxing.WriterException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherKeyDetail extends BaseActivity{
	private static String TAG = "OtherKeyDetail";	
	private JSONObject other;
	private QRCodeHelper qrCodeHelper;
	private TextView key_type,key_value,key_vaildDate,key_mct,key_status;
	private ImageView qrCode;
	private String otherKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_key_detail);
		setTitleColor();
	    setBackButtonListener();
	    
	    setView();
	    
	    qrCodeHelper = new QRCodeHelper();
	    
	    // Must run before the parsing below, since it assigns every view written there.
	    init();

		otherKey = getIntent().getStringExtra("keyInfo");
		try {
			other = new JSONObject(otherKey);
			key_type.setText(other.getString("typeValue"));//钥匙类型
			key_value.setText(other.getString("eleCouponsValue"));//钥匙值
			key_vaildDate.setText(other.getString("keyValDate"));//有效期
			key_mct.setText(other.getString("allName"));//品牌
			String status = other.getString("keystatus");//状态
			// The status code is turned into display text through Constants.keyStatusDict; a code
			// with no entry gives null, which TextView shows as empty.
			key_status.setText(Constants.keyStatusDict.get(status));
			// The QR content is read back from key_value, so it equals the displayed
			// eleCouponsValue.
			Bitmap image = qrCodeHelper.createQRCode(key_value.getText().toString(), 200, 200);
			qrCode.setBackgroundDrawable(new BitmapDrawable(image));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "二维码生成失败", e);
		} catch (WriterException e) {
			Log.e(TAG, "二维码生成失败", e);
		} catch (JSONException e) {
			// A missing JSON field stops filling at that point; views set before it keep their
			// text.
			e.printStackTrace();
		}
	}

	private void init(){
		key_type = (TextView)findViewById(R.id.key_type);
		key_value = (TextView)findViewById(R.id.key_value);
		key_vaildDate = (TextView)findViewById(R.id.key_vaildDate);
		key_mct = (TextView)findViewById(R.id.key_mct);
		key_status = (TextView)findViewById(R.id.key_status);
		qrCode = (ImageView)findViewById(R.id.qrCode);
	}
}
