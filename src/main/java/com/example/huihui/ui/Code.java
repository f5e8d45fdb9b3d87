/*
 * Shows a QR code built from the comma-separated "keys" string passed in the intent, along with a
 * note giving how many keys it holds. The whole string is encoded as it is, and the count is used
 * only for the text.
 */
package com.example.huihui.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.util.QRCodeHelper;
import com.google.zxing.WriterException;

import java.io.UnsupportedEncodingException;

/**
 * 二维码生成页
 * @ClassName: Code 
 */
public class Code extends BaseActivity
{
	private static final String TAG = "Code";
	
	private TextView txtInfo;
	private ImageView qrCode;
	
	private QRCodeHelper qrCodeHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);
		setTitleColor();
		setBackButtonListener();
		setView();
		qrCodeHelper = new QRCodeHelper();
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		qrCode = (ImageView) findViewById(R.id.qrCode);
		
		// The screen expects this extra to be present; a null value would make the split below
		// throw.
		String keys = getIntent().getStringExtra("keys");
		
		// "a,b,c" gives a count of 3; String.split drops trailing empty pieces, so "a,b," gives 2.
		String[] keyArray = keys.split(",");
		txtInfo.setText("友情提示：\n内含" + keyArray.length + "个KEY值" + "\n将此二维码给商户扫描即可消费使用");

		try
		{
			// Renders the full string at 200 by 200 pixels; if encoding fails, the image stays
			// empty and the error is only logged.
			Bitmap image = qrCodeHelper.createQRCode(keys, 200, 200);
			qrCode.setBackgroundDrawable(new BitmapDrawable(image));
		} catch (UnsupportedEncodingException e)
		{
			Log.e(TAG, "二维码生成失败", e);
		} catch (WriterException e)
		{
			Log.e(TAG, "二维码生成失败", e);
		}
	}
}
