/*
 * Loads images over HTTP and saves bitmaps to files. LoadPic runs returnBitMap on a new thread and
 * posts the result to the main thread, because views may only be changed there. returnBitMap
 * blocks until the download ends, so it must not run on the main thread.
 */
package com.gardavik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片的加载与保存
 */
public class BitmapUtils {

	// 在后台下载图片，完成后显示到ImageView
	public static void LoadPic(final String url, final ImageView imageView) {
		// A null or empty url returns at once and leaves the ImageView's current image unchanged.
		if (url == null || url.equals("")) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = returnBitMap(url);
				// A failed or undecodable download gives null, and the view is left as it was.
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	// 立即下载图片
	public static Bitmap returnBitMap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 把图片写入文件
	public static File bitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The File is returned even when writing failed, so its existence does not prove the image
		// was saved.
		return file;
	}
}
