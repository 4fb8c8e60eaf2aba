/*
 * Static string helpers for the referral screens. They add currency prefixes, build a heading for
 * the current month, and reformat comma-grouped amounts with two decimals.
 */
package com.renbevo.muve.sidemenus.referral;

import java.util.Calendar;

public class StringUtil {

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    public static String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    /**
     * Prefixes the text without any number formatting, so "12.5" becomes "$12.5".
     */
    public static String addDollar(String value) {
        StringBuilder builder = new StringBuilder(value);
        builder.insert(0, "$");
        return builder.toString();
    }

    public static String addLKR(String value) {
        StringBuilder builder = new StringBuilder(value);
        builder.insert(0, "LKR ");
        return builder.toString();
    }

    /**
     * Reads the month from a Calendar in the device's default zone and appends " Earnings", for
     * example "March Earnings"; the default branch yields just " Earnings".
     */
    public static String formatMonthValue() {
        Calendar calendar = Calendar.getInstance();
        String monthFullName = "";
        int value = calendar.get(Calendar.MONTH);
        switch (value) {
            case 0:
                monthFullName = months[0];
                break;
            case 1:
                monthFullName = months[1];
                break;
            case 2:
                monthFullName = months[2];
                break;
            case 3:
                monthFullName = months[3];
                break;
            case 4:
                monthFullName = months[4];
                break;
            case 5:
                monthFullName = months[5];
                break;
            case 6:
                monthFullName = months[6];
                break;
            case 7:
                monthFullName = months[7];
                break;
            case 8:
                monthFullName = months[8];
                break;
            case 9:
                monthFullName = months[9];
                break;
            case 10:
                monthFullName = months[10];
                break;
            case 11:
                monthFullName = months[11];
                break;
            default:
                monthFullName = "";
        }
        return monthFullName + " Earnings";
    }

    public static String addCurrencySymbol(String data) {
        // Commas are removed by splitting and re-joining, so "1,234.5" becomes "1234.5" and then
        // "LKR 1,234.50". Float.valueOf throws NumberFormatException on non-numeric text. The
        // output separators follow the default locale.
        String[] parts = data.split(",");
        if (parts.length > 1) {
            StringBuilder builder = new StringBuilder(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                builder.append(parts[i]);
            }
            return "LKR " + String.format("%,.2f", Float.valueOf(builder.toString()) * 100f / 100f);
        }
        return "LKR " + String.format("%,.2f", Float.valueOf(data) * 100f / 100f);
    }
}
