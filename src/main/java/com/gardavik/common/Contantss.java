/*
 * Holds one public mutable static int, shared process-wide, starting at zero.
 */
package com.gardavik.common;

public class Contantss {
	public static int loading_process = 0;

}
