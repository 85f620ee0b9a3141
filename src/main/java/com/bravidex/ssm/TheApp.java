/*
 * Application subclass that prepares process-wide state before any screen runs. A static
 * initializer picks the NEON flag for MediaStream from the device model and loads its native
 * library. onCreate then settles the locale and initializes DbManager and PreferenceEditor. It
 * also exposes static helpers shared by activities: message codes for handlers, a status bar
 * height that callers store and read back, orientation selection, and a build date read from
 * string resources. All of its logging goes through ShowLog.
 */
package com.bravidex.ssm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.util.PreferenceEditor;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.CNBUtil;
import com.samsung.techwin.ipolis.stream.MediaStream;

import java.util.Arrays;
import java.util.Locale;

public class TheApp extends Application {

    /**
     * Message codes shared with handlers elsewhere; all fourteen values are distinct, so any of
     * them can be handled in one handler's switch.
     */
    public static final int SHOW_TOAST_MSG = 11;
    public static final int MEGA_PIXEL_CHECK = 17;
    public static final int CLOSE_CHANNEL = 19;
    public static final int NO_LIVE_PERMISSION = 20;
    public static final int NETWORKRECEIVER_MSG = 24;
    public static final int SHOW_CONTROL_MSG = 1;
    public static final int CAPTURE_MSG = 3;
    public static final int UPDATE_TIMESTAMP_MSG = 111;
    public static final int STREAM_EVENT = 222;
    public static final int NO_AVAILABLE_SESSION = 333;
    public static final int CHANGE_RECOMMAND_PROFILE = 555;
    public static final int CHANGE_DISPLAY_TIME = 777;
    public static final int SHOW_DISPLAY_NAME_AND_TIME = 888;
    public static final int SHOW_TRANSCODE_MSG = 486;

    /**
     * Set by chooseLocale; it stays null until that first runs, which onCreate does at start-up.
     */
    public static Locale currentLocale = null;

    /**
     * Mutable mode switch that starts equal to MODE_NORMAL (0).
     */
    public static int CHANGE_APP_MODE = 0;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_JG1052_KIM = 900504;
    /**
     * Filled once in the static initializer from CNBUtil, so it is set before any instance or
     * static method of this class is used.
     */
    public static String randomSeed = "";

    private static final String TAG = "TheApp";

    /**
     * Shared static value that reads 0 until setStatusBarHeight is called, so callers must store
     * it before relying on getStatusBarHeight.
     */
    private static int status_bar_height = 0;

    static {
        // Runs once per process when the class loads. setNeon is called before callNativeLibrary
        // so the flag is in place when the native library loads. Any model other than the three
        // listed gets false.
        boolean isNeon = false;
        String modelName = Build.MODEL;
        if( modelName.equals("SHW-M100S")
                || modelName.equals("SHW-M130K")
                || modelName.equals("SHW-M110S")
        )
            isNeon = true;
        MediaStream.setNeon(isNeon);
        MediaStream.callNativeLibrary();

        randomSeed = new CNBUtil().getTemporaryRandomString();
        ShowLog("d", TAG, "[loadSo] modelName : "+modelName+", isNeon : "+isNeon);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ShowLog("d", TAG, "############ onCreate()");

        //Locale 적용
        chooseLocale();

        ShowLog("d", TAG, "onCreate() Build Date : "+getBuildDate(this));
        ShowLog("d", TAG, "onCreate() Device Model : "+Build.MODEL);
        ShowLog("d", TAG, "onCreate() Device SDK : "+Build.VERSION.SDK_INT);

        // DbManager and PreferenceEditor are set up here, once per process, before activities use
        // them.
        DbManager.initialize(getApplicationContext());
        PreferenceEditor.init(getApplicationContext());
    }

    public static void chooseLocale() {
        currentLocale = Locale.getDefault();
        ShowLog("d", TAG, "############ chooseLocale() Current Locale : "+currentLocale.toString());

        String[] supportLocales = {"zh_CN", "hr_HR", "cs_CZ", "da_DK", "nl_NL", "en_GB", "en_US", "fi_FI", "fr_FR",
                "de_DE", "el_GR", "hu_HU", "it_IT", "ja_JP", "ko_KR", "nb_NO", "pl_PL", "pt_PT", "ro_RO", "ru_RU",
                "sr_RS", "es_ES", "sv_SE", "tr_TR"};
        // Matching uses Locale.toString, so language and country must both match: de_DE is kept,
        // while de_AT or a bare de falls back to English. A supported locale leaves the default
        // untouched; only the fallback calls Locale.setDefault.
        String currentLocaleString = currentLocale.toString();
        if(! Arrays.asList(supportLocales).contains(currentLocaleString)) {
            currentLocale = Locale.ENGLISH;
            Locale.setDefault(currentLocale);
        }

        ShowLog("d", TAG, "chooseLocale() Choosed Locale: "+currentLocale.toString());
    }


    public static void setStatusBarHeight(int height)
    {
        status_bar_height = height;
    }

    public static int  getStatusBarHeight()
    {
        return status_bar_height;
    }

    public static void setRequestedOrientation(Activity activity)
    {
        TheApp.ShowLog("d", TAG, "############ setRequestedOrientation()");

        if(activity == null)
            return;

        // Devices that Tools.isXlargeMdpi accepts may rotate freely; all others are locked to
        // portrait.
        boolean defaultTablet = Tools.isXlargeMdpi(activity);
        if(defaultTablet)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static String getBuildDate(Context context)
    {
        // Each part stays 0 if its parse fails. The month is decremented only after all three
        // parse, so a resource month of 5 is passed as 4. If only the day fails, year and month
        // keep their parsed values but the month is not decremented.
        int BuildYear=0, BuildMonth=0, BuildDay=0;

        try
        {
            BuildYear = Integer.parseInt(context.getText(R.string.Build_year).toString());
            BuildMonth = Integer.parseInt(context.getText(R.string.Build_month).toString());
            BuildDay = Integer.parseInt(context.getText(R.string.Build_day).toString());
            BuildMonth--;
        }
        catch (Exception e)
        {
            ShowLog("d", TAG, "[getBuildDate] Date Parsing Exception : "+ Log.getStackTraceString(e));
        }

        return Tools.makeDateTime(BuildYear, BuildMonth, BuildDay);
    }

    /**
     * level is ignored. Every message is logged at debug level with the "[SSM]  " prefix.
     */
    public static void ShowLog(String level, String Tag, String Message)
    {
        Log.d(Tag, "[SSM]  "+Message);
    }
}
