/*
 * Collects the app version, package, Android release, device names and memory figures into one
 * text block with a line per value. getInstance creates a single shared instance on first use,
 * under a lock, and CreateInformationString rebuilds the text from the context on each call
 * without keeping any of it.
 */
package com.renbevo.muve.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Builds the device and app information block written at the top of each log entry.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public String CreateInformationString(Context context) {
        StringBuilder info = new StringBuilder();
        String lineSeparator = "\n";
        // When the package lookup fails, only the two version lines are dropped; the rest of the
        // block is still written.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.append("Version : ").append(pi.versionName).append(lineSeparator);
            info.append("Version code : ").append(pi.versionCode).append(lineSeparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.append("Package : ").append(context.getPackageName()).append(lineSeparator);
        info.append("Android version : ").append(Build.VERSION.RELEASE)
                .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")").append(lineSeparator);
        info.append("Model : ").append(Build.MODEL).append(lineSeparator);
        info.append("Brand : ").append(Build.BRAND).append(lineSeparator);
        info.append("Manufacturer : ").append(Build.MANUFACTURER).append(lineSeparator);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the activity service is not available, both memory lines are left out.
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // MemoryInfo reports bytes, so dividing by 1024 gives KB: 2147483648 bytes is written
            // as 2097152 KB.
            info.append("Available memory : ").append(mi.availMem / 1024).append(" KB").append(lineSeparator);
            info.append("Total memory : ").append(mi.totalMem / 1024).append(" KB").append(lineSeparator);
        }
        return info.toString();
    }
}
