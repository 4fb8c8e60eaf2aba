package com.garrolix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renbevo.muve.R;

import java.util.Locale;

public class AppUpdateUtils {
    public static final String TAG = "AppUpdateUtils";

    // Play store
    public static final String PLAY_STORE_TAG_RELEASE = "itemprop=\"softwareVersion\">";
    static final String PLAY_STORE_TAG_CHANGES = "recent-change\">";

    static final String PLAY_STORE_URL = "check_app_version";


    static String getPlayStoreUrl(Context context) {
        // The server_url resource joined with check_app_version serves as the format, with the
        // package name and device language as arguments.
        return String.format(context.getString(R.string.server_url) + PLAY_STORE_URL, getAppPackageName(context), Locale.getDefault().getLanguage());
    }

    static Boolean isStringAVersion(String versionStringd) {
        // True for any string that contains a digit: 1.2 and v2 pass, beta does not.
        return versionStringd.matches(".*\\d+.*");
    }

    static String getAppName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppInstalledVersion(Context context) {
        String result = "0.0.0.0";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Integer getAppInstalledVersionCode(Context context) {
        Integer result = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    static synchronized String getVersion(Boolean withStart, String source) {
        String result = "0.0.0.0";

        if (withStart) {
            String tagStart = PLAY_STORE_TAG_RELEASE;
            String tagEnd = "(<)";
            String[] split = source.split(tagStart);
            if (split.length > 1) {
                result = split[1].split(tagEnd)[0].trim();
            }
        }

        return result;
    }

    static synchronized String getRecentChanges(Boolean withStart, String source) {
        String result = "";

        if (withStart) {
            String tagStart = PLAY_STORE_TAG_CHANGES;
            String tagEnd = "(<)";
            String[] split = source.split(tagStart);

            StringBuilder stringBuilder = new StringBuilder();

            // Each occurrence of the changes tag adds the untrimmed text up to the next less-than
            // sign, followed by a newline; with no tag the result stays empty.
            for (int i = 1; i < split.length; i++) {
                stringBuilder.append(split[i].split(tagEnd)[0]).append("\n");
            }

            result = stringBuilder.toString();
        }

        return result;
    }

    // Print log
    public static void printLog(String message) {

    }
}
