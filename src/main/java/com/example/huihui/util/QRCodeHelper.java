package com.example.huihui.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;

/**
 * 生成二维码图片。
 */
public class QRCodeHelper {

	public Bitmap createQRCode(String content, int width, int height)
			throws WriterException, UnsupportedEncodingException {
		// 中文按 UTF-8 字节写入二维码
		String encoded = new String(content.getBytes("UTF-8"), "ISO-8859-1");
		BitMatrix matrix = new QRCodeWriter().encode(encoded, BarcodeFormat.QR_CODE, width, height);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
