/*
 * Static helpers used across the app: network checks that split mobile data into LTE and non-LTE,
 * date formatting, pixel and dip conversion, and external storage and media scanner access. It
 * also covers Java serialization to and from byte arrays, chunked logging, and thumbnail files
 * under the app's private favorite directory. The methods are independent apart from the cached
 * result of isXlargeMdpi, and the thumbnail writer and deleters share the path layout favorite
 * directory, favorite ID, row. Several methods catch failures and log them, returning null or a
 * default instead of throwing.
 */
package com.bravidex.ssm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*******************************************************************************
 * @ Class name : Tools
 * @ Description: General Util. 
 ******************************************************************************/
public class Tools {
    // Debug
    private static final String TAG = "Tools";

    /**
     * Maximum characters per Log.i call in longInfo; longer strings are split into pieces of this
     * size.
     */
    private final static int MAX_LOG_LENGTH = 4000;

    /**
     * Cache for isXlargeMdpi: the first call decides the answer for the rest of the process, and
     * later configuration changes are not seen.
     */
    private static boolean isXlargeMdpi = false;
    private static boolean isXlargeMdpiSet = false;

    /** Check 3G Connect */
    public static boolean is3G(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Any connected mobile network whose subtype is not LTE counts as 3G here, so older types
        // also return true, while LTE is left to is4G; no mobile network info gives false.
        if (mobile != null && mobile.getSubtype() != TelephonyManager.NETWORK_TYPE_LTE) {
            return mobile.isConnected();
        }
        return false;
    }

    /** Check WiFi Connect */
    public static boolean isWiFi(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null for Wi-Fi on devices without it.
        if (wifi == null) {
            return false;
        }
        return wifi.isConnected();
    }

