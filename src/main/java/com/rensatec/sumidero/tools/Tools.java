/*
 * Static helpers for UTC ISO-8601 timestamps, string truncation and screen size in
 * density-independent pixels.
 */
package com.rensatec.sumidero.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Tools {
    
    private static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static DateFormat DATE_FORMATTER_ISO = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US);        
    static { DATE_FORMATTER_ISO.setTimeZone(TimeZone.getTimeZone("UTC"));}
        
    public static String formatISOTime(Date date) {
        String result = null;
        if (date != null) {
            // SimpleDateFormat is not thread-safe, so the shared instance is used only under its
            // own lock. Its zone is UTC, set once, which matches the literal 'Z' suffix. A null
            // date gives null.
            synchronized(DATE_FORMATTER_ISO) {
                result = DATE_FORMATTER_ISO.format(date);
            }
        }
        return result;
    }
    
    /**
     * Returns the first size characters when the string is longer, e.g. trunc("abcdef", 3) gives
     * "abc"; a null string, a size of zero or less, or a string already short enough comes back
     * unchanged.
     */
    public static String trunc(final String stringToTrunc, int size) {
        if (stringToTrunc == null || size <= 0) {
            return stringToTrunc;
        }
        if (stringToTrunc.length() > size) {
            return stringToTrunc.substring(0, Math.min(stringToTrunc.length(), size));
        }
        
        return stringToTrunc;
    }
    
    /**
     * Divides pixel width by density and truncates, e.g. 1080 px at density 3.0 gives 360; returns
     * 0 if the context, its resources or its metrics are null.
     */
    public static int getScreenWidthInDp(Context context) {
        int width = 0;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                DisplayMetrics m = res.getDisplayMetrics();
                if (m != null) {
                    width = (int)(m.widthPixels/m.density);
                }
            }
        }
        return width;
    }
    
    /**
     * Same computation on heightPixels, e.g. 1920 px at density 2.625 is 731.4 and becomes 731;
     * also 0 on any null along the way.
     */
    public static int getScreenHeightInDp(Context context) {
        int height = 0;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                DisplayMetrics m = res.getDisplayMetrics();
                if (m != null) {
                    height = (int)(m.heightPixels/m.density);
                }
            }
        }
        return height;
    }
}
