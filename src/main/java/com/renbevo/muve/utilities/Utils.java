package com.renbevo.muve.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renbevo.muve.modals.CityListmodal;
import com.renbevo.muve.modals.LangListmodal;
import com.renbevo.muve.perfrences.AppPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers: validation, formatting of money, ratings and dates, keyboard, toasts, images and
 * a few look-ups in cached data.
 */
public class Utils {

    private static final String TAG = "MuveRider";

    private static final String CURRENCY = "LKR";

    /**
     * Server timestamps look like 2024-05-01 14:30:00.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String DISPLAY_DATE = "dd/MM/yyyy";

    private static final String DISPLAY_TIME = "hh:mm a";

    /**
     * Keeps the word shown beside a placeholder icon in step with the icon: the code shows and
     * hides such icons in many places, so the word takes the icon's visibility on each layout.
     */
    public static void wordFollowsIcon(final View icon, final View word) {
        final ViewTreeObserver.OnGlobalLayoutListener follow = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (word.getVisibility() != icon.getVisibility()) {
                    word.setVisibility(icon.getVisibility());
                }
            }
        };
        follow.onGlobalLayout();
        if (word.isAttachedToWindow()) {
            word.getViewTreeObserver().addOnGlobalLayoutListener(follow);
        }
        word.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(follow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(follow);
            }
        });
    }

    public static void printLog(String msg) {
        Log.d(TAG, "" + msg);
    }

    /**
     * False for null, blank and the text "null".
     */
    public static boolean checkValidString(String s) {
        return s != null && !s.trim().isEmpty() && !"null".equalsIgnoreCase(s.trim());
    }

    /**
     * As checkValidString, and also false for "0" (an unset id).
     */
    public static boolean checkValidStringWithoutZero(String s) {
        return checkValidString(s) && !"0".equals(s.trim());
    }

    /**
     * True when s is a JSON object or array.
     */
    public static boolean checkValidJSON(String s) {
        if (!checkValidString(s)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(s);
            return element.isJsonObject() || element.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean checkValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * At least 8 characters with a letter, a digit and a special character.
     */
    public static boolean checkValidPassword(String password) {
        return password != null && password.length() >= 8
                && password.matches(".*[A-Za-z].*")
                && password.matches(".*\\d.*")
                && password.matches(".*[^A-Za-z0-9].*");
    }

    /**
     * A local number of 9 digits, or 10 with the leading 0.
     */
    public static boolean checkValidPhoneNumber(String phone) {
        return phone != null && phone.trim().matches("0?\\d{9}");
    }

    /**
     * Digits only (an optional leading +).
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.trim().matches("\\+?\\d+");
    }

    /**
     * A mobile number such as 0771234567 or 771234567.
     */
    public static boolean validateMobileNo(String s) {
        return s != null && s.trim().matches("0?7\\d{8}");
    }

    /**
     * Removes spaces, dashes and brackets and the leading zeros.
     */
    public static String getFormatedNumber(String phone) {
        if (phone == null) {
            return "";
        }
        return phone.replaceAll("[\\s\\-()]", "").replaceFirst("^0+", "");
    }

    public static String getCurruncySymbol(Context ctx) {
        return CURRENCY;
    }

    public static String addCurruncySymbol(Context ctx, String amount) {
        return getCurruncySymbol(ctx) + " " + amount;
    }

    /**
     * True when the country of the mobile network (or, without one, the last known location) has
     * this name.
     */
    public static boolean checkCurruntCountry(Context ctx, String countryName) {
        String country = "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && checkValidString(tm.getNetworkCountryIso())) {
            country = new Locale("", tm.getNetworkCountryIso().toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
        }
        if (!checkValidString(country)) {
            country = AppPrefs.getCurrentCountry(ctx);
        }
        return countryName != null && countryName.equalsIgnoreCase(country);
    }

    /**
     * Two decimals; "0.00" for blank or invalid input.
     */
    public static String getValidDecimalFormat(String value) {
        try {
            return getValidDecimalFormat(Double.parseDouble(value.trim()));
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    public static String getValidDecimalFormat(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getValidDecimalFormatWallet(String value) {
        return getValidDecimalFormat(value);
    }

    public static String getValidRatingDecimalFormat(float rating) {
        return String.format(Locale.US, "%.1f", rating);
    }

    public static int dp2px(Context ctx, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics()));
    }

    /**
     * A circle of the given size cut from the centre square of src.
     */
    public static Bitmap getCircleimg(Bitmap src, int sizePx) {
        Bitmap output = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(sizePx / 2f, sizePx / 2f, sizePx / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int side = Math.min(src.getWidth(), src.getHeight());
        int left = (src.getWidth() - side) / 2;
        int top = (src.getHeight() - side) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + side, top + side), new Rect(0, 0, sizePx, sizePx), paint);
        return output;
    }

    /**
     * The circle image inside concentric rings, innermost first: borderWidthsPx[i] wide in
     * borderColors[i].
     */
    public static Bitmap getCircleimg(Bitmap src, int sizePx, int[] borderColors, int[] borderWidthsPx) {
        int total = 0;
        for (int width : borderWidthsPx) {
            total = Math.max(total, width);
        }
        int full = sizePx + 2 * total;
        Bitmap output = Bitmap.createBitmap(full, full, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = borderWidthsPx.length - 1; i >= 0; i--) {
            paint.setColor(borderColors[i]);
            canvas.drawCircle(full / 2f, full / 2f, sizePx / 2f + borderWidthsPx[i], paint);
        }
        canvas.drawBitmap(getCircleimg(src, sizePx), total, total, null);
        return output;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the OTP that the server's reply carries.
     */
    public static void showOtp(Context ctx, String otp) {
        printLog("OTP: " + otp);
        Toast.makeText(ctx, "OTP: " + otp, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the Android id (or, without one, a random id made once) for AppPrefs.getDeviceId.
     */
    public static void saveDeviceid(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!checkValidString(id)) {
            id = checkValidString(AppPrefs.getDeviceId(ctx)) ? AppPrefs.getDeviceId(ctx) : UUID.randomUUID().toString();
        }
        AppPrefs.saveDeviceId(ctx, id);
    }

    /**
     * Whole text of an asset; null when it cannot be read.
     */
    public static String readFromfile(String fileName, Context ctx) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (Exception e) {
            return null;
        }
        return text.toString();
    }

    public static Calendar getCurrentDateCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Only the time of day of millis, on 1 January 1970, so times of day can be compared.
     */
    public static Calendar getCalenderWIthTimeOnly(long millis) {
        Calendar source = Calendar.getInstance();
        source.setTimeInMillis(millis);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1970, Calendar.JANUARY, 1, source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
        return cal;
    }

    /**
     * Card expiry "MM/yy"; null when it does not parse.
     */
    public static Calendar getCalendraObjectFrom_M_Y(String mmYY) {
        Date date = parse(mmYY, "MM/yy");
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static String getDateFromCalender(Calendar cal) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    public static String getDateTimeFromCalender(Calendar cal) {
        return new SimpleDateFormat(DISPLAY_DATE + " " + DISPLAY_TIME, Locale.US).format(cal.getTime());
    }

    public static String getDateTimeFromServerString(String server) {
        return reformat(server, DISPLAY_DATE + " " + DISPLAY_TIME);
    }

    public static String getDateFromServerString(String server) {
        return reformat(server, DISPLAY_DATE);
    }

    public static String getTimeFromServerString(String server) {
        return reformat(server, DISPLAY_TIME);
    }

    /**
     * A server timestamp (or epoch seconds, as booking dates are stored) in another format; the
     * input unchanged when it does not parse.
     */
    private static String reformat(String server, String format) {
        Date date = parse(server, SERVER_FORMAT);
        if (date == null && server != null && server.trim().matches("\\d{9,}")) {
            date = new Date(Long.parseLong(server.trim()) * 1000L);
        }
        return date == null ? server : new SimpleDateFormat(format, Locale.US).format(date);
    }

    private static Date parse(String text, String format) {
        if (!checkValidString(text)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The city or state with this id in the cached "cities" list; null when not found.
     */
    public static CityListmodal.Citymodal getCity(Context ctx, String cityId) {
        String json = AppPrefs.getStringKeyvaluePrefs(ctx, "cities");
        if (!checkValidJSON(json) || cityId == null) {
            return null;
        }
        CityListmodal list = new Gson().fromJson(json, CityListmodal.class);
        if (list != null && list.getData() != null) {
            for (CityListmodal.Citymodal city : list.getData()) {
                if (cityId.equals(city.getId())) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * The language with this id in the cached "languages" list; null when not found.
     */
    public static LangListmodal.Langmodal getLang(Context ctx, String langId) {
        String json = AppPrefs.getStringKeyvaluePrefs(ctx, "languages");
        if (!checkValidJSON(json) || langId == null) {
            return null;
        }
        LangListmodal list = new Gson().fromJson(json, LangListmodal.class);
        if (list != null && list.getData() != null) {
            for (LangListmodal.Langmodal lang : list.getData()) {
                if (langId.equals(lang.getId())) {
                    return lang;
                }
            }
        }
        return null;
    }
}
