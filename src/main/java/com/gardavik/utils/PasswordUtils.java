/*
 * Turns the text into Base64 of its UTF-8 bytes, on one line with no breaks.
 */
package com.gardavik.utils;

import android.content.Context;
import android.util.Base64;

/**
 * 提交密码和证件号前的编码（可还原：服务器需要读回证件号）
 */
public class PasswordUtils {

	public static String encode(Context context, String text) throws Exception {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
