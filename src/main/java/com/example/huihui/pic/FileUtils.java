package com.example.huihui.pic;

import java.io.File;

public class FileUtils {

	/** 删除给定路径的图片文件 */
	public static void delFile(String fileName) {
		File file = new File(fileName);
		if (file.isFile()) {
			file.delete();
		}
	}
}