    /** Check 4G Connect */
    public static boolean is4G(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
            return mobile.isConnected();
        }
        return false;
    }

    /** Check Network Connect */
    public static boolean isNetworkAvailable(Context context) {
        boolean isWiFi = isWiFi(context);
        boolean is3G = is3G(context);
        boolean is4G = is4G(context);
        // True when any of the three checks is connected; is3G and is4G split mobile by subtype,
        // so a mobile link counts in exactly one of them.
        return (isWiFi || is3G || is4G) ? true : false;
    }

    /** Get Current Date Time */
    public static String getCurrentDateTime() {
        // Uses the default locale's date and time style, so the text changes with the device
        // language.
        DateFormat df = DateFormat.getDateTimeInstance();
        return df.format(new Date());
    }

    /** Get Date Time of the given milliseconds */
    public static String getDateTime(long time) {
        DateFormat df = DateFormat.getDateTimeInstance();
        // The long is boxed, and DateFormat.format treats a Number as epoch milliseconds.
        return df.format(time);
    }

    /** Make DateTime */
    public static String makeDateTime(int iYear, int iMonth, int iDay) {
        // GregorianCalendar months are zero-based, so iMonth 0 is January and 11 is December.
        GregorianCalendar oGreg = new GregorianCalendar(iYear, iMonth, iDay);
        DateFormat df = DateFormat.getDateInstance();
        return df.format(oGreg.getTime());
    }

    /** Get DisplayMetrics */
    public static float getDisplayMetricsDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDipToPixel(Context context, int dip) {
        float density = getDisplayMetricsDensity(context);
        if (density != 1.0f) {
            // Adding 0.5 before truncation rounds to nearest: 11 dip at density 1.5 gives 16.5
            // plus 0.5, so 17 pixels; density 1.0 returns the input as is.
            return (int) (dip * density + 0.5);
        }
        return dip;
    }

    public static int getPixelToDip(Context context, int pixel) {
        float density = getDisplayMetricsDensity(context);
        // A zero density would divide by zero, so it returns the input unchanged, as 1.0 does; 45
        // pixels at density 1.5 gives 30 plus 0.5, truncated to 30.
        if (density != 0.0f && density != 1.0f) {
            return (int) ((pixel / density) + 0.5);
        }
        return pixel;
    }

    /** Get SDCard Path */
    public static String getSDCardPath() {
        String strSDCardPath = null;

        // Returns null unless storage is mounted and its root directory is both readable and
        // writable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Environment.getExternalStorageDirectory().canRead()
                    && Environment.getExternalStorageDirectory().canWrite()) {
                strSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }

        return strSDCardPath;
    }

    /**
     * Asks the media scanner, by broadcast, to scan the given file.
     */
    public static void mediaScanFile(Context context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + filePath));
        context.sendBroadcast(intent);
    }

    public static boolean isDDNS(String host) {
        // Case-sensitive prefix test on the host string, so a host with a scheme or uppercase
        // letters does not match; host must not be null.
        return host.startsWith("www.ddns-service.example")
                || host.startsWith("ddns-service.example")
                || host.startsWith("www.ddns-service-kr.example")
                || host.startsWith("ddns-service-kr.example");
    }

    /** kill system */
    public static void killProcess(Activity activity) {
        // The task is sent back and the activity finished before the process is killed, and no
        // code after this call runs.
        activity.moveTaskToBack(true);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** load Bitmap of Asset */
    public static Bitmap loadBitmapOfAsset(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();

        try {
            // Returns null when the asset cannot be opened or decoded; decodeStream itself returns
            // null for data it cannot read.
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return image;
    }

    /**
     * Parses an int, returning defaultVal when the string is not a number.
     */
    public static int parseInt(String string, int defaultVal) {
        try {
            // "42" gives 42; "4x", an empty string or null throw NumberFormatException, and the
            // caller's default comes back.
            defaultVal = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            // Ignore
        }

        return defaultVal;
    }

    /**
     * Logs a long string in chunks of at most MAX_LOG_LENGTH characters.
     */
    public static void longInfo(String TAG, String str) {
        // An empty or null tag or message logs nothing.
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(str)) {
            return;
        }

        // Recursive: a 9000-character string logs 4000, 4000, then 1000 characters.
        if (str.length() > MAX_LOG_LENGTH) {
            Log.i(TAG, str.substring(0, MAX_LOG_LENGTH));
            longInfo(TAG, str.substring(MAX_LOG_LENGTH));
        } else {
            Log.i(TAG, str);
        }
    }
    
    /**
     * Check only number and alphabet string
     * @param text
     * @return true   : all number and alphabet string
     *         false  : include wrong character
     */
    public static boolean isNumberAndAlphabet(String text) {
        // The pattern is anchored at both ends, so find matches only when the whole text is ASCII
        // letters and digits; the star lets an empty string return true.
        String passwordPattern = "^[A-Za-z0-9]*$";
        Pattern pattern = Pattern.compile(passwordPattern);
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
    
    /**
     * check xlarge mdpi.
     */
    public static boolean isXlargeMdpi(Context context) {
        // Computed once: true for an extra-large screen whose densityDpi is 160 or more, so
        // densities such as 240 or 320 also count.
        if (isXlargeMdpiSet == false) {
            Configuration config = context.getResources().getConfiguration(); // screenLayout
            DisplayMetrics display = context.getResources().getDisplayMetrics(); // densityDpi
            int screenLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            int densityDpi = display.densityDpi;

            // screenLayoutSize reference :
            // Configuration.SCREENLAYOUT_SIZE_SMALL = 1;
            // Configuration.SCREENLAYOUT_SIZE_NORMAL = 2;
            // Configuration.SCREENLAYOUT_SIZE_LARGE = 3;
            // Configuration.SCREENLAYOUT_SIZE_XLARGE = 4;
            // densityDpi reference :
            // DisplayMetrics.DENSITY_LOW = 120;
            // DisplayMetrics.DENSITY_MEDIUM = 160;
            // DisplayMetrics.DENSITY_HIGH = 240;
            // DisplayMetrics.DENSITY_XHIGH = 320;
            // DisplayMetrics.DENSITY_DEFAULT = DENSITY_MEDIUM;
            if ((screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                    && (densityDpi >= 160)) {
                isXlargeMdpi = true;
            }
            isXlargeMdpiSet = true;
        }
        return isXlargeMdpi;
    }

    /** Convert pixel to dip */
    public static int getDipFromPixel(Context context, int pixel) {
        // Same rounding as getPixelToDip: 45 pixels at density 1.5 gives 30.
        float density = getDisplayMetricsDensity(context);
        if (density != 1.0f) {
            return (int) (pixel / density + 0.5);
        }
        return pixel;
    }

    /** convert object to byteArray */
    public static byte[] objectToByteArray(Object object) {
        ByteArrayOutputStream bos;
        ObjectOutputStream oos;
        byte[] byteArray;

        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // Standard Java serialization: an object that is not Serializable, or that holds such
            // a field, throws, and the method returns null.
            oos.writeObject(object);
            oos.flush();
            oos.close();
            byteArray = bos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            byteArray = null;
        }

        return byteArray;
    }

    /** convert byteArray to Object */
    public static Object byteArrayToObject(byte[] byteArray) {
        ByteArrayInputStream bai;
        ObjectInputStream ois;
        Object result;

        try {
            bai = new ByteArrayInputStream(byteArray);
            ois = new ObjectInputStream(bai);
            // Reverses objectToByteArray; a null or corrupt array, or a class that cannot be found
            // on load, is logged and gives null.
            result = ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            result = null;
        }

        return result;
    }

    /**
     * Write a file for thumbnail image on your device's private directory
     * @param favoriteId The favorite the thumbnail belongs to
     * @param row The row id used as the file name
     * @param thumbnailArray The byte array for thumbnail image
     */
    public static void writeThumbnailFile(Context context, int favoriteId, int row, byte[] thumbnailArray) {
        // Thumbnails live at favorite directory, then favoriteId, then row as the file name, the
        // same layout the delete methods rebuild.
        String path = context.getDir("favorite", Context.MODE_PRIVATE).toString();
        String fileName = String.valueOf(row);
        FileOutputStream fos = null;
        
        try {
            File dir = new File(path + File.separator + favoriteId);
            // mkdirs returns false when the directory already exists, so this only logs and goes
            // on.
            if (!dir.mkdirs()) {
                Log.d(TAG, "[writeThumbnailFile] MKDIR failed: " + dir.getPath());
                Log.d(TAG, "[writeThumbnailFile] maybe it's already there.");
            }
            File thumbnailFile = new File(path + File.separator + favoriteId + File.separator + fileName);
            // createNewFile returns false for an existing file; the stream below then overwrites
            // it, so writing again replaces the old thumbnail.
            if (!thumbnailFile.createNewFile()) {
                Log.d(TAG, "[writeThumbnailFile] New file creation failed: " + thumbnailFile.getPath());
                Log.d(TAG, "[writeThumbnailFile] maybe it's already there.");
            }
            fos = new FileOutputStream(thumbnailFile);
            fos.write(thumbnailArray);
            fos.flush();
        } catch (IOException ie) {
            // Write errors are only printed, and the caller gets no signal of them.
            ie.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the write succeeded.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Delete a directory that has thumbnail images of a favorite.
     * @param favoriteId The target favorite ID to delete
     */
    public static void deleteThumbnailDirectory(Context context, int favoriteId) {
        String path = context.getDir("favorite", Context.MODE_PRIVATE).toString() + File.separator + favoriteId;
        File dir = null;
        File[] files = null;
        
        try {
            dir = new File(path);
            if (dir != null) {
                // Only files directly inside are deleted; a nested subdirectory that still holds
                // files cannot be removed, and the directory delete below then fails and is
                // logged.
                if (dir.exists() && dir.isDirectory()) {
                    files = dir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (!f.delete()) {
                                String filename = f.getPath();
                                Log.i(TAG, "[deleteThumnailDirectory] file deletion failed: " + filename);
                            }
                        }
                    }
                }
                // Reached even when the directory does not exist, in which case delete returns
                // false and a failure line is logged.
                if (!dir.delete()) {
                    String filename = dir.getPath();
                    Log.i(TAG, "[deleteThumnailDirectory] file/directory deletion failed: " + filename);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void deleteThumbnailFile(Context context, int favoriteId, int row) {
        String path = context.getDir("favorite", Context.MODE_PRIVATE).toString() + File.separator + favoriteId;
        String fileName = String.valueOf(row);
        File file = null;
        
        try {
            file = new File(path + File.separator + fileName);
            // A missing file is a silent no-op, and the favorite's directory stays in place even
            // after its last file is removed.
            if (file.exists()) {
                if (!file.delete()) {
                    String filename = file.getPath();
                    Log.i(TAG, "[deleteThumbnailFile] file deletion failed: " + filename);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
