// Stand-in for the zendesk StringUtils helper (used with the Zopim chat SDK).
package com.zendesk.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
