/*
 * Static wrapper over the app's default SharedPreferences. init stores the preferences and one
 * shared editor; every setter and removeValue writes through that editor and commits at once, and
 * the getters read from the stored preferences. init must run before any other call, since both
 * fields stay null until then.
 */
package com.bravidex.ssm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/***************************************************************************************************
 * @ Class name : PreferenceEditor
 * @ Description: Static access to the default shared preferences
 **************************************************************************************************/
public class PreferenceEditor {

    private static final String TAG = "PreferenceEditor";
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }
    
    public static void setValueString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static void setValueBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static String getValueString(String key) {
        String value = null;
        try {
            // A missing key gives null; a key stored with another type throws ClassCastException,
            // which is logged and also gives null.
            value = prefs.getString(key, null);
        } catch (ClassCastException e) {
            Log.e(TAG, "[PreferenceEditor] getValueString Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return value;
    }

    public static Boolean getValueBoolean(String key) {
        // Same rules as getValueString, with false for a missing or mistyped key, so the boxed
        // result is never null.
        boolean value = false;
        try {
            value = prefs.getBoolean(key, false);
        } catch (ClassCastException e) {
            Log.e(TAG, "[PreferenceEditor] getValueBoolean Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return value;
    }

    public static void removeValue(String key) {
        editor.remove(key);
        editor.commit();
    }
}
