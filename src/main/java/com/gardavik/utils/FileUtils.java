/*
 * Turns an ImageView's drawn content into a JPEG temp file in the app's cache directory, using
 * getByteByBitmap to compress the Bitmap at quality 100. It also deletes a named SharedPreferences
 * XML file by building its path.
 */
package com.gardavik.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	
	
	/*
	 * 将ImageView的内容转化成文件
	 */
	public static File getImageView(ImageView rightImge) {
		File file = null;
		rightImge.setDrawingCacheEnabled(true); // 必须有这一句，并且必须放在图片设置完之后
		// The Bitmap is built before the drawing cache is switched off on the next line.
		Bitmap bmp = Bitmap.createBitmap(rightImge.getDrawingCache());
		rightImge.setDrawingCacheEnabled(false);// 必须有这一句
		if (bmp != null) {
			byte[] compressData = getByteByBitmap(bmp);
			try {
				file = File.createTempFile("image", ".jpg", rightImge.getContext().getCacheDir());
				FileOutputStream outStream = new FileOutputStream(file);
				outStream.write(compressData);
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stays null if createTempFile throws; if only the write throws, the created file is still
		// returned.
		return file;
	}
	
	public static byte[] getByteByBitmap(Bitmap bmp) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);  // quality 100  不缩小
		byte[] compressData = outStream.toByteArray();
		try {
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return compressData;
	}
	
	public static void deleteSp(String packageName, String fileName){
		// The path is built by hand from the package name, and a missing file is skipped.
		File file = new File("/data/data/" + packageName
				+ "/shared_prefs", fileName + ".xml");
		if(file.exists()){
			file.delete();
		}
	}
}
