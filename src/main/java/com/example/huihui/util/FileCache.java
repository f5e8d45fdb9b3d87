/*
 * Picks a directory for cached images, then writes downloaded bytes or a compressed Bitmap into it
 * as JPEG files. The constructor prefers external storage when mounted, trying a second path if
 * the first directory could not be made, and otherwise uses the app cache directory.
 */
package com.example.huihui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache 
{
	// 缓存路径
	public final  String cachePath = "/mnt/sdcard/cityandcity/";
	public final  String imgCacheDir = "CacheDir/";
	public final  String cachePath2 = "/sdcard/cityandcity/";
	
    private File cacheDir;   
    
    public FileCache(Context context){ 
     	if(hasSDCard()){
    		// 有SD卡时存到SD卡
    		cacheDir = createFilePath(cachePath + imgCacheDir);
    		if(!cacheDir.exists()){
    			cacheDir = createFilePath(cachePath2 + imgCacheDir);
    		}
    	}else{
    		// 没有SD卡时存到应用缓存目录
    		cacheDir =createFilePath(context.getCacheDir() + "/" + imgCacheDir);
    	}
    } 
    
    /*
     * 判断SD卡是否已挂载
     */
    public boolean hasSDCard(){
    	boolean yes = false;
    	String state = Environment.getExternalStorageState();
    	// Only read-write mounting counts; MEDIA_MOUNTED_READ_ONLY returns false.
    	if (state.equals(Environment.MEDIA_MOUNTED)) {
    		yes = true;
		}
    	return yes;
    }
    
    /*
     * 目录不存在时创建
     */
    private File createFilePath(String filePath){
    	return createFilePath(new File(filePath));
    }
    
    private File createFilePath(File filejia){
    	if(!filejia.exists()){
    		 // The mkdirs result is ignored, so the returned directory may still not exist.
    		 filejia.mkdirs();
    	}
    	return filejia;
    }
     
    /** 把下载的原字节存成缓存文件，不重新压缩 */
    public String addBytesToSdCard(byte[] bytes) {
    	// Stays null when bytes is null or writing fails.
    	String savedFilePath = null;
    	try {
    		if(bytes!=null){
    		// Makes the directory again if it was removed since construction.
    		createFilePath(cacheDir);
    		// 以当前毫秒起头、另加唯一后缀：同一毫秒里的两次下载各存一个文件
    		File bitmapFile = File.createTempFile(System.currentTimeMillis() + "-", ".jpg", cacheDir);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
			bitmapFile));
			try {
				bos.write(bytes);
				bos.flush();
			} finally {
				bos.close();
			}
			savedFilePath = bitmapFile.getAbsolutePath();
    		}
		} catch (IOException e) {
			Log.e("", "FileCache中：保存图片错误-------为：" + e);
		}
    	return savedFilePath;
    } 
    
	private void saveImage(Bitmap image, String path) {

		createFilePath(cacheDir);
		File imageFile = new File(path);
		if (imageFile.exists()) {
			imageFile.delete();
		}
		try {
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				if ((baos.toByteArray().length / 1024) > 100) {
					image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
				}
				int options = 100;
				// Each pass resets the buffer and lowers quality by 10 from 90 until the output is
				// at most 100 KB by integer division, i.e. under 103,424 bytes.
				while ((baos.toByteArray().length / 1024) > 100) {
					baos.reset();
					options -= 10;
					image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				}
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {
				fos.close();
				baos.close();
			}
		} catch (IOException e) {
			Log.e("FileCache", "保存图片失败", e);
			// On failure the Bitmap is kept; it is recycled only after a successful write, so
			// callers must not use it afterwards.
			return;
		}
		if (!image.isRecycled())
			image.recycle();
	}
}
