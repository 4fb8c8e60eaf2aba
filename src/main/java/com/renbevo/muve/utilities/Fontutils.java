package com.renbevo.muve.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads fonts from assets/fonts once and keeps them by name.
 */
public class Fontutils {
    private static Fontutils instance;
    private final HashMap<String, Typeface> fonts = new HashMap<>();

    public static synchronized Fontutils getInstance() {
        if (instance == null) {
            instance = new Fontutils();
        }
        return instance;
    }

    /**
     * Returns null when the name is null or the asset cannot be loaded.
     */
    public synchronized Typeface getFont(Context context, String fontName) {
        if (fontName == null) {
            return null;
        }
        Typeface typeface = fonts.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                fonts.put(fontName, typeface);
            } catch (Exception e) {
                Utils.printLog("Font not loaded: " + fontName);
            }
        }
        return typeface;
    }
}
