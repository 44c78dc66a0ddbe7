/*
 * Stores and reads last-update time strings in the private preferences file "LastUpdateTime", with
 * one key per variant. Each save writes with commit. A getter returns the fallback "无记录" when its
 * key was never saved. A save and a get must use the same variant, because each pair touches only
 * its own key.
 */
package com.gardavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 针对SharedPreference的封装
 */
public class SharedPreferenceUtil {
    /**
     * Uses the key "LastUpdateTime", the same as the file name, shared by the unnumbered save and
     * get.
     */
    public static void saveLastUpdateTime(Context context, String mLastUpdateTime) {
        SharedPreferences sp = context.getSharedPreferences("LastUpdateTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("LastUpdateTime", mLastUpdateTime);
        // commit writes before returning, so a get right after sees the new value; its boolean
        // result is dropped.
        ed.commit();
    }
    public static String getLastUpdateTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LastUpdateTime", Context.MODE_PRIVATE);
        // Example: before any save this returns "无记录"; after saveLastUpdateTime(ctx, "12:00") it
        // returns "12:00".
        String time = sp.getString("LastUpdateTime", "无记录");
        return time;
    }
    /**
     * Each numbered variant keeps its own key in the "LastUpdateTime" file ("LastUpdateTime1",
     * "LastUpdateTime2"), so the screens that use different variants keep their own times.
     */
    public static void saveLastUpdateTime1(Context context, String mLastUpdateTime) {
        SharedPreferences sp = context.getSharedPreferences("LastUpdateTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("LastUpdateTime1", mLastUpdateTime);
        ed.commit();
    }
    public static String getLastUpdateTime1(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LastUpdateTime", Context.MODE_PRIVATE);
        // Reads only "LastUpdateTime1", so a value stored by saveLastUpdateTime or
        // saveLastUpdateTime2 does not show here.
        String time = sp.getString("LastUpdateTime1", "无记录");
        return time;
    }
    public static void saveLastUpdateTime2(Context context, String mLastUpdateTime) {
        SharedPreferences sp = context.getSharedPreferences("LastUpdateTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("LastUpdateTime2", mLastUpdateTime);
        ed.commit();
    }
    public static String getLastUpdateTime2(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LastUpdateTime", Context.MODE_PRIVATE);
        String time = sp.getString("LastUpdateTime2", "无记录");
        return time;
    }
}
