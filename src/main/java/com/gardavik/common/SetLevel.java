/*
 * Turns a level number into the matching drawable resource id with one chained conditional
 * expression.
 */
package com.gardavik.common;

import com.gardavik.R;

public class SetLevel {

	/**
	 * Each level N from 1 to 25 maps to R.drawable.a_N, so level 3 gives a_3; any other value,
	 * including 0, negatives or 26, fails every test and returns 0, which is never a valid
	 * resource id.
	 */
	public static int setBackground(int level) {
		return (level == 1) ? R.drawable.a_1 : (
				level == 2) ? R.drawable.a_2 : (
				level == 3) ? R.drawable.a_3 : (
				level == 4) ? R.drawable.a_4 : (
				level == 5) ? R.drawable.a_5 : (
				level == 6) ? R.drawable.a_6 : (
				level == 7) ? R.drawable.a_7 : (
				level == 8) ? R.drawable.a_8 : (
				level == 9) ? R.drawable.a_9 : (
				level == 10) ? R.drawable.a_10 : (
				level == 11) ? R.drawable.a_11 : (
				level == 12) ? R.drawable.a_12 : (
				level == 13) ? R.drawable.a_13 : (
				level == 14) ? R.drawable.a_14 : (
				level == 15) ? R.drawable.a_15 : (
				level == 16) ? R.drawable.a_16 : (
				level == 17) ? R.drawable.a_17 : (
				level == 18) ? R.drawable.a_18 : (
				level == 19) ? R.drawable.a_19 : (
				level == 20) ? R.drawable.a_20 : (
				level == 21) ? R.drawable.a_21 : (
				level == 22) ? R.drawable.a_22 : (
				level == 23) ? R.drawable.a_23 : (
				level == 24) ? R.drawable.a_24 : (
				level == 25) ? R.drawable.a_25 : 0;
	}

}
