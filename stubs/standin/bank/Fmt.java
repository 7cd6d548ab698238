/*
 * Stand-in for the bank's servers: how the bank writes amounts and dates in its answers.
 */
package standin.bank;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fmt {

    /** 1234.5 as "1.234,50", the amount format of the XML operations. */
    public static String ve(double amount) {
        boolean negative = amount < 0;
        long cents = Math.round(Math.abs(amount) * 100.0);
        String units = Long.toString(cents / 100);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < units.length(); i++) {
            if (i > 0 && (units.length() - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(units.charAt(i));
        }
        sb.append(',').append(String.format(Locale.ROOT, "%02d", cents % 100));
        return (negative ? "-" : "") + sb;
    }

    /** Parses "1.234,50", "1234,50" or "1234.50"; 0 when empty or unreadable. */
    public static double parse(String text) {
        if (text == null) {
            return 0;
        }
        String t = text.trim().replace("Bs.", "").replace(" ", "");
        if (t.isEmpty()) {
            return 0;
        }
        if (t.contains(",")) {
            t = t.replace(".", "").replace(",", ".");
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        return f.format(date);
    }

    /** yyyy-MM-dd'T'HH:mm:ss, how the data file keeps dates. */
    public static String iso(Date date) {
        return format(date, "yyyy-MM-dd'T'HH:mm:ss");
    }

    /** Reads a date of the data file: yyyy-MM-dd'T'HH:mm:ss or yyyy-MM-dd. */
    public static Date date(String text) {
        if (text == null || text.isEmpty()) {
            return new Date();
        }
        for (String p : new String[] {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return new Date();
    }

    /** A data file date rewritten with this pattern. */
    public static String date(String text, String pattern) {
        return format(date(text), pattern);
    }
}
