/*
 * Checks phone numbers and passwords; each check returns false for null input.
 */
package com.gardavik.utils;

/**
 * 输入格式校验
 */
public class MatchUtils {

	// 11位手机号，以1开头
	public static boolean checkTelphone(String telphone) {
		// matches requires the whole string to fit: a "1" then exactly ten digits, so
		// "12345678901" passes and "1234567890" fails.
		return telphone != null && telphone.matches("1\\d{10}");
	}

	// 密码6到16位
	public static boolean checkPassword(String password) {
		// Counts UTF-16 chars, from 6 to 16 inclusive.
		return password != null && password.length() >= 6
				&& password.length() <= 16;
	}

	// 两次密码是否一致
	public static boolean passwordMatch(String password, String passwordAgain) {
		return password != null && password.equals(passwordAgain);
	}
}
