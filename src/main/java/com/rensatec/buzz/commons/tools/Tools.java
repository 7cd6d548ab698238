package com.rensatec.buzz.commons.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.components.MakeCallDialogFragment;
import com.rensatec.buzz.commons.ui.components.MessageDialogFragment;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.LiteralStringList;
import com.rensatec.buzz.model.ModuleLiteralString;
import com.rensatec.buzz.model.ModuleUrl;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.UrlList;
import com.rensatec.buzz.modules.location.operations.GeographicCoordinates;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class allows the execution of custom actions available over the entire application.
 */
public class Tools {

    private static final String TAG = "Tools";
    public static final int RESULT_CODE_CALL_PHONE = 2;
    private static final String DATE_FORMAT_HOUR = "HH:mm";
    private static final String DATE_FORMAT_SHORT_ELAPSED_TIME = "mm:ss";
    private static final String DATE_FORMAT_LONG_ELAPSED_TIME = "HH:mm:ss";
    public static final String DATE_FORMAT_VE = "dd-MM-yyyy";
    public static final String DATE_FORMAT_VE_1 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_VE_DAY = "dd";
    public static final String DATE_FORMAT_VE_MONTH = "MMM";
    private static final String DEVICE_ID_ADDITIONAL_TEXT =
            "AKFD45245hHFSALFSGVVZ9128347321R";
    public static final String JPEG_FILE_PREFIX = "IMG";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    private static String generatedDeviceId = null;
    private static Hashtable<String, String> currencySymbolsDict = null;
    private static final Object currencySymbolsLock = new Object();
    private static Hashtable<String, String> currencyTextsDict = null;
    private static final Object currencyTextsLock = new Object();
    private static String DATE_FORMAT = "dd/MM/yyyy";
    private static String TO_SERVER_DATE_FORMAT = "yyyy-MM-dd";
    private static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static String SERVER_DATE_FORMAT = "dd/MM/yyyy hh:mm:ssa";
    private static String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
    private static String SIMPLIFIED_DATE_FORMAT = "yyMMdd";
    private static String EXPIRATION_DATE_FORMAT = "MM/yyyy";
    /**
     * Date formatter.
     */
    private static DateFormat DATE_FORMATTER = new SimpleDateFormat(
            DATE_FORMAT, java.util.Locale.US);
    /**
     * Expiration Date formatter.
     */
    private static DateFormat EXPIRATION_DATE_FORMATTER = new SimpleDateFormat(
            EXPIRATION_DATE_FORMAT, java.util.Locale.US);
    /**
     * Date formatter for hours.
     */
    private static DateFormat DATE_FORMATTER_HOUR = new SimpleDateFormat(
            DATE_FORMAT_HOUR, java.util.Locale.US);
    /**
     * Date formatter for elapsed time in short format.
     */
    private static DateFormat DATE_FORMATTER_SHORT_ELAPSED_TIME = new SimpleDateFormat(
            DATE_FORMAT_SHORT_ELAPSED_TIME, java.util.Locale.US);
    /**
     * Date formatter for elapsed time in long format.
     */
    private static DateFormat DATE_FORMATTER_LONG_ELAPSED_TIME = new SimpleDateFormat(
            DATE_FORMAT_LONG_ELAPSED_TIME, java.util.Locale.US);
    /**
     * Calendar for date formatting.
     */
    private static Calendar DATE_FORMATTER_CALENDAR = Calendar.getInstance();
    /**
     * Date formatter.
     */
    private static DateFormat TO_SERVER_DATE_FORMATTER = new SimpleDateFormat(
            TO_SERVER_DATE_FORMAT, java.util.Locale.US);
    /**
     * Simplified date formatter.
     */
    private static DateFormat SIMPLIFIED_DATE_FORMATTER = new SimpleDateFormat(
            SIMPLIFIED_DATE_FORMAT, java.util.Locale.US);
    /**
     * Date parser.
     */
    private static final DateFormat ISO_DATE_PARSER;
    /**
     * Date parser.
     */
    private static DateFormat SIMPLE_DATE_PARSER;
    /**
     * Date parser.
     */
    private static final DateFormat SERVER_DATE_PARSER;
    /**
     * Date parser.
     */
    private static DateFormat VE_DATE_PARSER;

    /**
     * Date parser.
     */
    private static DateFormat VE_DATE_PARSER1;

    /**
     * Day of month formatter.
     */
    public static SimpleDateFormat simpleDateFormatDay;
    /**
     * Simplified month format
     */
    public static SimpleDateFormat simpleDateFormatMonth;

    /**
     * Mail format.
     */
    private static Pattern emailPattern;

    /*
     * Email of the transfer
     */
    private String email ;

    static {
        // SimpleDateFormat and Calendar keep mutable state. Every method that uses one of these
        // shared instances synchronizes on it for the whole set-and-format sequence.
        DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
        // These formatters are also reset to the default zone on each use, so a change of the
        // device zone after class load is picked up.
        DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
        DATE_FORMATTER_HOUR.setTimeZone(TimeZone.getDefault());
        DATE_FORMATTER_SHORT_ELAPSED_TIME.setTimeZone(TimeZone.getDefault());
        DATE_FORMATTER_LONG_ELAPSED_TIME.setTimeZone(TimeZone.getDefault());
        TO_SERVER_DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
        SIMPLIFIED_DATE_FORMATTER.setTimeZone(TimeZone.getDefault());

        ISO_DATE_PARSER = new SimpleDateFormat(ISO_DATE_FORMAT, java.util.Locale.US);
        // The trailing 'Z' in the pattern is a quoted literal, not a zone field. The parser's own
        // zone (UTC) therefore fixes the instant, both when parsing and when formatISODate writes.
        ISO_DATE_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));

        SIMPLE_DATE_PARSER = new SimpleDateFormat(SIMPLE_DATE_FORMAT, java.util.Locale.US);
        SIMPLE_DATE_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));

        // No zone is set, so this parser keeps the default zone current at class load. Its 'a'
        // field expects the US markers AM or PM, and hh is the 1-12 hour.
        SERVER_DATE_PARSER = new SimpleDateFormat(SERVER_DATE_FORMAT, java.util.Locale.US);

        // The Spanish locale supplies Spanish month abbreviations for MMM. All VE formatters use
        // the Caracas zone whatever the device zone is.
        VE_DATE_PARSER = new SimpleDateFormat(DATE_FORMAT_VE, new Locale("es", "ES"));
        VE_DATE_PARSER.setTimeZone(TimeZone.getTimeZone("America/Caracas"));

        VE_DATE_PARSER1 = new SimpleDateFormat(DATE_FORMAT_VE_1, new Locale("es", "ES"));
        VE_DATE_PARSER1.setTimeZone(TimeZone.getTimeZone("America/Caracas"));

        simpleDateFormatDay = new SimpleDateFormat(DATE_FORMAT_VE_DAY, new Locale("es", "ES"));
        simpleDateFormatDay.setTimeZone(TimeZone.getTimeZone("America/Caracas"));

        simpleDateFormatMonth = new SimpleDateFormat(DATE_FORMAT_VE_MONTH, new Locale("es", "ES"));
        simpleDateFormatMonth.setTimeZone(TimeZone.getTimeZone("America/Caracas"));

        // Local part: letters or digits with at most one '.', '-', '+' or '_' between them. Domain
        // labels follow the same rule without '+'. The last label is 2 to 6 letters or digits.
        emailPattern = Pattern.compile("^([a-zA-Z0-9]+(?:[\\.\\-\\+_][a-zA-Z0-9]+)*)\\@([a-zA-Z0-9]+(?:[\\.\\-_][a-zA-Z0-9]+)*)\\.([a-zA-Z0-9]{2,6})$");
    }

    public static boolean isToday(Date date) {
        Date todayDate = getCurrentDateWithTimeToZero();
        return isSameDay(date, todayDate);
    }

    public static boolean isYesterday(Date date) {
        Date yesterdayDate = getDatePlusDays(getCurrentDateWithTimeToZero(),
                -1);
        return isSameDay(date, yesterdayDate);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Two null dates count as the same day. A single null is never the same day.
        boolean result = (date1 == null) && (date2 == null);

        synchronized (DATE_FORMATTER_CALENDAR) {
            if (date1 != null && date2 != null) {
                // Comparison is by calendar fields in the current default zone, so two instants
                // can be the same day in one zone and not in another.
                DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());

                DATE_FORMATTER_CALENDAR.setTime(date1);
                int year1 = DATE_FORMATTER_CALENDAR.get(Calendar.YEAR);
                int month1 = DATE_FORMATTER_CALENDAR.get(Calendar.MONTH);
                int day1 = DATE_FORMATTER_CALENDAR.get(Calendar.DAY_OF_MONTH);

                DATE_FORMATTER_CALENDAR.setTime(date2);
                if ((year1 == DATE_FORMATTER_CALENDAR.get(Calendar.YEAR))
                        && (month1 == DATE_FORMATTER_CALENDAR.get(Calendar.MONTH))
                        && (day1 == DATE_FORMATTER_CALENDAR.get(Calendar.DAY_OF_MONTH))) {

                    result = true;
                } else {
                    result = false;
                }

            }
        }
        return result;
    }

    /**
     * Whether date falls in a calendar month before the month of now.
     */
    public static boolean isBeforeCurrentMonth(Date date, Calendar now) {
        Calendar due = Calendar.getInstance();
        due.setTime(date);
        return due.get(Calendar.YEAR) * 12 + due.get(Calendar.MONTH) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }

    /**
     * month2 is zero-based as in Calendar.MONTH: January is 0. A null date1 returns false.
     */
    public static boolean isSameDay(Date date1, int year2, int month2, int day2) {
        boolean result = false;

        synchronized (DATE_FORMATTER_CALENDAR) {
            if (date1 != null) {
                DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());

                DATE_FORMATTER_CALENDAR.setTime(date1);
                int year1 = DATE_FORMATTER_CALENDAR.get(Calendar.YEAR);
                int month1 = DATE_FORMATTER_CALENDAR.get(Calendar.MONTH);
                int day1 = DATE_FORMATTER_CALENDAR.get(Calendar.DAY_OF_MONTH);

                if ((year1 == year2) && (month1 == month2) && (day1 == day2)) {
                    result = true;
                } else {
                    result = false;
                }

            }
        }
        return result;
    }

    /**
     * Checks if input is valid NIF
     *
     * @param nifText NIF in text form.
     * @return true if is valid NIF.
     */
    public static boolean isValidNIF(String nifText) {

        boolean valid = false;

        if (nifText != null && nifText.length() > 0) {

            // Converts text into uppercase
            String cleanNifText = nifText.toUpperCase(getStringCaseComparisonLocale());

            // The check letter is the number modulo 23 used as an index into the table. For
            // example, 12345678 % 23 = 14, which selects 'Z', so "12345678Z" is valid.
            int nifLength = nifText.length();
            int nifCharacterPosition = nifLength - 1;

            // Gets NIF character
            char nifCharacter = cleanNifText.charAt(nifCharacterPosition);

            // At most 9 digits before the letter keeps the number inside int range. Longer inputs
            // are rejected before parsing.
            if (Character.isLetter(nifCharacter) && nifLength <= 10) {

                try {
                    String nifNumbers = cleanNifText.substring(0, nifCharacterPosition);
                    int nifValue = Integer.parseInt(nifNumbers);

                    String validNifCharacters = "TRWAGMYFPDXBNJZSQVHLCKE";
                    int validNifCharacterIndex = nifValue % 23;

                    // A leading '-' parses to a negative number whose remainder is negative. This
                    // range check rejects it.
                    if (validNifCharacterIndex >= 0 && validNifCharacterIndex < validNifCharacters.length()) {

                        char validNifCharacter = validNifCharacters.charAt(validNifCharacterIndex);

                        if (validNifCharacter == nifCharacter) {
                            valid = true;
                        }

                    }
                } catch (Throwable t) {
                    // Non-numeric digits end up here and give false.
                    logThrowable(TAG, t);
                    valid = false;
                }
            }


        }

        return valid;

    }

    /**
     * Checks if input is valid NIE
     *
     * @param nieText NIE in text form.
     * @return true if is valid NIE.
     */
    public static boolean isValidNIE(String nieText) {

        boolean valid = false;

        if (nieText != null) {

            // NIE is uppercase.
            String cleanNieText = nieText.toUpperCase(getStringCaseComparisonLocale());

            int nieLength = nieText.length();
            // At least a prefix letter, one digit and a check letter are required.
            if (nieLength > 2) {

                int nieLastCharacterPosition = nieLength - 1;

                char niePrefixCharacter = cleanNieText.charAt(0);
                char nieSuffixCharacter = cleanNieText.charAt(nieLastCharacterPosition);

                if (Character.isLetter(niePrefixCharacter) && Character.isLetter(nieSuffixCharacter) && nieLength <= 10) {

                    try {
                        String nieNumbers = cleanNieText.substring(1, nieLastCharacterPosition);
                        int nieValue = Integer.parseInt(nieNumbers);

                        String validNiePrefix = "XJLKMYZR";
                        // Only these prefixes are accepted. Y and Z add 10,000,000 and 20,000,000
                        // before the modulo, and the other prefixes add nothing. For example,
                        // "Y1234567X" is valid because 11234567 % 23 = 10, which selects 'X'.
                        if (validNiePrefix.indexOf(niePrefixCharacter) >= 0) {
                            if (niePrefixCharacter == 'Y') {
                                nieValue += 10000000;
                                Integer.toString(nieValue);
                            } else if (niePrefixCharacter == 'Z') {
                                nieValue += 20000000;
                                Integer.toString(nieValue);
                            }

                            String validNieCharacters = "TRWAGMYFPDXBNJZSQVHLCKE";
                            int validNieCharacterIndex = nieValue % 23;

                            if (validNieCharacterIndex >= 0 && validNieCharacterIndex < validNieCharacters.length()) {

                                char validNifCharacter = validNieCharacters.charAt(validNieCharacterIndex);

                                if (validNifCharacter == nieSuffixCharacter) {
                                    valid = true;
                                }

                            }
                        }
                    } catch (Throwable t) {
                        logThrowable(TAG, t);
                        valid = false;
                    }
                }
            }

        }

        return valid;
    }

    /**
     * Null, NaN and infinities are rejected. The formatters print "--" or "" for them.
     */
    public static boolean isValidNumber(Double number) {
        boolean valid = false;

        if (number != null
                && !Double.isInfinite(number.doubleValue())
                && !Double.isNaN(number.doubleValue())) {
            valid = true;
        }

        return valid;
    }

    public static String replaceAll(String source, String pattern, String replacement) {

        String result = "";

        if (source != null) {
            final StringBuilder sb = new StringBuilder();

            String workingSource = source;

            String valueAfterReplacement = null;
            int from = 0;

            // Each pass searches on from the end of the last replacement, so a replacement that
            // contains pattern is not replaced again. An empty pattern replaces nothing. A null
            // source returns "".
            while (true) {

                int idx = pattern.length() > 0 ? workingSource.indexOf(pattern, from) : -1;

                if (idx == -1) {
                    result = workingSource;
                    break;
                } else {
                    sb.append(workingSource.substring(0, idx));
                    sb.append(replacement);
                    sb.append(workingSource.substring(idx + pattern.length()));
                }

                valueAfterReplacement = sb.toString();
                sb.delete(0, sb.length());
                workingSource = valueAfterReplacement;
                from = idx + replacement.length();

            }
        }

        return result;
    }

    /**
     * Concatenate two strings.
     *
     * @param text1 First string to append.
     * @param text2 Second string to append.
     * @return # A string object, used for appending strings.
     */
    public static String append(String text1, String text2) {
        StringBuilder strBuilder = new StringBuilder(text1 == null ? ""
                : text1);
        strBuilder.append(text2 == null ? "" : text2);
        return strBuilder.toString();
    }

    /**
     * Writes stack trace on Android Log using default priority (i.e.
     * DEBUG).
     *
     * @param ownerObject The owner of the trace message.
     * @param tr          A Throwable object to display.
     */
    public static void logThrowable(Object ownerObject, final Throwable tr) {
        logLine(ownerObject, Log.getStackTraceString(tr));
    }

    /**
     * Writes logline on Android Log using default priority (i.e. DEBUG).
     *
     * @param ownerObject The owner of the logline.
     * @param line        A string to log.
     */
    public static void logLine(Object ownerObject, String line) {
        // A String owner is used as the tag itself, and any other owner uses its class name. owner
        // must not be null.
        if (ownerObject instanceof String) {
            Log.d((String) ownerObject, line);
        } else {
            Log.d(ownerObject.getClass().getName(), line);
        }
    }

    /**
     * Format a string containing a format specifier used in a String.format
     * static method, and writes it out on Android Log using default priority
     * (i.e. DEBUG).
     *
     * @param ownerObject The owner of the logline.
     * @param format      A format key string.
     * @param args        Format arguments.
     */
    public static void logLine(final Object ownerObject, final String format,
                               final Object... args) {
        final String line = String.format(format, args);
        if (ownerObject instanceof String) {
            Log.d((String) ownerObject, line);
        } else {
            Log.d(ownerObject.getClass().getName(), line);
        }
    }

    /**
     * Writes logline on Android Log using error priority.
     *
     * @param ownerObject The owner of the logline.
     * @param line        A string to log.
     */
    public static void logError(Object ownerObject, String line) {
        if (ownerObject instanceof String) {
            Log.e((String) ownerObject, line);
        } else {
            Log.e(ownerObject.getClass().getName(), line);
        }
    }

    /**
     * Format a string containing a format specifier used in a String.format
     * static method, and writes it out on Android Log using error priority.
     *
     * @param ownerObject The owner of the logline.
     * @param format      A format key string.
     * @param args        Format arguments.
     */
    public static void logError(final Object ownerObject, final String format,
                                final Object... args) {
        final String line = String.format(format, args);
        if (ownerObject instanceof String) {
            Log.e((String) ownerObject, line);
        } else {
            Log.e(ownerObject.getClass().getName(), line);
        }
    }

    /**
     * Writes logline on Android Log using warning priority (i.e. WARNING).
     *
     * @param object The owner of the logline.
     * @param line   A string to log.
     */
    public static void logWarning(Object object, String line) {
        if (object instanceof String) {
            Log.w((String) object, line);
        } else {
            Log.w(object.getClass().getName(), line);
        }
    }

    /**
     * Format a string containing a format specifier used in a String.format
     * static method, and writes it out on Android Log using warning priority
     * (i.e. WARNING).
     *
     * @param owner  The owner of the logline.
     * @param format A format key string.
     * @param args   Format arguments.
     */
    public static void logWarning(Object owner, String format, Object... args) {
        String line = String.format(format, args);
        if (owner instanceof String) {
            Log.w((String) owner, line);
        } else {
            Log.w(owner.getClass().getName(), line);
        }
    }

    /**
     * Prints text on a Toast Message.
     *
     * @param activity Current activity.
     * @param line     Text to print.
     */
    public static void traceToast(Activity activity, String line) {
        Toast toast = Toast.makeText(activity, line, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns the model (or commercial name) of device.
     *
     * @return String with the model of device.
     */
    public static String getModel() {
        String model = "";
        // Spaces are removed from the model name. A blank model gives "".
        if (Build.MODEL != null && !Build.MODEL.trim().equals("")) {
            model = Build.MODEL.replace(" ", "");
        }
        return model;
    }

    /**
     * Returns a valid device ID to send to the server
     *
     * @return {@link String} the unique and secured device id.
     */
    public static String getDeviceID(Context context) {

        // Builds a stable, non-reversible device token. A raw identifier is hashed with SHA-256,
        // the digest is hashed again together with a fixed suffix, and the result is returned as
        // uppercase hex. Returns null if any step fails.
        String deviceID = null;

        try {
            byte[] deviceIDBytes = getDeviceIDBytes(context);

            if (deviceIDBytes != null) {
                // Generates first hashsum with "SHA-256"
                byte[] firstDigest = getDigest(deviceIDBytes);

                // Adds additional chain to final digest to form final simple token
                byte[] additionalBytes = DEVICE_ID_ADDITIONAL_TEXT.getBytes();
                // The second hash covers the 32-byte first digest followed by the bytes of
                // DEVICE_ID_ADDITIONAL_TEXT. Changing that constant, or the default charset used
                // by getBytes, changes the ID reported for every device.
                byte[] firstDigestPlusAdditionalInfo = new byte[firstDigest.length + additionalBytes.length];
                System.arraycopy(firstDigest, 0, firstDigestPlusAdditionalInfo, 0, firstDigest.length);
                System.arraycopy(additionalBytes, 0, firstDigestPlusAdditionalInfo, firstDigest.length, additionalBytes.length);

                // Generates second - final -  hashsum with "SHA-256" to refine hashsum from first one
                byte[] secondDigest = getDigest(firstDigestPlusAdditionalInfo);

                // converts secondDigest to hexadecimal STRING
                StringBuilder sb = new StringBuilder();
                // SHA-256 gives 32 bytes, so the ID is always 64 uppercase hex characters when it
                // is not null.
                appendHexString(secondDigest, 0, secondDigest.length, sb);

                // Assigns STRING value to output variable
                deviceID = sb.toString();
            }
        } catch (Throwable t) {
            // Every failure ends here, including a null digest from getDigest failing on the next
            // array access, and the method then returns null.
            logThrowable(TAG, t);
        }

        return deviceID;
    }


    /**
     * Method to get Id from the devise.
     *
     * @param context The activity object.
     * @return The device Id.
     */
    public static String getImeiOrDeviceID(Context context) {
        // The telephony ID is returned raw when available and the hashed getDeviceID value
        // otherwise. The same device can therefore yield two different forms depending on
        // telephony access.
        String imeiOrDeviceId = null;


        if (context != null) {
            try {
                TelephonyManager tManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imeiOrDeviceId = tManager.getDeviceId();
            } catch (Throwable t) {
            }
        }

        if (imeiOrDeviceId == null) {

            imeiOrDeviceId = getDeviceID(context);
        }

        return imeiOrDeviceId;
    }

    /**
     * Checks if the given device is the current device.
     *
     * @param context  The context parameter.
     * @param deviceId The id to be compared if is the same that is in the current
     *                 device.
     * @return True if it is this device.
     */
    public static boolean isThisDevice(Context context, String deviceId) {
        boolean result = false;

        String thisDeviceId = getImeiOrDeviceID(context);
        // A null or empty local ID never matches, even if deviceId is also empty.
        if (!TextUtils.isEmpty(thisDeviceId) && thisDeviceId.equals(deviceId)) {

            result = true;
        }

        return result;
    }

    /**
     * Returns a valid byte array containing an device ID.
     *
     * @return {@link String} the unique and secured device id.
     */
    private static byte[] getDeviceIDBytes(Context context) {

        // The identifier sources are tried in a fixed order: telephony device ID, Android ID,
        // Build.SERIAL, then a persisted random UUID. Reordering them changes the hashed ID of
        // existing installs.
        String deviceID = null;

        if (context != null) {
            // Gets device ID
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceID = manager.getDeviceId();
            } catch (Throwable t) {
            }

            // If null, gets Android ID (may be null)
            if (deviceID == null) {
                try {
                    String serial = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // This specific Android ID value is not accepted
                    if (!"9774d56d682e549c".equals(serial)) {
                        deviceID = serial;
                    }
                } catch (Throwable t) {
                }
            }
        }

        // If null, gets Android SERIAL (may be null)
        if (deviceID == null) {
            deviceID = Build.SERIAL;
        }


        // If still null, gets generated ID or generates a new one
        if (deviceID == null) {

            // A previously generated UUID is reused from memory or shared preferences before a new
            // one is made. Once it is saved, the ID survives restarts.
            String generatedID = getGeneratedDeviceID(context);


            if (generatedID == null) {

                generatedID = UUID.randomUUID().toString();
                saveGeneratedDeviceID(generatedID, context);
            }

            deviceID = generatedID;
        }

        byte[] abDevId = null;
        if (deviceID != null) {
            // getBytes uses the platform default charset, so the digest depends on it.
            abDevId = deviceID.getBytes();
        }

        return abDevId;
    }


    /**
     * Persists the generated device ID in shared preferences.
     *
     * @param deviceID The {@link String} id generated previously.
     * @param context  The activity context.
     */
    private static void saveGeneratedDeviceID(String deviceID, Context context) {
        if (deviceID != null && context != null) {

            // The static copy is set before the preference write, so this process keeps the same
            // ID even when the commit fails.
            generatedDeviceId = deviceID;
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putString("com.rensatec.buzz.storage.generated_deviceid", deviceID);
                // commit writes synchronously and returns whether it succeeded.
                boolean committed = e.commit();
                if (!committed) {
                    logLine(TAG, "Persistent storage of generated device id failed!");
                }
            } catch (Throwable t) {
                logThrowable(TAG, t);
            }

        }
    }


    /**
     * Generates a digest with "SHA-256" by a ByteArray of data.
     *
     * @param data The original bytes to digest.
     * @return The final digest bytes.
     */
    public static byte[] getDigest(byte[] data) {
        byte[] finalDigest = null;

        try {

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            finalDigest = md.digest();

        } catch (NoSuchAlgorithmException e) {
            logThrowable(TAG, e);
        }

        return finalDigest;
    }

    /**
     * Returns a previously generated random {@link UUID} as {@link String}
     *
     * @param context The activity context.
     * @return The previously generated {@link String} id or null.
     */
    private static String getGeneratedDeviceID(Context context) {
        // Shared preferences are read only while nothing is cached in the static field. After the
        // first hit, the cached value is returned without I/O.
        if (generatedDeviceId == null && context != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                generatedDeviceId = sp.getString("com.rensatec.buzz.storage.generated_deviceid", null);
            } catch (Throwable t) {
                logThrowable(TAG, t);
            }
        }
        return generatedDeviceId;
    }


    /**
     * Appends String representation of data sample to given StringBuilder.
     *
     * @param data    Byte array containing a data sample
     * @param srcPos  Starting point into data array
     * @param length  Number of bytes to be represented.
     * @param builder Where to encode result
     */
    public static void appendHexString(byte[] data, int srcPos,
                                       int length, StringBuilder builder) {

        if (data != null) {
            int size = data.length;
            // The end is clamped to the array length. A negative srcPos is not checked and throws.
            int end = Math.min(srcPos + length, size);
            for (int i = srcPos; i < end; i++) {
                int b = data[i];

                // Masking with 0xF0 and 0x0F drops the sign extension of negative bytes, so -1
                // (0xFF) becomes "FF" rather than an out-of-range index.
                int upper = ((b & 0xF0) >>> 4);

                builder.append(HEX_CHARS[upper]);


                int lower = (b & 0x0F);
                builder.append(HEX_CHARS[lower]);
            }
        }
    }

    public static byte[] copyOfRange(byte[] src, int srcFrom, int srcTo) {

        // Positions past the end of src are zero-filled. For example, src of length 3 with (1, 5)
        // gives {src[1], src[2], 0, 0}. srcTo below srcFrom throws on array creation.
        byte[] data = new byte[srcTo - srcFrom];
        int i = Math.min(srcFrom, src.length);
        int max = Math.min(srcTo, src.length);
        for (; i < max; i++) {
            data[i - srcFrom] = src[i];
        }
        for (; i < srcTo; i++) {
            data[i - srcFrom] = 0;
        }
        return data;
    }

    /**
     * Returns hexadecimal textual representation of given data sample a String object.
     *
     * @param data Bytes to be represented as STRING.
     * @return Result STRING
     */
    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        if (data != null) {
            appendHexString(data, 0, data.length, builder);
        }
        return builder.toString();
    }

    /**
     * Return "Byte per byte" representation of given Hexadecimal text String.
     *
     * @param text Hexadecimal String text, each 2 consequent digits represents a byte
     * @return Byte array containing data represented by given text
     */
    public static byte[] fromHexString(String text) {
        byte[] result = null;

        if (text != null) {
            try {
                int length = text.length();
                result = new byte[length / 2];
                for (int i = 0; i < length; i += 2) {
                    int end = i + 2;
                    // A trailing single digit is ignored
                    if (end <= length) {
                        int value = Integer.parseInt(text.substring(i, end), 16);
                        result[i / 2] = (byte) value;
                    }
                }
            } catch (Throwable t) {
                logThrowable(TAG, t);
                result = null;
            }
        }

        return result;
    }

    /**
     * Creates a Hashtable containing a "specific server currency to client currency" dictionary.
     */
    private static void createCurrencySymbolDictionary() {
        // The table is built once under the lock and never modified afterwards. Reads after
        // creation go through Hashtable's own synchronization.
        synchronized (currencySymbolsLock) {
            if (currencySymbolsDict == null) {
                currencySymbolsDict = new Hashtable<String, String>();
                currencySymbolsDict.put("EUR", "\u20AC");
                currencySymbolsDict.put("JPY", "\u00A5");
                currencySymbolsDict.put("CNY", "CNY");
                currencySymbolsDict.put("GBP", "\u00A3");
                currencySymbolsDict.put("USD", "US$");
                currencySymbolsDict.put("KRW", "W");
                currencySymbolsDict.put("PUNTOS", "");
                currencySymbolsDict.put("VEF", "Bs.");
            }
        }
    }

    /**
     * Creates a Hashtable containing a "specific server currency to client currency" dictionary.
     *
     * @param context Activity calling the operation
     */
    private static void createCurrencyTextsDictionary(Context context) {
        synchronized (currencyTextsLock) {
            if (currencyTextsDict == null) {
                currencyTextsDict = new Hashtable<String, String>();
                // Texts are read once from the first context passed and kept for the life of the
                // process. Later resource or locale changes are not reflected.
                currencyTextsDict.put("EUR", context.getString(R.string.currency_eur_string));
                currencyTextsDict.put("JPY", context.getString(R.string.currency_jpy_string));
                currencyTextsDict.put("CNY", context.getString(R.string.currency_cny_string));
                currencyTextsDict.put("GBP", context.getString(R.string.currency_gbp_string));
                currencyTextsDict.put("USD", context.getString(R.string.currency_usd_string));
                currencyTextsDict.put("KRW", context.getString(R.string.currency_krw_string));
                currencyTextsDict.put("PUNTOS", context.getString(R.string.currency_pts_string));
                currencyTextsDict.put("VEF", context.getString(R.string.currency_vef_string));
            }
        }
    }

    /**
     * Translates a server literal currency string to a currency symbol.
     *
     * @param aServerCurrencyLiteral Server literal currency string
     * @return Currency symbol, the literal itself if not found, or empty if null
     */
    public static String translateServerCurrencyLiteralIntoClientCurrencySymbol(String aServerCurrencyLiteral) {
        createCurrencySymbolDictionary();
        String result;

        if (aServerCurrencyLiteral != null) {
            // A literal missing from the table is returned unchanged.
            result = currencySymbolsDict.get(aServerCurrencyLiteral);
            if (result == null) {
                result = aServerCurrencyLiteral;
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Translates a server literal currency string to a currency string represented the equivalent operation.
     *
     * @param context        Activity calling the operation
     * @param aServerCurrency Server literal currency string
     * @return Currency text, the literal itself if not found, or empty if null
     */
    public static String translateServerCurrencyIntoClientCurrencyText(Context context, String aServerCurrency) {
        createCurrencyTextsDictionary(context);
        String result;

        if (aServerCurrency != null) {
            result = currencyTextsDict.get(aServerCurrency);
            if (result == null) {
                result = aServerCurrency;
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Returns the applications main currency literal.
     *
     * @return Main currency literal.
     */
    public static String getMainCurrencyLiteral() {
        // Only "CCE-EUR" and "CCE-USD" (any case) select EUR or USD. Any other value, including
        // null, selects VEF.
        String currency = BaseTransferOperationProcess.getCurrency();
        String literal = "";
        if (currency != null) {
            if (currency.equalsIgnoreCase("CCE-EUR")) {
                literal = "EUR";
            } else if (currency.equalsIgnoreCase("CCE-USD")) {
                literal = "USD";
            } else {
                literal = "VEF";
            }
        } else {
            literal = "VEF";
        }
        return literal;
    }

    /**
     * Returns the main currency symbol for display.
     *
     * @return Main currency symbol.
     */
    public static String getMainCurrencySymbol() {
        String currency = BaseTransferOperationProcess.getCurrency();
        String symbol = "";
        if (currency != null) {
            if (currency.equalsIgnoreCase("CCE-EUR")) {
                symbol = "\u20AC";
            } else if (currency.equalsIgnoreCase("CCE-USD")) {
                symbol = "US$";
            } else {
                symbol = "Bs.";
            }
        } else {
            symbol = "Bs.";
        }
        return symbol;
    }

    public static String getMainCurrencySymbolDiv(String moneda) {
        String symbol = "";
        // moneda must not be null. Values other than the two CCE codes give "Bs.".
        if (moneda.equalsIgnoreCase("CCE-EUR")) {
            symbol = "\u20AC";
        } else if (moneda.equalsIgnoreCase("CCE-USD")) {
            symbol = "US$";
        } else {
            symbol = "Bs.";
        }
        return symbol;
    }

    /**
     * Formats an integer for display.
     *
     * @param aInteger An integer object.
     * @return Returns String if integer.
     */
    public static String formatInteger(Integer aInteger) {
        StringBuilder result = new StringBuilder();

        if (aInteger != null) {
            int theInteger = aInteger.intValue();

            // Grouping follows the current default locale, unlike the fixed es_VE amounts.
            NumberFormat nf = NumberFormat.getInstance();
            String text = nf.format(theInteger);
            result.append(text);

        } else {
            result.append("--");
        }

        return result.toString();
    }


    /**
     * Stringify the given double with 2 digits precision.
     *
     * @param aDouble Double number .
     * @return Returns the String form of the number.
     */
    public static String formatDouble(Double aDouble) {
        return formatDouble(aDouble, 2);
    }

    /**
     * Stringify the given double with a specific precision.
     *
     * @param aDouble       Double number.
     * @param aDecimalCount Number of decimals.
     * @return Returns the String form of the number.
     */
    public static String formatDouble(Double aDouble, int aDecimalCount) {
        StringBuilder result = new StringBuilder();

        if (aDouble != null) {
            String text = formatAmount(aDouble, aDecimalCount, false);
            result.append(text);

        } else {
            result.append("--");
        }

        return result.toString();
    }

    /**
     * Formats the rate with 2 digits precision and incorporates the "%" in the output.
     *
     * @param aRate Double object.
     * @return String object.
     */
    public static String formatRate(Double aRate) {
        return formatRate(aRate, 2);
    }

    /**
     * Format the rate with the consumer specifications.
     *
     * @param aRate         Rate amount.
     * @param aDecimalCount Decimal position.
     * @return String object.
     */
    public static String formatRate(Double aRate, int aDecimalCount) {
        return formatRate(aRate, aDecimalCount, false);
    }

    /**
     * Format the rate.
     *
     * @param aRate     the rate.
     * @param plusSign  if true, a '+' sign is shown for non-negative rates.
     * @return the formatted rate.
     */
    public static String formatRate(Double aRate, boolean plusSign) {
        return formatRate(aRate, 2, plusSign);
    }

    /**
     * Format the rate.
     *
     * @param aRate         the rate.
     * @param aDecimalCount decimal position.
     * @param plusSign      if true, a '+' sign is shown for non-negative rates.
     * @return the formatted rate.
     */
    public static String formatRate(Double aRate, int aDecimalCount, boolean plusSign) {
        StringBuilder result = new StringBuilder();

        if (aRate != null) {
            String formattedRate = formatAmount(aRate, aDecimalCount, plusSign);
            result.append(formattedRate);
            result.append("%");

        } else {
            // A null rate still gets its percent sign: "--%".
            result.append("--");
            result.append("%");
        }

        return result.toString();
    }

    /**
     * Formats a stock quote.
     *
     * @param anAmount          An amount.
     * @param aCurrencyLiteral  Currency.
     * @param decimalCount      number of decimals.
     * @param plusSign          If '+' sign must be displayed when anAmount >= 0.
     * @return Amount and currency formatted.
     */
    public static String formatStockQuote(Double anAmount, String aCurrencyLiteral, int decimalCount, boolean plusSign) {

        String amountWithDecimals = formatAmount(anAmount, decimalCount, plusSign);

        return formatAmount(amountWithDecimals, aCurrencyLiteral, false);

    }


    /**
     * Stringify the given amount with 2 digits precision, without currency symbol.
     *
     * @param anAmount Amount the consumer wants to transform to String.
     * @return Returns the String form of the amount.
     */
    public static String formatAmount(Double anAmount) {
        return formatAmount(anAmount, 2, false);
    }

    /**
     * Stringify the given amount with 2 digits precision and the given currency symbol.
     *
     * @param anAmount         Amount the consumer wants to transform to String.
     * @param aCurrencyLiteral Currency used in the presentation.
     * @return Returns the String form of the amount.
     */
    public static String formatAmount(Double anAmount, String aCurrencyLiteral) {
        return formatAmount(anAmount, aCurrencyLiteral, 2, false);
    }

    /**
     * Stringify the given amount using the currency symbol and 4 decimals.
     *
     * @param anAmount         Amount the consumer wants to transform to String.
     * @param aCurrencyLiteral Currency used in the presentation.
     * @return Returns the String form of the amount.
     */
    public static String formatAction(Double anAmount, String aCurrencyLiteral) {
        return formatAmount(anAmount, aCurrencyLiteral, 4, false);
    }

    /**
     * Stringify the given amount using the currency symbol and the decimals given.
     *
     * @param anAmount         Amount the consumer wants to transform to String.
     * @param aCurrencyLiteral Currency used in the presentation.
     * @param decimals         Number of decimals represented in the output.
     * @return Returns the String form of the amount.
     */
    public static String formatAmount(Double anAmount, String aCurrencyLiteral, int decimals) {
        return formatAmount(anAmount, aCurrencyLiteral, decimals, false);
    }

    /**
     * Stringify the given amount using the currency symbol and the decimals given.
     *
     * @param anAmount         Amount the consumer wants to transform to String.
     * @param aCurrencyLiteral Currency used in the presentation.
     * @param decimalCount     Number of decimals represented in the output.
     * @param plusSign         If '+' sign must be displayed when anAmount >= 0.
     * @return Returns the String form of the amount.
     */
    public static String formatAmount(Double anAmount, String aCurrencyLiteral, int decimalCount, boolean plusSign) {
        // The number is formatted first, then the currency symbol is appended after a space. For
        // example, 1234.5 with "VEF" gives "1.234,50 Bs.".
        String amountWithDecimals = formatAmount(anAmount, decimalCount, plusSign);

        return formatAmount(amountWithDecimals, aCurrencyLiteral, false);
    }

    /**
     * Stringify the given String representation of an amount using 2 digits precision and the given currency symbol.
     *
     * @param amountText Amount the consumer wants to transform to String.
     * @param aCurrencyLiteral Currency used in the presentation.
     * @return Returns the String form of the amount.
     */
    public static String formatAmount(String amountText, String aCurrencyLiteral) {

        String result;

        if (amountText != null) {
            try {
                // The text is parsed back to a number and reformatted with 2 decimals. Text that
                // fails to parse gives "", not the original text.
                String parseableAmount = formatAmountWithDotDecimalSeparator(amountText);
                Double amount = Double.parseDouble(parseableAmount);
                result = formatAmount(amount, aCurrencyLiteral);
            } catch (NumberFormatException e) {
                logThrowable(TAG, e);
                result = "";
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Appends the currency symbol to the given String representation of an amount.
     *
     * @param anAmount         Amount the consumer wants to transform to String.
     * @param aCurrencyLiteral Currency used in the presentation.
     * @param aCurrencyPreceder True if currency symbol must be placed before the number output.
     * @return Returns the String form of the amount.
     */
    private static String formatAmount(String anAmount, String aCurrencyLiteral, boolean aCurrencyPreceder) {
        String currencySymbol = null;

        boolean useCurrencySymbol = true;

        // The currency symbol is used even for an empty amount
        if (TextUtils.isEmpty(anAmount)) {
        }

        // Unknown literals are used as their own symbol. "PUNTOS" maps to an empty symbol, so no
        // symbol and no separating space are added.
        if (useCurrencySymbol && aCurrencyLiteral != null && aCurrencyLiteral.length() > 0) {
            currencySymbol = translateServerCurrencyLiteralIntoClientCurrencySymbol(aCurrencyLiteral);
        }
        StringBuilder result = new StringBuilder();

        if (aCurrencyPreceder && currencySymbol != null && currencySymbol.length() > 0) {
            result.append(currencySymbol);
        }

        if (anAmount != null) {
            result.append(anAmount);
        }

        if (!aCurrencyPreceder && currencySymbol != null && currencySymbol.length() > 0) {
            result.append(" ");
            result.append(currencySymbol);
        }


        return result.toString();
    }

    /**
     * Stringify the given amount using the decimals given.
     *
     * @param anAmount      Amount the consumer wants to transform to String.
     * @param aDecimalCount Number of decimals represented in the output.
     * @param plusSign      If '+' sign must be displayed when anAmount >= 0.
     * @return Returns the String form of the amount.
     */
    private static String formatAmount(Double anAmount, int aDecimalCount, boolean plusSign) {
        StringBuilder result = new StringBuilder();

        boolean validAmount = isValidNumber(anAmount);
        if (validAmount) {
            double theAmount = anAmount.doubleValue();

            // Zero also gets the '+'. Null, NaN and infinite values print "--" instead.
            if (plusSign && theAmount >= 0) {
                result.append('+');
            }

            // es_VE formats with '.' for grouping and ',' for decimals. For example, 1234.5 with 2
            // decimals gives "1.234,50", or "+1.234,50" with plusSign.
            NumberFormat nf = NumberFormat.getInstance(new Locale("es", "VE"));
            nf.setMinimumFractionDigits(aDecimalCount);
            nf.setMaximumFractionDigits(aDecimalCount);
            String text = nf.format(theAmount);
            result.append(text);

        } else {
            result.append("--");
        }

        return result.toString();
    }

    /**
     * Converts between string format.
     *
     * @param amountString The string to format.
     * @return The formatted string.
     */
    public static String formatAmountWithDotDecimalSeparator(String amountString) {
        String result;

        if (amountString != null) {
            DecimalFormatSymbols decimalFormatSymbols =
                    new DecimalFormatSymbols();
            // Only the default-locale decimal separator is turned into '.'. Grouping separators
            // are kept, so text such as "1.234,50" under a ',' locale becomes "1.234.50", which
            // Double.parseDouble rejects.
            result = amountString.replace(
                    decimalFormatSymbols.getDecimalSeparator(), '.');
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Transforms a Date object to an String representation using the String
     * format previously defined for Date output.
     *
     * @param date the date to format.
     * @return a string representation of the date object.
     */
    public static String formatDate(Date date) {
        String result;

        if (date != null) {
            synchronized (DATE_FORMATTER) {
                DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
                result = DATE_FORMATTER.format(date);
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Transforms a Date object to an String representation using the String
     * format previously defined for Date output for server.
     *
     * @param date the date to format.
     * @return a string representation of the date object.
     */
    public static String formatDateForServer(Date date) {
        String result;

        if (date != null) {
            synchronized (TO_SERVER_DATE_FORMATTER) {
                TO_SERVER_DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
                result = TO_SERVER_DATE_FORMATTER.format(date);
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Transforms a Date object to an String representation using the String
     * format previously defined for Simplified Date output.
     *
     * @param date the date to format.
     * @return a string representation of the date object.
     */
    public static String formatSimplifiedDate(Date date) {
        String result;

        if (date != null) {
            synchronized (SIMPLIFIED_DATE_FORMATTER) {
                SIMPLIFIED_DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
                result = SIMPLIFIED_DATE_FORMATTER.format(date);
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Transforms a Date object to an String representation in both date and
     * time with format date DD/MM/YYYY and time HH:mm.
     *
     * @param date the date to format.
     * @return a string representation of the date and time.
     */
    public static String formatDateTime(Date date) {
        StringBuilder result = new StringBuilder();

        if (date != null) {
            // Produces "dd/MM/yyyy - HH:mm" in the default zone, or "" for null.
            String dateText = formatDate(date);
            if (dateText != null) {
                result.append(dateText);
            }

            String timeText = formatTime(date);
            if (timeText != null) {
                result.append(" - ");
                result.append(timeText);
            }
        }

        return result.toString();
    }

    /**
     * Transforms a Date object to an String representation in both date and
     * time with format date DD/MM/YYYY and time HH:mm, changing date by
     * Today or Yesterday when it is applicable.
     *
     * @param context the context parameter.
     * @param date the date to format.
     * @return a string representation of the date and time.
     */
    public static String formatDateTimeTodayYesterday(Context context,
                                                      Date date) {
        StringBuilder result = new StringBuilder();

        if (date != null) {
            String dateText = formatDateTodayYesterday(context, date);
            if (dateText != null) {
                result.append(dateText);
            }

            String timeText = formatTime(date);
            if (timeText != null) {
                result.append(" - ");
                result.append(timeText);
            }
        }

        return result.toString();
    }

    /**
     * Transforms a Date object to an String representation using the String format previously defined for Simplified Date output
     * in date with format date DD/MM/YYYY and changing date by Today or Yesterday when it is applicable.
     *
     * @param context the context parameter.
     * @param date the date to format.
     * @return String with correspondent format.
     */
    public static String formatDateTodayYesterday(Context context, Date date) {
        String result = null;

        if (context != null && date != null) {
            // A null context or date returns null rather than "".
            if (isToday(date)) {
                result = context.getResources().getString(R.string.today);

            } else if (isYesterday(date)) {
                result = context.getResources().getString(R.string.yesterday);

            } else {
                result = formatDate(date);
            }
        }

        return result;
    }

    /**
     * Transforms a Date object to an String representation using the String
     * format previously defined for Hour output.
     *
     * @param date the date to format.
     * @return a string representation of the date object.
     */
    public static String formatTime(Date date) {
        String result = null;

        if (date != null) {
            synchronized (DATE_FORMATTER_HOUR) {
                DATE_FORMATTER_HOUR.setTimeZone(TimeZone.getDefault());
                result = DATE_FORMATTER_HOUR.format(date);
            }
        }

        return result;
    }

    /**
     * Format an elapsed time in a short (if not exceeding 1 hour) or long form.
     *
     * @param millis The elapsed time in milliseconds.
     * @return A string.
     */
    public static String formatElapsedTime(long millis) {
        Date date;
        boolean longFormat;

        synchronized (DATE_FORMATTER_CALENDAR) {
            long maxSecTime = 1000L;
            long maxMinTime = 60L * maxSecTime;
            long maxHourTime = 60L * maxMinTime;
            long maxDayTime = 24L * maxHourTime;

            // Only durations strictly above one hour use HH:mm:ss. Anything up to one hour uses
            // mm:ss and drops the hour field.
            if (millis > maxHourTime) {
                longFormat = true;
            } else {
                longFormat = false;
            }

            // Whole days are discarded before formatting: 90,000,000 ms (25 h) prints as 01:00:00.
            // For example, 3,725,000 ms prints as 01:02:05.
            long effectiveMillis = millis % maxDayTime;

            int elapsedHours = (int) (effectiveMillis / maxHourTime);
            int elapsedMins = (int) ((millis % maxHourTime) / maxMinTime);
            int elapsedSecs = (int) ((millis % maxMinTime) / maxSecTime);
            int elapsedMillis = (int) (millis % maxSecTime);

            DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
            // Only the time fields matter. The date part of the calendar is set to today only to
            // give it a valid base, and neither elapsed formatter prints it.
            DATE_FORMATTER_CALENDAR.setTimeInMillis(System.currentTimeMillis());
            DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, elapsedHours);
            DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, elapsedMins);
            DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, elapsedSecs);
            DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, elapsedMillis);

            date = DATE_FORMATTER_CALENDAR.getTime();
        }

        String result;

        if (longFormat) {
            synchronized (DATE_FORMATTER_LONG_ELAPSED_TIME) {
                DATE_FORMATTER_LONG_ELAPSED_TIME.setTimeZone(TimeZone.getDefault());
                result = DATE_FORMATTER_LONG_ELAPSED_TIME.format(date);
            }
        } else {
            synchronized (DATE_FORMATTER_SHORT_ELAPSED_TIME) {
                DATE_FORMATTER_SHORT_ELAPSED_TIME.setTimeZone(TimeZone.getDefault());
                result = DATE_FORMATTER_SHORT_ELAPSED_TIME.format(date);
            }
        }

        return result;
    }

    public static String formatExpirationDate(String expirationDate) {
        String result = "";
        if (expirationDate != null) {
            Locale languageCurrent = Locale.getDefault();
            if (languageCurrent != null) {
                String language = languageCurrent.getLanguage();
                // Only these four languages produce output, and every other language gives "". The
                // input is expected as yyyy-MM-dd.
                if ("es".equals(language) || "ca".equals(language) || "eu".equals(language) || "gl".equals(language)) {
                    String slashedDate = expirationDate.replace("-", "/");
                    String year = "";
                    String month = "";
                    String day = "";
                    // Indexes 0-3 are the year, 5-6 the month, and 8 onward the day. The
                    // separators at 4 and 7 are skipped, so "2025-07-31" gives "31/07/2025".
                    for (int i = 0; i < slashedDate.length(); i++) {
                        if (i < 4) {
                            year += slashedDate.charAt(i);
                        } else if (i > 4 && i < 7) {
                            month += slashedDate.charAt(i);
                        } else if (i > 7) {
                            day += slashedDate.charAt(i);
                        }
                    }
                    result = day + "/" + month + "/" + year;
                }
            }
        }

        return result;
    }


    public static String formatExpirationDateAlt(String expirationDate) {
        String result = expirationDate;

        if (expirationDate != null) {
            // Only "yyyy-MM" or "yy-MM" are converted: "2025-07" gives "07/25". Any other shape is
            // returned unchanged.
            String[] tokens = expirationDate.split("-");

            if (tokens.length == 2) {
                StringBuilder sb = new StringBuilder();
                String yearPart = tokens[0];
                String monthPart = tokens[1];

                if (yearPart != null) {
                    int yearPartLength = yearPart.length();

                    if (yearPartLength == 4) {
                        yearPart = yearPart.substring(2, 4);
                    }
                }

                if (!TextUtils.isEmpty(yearPart) && !TextUtils.isEmpty(monthPart)) {
                    sb.append(monthPart);
                    sb.append('/');
                    sb.append(yearPart);
                    result = sb.toString();
                }

            }
        }

        return result;
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        boolean result;

        if (value != null) {
            // Any non-null text other than "true" (any case) is false. defaultValue applies only
            // to null.
            result = Boolean.parseBoolean(value);
        } else {
            result = defaultValue;
        }

        return result;
    }

    public static Integer parseInteger(String value) {
        Integer result;

        if (value != null) {
            result = null;

            try {
                // Values outside int range also throw NumberFormatException and so give null:
                // "2147483648" gives null.
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    public static Long parseLong(String value) {
        Long result;

        if (value != null) {
            result = null;

            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    public static int parseInteger(String value, int defaultValue) {
        int result;

        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }

        return result;
    }

    public static long parseLong(String value, long defaultValue) {
        long result;

        if (value != null) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }

        return result;
    }

    /**
     * Parse a date in ISO (Zulu) format.
     *
     * @param value The string representation of the Date object.
     * @return The parsed Date object.
     */
    public static Date parseISODate(String value) {
        Date date;

        if (value != null && ISO_DATE_PARSER != null) {
            synchronized (ISO_DATE_PARSER) {
                date = null;

                try {
                    date = ISO_DATE_PARSER.parse(value);
                } catch (ParseException e) {
                    date = null;
                }
            }
        } else {
            date = null;
        }

        return date;
    }

    /**
     * Parse a date in simplified (Zulu) format.
     *
     * @param value The string representation of the Date object.
     * @return The parsed Date object.
     */
    public static Date parseSimpleDate(String value) {
        Date date;

        if (value != null && SIMPLE_DATE_PARSER != null) {
            synchronized (SIMPLE_DATE_PARSER) {
                date = null;

                try {
                    date = SIMPLE_DATE_PARSER.parse(value);
                } catch (ParseException e) {
                    date = null;
                }
            }
        } else {
            date = null;
        }

        return date;
    }

    /**
     * Parse a date from format supplied by the server.
     *
     * @param value The string representation of the Date object.
     * @return The parsed Date object.
     */
    public static Date parseServerDate(String value) {
        Date date;

        if (value != null && SERVER_DATE_PARSER != null) {
            synchronized (SERVER_DATE_PARSER) {
                date = null;

                try {
                    date = SERVER_DATE_PARSER.parse(value);
                } catch (ParseException e) {
                    date = null;
                }
            }
        } else {
            date = null;
        }

        return date;

    }

    /**
     * Parse a date from format supplied by the server.
     *
     * @param value The string representation of the Date object.
     * @return The parsed Date object.
     */
    public static Date parseVEDate(String value) {
        Date date;

        if (value != null && VE_DATE_PARSER != null) {
            synchronized (VE_DATE_PARSER) {
                date = null;

                try {
                    date = VE_DATE_PARSER.parse(value);
                } catch (ParseException e) {
                    date = null;
                }
            }
        } else {
            date = null;
        }

        return date;

    }

    /**
     * Parse a date from format supplied by the server.
     *
     * @param value The string representation of the Date object.
     * @return The parsed Date object.
     */
    public static Date parseVEDate1(String value) {
        Date date;

        if (value != null && VE_DATE_PARSER1 != null) {
            synchronized (VE_DATE_PARSER1) {
                date = null;

                try {
                    date = VE_DATE_PARSER1.parse(value);
                } catch (ParseException e) {
                    date = null;
                }
            }
        } else {
            date = null;
        }

        return date;

    }

    public static Date parseVEDate(String value, int tipo) {
        Date date;

        if (value != null && VE_DATE_PARSER != null) {
            synchronized (VE_DATE_PARSER) {
                date = null;

                try {
                    date = VE_DATE_PARSER.parse(value);
                } catch (ParseException e) {
                    date = null;
                }
            }
        } else {
            date = null;
        }

        return date;

    }

    /**
     * Serialize a Date object to ISO (Zulu) format.
     *
     * @param value The Date object.
     * @return The string representation.
     */
    public static String formatISODate(Date value) {
        String s;

        if (value != null && ISO_DATE_PARSER != null) {
            synchronized (ISO_DATE_PARSER) {
                s = ISO_DATE_PARSER.format(value);
            }
        } else {
            s = null;
        }

        return s;
    }

    /**
     * Method to format a date
     *
     * @param value The date.
     * @return The date formatted.
     */
    public static String formatVEDate(Date value) {
        String s;

        if (value != null && VE_DATE_PARSER != null) {
            synchronized (VE_DATE_PARSER) {
                s = VE_DATE_PARSER.format(value);
            }
        } else {
            s = null;
        }

        return s;
    }

    /**
     * Formats a boolean type to a String for server transaction.
     *
     * @param value
     * @return a String representation of the value supplied.
     */
    public static String formatBooleanForServer(boolean value) {
        return Boolean.toString(value);
    }

    /**
     * Formats an integer type to a String for server transaction.
     *
     * @param value
     * @return a String representation of the value supplied.
     */
    public static String formatIntegerForServer(int value) {
        return Integer.toString(value);
    }

    /**
     * Formats an integer type to a String for server transaction.
     *
     * @param value
     * @return a String representation of the value supplied.
     */
    public static String formatIntegerForServer(Integer value) {
        return value != null ? Integer.toString(value.intValue()) : "";
    }

    /**
     * Formats a double primitive type to a String for server transaction.
     *
     * @param value
     * @return a String representation of the value supplied without grouping
     * digits.
     */
    public static String formatDoubleForServer(double value) {
        return formatDoubleForServer(Double.valueOf(value));
    }

    /**
     * Formats a double type to a String for server transaction.
     *
     * @param value
     * @return a String representation of the value supplied without grouping
     * digits.
     */
    public static String formatDoubleForServer(Double value) {
        StringBuilder result = new StringBuilder();

        boolean validAmount = isValidNumber(value);
        if (validAmount) {
            double theAmount = value.doubleValue();

            // US locale without grouping gives a '.' decimal point and no separators. NumberFormat
            // keeps at most 3 fraction digits by default, so 1.23456 gives "1.235". Invalid
            // numbers give "".
            NumberFormat nf = NumberFormat.getInstance(java.util.Locale.US);
            nf.setGroupingUsed(false);
            String text = nf.format(theAmount);
            result.append(text);

        } else {
            result.append("");
        }

        return result.toString();
    }

    /**
     * Formats a double type to a String for user input field.
     *
     * @param value
     * @return a String representation of the value supplied.
     */
    public static String formatDoubleForInputField(Double value) {
        return formatDoubleForInputField(value, 2);
    }

    /**
     * Formats a double type to a String for user input field.
     *
     * @param value
     * @param decimals
     * @return a String representation of the value supplied.
     */
    public static String formatDoubleForInputField(Double value, int decimals) {
        StringBuilder result = new StringBuilder();

        boolean validAmount = isValidNumber(value);
        if (validAmount) {
            double theAmount = value.doubleValue();

            // Fixed decimal count, '.' as the separator and no grouping: 1234.5 gives "1234.50",
            // suitable for editable fields.
            NumberFormat nf = NumberFormat.getInstance(java.util.Locale.US);
            nf.setMaximumFractionDigits(decimals);
            nf.setMinimumFractionDigits(decimals);
            nf.setGroupingUsed(false);
            String text = nf.format(theAmount);
            result.append(text);

        } else {
            result.append("");
        }

        return result.toString();
    }

    /**
     * Provides a cleanup for given mobile phone number (remove all the format).
     *
     * @param mobile [String] mobile phone number text with separators.
     * @return A clean mobile number without separators.
     */
    private static String cleanupPhoneNumber(String mobile) {
        String result;

        if (mobile != null) {
            int size = mobile.length();
            final StringBuilder sb = new StringBuilder();
            int index = 0;
            while (index < size) {
                char character = mobile.charAt(index);

                if (Character.isDigit(character)) {
                    sb.append(character);
                } else {
                    // '+' is the only non-digit kept. After appending it the case falls into
                    // default and breaks.
                    switch (character) {
                        case '+': {
                            sb.append(character);

                        }
                        default:
                            break;
                    }
                }

                index += 1;
            }
            result = sb.toString();
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Provides a cleanup for given mobile phone number (cancel the format and replace international prefix + by 00).
     *
     * @param mobile [String] mobile phone number text with separators.
     * @return A clean mobile number without separators.
     */
    private static String cleanupPhoneNumberForServer(String mobile) {
        String result;

        if (mobile != null) {
            int size = mobile.length();
            final StringBuilder sb = new StringBuilder();
            int index = 0;
            while (index < size) {
                char character = mobile.charAt(index);

                if (Character.isDigit(character)) {
                    sb.append(character);
                } else {
                    switch (character) {
                        case '+': {
                            // A leading '+' is turned into the "00" international prefix, and all
                            // other separators are removed: "+58 412-555 1234" gives
                            // "00584125551234".
                            sb.append("00");

                        }
                        default:
                            break;
                    }
                }

                index += 1;
            }
            result = sb.toString();
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Formats a mobile phone number keeping its last 11 digits for the ATM
     * transactions.
     *
     * @param mobile [String] mobile phone number.
     * @return String mobile phone number for ATM transaction services.
     */
    public static String formatPhoneNumberValidForATM(String mobile) {
        String result = cleanupPhoneNumberForServer(mobile);

        if (result != null) {
            int size = result.length();
            if (size > 11) {
                // Only the last 11 characters are kept when longer. Shorter results are returned
                // unchanged.
                result = result.substring(size - 11);
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Formats a mobile phone number for the Venezuela operations: longer numbers
     * keep their last 10 digits prefixed with "0".
     *
     * @param phoneNumber [String] mobile phone number.
     * @return String mobile phone number.
     */
    public static String formatPhoneNumberValidForVE(String phoneNumber) {
        String result = cleanupPhoneNumberForServer(phoneNumber);

        if (result != null) {
            int size = result.length();
            if (size > 10) {
                // Longer numbers keep their last 10 digits with a leading "0": "00584125551234"
                // gives "04125551234".
                result = result.substring(size - 10);
                result = "0" + result;
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Provides a format for given mobile phone number (separate every 3 digits
     * using a space).
     *
     * @param mobile [String] mobile phone number text with no separators.
     * @return mobile number with spaces separator.
     */
    public static String formatPhoneNumber(String mobile) {
        StringBuilder result = new StringBuilder();
        String phonenumber = cleanupPhoneNumber(mobile);

        if (phonenumber != null) {
            int size = phonenumber.length();
            int index = 0;
            while (index < size) {
                char character = phonenumber.charAt(index);
                // Spaces go before each group of three counted from the right: "4125551234" gives
                // "4 125 551 234".
                int pos = size - index;
                if (pos % 3 == 0 && pos > 0) {
                    if (result.length() > 0) {
                        result.append(' ');
                    }
                }
                result.append(character);
                index += 1;
            }
        }

        return result.toString();
    }

    /**
     * Provides a format for given mobile phone number, enclosing the first
     * four digits in parentheses: "(XXXX) XXXXXXX".
     *
     * @param mobile [String] mobile phone number text with no separators.
     * @return formatted mobile number.
     */
    public static String formatPhoneNumberVEOld(String mobile) {
        StringBuilder result = new StringBuilder();
        String phonenumber = cleanupPhoneNumber(mobile);

        if (phonenumber != null) {
            int size = phonenumber.length();
            int index = 0;
            while (index < size) {
                char character = phonenumber.charAt(index);
                // The first four characters are wrapped in parentheses: "04125551234" gives
                // "(0412) 5551234".
                if (index == 4) {
                    result.append(')');
                    result.append(' ');
                } else if (index == 0) {
                    result.append('(');
                }
                result.append(character);
                index += 1;
            }
        }

        return result.toString();
    }

    /**
     * Convert phone number Venezuela to the required display.
     *
     * @param mobile [String] mobile phone number text with no separators.
     * @return masked mobile number showing only the digits from position 9.
     */
    public static String formatPhoneNumberVE(String mobile) {
        String phoneNumber = cleanupPhoneNumber(mobile);
        String phoneNumberMasked = null;

        if (phoneNumber != null) {
            String mask = "********";
            // Eight asterisks replace the first nine characters, so an 11-digit number shows only
            // its last two: "04125551234" gives "********34". The cleaned number must have at
            // least 9 characters.
            phoneNumberMasked = mask + phoneNumber.substring(9);
        }

        return phoneNumberMasked;
    }

    /**
     * Convert phone number Venezuela in the respective description of account activity.
     *
     * @param typeDescription [String] text description with no separators.
     * @return description with the leading phone number masked.
     */

    public static String formatPhoneNumberDetailsMovementAccount(String typeDescription) {
        char[] arrayChar = typeDescription.toCharArray();
        boolean isDigitel = false, isMovistar = false, isCantv = false;
        String numberCleanTrash, restOfMessage, phoneMask;
        // Only descriptions starting with 11 digits and one of the prefixes 0412, 0414, 0424 or 02
        // are masked. typeDescription must not be null.
        if (typeDescription.length() >= 11 && typeDescription.substring(0, 11).matches("[0-9]*")) {
            if (arrayChar[0] == '0' && arrayChar[1] == '4' && arrayChar[2] == '1' && arrayChar[3] == '2') {
                isDigitel = true;
            } else if (arrayChar[0] == '0' && arrayChar[1] == '4' && arrayChar[2] == '1' && arrayChar[3] == '4') {
                isMovistar = true;
            } else if (arrayChar[0] == '0' && arrayChar[1] == '4' && arrayChar[2] == '2' && arrayChar[3] == '4') {
                isMovistar = true;
            } else if (arrayChar[0] == '0' && arrayChar[1] == '2') {
                isCantv = true;
            }
            if (isDigitel) {
                numberCleanTrash = typeDescription.substring(0, 11);
                // The character right after the 11 digits, if present, is treated as a separator
                // and dropped. For example, "04125551234 PAGO" gives "********34PAGO".
                restOfMessage = typeDescription.substring(Math.min(12, typeDescription.length()));
                phoneMask = Tools.formatPhoneNumberVE(numberCleanTrash);
                typeDescription = phoneMask + restOfMessage;
            } else if (isMovistar) {
                numberCleanTrash = typeDescription.substring(0, 11);
                restOfMessage = typeDescription.substring(Math.min(12, typeDescription.length()));
                phoneMask = Tools.formatPhoneNumberVE(numberCleanTrash);
                typeDescription = phoneMask + restOfMessage;
            } else if (isCantv) {
                numberCleanTrash = typeDescription.substring(0, 11);
                restOfMessage = typeDescription.substring(Math.min(12, typeDescription.length()));
                phoneMask = Tools.formatPhoneNumberVE(numberCleanTrash);
                typeDescription = phoneMask + restOfMessage;
            }
        }
        return typeDescription;
    }

    /**
     * Removes all leading '0' in the beginning of the string, keeping at least one character.
     *
     * @param source
     * @return String.
     */
    public static String trimLeadingZeros(String source) {
        // The lookahead keeps the last character, so "000" gives "0" and "00120" gives "120".
        return source.replaceFirst("^0+(?!$)", "");
    }

    /**
     * Get the user identification for logon.
     *
     * @param aUsername The username to format.
     * @return A formatted username with the check digit or the original input.
     */
    public static String formatUserIdentification(String aUsername) {

        String result = null;

        if (aUsername != null && aUsername.length() > 0) {
            // NIE and NIF are uppercase.
            String username = aUsername.toUpperCase(getStringCaseComparisonLocale());

            int usernameLength = aUsername.length();
            int usernameLast = usernameLength - 1;

            // Gets the first and last characters of the username
            char firstCharacter = username.charAt(0);
            char lastCharacter = username.charAt(usernameLast);
            boolean isSequenceOfDigits = isSequenceOfDigits(username);

            // Inputs shaped like a NIE or a NIF whose check letter does not match give null. They
            // do not fall through to the later branches.
            if (usernameLength > 2
                    && !Character.isDigit(firstCharacter)
                    && Character.isUpperCase(firstCharacter)
                    && !Character.isDigit(lastCharacter)
                    && Character.isUpperCase(lastCharacter)) {

                // NIE: Letter + digits + check character
                if (usernameLength <= 10) {

                    // Extract sequence of digits
                    String number = username.substring(1, usernameLast);
                    String nieDigits = number;

                    try {
                        int nieValue = Integer.parseInt(number);

                        String validNIEPrefix = "XJLKMYZR";
                        // Same prefix offsets and modulo-23 table as isValidNIE. A valid NIE is
                        // returned uppercased with no padding.
                        if (validNIEPrefix.indexOf(firstCharacter) >= 0) {
                            if (firstCharacter == 'Y') {
                                nieValue += 10000000;
                                Integer.toString(nieValue);
                            } else if (firstCharacter == 'Z') {
                                nieValue += 20000000;
                                Integer.toString(nieValue);
                            }

                            String validNIECharacters = "TRWAGMYFPDXBNJZSQVHLCKET";
                            int nieIndex = nieValue % 23;

                            if (nieIndex >= 0 && nieIndex < validNIECharacters.length()) {

                                char validNIECharacter = validNIECharacters.charAt(nieIndex);
                                if (validNIECharacter == lastCharacter) {
                                    StringBuilder sb = new StringBuilder("");
                                    sb.append(firstCharacter);
                                    sb.append(nieDigits);
                                    sb.append(lastCharacter);
                                    result = sb.toString();
                                }

                            }

                        }
                    } catch (NumberFormatException e) {
                        logThrowable(TAG, e);
                    }

                }

            } else if (usernameLength > 1
                    && !Character.isDigit(lastCharacter)
                    && Character.isUpperCase(lastCharacter)) {

                // NIF: digits + check character
                // Length less than or equal to 10 characters including check digit.
                if (usernameLength <= 10) {

                    // Extract sequence of usernameLast digits
                    String s = username.substring(0, usernameLast);

                    try {
                        int nifIndex = Integer.parseInt(s) % 23;

                        if (nifIndex >= 0 && nifIndex < 23) {
                            String validNIFCharacters = "TRWAGMYFPDXBNJZSQVHLCKE";
                            char validNIFCharacter = validNIFCharacters.charAt(nifIndex);

                            // A valid NIF is left-padded with zeros to 10 characters: "12345678Z"
                            // becomes "012345678Z".
                            if (validNIFCharacter == lastCharacter) {
                                StringBuilder sb = new StringBuilder("");
                                // Prefix: zero padding up to 10 characters.
                                int zeros = 10 - usernameLength;
                                for (int i = 0; i < zeros; i++) {
                                    sb.append("0");
                                }
                                // Suffix
                                sb.append(username);
                                result = sb.toString();
                            }

                        }
                    } catch (NumberFormatException e) {
                        logThrowable(TAG, e);
                    }

                }

            } else if (usernameLength == 9 && isSequenceOfDigits) {

                try {
                    // Sequence of 9 digits: account number
                    Integer.parseInt(username);
                    // The 9 digits are prefixed with "404134" to give 15 digits, then a Luhn check
                    // digit makes 16. With the leftmost index 0, even indexes are doubled, which
                    // matches doubling from the right for a 15-digit body. For example,
                    // "000000000" gives "4041340000000003".
                    StringBuilder sb = new StringBuilder("404134");
                    sb.append(username);
                    String card = sb.toString();

                    int digits = card.length();
                    int evenTotal = 0;
                    int oddTotal = 0;
                    int oddSingleTotal = 0;

                    // Luhn check digit computation
                    for (int i = 0; i < digits; i++) {
                        int value = Integer.parseInt(card.substring(i, i + 1));

                        if (i % 2 != 0) {
                            int even = 0;
                            even = value;
                            evenTotal += even;
                        } else {
                            int odd = value * 2;
                            if (odd > 9) {
                                oddTotal += odd / 10 + odd % 10;
                            } else {
                                oddSingleTotal += odd;
                            }
                        }
                    }

                    int total = evenTotal + oddTotal + oddSingleTotal;
                    // A total already divisible by 10 gives check digit 0. Otherwise the digit is
                    // 10 minus the remainder.
                    int code = total % 10;
                    if (code > 0) {
                        code = 10 - code;
                    }
                    result = sb.append(code).toString();

                } catch (NumberFormatException e) {
                    logThrowable(TAG, e);
                }
            } else if ((usernameLength == 16 || usernameLength == 7)
                    && isSequenceOfDigits) {
                // Card number
                result = username;

            } else {
                // Anything not matched above is returned uppercased and otherwise unchanged.
                StringBuilder sb = new StringBuilder("");
                sb.append(username);
                result = sb.toString();
            }
        }

        return result;
    }

    /**
     * Determines if an amount is a positive non zero amount.
     *
     * @param amountText String with the amount.
     * @return true if the amount has a positive value.
     */
    public static boolean isPositiveNonZeroAmount(String amountText) {
        boolean result = false;

        if (amountText != null) {
            try {
                String parseableAmount = formatAmountWithDotDecimalSeparator(amountText);
                if (Double.parseDouble(parseableAmount) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (NumberFormatException e) {
                logThrowable(TAG, e);
            }
        }

        return result;
    }

    public static Double decimalFromInputText(String amountText) {
        Double result = null;

        if (amountText != null) {
            try {
                String parseableAmount = formatAmountWithDotDecimalSeparator(amountText);
                result = Double.parseDouble(parseableAmount);
            } catch (NumberFormatException e) {
                logThrowable(TAG, e);
            }
        }

        return result;
    }

    /**
     * Converts a density-independent pixel unit value to screen pixels.
     *
     * @param activity A {@link android.app.Activity} instance.
     * @param dp       A value in dip units.
     * @return Px unit value.
     */
    public static int toPx(Activity activity, int dp) {
        // The result is truncated, not rounded: 3 dp at density 1.5 gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * Converts a density-independent pixel unit value to screen pixels.
     *
     * @param res A {@link android.content.res.Resources} instance.
     * @param dp  A value in dip units.
     * @return Px unit value.
     */
    public static int toPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Converts a density-independent pixel unit value to screen pixels.
     *
     * @param res A {@link android.content.res.Resources} instance.
     * @param dp  A value in dip units.
     * @return Px unit value.
     */
    public static float toPx(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Performs a currency code equivalence test between a referenced currency literal and a currency other literal.
     *
     * @param currencyLiteral       Code currency literal.
     * @param defaultCurrencyLiteral Currency literal reference to perform the test.
     * @return True when the currency literal is null or empty or when both currency literals are equivalent.
     */
    public static boolean isCurrrencyLiteralEquivalentTo(String currencyLiteral, String defaultCurrencyLiteral) {
        boolean result = true;

        if (currencyLiteral != null) {

            // Null or blank literals count as equivalent. The comparison is on the trimmed text
            // and is case-sensitive.
            String currency = currencyLiteral.trim();

            if (currency.length() > 0) {

                if (!currency.equals(defaultCurrencyLiteral)) {
                    result = false;
                }

            }
        }

        return result;
    }

    /**
     * Performs a currency equivalence test between a referenced currency and the main currency.
     *
     * @param currencyLiteral Code currency literal.
     * @return True when the currency literal is null or empty or when it is equivalent to the main currency literal.
     */

    public static boolean isCurrencyLiteralEquivalentToMainCurrencyLiteral(String currencyLiteral) {

        return isCurrrencyLiteralEquivalentTo(currencyLiteral, getMainCurrencyLiteral());

    }

    public static String obfuscateAccountNumber(String accountNumber) {
        String result = null;

        if (accountNumber != null) {
            StringBuilder sb = new StringBuilder();
            String number = accountNumber.trim();
            int size = number.length();

            // Four characters or fewer are shown as is. Longer values become "*" plus the last
            // four.
            if (size <= 4) {
                sb.append(number);
            } else {
                sb.append("*");
                sb.append(number.substring(size - 4));
            }
            result = sb.toString();
        }
        return result;
    }

    public static String obfuscateDescription(String description) {
        String result = null;

        if (description != null) {
            StringBuilder sb = new StringBuilder();
            String number = description.trim();
            int size = number.length();

            if (size <= 15) {
                sb.append(number);
            } else {
                // Descriptions are cut at 15 characters after trimming, with "..." appended.
                sb.append(number.substring(0, 15));
                sb.append("...");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Let's obfuscate static text input using asterisks
     *
     * @param phoneNumber [String] mobile phone number.
     * @return String mobile phone number obfuscated.
     */
    public static String obfuscatePhoneNumber(String phoneNumber) {
        String result = null;

        if (phoneNumber != null) {
            StringBuilder sb = new StringBuilder();

            String number = phoneNumber.trim();
            int size = number.length();

            if (size <= 4) {
                sb.append(number);
            } else {
                // Longer values show eight asterisks and only the last two characters.
                sb.append("********");
                sb.append(number.substring(size - 2));
            }
            result = sb.toString();
        }

        return result;

    }

    public static String obfuscateAccountNumberVE(String accountNumber) {
        String result = null;

        if (accountNumber != null) {
            StringBuilder sb = new StringBuilder();
            String number = accountNumber.trim();
            int size = number.length();

            if (size <= 4) {
                sb.append(number);
            } else {
                // The first four and last four characters are kept around one '*':
                // "01080123456789" gives "0108*6789". For 5 to 7 characters the two parts overlap.
                for (int i = 0; i < 4; i++) {
                    sb.append(number.charAt(i));
                }
                sb.append("*");
                sb.append(number.substring(size - 4));

            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Obtains the friendly name or a default friendly name based on the alias
     * description and number. If alias is not empty, this must be returned,
     * otherwise the default friendly name must be the description + the
     * obfuscated number, including the spaces in between.
     *
     * @param alias           The alias of the account.
     * @param description     The correct account's description.
     * @param formattedNumber The formatted number of account.
     * @return The friendly name or default name.
     */
    public static String getFriendlyName(String alias, String description,
                                         String formattedNumber) {

        String result;

        // A non-empty alias always wins. Otherwise description, a space and the masked number are
        // used: ("", "Ahorro", "01080123456789") gives "Ahorro *6789".
        if (TextUtils.isEmpty(alias)) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(description)) {
                sb.append(description);
                sb.append(" ");
            }

            if (!TextUtils.isEmpty(formattedNumber)) {
                sb.append(obfuscateAccountNumber(formattedNumber));
            }

            result = sb.toString();
        } else {
            result = alias;
        }

        return result;
    }

    /**
     * Obtain the current locale for string comparation like String.toUpperCase.
     *
     * @return the locale.
     */
    public static Locale getStringCaseComparisonLocale() {
        return java.util.Locale.getDefault();
    }

    /**
     * Obtain a new date object normalizing to device's current time zone.
     *
     * @return new date object normalized to device's current time zone.
     */
    @SuppressWarnings("deprecation")
    public static Date newDate() {

        Date date = null;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int milli = calendar.get(Calendar.MILLISECOND);

        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, milli);

        date = calendar.getTime();

        return date;

    }

    /**
     * Provides a cleanup for given amount text from server (remove all the format).
     *
     * @param amount [String] amount text with some format.
     * @return A clean amount without any format.
     */
    public static String cleanupAmountFromServer(String amount) {
        int size;
        // Leading zeros are dropped, only the first '.' is kept, and every other character is
        // removed, including signs and commas. For example, "00012.50" gives "12.50", "0.75" gives
        // ".75", and "0" gives "".
        boolean hasNonZeroDigitOnTheLeft = false;
        boolean hasPeriod = false;
        final StringBuilder sb = new StringBuilder();

        if (amount != null) {
            size = amount.length();

            int index = 0;

            while (index < size) {
                char character = amount.charAt(index);

                if (Character.isDigit(character)) {

                    if (hasNonZeroDigitOnTheLeft) {
                        sb.append(character);
                    } else if (character != '0') {
                        hasNonZeroDigitOnTheLeft = true;
                        sb.append(character);
                    }

                } else if (character == '.') {

                    if (!hasPeriod) {
                        hasPeriod = true;
                        sb.append(character);
                    }

                }

                index += 1;
            }
        }

        return sb.toString();
    }

    /**
     * Convert a numeric value string to double. When the value contains a comma,
     * dots are removed as grouping separators and the comma is used as decimal
     * separator.
     *
     * @param decimalFromServer The value to convert.
     * @return Double value of CHARACTER DATA supplied.
     */
    public static Double decimalFromServerString(String decimalFromServer) {

        Double result = null;

        String verifiedValue = decimalFromServer;

        if (decimalFromServer != null) {

            // With a comma present, dots are treated as grouping and removed, and the comma
            // becomes the decimal point: "1.234,56" gives 1234.56. Without a comma the text is
            // parsed as is: "1234.56" gives 1234.56.
            if (decimalFromServer.contains(",")) {
                verifiedValue = decimalFromServer.replace(".", "");
                verifiedValue = verifiedValue.replaceAll(",", ".");
            }

            try {
                result = Double.parseDouble(verifiedValue);
            } catch (NumberFormatException e) {
                logThrowable(TAG, e);
            }
        }

        return result;
    }

    /**
     * Convert the text of an element to double. When the value contains a comma,
     * dots are removed as grouping separators and the comma is used as decimal
     * separator.
     *
     * @param elementFromServer The element whose text is converted.
     * @return Double value of CHARACTER DATA supplied.
     */
    public static Double decimalFromElement(Element elementFromServer) {
        Double result = null;

        if (elementFromServer != null) {

            String elementText = elementFromServer.getText();
            String verifiedValue = elementText;

            // Same comma rule as decimalFromServerString.
            if (elementText.contains(",")) {
                verifiedValue = elementText.replace(".", "");
                verifiedValue = verifiedValue.replaceAll(",", ".");
            }

            try {
                result = Double.parseDouble(verifiedValue);
            } catch (NumberFormatException e) {
                logThrowable(TAG, e);
            }
        }

        return result;
    }

    /**
     * Returns the UserAgent that will be sent to server. The syntax is
     * DeviceID; OS; device brand; device model; resolution; OS; OS version;
     * APPNAME; APPVersion; screen density
     */
    public static String getUserAgentValue(Activity from) {
        StringBuilder sb = new StringBuilder();

        String text = getDeviceID(from);
        if (text != null) {
            sb.append(text);
        }

        // Fields are positional, so each separator is written even when its value is missing: a
        // null device ID still leaves an empty first field.
        sb.append(';');

        text = "Android";
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');

        text = android.os.Build.MANUFACTURER;
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');


        text = android.os.Build.MODEL;
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');


        // Resolution is width x height of the default display, or an empty field when there is no
        // window.
        if (from != null) {
            WindowManager windowManager = from.getWindowManager();
            if (windowManager != null) {
                @SuppressWarnings("deprecation")
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    Point size = new Point();
                    display.getSize(size);
                    sb.append(size.x);
                    sb.append('x');
                    sb.append(size.y); // resolution
                }
            }
        }

        sb.append(';');

        text = "Android";
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');

        text = android.os.Build.VERSION.RELEASE;
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');

        text = "BUZZ_VE";
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');

        text = "5.0";

        if (text != null) {
            sb.append(text);
        }

        // The screen density bucket is the last field and may be empty.
        text = getScreenDensityName(from);
        sb.append(';');

        if (text != null) {
            sb.append(text);
        }

        return sb.toString();
    }

    /**
     * Returns the UserAgent that will be sent to the Akamai server. The syntax is
     * APPNAME/APPVersion (OS; device brand; device model; OS version)
     */
    public static String getUserAgentForAkamaiValue(Activity from) {

        StringBuilder sb = new StringBuilder();
        String text;

        text = "BUZZ_VE";

        if (text != null) {
            sb.append(text);
        }

        sb.append('/');

        text = "5.0";
        if (text != null) {
            sb.append(text);
        }

        sb.append(' ');

        sb.append('(');

        text = "Android";
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');

        text = android.os.Build.MANUFACTURER;
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');


        text = android.os.Build.MODEL;
        if (text != null) {
            sb.append(text);
        }

        sb.append(';');

        text = android.os.Build.VERSION.RELEASE;
        if (text != null) {
            sb.append(text);
        }

        sb.append(')');

        return sb.toString();
    }

    /**
     * Returns today's date without minutes, hours, seconds and milliseconds.
     *
     * @return [Date] today's date
     */
    public static Date getCurrentDateWithTimeToZero() {

        Calendar calendar = Calendar.getInstance();

        synchronized (DATE_FORMATTER_CALENDAR) {

            DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
            // The shared calendar keeps whatever time earlier callers left in it, so every field
            // down to milliseconds is set explicitly.
            DATE_FORMATTER_CALENDAR.set(Calendar.DATE, calendar.get(Calendar.DATE));
            DATE_FORMATTER_CALENDAR.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            DATE_FORMATTER_CALENDAR.set(Calendar.YEAR, calendar.get(Calendar.YEAR));

            DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
            DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, 0);
            DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, 0);
            DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, 0);

            return DATE_FORMATTER_CALENDAR.getTime();
        }
    }

    /**
     * Parses a date in yyMMdd format, with time set to zero.
     *
     * @param date The date text.
     * @return The parsed date or null.
     */
    public static Date getSimplifiedDate(String date) {
        Date result = null;
        synchronized (DATE_FORMATTER_CALENDAR) {

            if (date != null) {
                String dateText = date.trim();
                // yyMMdd with the century fixed at 2000, so "240315" is 15 March 2024 at 00:00
                // local. The calendar is lenient, so out-of-range fields roll over instead of
                // failing.
                if (dateText.length() == 6) {
                    DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
                    String yearText = dateText.substring(0, 2);
                    String monthText = dateText.substring(2, 4);
                    String dayText = dateText.substring(4, 6);

                    try {
                        int day = Integer.parseInt(dayText);
                        int month = Integer.parseInt(monthText) - 1;
                        int year = Integer.parseInt(yearText) + 2000;

                        DATE_FORMATTER_CALENDAR.set(Calendar.YEAR, year);
                        DATE_FORMATTER_CALENDAR.set(Calendar.MONTH, month);
                        DATE_FORMATTER_CALENDAR.set(Calendar.DATE, day);
                        DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
                        DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, 0);
                        DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, 0);
                        DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, 0);

                        result = DATE_FORMATTER_CALENDAR.getTime();
                    } catch (NumberFormatException e) {
                        logThrowable(TAG, e);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Converts a date (yyyy-mm) to a date where day of month is first day.
     *
     * @param yearAndMonth Year and month separated by "-".
     * @return Date of specified date first day of month.
     */
    public static Date getFirstDayOfMonth(String yearAndMonth) {
        Date result = null;
        synchronized (DATE_FORMATTER_CALENDAR) {

            if (yearAndMonth != null) {
                DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
                // The first two "-" tokens are year and month, and any further tokens are ignored.
                // "2024-03" gives 1 March 2024 at 00:00.
                String[] tokens = yearAndMonth.split("-");

                if (tokens != null && tokens.length >= 2) {

                    try {
                        int year = Integer.parseInt(tokens[0]);
                        int month = Integer.parseInt(tokens[1]) - 1;

                        DATE_FORMATTER_CALENDAR.set(Calendar.YEAR, year);
                        DATE_FORMATTER_CALENDAR.set(Calendar.MONTH, month);
                        DATE_FORMATTER_CALENDAR.set(Calendar.DATE, 1);
                        DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
                        DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, 0);
                        DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, 0);
                        DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, 0);

                        result = DATE_FORMATTER_CALENDAR.getTime();

                    } catch (NumberFormatException e) {
                        logThrowable(TAG, e);
                    }
                }
            }

            return result;
        }
    }


    /**
     * Returns the first day of previous month given a date.
     *
     * @param date The base date to search the previus day. If null, returns
     *             null as result.
     * @return The first day of month - 1 month.
     */
    public static Date getFirstDayOfPreviousMonthDate(final Date date) {

        Date result = null;
        synchronized (DATE_FORMATTER_CALENDAR) {

            if (date != null) {
                DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
                DATE_FORMATTER_CALENDAR.setTime(date);
                int year = DATE_FORMATTER_CALENDAR.get(Calendar.YEAR);
                int month = DATE_FORMATTER_CALENDAR.get(Calendar.MONTH);


                // January wraps to December of the previous year: a date in January 2024 gives 1
                // December 2023.
                if (month == Calendar.JANUARY) {

                    // change the month for December the previous year
                    month = Calendar.DECEMBER;
                    year--;
                } else {
                    month--;
                }

                DATE_FORMATTER_CALENDAR.set(Calendar.YEAR, year);
                DATE_FORMATTER_CALENDAR.set(Calendar.MONTH, month);
                DATE_FORMATTER_CALENDAR.set(Calendar.DATE, 1);
                DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
                DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, 0);
                DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, 0);
                DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, 0);

                result = DATE_FORMATTER_CALENDAR.getTime();

            }
            return result;
        }
    }

    /**
     * Adds compensation days to a given date.
     *
     * @param date        The base date in representation. If null is supplied, returned value is null.
     * @param compensation The amount of days to compensate. Can be negative.
     * @return A new date with the compensation applied to the input date.
     */
    public static Date getDatePlusDays(Date date, int compensation) {
        Date result = null;

        synchronized (DATE_FORMATTER_CALENDAR) {

            if (date != null) {
                DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
                long time = date.getTime();

                // Each day is exactly 86,400,000 ms. Across a daylight-saving change, the local
                // hour of the result moves by the size of the shift.
                long compensatedTime = time + (((long) compensation) * 86400000L);

                DATE_FORMATTER_CALENDAR.setTimeInMillis(compensatedTime);

                int year = DATE_FORMATTER_CALENDAR.get(Calendar.YEAR);
                int month = DATE_FORMATTER_CALENDAR.get(Calendar.MONTH);
                int day = DATE_FORMATTER_CALENDAR.get(Calendar.DAY_OF_MONTH);
                int hour = DATE_FORMATTER_CALENDAR.get(Calendar.HOUR_OF_DAY);
                int minute = DATE_FORMATTER_CALENDAR.get(Calendar.MINUTE);
                int second = DATE_FORMATTER_CALENDAR.get(Calendar.SECOND);
                int millisecond = DATE_FORMATTER_CALENDAR.get(Calendar.MILLISECOND);

                DATE_FORMATTER_CALENDAR.set(Calendar.YEAR, year);
                DATE_FORMATTER_CALENDAR.set(Calendar.MONTH, month);
                DATE_FORMATTER_CALENDAR.set(Calendar.DAY_OF_MONTH, day);
                DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, hour);
                DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, minute);
                DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, second);
                DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, millisecond);
                result = DATE_FORMATTER_CALENDAR.getTime();
            }

            return result;
        }
    }


    /**
     * Adds compensation years to a given date.
     *
     * @param date        The base date in representation. If null is supplied, returned value is null.
     * @param compensation The amount of years to compensate. Can be negative.
     * @return A new date with the compensation applied to the input date.
     */
    public static Date getDatePlusYears(Date date, int compensation) {
        Date result = null;

        synchronized (DATE_FORMATTER_CALENDAR) {

            if (date != null) {
                DATE_FORMATTER_CALENDAR.setTimeZone(TimeZone.getDefault());
                // Month and day are kept while the year changes. The lenient calendar turns 29
                // February into 1 March in a non-leap target year.
                DATE_FORMATTER_CALENDAR.setTime(date);
                int year = DATE_FORMATTER_CALENDAR.get(Calendar.YEAR);
                year += compensation;
                int month = DATE_FORMATTER_CALENDAR.get(Calendar.MONTH);
                int day = DATE_FORMATTER_CALENDAR.get(Calendar.DAY_OF_MONTH);
                int hour = DATE_FORMATTER_CALENDAR.get(Calendar.HOUR_OF_DAY);
                int minute = DATE_FORMATTER_CALENDAR.get(Calendar.MINUTE);
                int second = DATE_FORMATTER_CALENDAR.get(Calendar.SECOND);
                int millisecond = DATE_FORMATTER_CALENDAR.get(Calendar.MILLISECOND);

                DATE_FORMATTER_CALENDAR.set(Calendar.YEAR, year);
                DATE_FORMATTER_CALENDAR.set(Calendar.MONTH, month);
                DATE_FORMATTER_CALENDAR.set(Calendar.DAY_OF_MONTH, day);
                DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, hour);
                DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, minute);
                DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, second);
                DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, millisecond);
                result = DATE_FORMATTER_CALENDAR.getTime();
            }

            return result;
        }
    }

    public static String getAddressLine(Address address) {
        StringBuilder result = new StringBuilder();

        if (address != null) {
            if (address.getMaxAddressLineIndex() >= 0) {
                result.append(address.getAddressLine(0));
            }

            if (address.getMaxAddressLineIndex() >= 1) {
                result.append(", ").append(address.getAddressLine(1));
            }
        }

        return result.toString();
    }

    /**
     * Returns the distance in a small representable format.
     *
     * @param distanceString Distance as string.
     * @return The representable distance.
     */
    public static String formatDistance(String distanceString) {
        String formattedDistance = "";

        try {
            float distance = Float.parseFloat(distanceString);
            // Below 1000 the whole metres are shown. From 1000 one truncated decimal with ',' is
            // shown: 1530 gives "1,5 km", 1999 gives "1,9 km", and 2050 gives "2 km".
            if (distance < 1000) {
                int integerPart = (int) distance;
                formattedDistance = Integer.toString(integerPart) + " m";

            } else {
                int integerPart = (int) distance;
                int integerPartKm = (int) (distance / 1000);
                int decimalPart = (integerPart - (integerPartKm * 1000)) / 100;
                formattedDistance = Integer.toString(integerPartKm);
                if (decimalPart > 0) {
                    formattedDistance = formattedDistance
                            + ","
                            + Integer.toString(decimalPart);
                }

                formattedDistance = formattedDistance + " km";
            }
        } catch (java.lang.NumberFormatException ex) {
            logThrowable(TAG, ex);
        }

        return formattedDistance;
    }

    /**
     * Launches the browser with a Google Maps URI.
     *
     * @param fromActivity     BaseActivity object.
     * @param startCoordinates The geographic coordinates where the route must start.
     * @param endPoi           Point Of Interest where the route must be launched.
     * @param walkingMode       If route must be calculated for walking or driving mode
     * @return True when the operation succeeded.
     */
    public static boolean showRoute(BaseActivity fromActivity, GeographicCoordinates startCoordinates, POI endPoi,
                                    boolean walkingMode) {
        boolean result = false;

        if (fromActivity != null && startCoordinates != null && endPoi != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("https://maps.google.com/maps");
            sb.append("?f=d");

            if (walkingMode) {
                sb.append("&dirflg=w");

            } else {
                sb.append("&dirflg=d");
            }

            // Latitude and longitude are joined by an encoded space. dirflg w selects walking and
            // d selects driving.
            sb.append("&saddr=").append(startCoordinates.getLatitudeDegrees()).append("%20").append(startCoordinates.getLongitudeDegrees());
            sb.append("&daddr=").append(endPoi.getLatitude()).append("%20").append(endPoi.getLongitude());

            String url = sb.toString();
            result = Tools.launchBrowser(fromActivity, url);
        }

        return result;
    }

    /**
     * Launches a parameterized twitter intent.
     *
     * @param context The activity context.
     * @param tweet   The tweet text.
     * @return True if the tweet can be invoked.
     */
    public static boolean sendTweet(Context context, String tweet) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://twitter.com/intent/tweet?text=");

        if (tweet != null) {
            sb.append(tweet);
        }

        String url = sb.toString();
        return Tools.launchBrowser(context, url);
    }

    /**
     * Opens the dialer with the given telephone, or shows it in a dialog if no dialer is available.
     *
     * @param activity  The current activity.
     * @param telephone The telephone, string representation.
     */
    public static void makeCall(FragmentActivity activity, String telephone) {
        if (activity != null) {

            try {
                // ACTION_DIAL only opens the dialer with the number filled in. Without an app that
                // handles it, the number is shown in a message dialog.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + telephone));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String title = activity.getString(R.string.telephone);
                String message = telephone;
                String accept = activity.getString(com.rensatec.bbva_tagger.R.string.accept);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                MessageDialogFragment.newInstance(title, message, accept).show(
                        fragmentManager,
                        MessageDialogFragment.class.getCanonicalName());
            }

        }
    }

    /**
     * Show a confirmation dialog fragment to make a call if user accept the confirmation
     *
     * @param activity The current activity.
     * @param phonenumber The telephone to do a confirmation
     * @param message The message to add on the confirmation dialog.
     */
    public static void makeCallConfirmation(FragmentActivity activity, String phonenumber, int message) {
        if (activity != null) {
            makeCallConfirmation(activity, phonenumber, activity.getString(message));
        }
    }

    /**
     * Show a confirmation dialog fragment to make a call depending on the user response
     *
     * @param activity The current activity.
     * @param phonenumber The telephone to do a confirmation
     * @param message The message to be shown as confirmation.
     */
    public static void makeCallConfirmation(FragmentActivity activity, String phonenumber, String message) {
        if (activity != null) {
            String title = activity.getString(R.string.warning);
            String accept = activity.getString(com.rensatec.bbva_tagger.R.string.accept);
            String cancel = activity.getString(R.string.cancel);

            makeCallConfirmation(activity, title, message, accept, cancel, phonenumber);
        }
    }

    /**
     * Asks the user to confirm performing a phone call.
     *
     * @param activity The activity.
     * @param phonenumber The phone number.
     */
    public static void makeCallConfirmation(FragmentActivity activity, String phonenumber) {
        if (activity != null) {
            String title = activity.getString(R.string.information_message_title);
            String message = activity.getString(R.string.phone_call_confirmation_format,
                    phonenumber);
            String accept = activity.getString(R.string.yes);
            String cancel = activity.getString(R.string.no);

            makeCallConfirmation(activity, title, message, accept, cancel, phonenumber);
        }
    }

    /**
     * Shows the call confirmation dialog fragment.
     *
     * @param activity The current activity.
     * @param title The dialog title.
     * @param message The dialog message.
     * @param accept The accept button text.
     * @param cancel The cancel button text.
     * @param phonenumber The telephone, string representation.
     */
    private static void makeCallConfirmation(FragmentActivity activity,
                                             String title,
                                             String message,
                                             String accept,
                                             String cancel,
                                             String phonenumber) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            MakeCallDialogFragment.newInstance(title,
                            message,
                            accept,
                            cancel,
                            phonenumber)
                    .show(fragmentManager,
                            MakeCallDialogFragment.class.getCanonicalName());

        }
    }

    /**
     * Method to send email.
     *
     * @param ctx          the context parameter.
     * @param titleChooser Text to show on chooser dialog
     * @param emails       Array of emails addresses
     * @param subject      Email subject
     * @param body         Email body message
     * @return Boolean true if email can be send
     */
    public static boolean sendEmail(Context ctx, String titleChooser, String[] emails, String subject, String body) {

        boolean sent = false;
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to e-mail handlers. true means the chooser
        // was started, not that a message was sent.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, emails);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        try {
            ctx.startActivity(Intent.createChooser(i, titleChooser));
            sent = true;
        } catch (Throwable t) {
            sent = false;
        }

        return sent;

    }

    /**
     * Method to send email with attachment.
     *
     * @param context
     *            the context parameter.
     * @param titleChooser
     *            Text to show on chooser dialog
     * @param emails
     *            Array of emails addresses
     * @param subject
     *            Email subject
     * @param body
     *            Email body message
     * @param attachment
     *            URI to file to be attached
     * @return Boolean true if email can be send
     */
    public static boolean sendEmail(Context context, String titleChooser,
                                    final String[] emails, final String subject, final String body, final Uri attachment) {

        boolean sent = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        try {
            context.startActivity(Intent.createChooser(intent, titleChooser));
            sent = true;
        } catch (Throwable t) {
            sent = false;
        }

        return sent;

    }

    /**
     * Check if a contact exist
     *
     * @param ctx         the context parameter.
     * @param displayName Contact to search
     * @return String ID contact
     */
    public static String contactExist(Context ctx, String displayName) {
        ContentResolver contentResolver = ctx.getContentResolver();
        String[] projection = {ContactsContract.Data.CONTACT_ID};
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";

        // The argument is matched exactly against the phone NUMBER column, and the CONTACT_ID of
        // the first row is returned. A null argument is searched as "".
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, new String[]{displayName == null ? "" : displayName}, null);

        String result = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Validates the mobile phone number.
     *
     * @param mobile [String] mobile phone number text.
     * @return Boolean true if is valid mobile phone number, false
     * otherwise.
     */
    public static boolean isValidMobilePhoneNumber(String mobile) {
        boolean valid = false;
        if (!TextUtils.isEmpty(mobile)) {
            String number = mobile.trim();
            // Valid means exactly 9 digits after trimming, starting with '0'.
            if (number.length() == 9 && TextUtils.isDigitsOnly(number) && number.charAt(0) == '0') {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Cleans the PAN which can be of any format (like AAAA AAAA AAAA AAAA
     * or AAAA-AAAA-AAAA-AAAA) and removes all non digit characters.
     *
     * @param formattedPan The PAN which can contain spaces or dashes.
     * @return The PAN only numeric (without spaces or dashes).
     */
    public static String cleanPAN(String formattedPan) {
        String result;
        if (formattedPan != null) {
            int size = formattedPan.length();
            final StringBuilder sb = new StringBuilder();

            int index = 0;
            while (index < size) {
                char character = formattedPan.charAt(index);
                // Every non-digit is dropped: "1234 5678" gives "12345678".
                if (Character.isDigit(character)) {
                    sb.append(character);
                }
                index += 1;
            }
            result = sb.toString();
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Clean text used as base 64 encoded string.
     *
     * @param base64String
     * @return
     */
    public static String sanitizeBase64String(String base64String) {
        String result = base64String;

        if (result != null) {
            // Line breaks, tabs and spaces are all removed, including those inside the text.
            result = result.replace("\r", "");
            result = result.replace("\n", "");
            result = result.replace("\t", "");
            result = result.trim();
            result = result.replace(" ", "");
        }

        return result;
    }

    /*
        Copy an input stream to a writer with a specific encoding
     */
    public static void copy(InputStream is, Writer output, String encoding) throws IOException {
        // Neither the stream nor the writer is closed or flushed here. The caller owns both.
        InputStreamReader input = new InputStreamReader(is, encoding);

        char[] buffer = new char[4096];
        int n = 0;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * Try to launch an application whose package name is packageName.
     *
     * @param context     The context.
     * @param packageName The target package name.
     * @return True if the operation is successful and readed package name is
     * not null or false otherwise.
     */
    public static boolean launchApplication(Context context, String packageName) {
        boolean result = false;

        if (context != null && packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                try {
                    // true only means the launch intent was started.
                    context.startActivity(intent);
                    result = true;

                } catch (ActivityNotFoundException anfe) {
                    logThrowable(TAG, anfe);
                }
            }
        }

        return result;
    }

    /**
     * Try to launch the Google Play application searching the package passing
     * as a parameterter.
     *
     * @param context     The context.
     * @param packageName The target package name.
     * @return The uri related with the launched application or null in other
     * case. Returned uri can be in "market://" or "https://", depending on
     * its availability.
     */
    public static String launchGooglePlay(Context context, String packageName) {
        String url = null;

        if (context != null && packageName != null) {
            try {
                // The store app is tried first, then the web page. The returned URL is the one
                // actually launched, or null if neither could start.
                String targetUrl = "market://details?id=" + packageName;
                Uri uri = Uri.parse(targetUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                url = targetUrl;

            } catch (ActivityNotFoundException anfe) {
                try {
                    String targetUrl = "https://play.google.com/store/apps/details?id="
                            + packageName;
                    Uri uri = Uri.parse(targetUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    url = targetUrl;

                } catch (ActivityNotFoundException anfeb) {
                    logThrowable(TAG, anfeb);
                }
            }
        }

        return url;
    }

    /**
     * Launches the system browser.
     *
     * @param context The activity context.
     * @param url     The url text.
     */
    public static boolean launchBrowser(Context context, String url) {
        boolean result = false;

        if (context != null && url != null) {

            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException anfe) {
                logThrowable(TAG, anfe);
            }

        }

        return result;

    }

    public static String getStringLiteralProductsMoreInfo(Session session) {
        return getStringLiteral(session, "products", "moreInfo");
    }

    public static String getStringLiteral(Session session, String module, String key) {
        String result = null;

        // Any null link in the session, configuration or literal chain gives null.
        if (session != null) {
            Configuration configuration = session.getConfiguration();

            if (configuration != null) {
                LiteralStringList literalStringList = configuration.getLiteralStringList();

                if (literalStringList != null) {

                    ModuleLiteralString ml = literalStringList.getLiteralStringFromIdentifier(module, key);

                    if (ml != null) {
                        result = ml.getText();
                    }

                }

            }
        }

        return result;
    }

    public static PublicConfiguration.HelpUrl getHelpUrl(Session session, String location) {
        PublicConfiguration.HelpUrl result = null;

        if (session != null) {
            PublicConfiguration publicConfiguration = session.getPublicConfiguration();

            if (publicConfiguration != null) {
                result = publicConfiguration.getHelpUrl(location);
            }

        }

        return result;
    }

    /**
     * Get first entry url of a URL List given its identifiers.
     *
     * @param session    Current working session.
     * @param module     The urlList module identifier.
     * @param key        The urlList element identifier.
     * @return First url in list or null if not found.
     */
    public static String getFirstUrlOfUrlList(Session session, String module, String key) {
        String result = null;

        if (session != null) {
            Configuration configuration = session.getConfiguration();

            if (configuration != null) {
                UrlList urlList = configuration.getUrlList();

                if (urlList != null) {

                    ArrayList<ModuleUrl> urls = urlList.getUrlsFromIdentifier(module, key);
                    // Only the first URL is returned. An empty list gives null.
                    if (urls != null && urls.size() > 0) {
                        result = urls.get(0).getUrl();
                    }

                }

            }
        }

        return result;
    }

    /**
     * Obfuscate a password.
     *
     * @param plainPassword The actual password in plain form.
     * @return The obfuscated password.
     */
    public static String obfuscatePassword(String plainPassword) {
        // The result never reveals the length of the password.
        return TextUtils.isEmpty(plainPassword) ? "" : "****";
    }

    /**
     * Obfuscate a mobile phone number.
     *
     * @param plainPhone The actual phone value in plain form.
     * @return The obfuscated phone value.
     */
    public static String obfuscatePhone(String plainPhone) {
        StringBuilder result = new StringBuilder();

        // Only numbers accepted by isValidMobilePhoneNumber are masked. Anything else is returned
        // as given, and a null input yields the text "null" through StringBuilder.
        if (TextUtils.isEmpty(plainPhone) || !isValidMobilePhoneNumber(plainPhone)) {
            result.append(plainPhone);

        } else {
            result.append("****");

            int size = plainPhone.length();
            if (size <= 4) {
                result.append(plainPhone);
            } else {
                result.append(plainPhone.substring(size - 4));
            }

        }

        return result.toString();
    }

    /**
     * Obfuscate an email address.
     *
     * @param plainEmail The actual email value in plain form.
     * @return The obfuscated email value.
     */
    public static String obfuscateEmail(String plainEmail) {

        StringBuilder result = new StringBuilder();

        // Addresses that fail isValidEmailAddress are returned unmasked.
        if (TextUtils.isEmpty(plainEmail) || !isValidEmailAddress(plainEmail)) {
            result.append(plainEmail);

        } else {

            int index = plainEmail.indexOf('@');

            if (index >= 0) {
                String firstPart = plainEmail.substring(0, index);
                String secondPart = plainEmail.substring(index);
                result.append("****");

                int size = firstPart.length();

                if (size > 4) {
                    result.append(firstPart.substring(size - 4));
                }

                result.append(secondPart);
            }

        }

        return result.toString();
    }

    /**
     * Gets a system property value.
     *
     * @param propertyName A non null property name
     * @param defaultValue A default value to return if property name is not valid or not defined
     * @return Property value as string
     */
    public static String getSystemProperty(final String propertyName,
                                           final String defaultValue) {
        String value;

        // On any reflection failure the returned value is an error description, not defaultValue.
        // A caller cannot tell a failure from a real property by the return value alone.
        try {
            Class systemPropertiesClass = Class
                    .forName("android.os.SystemProperties");
            try {

                Method get = systemPropertiesClass.getMethod("get",
                        new Class[]{String.class, String.class});

                try {
                    value = (String) get.invoke(systemPropertiesClass,
                            new Object[]{propertyName, defaultValue});
                } catch (IllegalAccessException e) {
                    value = String
                            .format(
                                    "IllegalAccessException calling SystemProperties.get(\"%1$s\", \"%2$s\")",
                                    propertyName, defaultValue);
                    logThrowable(TAG, e);
                } catch (IllegalArgumentException e) {
                    value = String
                            .format(
                                    "IllegalArgumentException calling SystemProperties.get(\"%1$s\", \"%2$s\")",
                                    propertyName, defaultValue);
                    logThrowable(TAG, e);
                } catch (InvocationTargetException e) {
                    value = String
                            .format(
                                    "InvocationTargetException calling SystemProperties.get(\"%1$s\", \"%2$s\")",
                                    propertyName, defaultValue);
                    logThrowable(TAG, e);
                }

            } catch (NoSuchMethodException nsme) {
                value = "SystemProperties.get(String key, String def) method is not found";
                logThrowable(TAG, nsme);
            }
        } catch (ClassNotFoundException cnfe) {
            value = "SystemProperties class is not found";
            logThrowable(TAG, cnfe);
        }

        return value;
    }

    /**
     * Validates an email address.
     *
     * @param address [String] email address.
     * @return Boolean true if is valid email address, false otherwise.
     */
    public static boolean isValidEmailAddress(String address) {
        boolean result = false;

        if (address != null) {
            synchronized (emailPattern) {
                Matcher matcher = emailPattern.matcher(address);
                result = matcher.matches();
            }
        }

        return result;
    }

    public static boolean isValidEmailAddressForFrequent(String address) {
        boolean result = false;
        // "N" is accepted as is. Any other value is checked against the e-mail pattern, and
        // address must not be null.
        if ("N".equals(address)) {
            result = true;
        } else if (address.length() > 0) {
            synchronized (emailPattern) {
                Matcher matcher = emailPattern.matcher(address);
                result = matcher.matches();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Transforms any given double number by rounding it to one non-zero digit
     * position. Non-positive inputs give 0.
     *
     * @param anInput The input amount to transform.
     * @return The output value transformed.
     */
    public static double roundToOneNonZeroDigit(double anInput) {
        double result = 0;

        // Zero and negative inputs give 0.
        if (anInput > 0) {

            if (anInput < 1) {
                // Below 1, the value is shifted left until one digit precedes the point, then
                // rounded and shifted back. For example, 0.0347 becomes 3.47, rounds to 3, and
                // gives 0.03.
                double nextValue = (anInput * 10);

                int tenPower = -1;

                while (nextValue < 1) // we should shift the point
                // to the left
                {
                    nextValue = (nextValue * 10);
                    tenPower--;
                }

                double rounded = Math.round(nextValue);

                result = rounded * Math.pow(10.0, tenPower);

            } else if (anInput < 10) {
                // From 1 to below 10 this is plain rounding: 7.6 gives 8.
                result = Math.round(anInput);

            } else {

                /*
                 * In order to avoid, inexact representation problems with double
                 * values for very big/very small numbers, we use integer division
                 * and multiplication by 10
                 */

                int prevValue = (int) anInput;
                int nextValue = prevValue / 10;

                int tenPower = 10;

                // The value is divided by 10 until two leading digits remain, with the scale kept
                // in tenPower. For example, 1567 keeps 15, rounds 1.5 to 2, and gives 2000. 45
                // gives 50.
                while (nextValue / 10 >= 1) {
                    prevValue = nextValue;
                    nextValue = (prevValue / 10);
                    tenPower = (tenPower * 10);
                }

                result = (double) (Math.round((double) prevValue / 10.0) * tenPower);
            }

        }
        return result;
    }

    /**
     * Obtains the respective date without time.
     *
     * @param date the date
     * @return the date without time values (00:00)
     */
    public static Date getDateWithTimeToZero(Date date) {
        Date result = null;

        synchronized (DATE_FORMATTER_CALENDAR) {

            if (date != null) {

                // No zone is set here. The calendar keeps the zone of its last user, which every
                // other method in this class sets to the default.
                DATE_FORMATTER_CALENDAR.setTime(date);
                DATE_FORMATTER_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
                DATE_FORMATTER_CALENDAR.set(Calendar.MINUTE, 0);
                DATE_FORMATTER_CALENDAR.set(Calendar.SECOND, 0);
                DATE_FORMATTER_CALENDAR.set(Calendar.MILLISECOND, 0);

                result = DATE_FORMATTER_CALENDAR.getTime();
            }


        }

        return result;
    }

    public static List<Double> arrayToList(double[] amounts) {
        List<Double> result = new ArrayList<Double>();

        if (amounts != null) {
            int size = amounts.length;
            for (int i = 0; i < size; i++) {
                double amount = amounts[i];
                Double amountDouble = amount;
                result.add(amountDouble);
            }
        }

        return result;
    }

    public static long longAbs(long number) {
        // Long.MIN_VALUE has no positive counterpart and comes back unchanged.
        return number > 0 ? number : number * -1;
    }

    public static String[] getLocalizedMonthNames(Context context) {

        // Index 0 is January, matching Calendar.MONTH.
        Resources r = context.getResources();

        String january = r.getString(R.string.january);
        String february = r.getString(R.string.february);
        String march = r.getString(R.string.march);
        String april = r.getString(R.string.april);
        String may = r.getString(R.string.may);
        String june = r.getString(R.string.june);
        String july = r.getString(R.string.july);
        String august = r.getString(R.string.august);
        String september = r.getString(R.string.september);
        String october = r.getString(R.string.october);
        String november = r.getString(R.string.november);
        String december = r.getString(R.string.december);

        return new String[]{january, february, march, april, may, june, july, august,
                september, october, november, december};
    }

    /**
     * Get a date formatter using given format and default locale
     *
     * @param format
     * @return
     */
    public static SimpleDateFormat getDateFormatter(String format) {
        // A new instance per call, so the result is not shared with the static formatters.
        return new SimpleDateFormat(format, java.util.Locale.getDefault());
    }

    public static String capitalize(String text) {
        String result = null;

        if (text != null) {

            String trimmed = text.trim();

            // The first character is uppercased and the rest lowercased: "hELLO" gives "Hello".
            // Single characters are returned without case change.
            if (trimmed.length() > 1) {
                result = trimmed.substring(0, 1).toUpperCase(Tools.getStringCaseComparisonLocale())
                        + trimmed.substring(1).toLowerCase(Tools.getStringCaseComparisonLocale());
            } else {
                result = trimmed;
            }

        }
        return result;
    }

    /**
     * Capitalize all words in given text.
     *
     * @param text
     * @return Text with all words capitalized
     */
    public static String capitalizePhrase(String text) {
        String output = text;
        if (output != null && output.trim().length() != 0) {

            String[] splitedWords = output.split(" ");
            StringBuilder strBuilder = new StringBuilder();

            for (String s : splitedWords) {
                strBuilder.append(Tools.capitalize(s)).append(" ");
            }

            output = strBuilder.toString().trim();
        }

        return output;
    }


    /**
     * Lowercases the given text and capitalizes its first letter.
     *
     * @param text
     * @return Text in lowercase with the first letter in uppercase
     */
    public static String unCapitalizePhrase(String text) {
        if (text != null && text.trim().length() != 0) {

            String output = text.toLowerCase();
            text = Tools.capitalize(output).trim();
        }

        return text;
    }

    /**
     * Checks if an application able to display PDF files is installed.
     *
     * @param context The current activity context.
     * @return True if application is installed.
     */
    public static boolean canDisplayPdf(Context context) {

        boolean found = false;

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager != null) {

                // Only activities matching with the default category count as able to show a PDF.
                Intent testIntent = new Intent(Intent.ACTION_VIEW);
                testIntent.setType("application/pdf");

                List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfoList != null) {
                    if (resolveInfoList.size() > 0) {
                        found = true;
                    }
                }

            }

        }

        return found;
    }

    /**
     * Get the bbva public number for phone bank service.
     *
     * @param session Current application session.
     * @return Phone number to be used in phone bank.
     */
    public static String getBBVALinePhoneNumber(Session session) {
        String phonenumber = null;
        if (session != null) {
            phonenumber = session.getConfiguredBbvaPublicPhoneNumber();
        }

        // Never returns null. A missing configuration gives "".
        if (phonenumber == null) {
            phonenumber = "";
        }

        return phonenumber;
    }

    /**
     * Creates a {@link android.graphics.Bitmap} create based on <code>data</code> and <code>size</code>.
     *
     * @param data Bytes to create the {@link android.graphics.Bitmap}
     * @param size Desired bounds to create the {@link android.graphics.Bitmap}
     * @return A valid {@link android.graphics.Bitmap}
     */
    public static Bitmap createBitmapBoundTo(byte[] data, int size) {
        Bitmap result = null;

        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Undecodable data leaves outHeight non-positive, and null is returned.
            if (options.outHeight > 0) {

                // The image is fitted into size by size keeping its aspect ratio. The sample size
                // is the rounded-up larger shrink factor. For example, 4000x3000 with size 1024
                // fits 1024x768, factor 3.9 becomes 4, and the decode is about 1000x750.
                float aspectRatio = ((float) options.outWidth / (float) options.outHeight);

                int currentWidth = options.outWidth;
                int currentHeight = options.outHeight;

                if (currentWidth > size) {
                    currentWidth = size;
                    currentHeight = (int) ((float) size / aspectRatio);
                }
                if (currentHeight > size) {
                    currentHeight = size;
                    currentWidth = (int) ((float) size * aspectRatio);
                }

                float widthScaleFactor = (float) options.outWidth / (float) currentWidth;
                float heightScaleFactor = (float) options.outHeight / (float) currentHeight;

                int widthScale = (widthScaleFactor % 1 > 0 ? ((int) widthScaleFactor) + 1 : (int) widthScaleFactor);
                int heightScale = (heightScaleFactor % 1 > 0 ? ((int) heightScaleFactor) + 1 : (int) heightScaleFactor);

                options.inSampleSize = Math.max(widthScale, heightScale);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;

                result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }

        }

        return result;
    }

    /**
     * Creates a {@link android.graphics.Bitmap} create based on <code>file</code> and <code>size</code>.
     *
     * @param file Picture file
     * @param size Desired bounds to create the {@link android.graphics.Bitmap}
     * @return A valid {@link android.graphics.Bitmap}
     */
    public static Bitmap createBitmapBoundTo(File file, int size) {
        Bitmap result = null;

        // Decode image size
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsInput = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsInput, null, options);
            } finally {
                boundsInput.close();
            }

            int scale = 1;
            // The scale doubles while both sides still reach size, so at least one side ends below
            // it. For example, 4000x3000 with size 1024 stops at scale 4 (1000x750).
            while (options.outWidth / scale >= size && options.outHeight / scale >= size) {
                scale *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            options.inPurgeable = true;

            FileInputStream decodeInput = new FileInputStream(file);
            try {
                result = BitmapFactory.decodeStream(decodeInput, null, options);
            } finally {
                decodeInput.close();
            }
        } catch (IOException e) {
            logThrowable(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the byte array of any resource if it is valid.
     *
     * @param ctx A valid context to open the {@link java.io.InputStream}.
     * @param id  The identifier of resource contained in raw folder.
     * @return <code>null</code> if it is wrong, making compliant invokers taking care about it.
     */
    @CheckForNull
    public static byte[] createByteArrayFromResourceId(Context ctx, int id) {
        byte[] bytes = null;
        try {
            // Any failure, including a missing resource id, gives null.
            InputStream rawStream = ctx.getResources().openRawResource(id);
            try {
                bytes = convertStreamToByteArray(rawStream);
            } finally {
                rawStream.close();
            }
        } catch (Throwable t) {
            logThrowable(TAG, t);
            bytes = null;
        }
        return bytes;
    }

    /**
     * Converts an Input Stream to a byte array.
     *
     * @param is The stream.
     * @return A byte array from the stream.
     */
    public static byte[] convertStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[10240];
        int i = Integer.MAX_VALUE;
        // Reading stops at end of stream. The stream is not closed here.
        while ((i = is.read(buff, 0, buff.length)) > 0) {
            baos.write(buff, 0, i);
        }

        byte[] bytes = baos.toByteArray();

        baos.close();

        return bytes;
    }

    /**
     * Check if the supplied mime type corresponds to an image.
     *
     * @param mimeType The mime type.
     * @return True if mime type corresponds to an image.
     */
    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.contains("image/");
    }

    /**
     * Requests the native gallery picker based on the user options.
     *
     * @param activity   The current activity.
     * @param outputFile The file to store the newly taken photo. NULL if only gallery operation is supposed.
     * @param requestCode The request code to pass to the activity which will decide what was performed.
     */
    public static void openImageIntent(Activity activity, File outputFile, int requestCode) {

        if (activity != null) {
            // Picker to get image from terminal (gallery or sdcard folder)
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

            // If we are to take a photo, we use MediaStore.ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT to tell where to save it.
            if (outputFile != null) {

                Uri outputFileUri = Uri.fromFile(outputFile);

                // Intents to get image from camera
                final List<Intent> cameraIntents = new ArrayList<Intent>();
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final PackageManager packageManager = activity.getPackageManager();


                final List<ResolveInfo> resolveInfoList;
                if (packageManager != null) {
                    resolveInfoList = packageManager.queryIntentActivities(captureIntent, 0);
                } else {
                    resolveInfoList = null;
                }

                if (resolveInfoList != null) {
                    for (final ResolveInfo resolveInfo : resolveInfoList) {
                        final ActivityInfo activityInfo = resolveInfo != null ? resolveInfo.activityInfo : null;
                        if (activityInfo != null) {
                            final String packageName = activityInfo.packageName;
                            // One capture intent is built per camera activity, each pinned to its
                            // component and carrying EXTRA_OUTPUT, so every camera app writes to
                            // the same file.
                            final Intent intent = new Intent(captureIntent);
                            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                            intent.setPackage(packageName);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                            cameraIntents.add(intent);
                        }
                    }
                }


                // Add the camera options to the chooser
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            }

            // Start the image intent and wait for the result in onActivityResult.
            activity.startActivityForResult(chooserIntent, requestCode);
        }
    }

    public static String getUniqueFileName(String prefix, String extension) {
        StringBuilder stringBuilder = new StringBuilder();

        // The prefix is sanitised, and a null prefix still yields a leading '_'. The name is
        // prefix_yyyyMMdd_HHmmss_<epoch millis><extension>. The extension is appended as given, so
        // it must include its dot.
        String safeName = Tools.getSafeNameAsFilename(prefix);

        if (safeName != null) {
            stringBuilder.append(safeName);
            stringBuilder.append('_');
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timeStamp1 = simpleDateFormat.format(new Date());
        long millis = System.currentTimeMillis();
        String timeStamp2 = Long.toString(millis);
        stringBuilder.append(timeStamp1);
        stringBuilder.append('_');
        stringBuilder.append(timeStamp2);

        if (extension != null) {
            stringBuilder.append(extension);
        }

        return stringBuilder.toString();
    }

    /**
     * Create a temporary file from a result generated when sending an intent to any photo gallery application.
     *
     * @param activity   The current activity.
     * @param contentUri The content of the photo taken by the user.
     * @return The file with the URI value that that was returned by the photo activity that took a photo.
     */
    @CheckForNull
    public static File createFileFromURI(Activity activity, Uri contentUri) {

        File result = null;

        if (activity != null && contentUri != null) {

            ContentResolver contentResolver = activity.getContentResolver();

            if (contentResolver != null) {

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    inputStream = contentResolver.openInputStream(contentUri);
                    // The file object is created before copying, so it is returned even when
                    // copying fails part way.
                    result = createTemporaryFile("IMG", JPEG_FILE_SUFFIX);
                    fileOutputStream = new FileOutputStream(result);

                    if (inputStream != null) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    }

                } catch (IOException ioe) {
                    Tools.logThrowable(TAG, ioe);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ioe) {
                            Tools.logThrowable(TAG, ioe);
                        }
                    }

                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ioe) {
                            Tools.logThrowable(TAG, ioe);
                        }
                    }
                }

            }

        }

        return result;

    }

    /**
     * Compress a bitmap received by other app as a file.
     *
     * @param filePath Path of a bitmap file.
     */
    public static void compressBitmap(String filePath) {
        File recevedFile = new File(filePath);

        // The file is downsampled to at least one side below 1024 and then overwritten in place as
        // JPEG at quality 80.
        Bitmap receivedBitmap = createBitmapBoundTo(recevedFile, 1024);
        if (receivedBitmap != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(recevedFile);
                receivedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();

            } catch (IOException ioe) {
                Tools.logThrowable(TAG, ioe);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            receivedBitmap.recycle();
        }
    }

    /**
     * Copy the source file provided to a temporary folder and provide the target file.
     *
     * @param sourceFile The source file to copy.
     * @return A copied file into temporary folder.
     */
    public static File copyFile(File sourceFile) {

        File result = null;

        if (sourceFile != null) {
            String sourceFileName = sourceFile.getName();
            String fileName = null;
            String fileExtension = null;

            if (sourceFileName != null) {
                // The extension keeps its dot. A name without a dot gives a null name and
                // extension, and the copy is named "_" plus the timestamps.
                int index = sourceFileName.lastIndexOf('.');
                if (index != -1) {
                    fileName = sourceFileName.substring(0, index);
                    fileExtension = sourceFileName.substring(index);
                }
            }

            File temporaryFolder = getTemporaryFolder();
            String resultFileName = getUniqueFileName(fileName, fileExtension);
            result = new File(temporaryFolder, resultFileName);

            try {
                result.createNewFile();
            } catch (IOException ioe) {
                Tools.logThrowable(TAG, ioe);
            }

            FileChannel source = null;
            FileChannel destination = null;

            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(result).getChannel();
                destination.transferFrom(source, 0, source.size());
            } catch (Exception e) {
                Tools.logThrowable(TAG, e);
            } finally {
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException ioe) {

                    }
                }

                if (destination != null) {
                    try {
                        destination.close();
                    } catch (IOException ioe) {

                    }
                }

            }

        }

        return result;
    }

    /**
     * Stores image contents sent by server into a file.
     *
     * @param activity    The current BaseActivity.
     * @param contents    The byte array to store on SDCard.
     * @param name        The name (title) of the image, prefix for the filename.
     * @param contentType The content type of the image which can be "image/jpeg" or "image/jpg" for JPG or "image/png" for PNG
     */
    public static void saveImageForGallery(final BaseActivity activity,
                                           final byte[] contents,
                                           final String name,
                                           final String contentType) {

        if (activity != null
                && contents != null
                && name != null
                && contentType != null) {

            File directory = Environment.getExternalStorageDirectory();
            // Images go to the BBVAMovil folder on external storage, the same root that
            // getTemporaryFolder uses.
            File folder = new File(directory, "BBVAMovil");
            logLine(TAG,
                    "Trying to create image file in "
                            + folder.toString());

            if (!folder.exists()) {
                boolean success = folder.mkdirs();
                if (!success) {

                    logLine(TAG, "Failed to create directory");
                    // UI messages are posted with runOnUiThread, so this method does not have to
                    // run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showErrorMessage(null,
                                    activity.getString(R.string.image_folder_creation_failure));
                        }
                    });

                }
            }

            StringBuilder sb = new StringBuilder();
            long millis = System.currentTimeMillis();

            String prefix = Tools.getSafeNameAsFilename(name);
            String suffix = Long.toString(millis);

            if (prefix != null) {

                int prefixSize = prefix.length();
                // The prefix is cut so that prefix plus millisecond suffix stay within 60
                // characters. A 13-digit suffix leaves at most 47.
                int maxSize = 60 - suffix.length();
                if (prefixSize > maxSize) {
                    sb.append(prefix.substring(0, maxSize));
                } else {
                    sb.append(prefix);
                }

                sb.append('_');
            }

            sb.append(suffix);

            // The extension is the subtype after the last '/': "image/png" gives ".png" and
            // "image/jpeg" gives ".jpeg".
            int index = contentType.lastIndexOf('/');
            if (index >= 0) {
                sb.append('.');
                sb.append(contentType.substring(index + 1));
            }

            String filename = sb.toString();
            File file = new File(folder, filename);

            try {
                // The write is attempted even after a failed mkdirs and reports its own failure.
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(contents);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }

                logLine(TAG, "Image contents stored in " + file.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showAdviseMessage(null,
                                activity.getString(R.string.image_saved));
                    }
                });

            } catch (IOException e) {

                logLine(TAG, "Failed to store image contents in "
                        + file.toString());

                logThrowable(TAG, e);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showErrorMessage(null,
                                activity.getString(R.string.image_storage_failure));
                    }
                });
            }

            try {

                final GalleryRefreshClient galleryRefreshClient = new GalleryRefreshClient(file.toString(), contentType);

                MediaScannerConnection galleryRefreshConnection =
                        new MediaScannerConnection(activity,
                                galleryRefreshClient);

                // The connection must be stored before connect(), because onMediaScannerConnected
                // uses it to request the scan.
                galleryRefreshClient.connection = galleryRefreshConnection;

                galleryRefreshConnection.connect();

            } catch (Exception e) {
                logLine(TAG, "Failed to notify new image to media scanner");
                logThrowable(TAG, e);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showErrorMessage(null,
                                activity.getString(R.string.image_refresh_failure));
                    }
                });
            }

        }
    }

    /**
     * Gets the reference to temporary folder.
     *
     * @return The reference to temporary folder.
     */
    private static File getTemporaryFolder() {
        File directory = Environment.getExternalStorageDirectory();
        File mainFolder = new File(directory, "BBVAMovil");
        if (!mainFolder.exists()) {
            boolean success = mainFolder.mkdirs();
            if (!success) {

                logLine(TAG, "Failed to create main directory.");

            }
        }

        File temporaryFolder = new File(mainFolder, "temp");

        logLine(TAG,
                "Trying to create file in "
                        + temporaryFolder.toString());

        if (!temporaryFolder.exists()) {
            boolean success = temporaryFolder.mkdirs();
            if (!success) {

                logLine(TAG, "Failed to create the temporary directory.");
            }
        }

        return temporaryFolder;
    }

    /**
     * Creates a temporary file handler in the temporary folder.
     *
     * @param prefix    The file prefix
     * @param extension The file extension.
     * @return A temporary file handler ready to save contents.
     */
    @CheckForNull
    public static File createTemporaryFile(String prefix, String extension) {

        File folder = getTemporaryFolder();
        String fileName = Tools.getUniqueFileName(prefix, extension);
        return new File(folder, fileName);
    }

    /**
     * Stores the contents of a temporary file that is stored on SDCard.
     *
     * @param context     The current context.
     * @param contents    The byte array to store on SDCard.
     * @param name        The name (title) of the file and prefix for the file.
     * @param contentType The content type of the file, whose subtype is used as extension
     * @return The location of the new file.
     */
    public static File saveTemporaryFile(Context context,
                                         byte[] contents,
                                         String name,
                                         String contentType) {


        File file = null;

        if (context != null
                && contents != null
                && name != null
                && contentType != null) {

            File folder = getTemporaryFolder();

            StringBuilder sb = new StringBuilder();

            long millis = System.currentTimeMillis();

            String prefix = Tools.getSafeNameAsFilename(name);
            String suffix = Long.toString(millis);

            if (prefix != null) {

                int prefixSize = prefix.length();
                int maxSize = 60 - suffix.length();
                if (prefixSize > maxSize) {
                    sb.append(prefix.substring(0, maxSize));
                } else {
                    sb.append(prefix);
                }

                sb.append('_');
            }

            sb.append(suffix);

            int index = contentType.lastIndexOf('/');
            if (index >= 0) {
                sb.append('.');
                sb.append(contentType.substring(index + 1));
            }

            String filename = sb.toString();
            file = new File(folder, filename);

            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(contents);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }

                logLine(TAG, "File contents stored in " + file.toString());

            } catch (IOException e) {

                logLine(TAG, "Failed to store file contents in "
                        + file.toString());

                logThrowable(TAG, e);
            }

        }

        return file;
    }

    /**
     * Removes all temporary files created during the application execution.
     *
     * @param context The current context.
     */
    public static void removeTemporaryFiles(Context context) {

        if (context != null) {
            try {
                File directory = Environment.getExternalStorageDirectory();
                File mainFolder = new File(directory, "BBVAMovil");
                if (mainFolder.exists()) {

                    // Only direct children of the temp folder are deleted. A non-empty subfolder
                    // is not removed by File.delete and is logged instead.
                    File folder = new File(mainFolder, "temp");
                    if (folder.exists() && folder.isDirectory()) {
                        File[] children = folder.listFiles();

                        if (children != null) {

                            for (File child : children) {
                                if (child != null) {
                                    boolean deleted = child.delete();
                                    if (!deleted) {
                                        logLine(TAG, "File could not be deleted "
                                                + child.toString());
                                    }
                                }
                            }

                        }

                    }

                }
            } catch (Throwable t) {
                logThrowable(TAG, t);
            }
        }

    }

    private static String getSafeNameAsFilename(String name) {

        StringBuilder sb = new StringBuilder();

        if (name != null) {
            int size = name.length();
            int index = 0;
            while (index < size) {
                char character = name.charAt(index);
                // Letters and digits are kept and every other character becomes '_'. A null name
                // gives "", never null.
                if (Character.isLetter(character)) {
                    sb.append(character);
                } else if (Character.isDigit(character)) {
                    sb.append(character);
                } else {
                    sb.append('_');
                }
                index += 1;
            }
        }

        return sb.toString();

    }

    public static boolean isValidPassword(String password) {

        boolean valid = true;

        // Password must contain digits, lowercase and uppercase letters and a special character
        if (!password.matches("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[\\$,\",#,@,\\*,=,\\-,\\/]).*")) valid = false;

        // A password made only of digits is not valid
        else if (password.matches("(\\d){3,}")) valid = false;

        return valid;
    }

    public static List<String> getDocumentLetters(Resources resources) {
        List<String> documentLetter = new ArrayList<String>();
        if (resources != null) {
            String[] letters = resources.getStringArray(R.array.items_identity_card);
            Collections.addAll(documentLetter, letters);
        }
        return documentLetter;
    }

    public static List<String> getDocumentLettersCompany(Resources resources) {
        List<String> documentLetter = new ArrayList<String>();
        if (resources != null) {
            String[] letters = resources.getStringArray(R.array.items_identity_card_company);
            Collections.addAll(documentLetter, letters);
        }
        return documentLetter;
    }

    public static double getDoubleFromElement(Element element) {
        double value = 0;
        if (element != null) {
            String text = element.getText();

            // Missing, empty or unparseable text gives 0, not null.
            if (!TextUtils.isEmpty(text)) {
                Double parsedValue = decimalFromServerString(text);
                if (parsedValue != null) {
                    value = parsedValue;
                }
            }
        }

        return value;
    }

    public static Double sumAmounts(Double ... amounts) {

        Double result = null;

        // Null entries are skipped. If every entry is null the result is null, not 0.
        for (Double amount : amounts) {

            if (amount != null) {

                if (result != null) {
                    result = result + amount;
                } else {
                    result = amount;
                }

            }

        }

        return result;
    }

    public static String getAmountHint(Context context, Double minimum, Double maximum) {
        String maxValue = "";
        String minValue = "";
        StringBuilder result = new StringBuilder();

        if (context != null) {
            minValue = context
                    .getString(R.string.min);
        }
        if (context != null) {
            maxValue = context
                    .getString(R.string.max);
        }

        // Amounts use formatAmount without currency: "Min 10,00 - Max 500,00" when both limits are
        // present.
        if (minimum != null && maximum != null) {
            String minimumAmountValue = Tools
                    .formatAmount(minimum);

            String maximumAmountValue = Tools
                    .formatAmount(maximum);

            result.append(minValue);
            result.append(' ');
            result.append(minimumAmountValue);
            result.append(" - ");
            result.append(maxValue);
            result.append(' ');
            result.append(maximumAmountValue);

        } else if (minimum != null) {
            String minimumAmountValue = Tools
                    .formatAmount(minimum);

            result.append(minValue);
            result.append(' ');
            result.append(minimumAmountValue);

        } else if (maximum != null) {
            String maximumAmountValue = Tools
                    .formatAmount(maximum);

            result.append(maxValue);
            result.append(' ');
            result.append(maximumAmountValue);
        }

        return result.toString();
    }

    /**
     * Sets an animation when a new activity is created.
     *
     * @param act current activity.
     */

    public static void overridePendingTransactionCreateBottomToTop(Activity act) {
        act.overridePendingTransition(
                R.anim.slide_from_bottom_to_top,
                R.anim.slide_hold);
    }

    /**
     * Sets an animation when an activity finishes.
     *
     * @param act current activity.
     */

    public static void overridePendingTransactionsFinishBottomToTop(Activity act) {
        act.overridePendingTransition(0, R.anim.slide_from_top_to_bottom);
    }

    /**
     * Computes the HMAC-SHA256 of data with a key.
     *
     * @param key  Key used in the HMAC
     * @param data Values
     * @return Hexadecimal HMAC or null on failure
     */
    public static String computeHmacSha256(String key, String data) {
        String result = null;

        try {
            // Key and data are encoded as UTF-8. The result is 64 uppercase hex characters, or
            // null on the caught failures. Both arguments must be non-null.
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signKey = new SecretKeySpec(keyBytes, "HmacSHA256");
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(signKey);
            byte[] dataBytes = data.getBytes("UTF-8");
            byte[] macBytes = sha256_HMAC.doFinal(dataBytes);

            result = toHexString(macBytes);
        } catch (InvalidKeyException e) {
            logThrowable(TAG, e);
        } catch (UnsupportedEncodingException e) {
            logThrowable(TAG, e);
        } catch (NoSuchAlgorithmException e) {
            logThrowable(TAG, e);
        } catch (IllegalStateException e) {
            logThrowable(TAG, e);
        }

        return result;
    }


    private static class GalleryRefreshClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;
        private String path;
        private String type;

        public GalleryRefreshClient(String path, String type) {
            this.path = path;
            this.type = type;
        }

        /**
         * Logs the refreshed path.
         *
         * @param path The scanned path
         * @param uri  Not used
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {
            logLine(TAG, "Refreshed path: " + path);
        }

        @Override
        public void onMediaScannerConnected() {
            try {
                // The scan is requested and the connection is released at once. onScanCompleted
                // only logs.
                connection.scanFile(this.path, this.type);
            } catch (Exception e) {
                logThrowable(TAG, e);
            } finally {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }


    /**
     * Get a static number for a device; this number ranges from 0 to 19.
     *
     * @param context The current context.
     * @return Integer number ranging from 0 to 19.
     */

    public static Integer getDeviceIDTicket(Context context) {
        Integer result;

        String deviceId = getDeviceID(context);


        // The value is the sum of the character codes of the hex device ID, reduced to 0..19. A
        // null ID yields 0. The ticket stays stable only while getDeviceID returns the same
        // string.
        int value = 0;
        if (deviceId != null) {


            int size = deviceId.length();
            int index = 0;

            while (index < size) {

                char c = deviceId.charAt(index);
                int b = c;

                value += b;

                index += 1;

            }


        }

        result = value % 20;

        logLine(TAG, "getDeviceIDTicket = " + result);

        return result;
    }

    /**
     * Checks if a given string is a sequence of digits.
     *
     * @param text
     * @return True when all characters in the input are digits.
     */
    public static boolean isSequenceOfDigits(String text) {
        boolean result = false;

        if (text != null) {
            int size = text.length();
            // An empty string is not a sequence of digits.
            if (size > 0) {
                result = true;
                int index = 0;

                while (index < size && result) {
                    char character = text.charAt(index);
                    if (!Character.isDigit(character)) {
                        result = false;
                    }
                    index += 1;
                }
            }
        }

        return result;
    }

    public static String getGreaterAmountErrorMessageForProducts(Session session, Double amount) {

        StringBuilder builder = new StringBuilder();
        String operationMaxLimit = Tools.getStringLiteral(session, "products",
                "operationMaxLimit");
        // Nothing is built when the literal is missing, and the result is then "".
        if (operationMaxLimit != null) {
            operationMaxLimit = operationMaxLimit.trim();
            builder.append(operationMaxLimit).append(" ");
            builder.append(Tools.formatAmount(amount, Tools.getMainCurrencyLiteral()));
        }

        return builder.toString();

    }

    public static String getSmallerAmountErrorMessageForProducts(Session session, Double amount) {

        StringBuilder builder = new StringBuilder();

        String operationMinLimit = Tools.getStringLiteral(session, "products",
                "operationMinLimit");
        if (operationMinLimit != null) {
            operationMinLimit = operationMinLimit.trim();
            builder.append(operationMinLimit).append(" ");
            builder.append(Tools.formatAmount(amount, Tools.getMainCurrencyLiteral()));
        }

        return builder.toString();

    }

    /**
     * Launches the installed application or, if not installed, the given url or its Google Play page.
     *
     * @param act         The current activity.
     * @param packageName The application package name.
     * @param urlToLaunch The url to launch when the application is not installed.
     */
    public static void launchAppOrPlayStore(Activity act, String packageName, String urlToLaunch) {

        if (act != null) {

            PackageManager pm = act.getPackageManager();

            if (pm != null && !TextUtils.isEmpty(packageName)) {

                boolean foundPackage = false;

                // The installed package list is scanned by exact package name. When the package is
                // missing, urlToLaunch, or the store page if that is empty, is opened through a
                // chooser.
                List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_META_DATA);

                for (int i = 0; i < apps.size(); i++) {
                    PackageInfo app = apps.get(i);

                    if (packageName.equals(app.packageName)) {
                        foundPackage = true;
                        break;
                    }
                }

                Intent launchIntent;

                if (foundPackage) {

                    launchIntent = pm.getLaunchIntentForPackage(packageName);

                } else {

                    launchIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(TextUtils.isEmpty(urlToLaunch)
                                            ? "https://play.google.com/store/apps/details?id="
                                            + packageName
                                            : urlToLaunch));

                    launchIntent = Intent.createChooser(launchIntent, null);

                }

                try {
                    act.startActivity(launchIntent);

                } catch (ActivityNotFoundException anfe) {
                    logThrowable(Tools.TAG, anfe);
                }

            }

        }
    }

    public static boolean isApplicationInstalled(Activity activity, String packageName) {

        PackageManager pm = activity.getPackageManager();

        if (pm != null && !TextUtils.isEmpty(packageName)) {

            List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_META_DATA);

            for (int i = 0; i < apps.size(); i++) {
                PackageInfo app = apps.get(i);

                if (packageName.equals(app.packageName)) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Launches the installed application or, if not installed, the given url or its Google Play page.
     *
     * @param act         The current activity.
     * @param packageName The application package name.
     * @param urlToLaunch The url to launch when the application is not installed.
     */
    public static void launchWalletBubbleAppOrPlayStore(Activity act, String packageName, String urlToLaunch) {

        PackageManager pm = null;

        if (act != null) {
            pm = act.getPackageManager();
        }

        Intent launchIntent;

        if (pm != null && !TextUtils.isEmpty(packageName)) {

            boolean foundPackage = false;

            List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_META_DATA);

            for (int i = 0; i < apps.size(); i++) {
                PackageInfo app = apps.get(i);

                if (packageName.equals(app.packageName)) {
                    foundPackage = true;
                    break;
                }
            }

            if (foundPackage) {

                launchIntent = pm.getLaunchIntentForPackage(packageName);

            } else {

                launchIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(TextUtils.isEmpty(urlToLaunch)
                                        ? "https://play.google.com/store/apps/details?id="
                                        + packageName
                                        : urlToLaunch));

                launchIntent = Intent.createChooser(launchIntent, null);
            }
        } else {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));
            launchIntent = Intent.createChooser(launchIntent, null);
        }

        if (act != null && launchIntent != null) {

            try {
                act.startActivity(launchIntent);
            } catch (ActivityNotFoundException anfe) {
                logThrowable(Tools.TAG, anfe);
            }

        }
    }

    @CheckForNull
    public static String getFirstNonEmptyString(String ... strings) {

        String result = null;

        if (strings != null) {

            int size = strings.length;
            int index = 0;

            // The first non-empty string is returned. If all are empty, the last element is
            // returned, so ("", null) gives null and (null, "") gives "".
            while (index < size && TextUtils.isEmpty(result)) {
                result = strings[index];
                index += 1;
            }

        }

        return result;
    }

    public static String appendStrings(String separator, String ... strings) {

        StringBuilder result = new StringBuilder();

        if (separator != null && strings != null) {

            int size = strings.length;
            int index = 0;

            while (index < size) {

                String string = strings[index];

                if (!TextUtils.isEmpty(string)) {

                    // Null and empty parts are skipped, and the separator goes only between kept
                    // parts: ("a", "", "b") with ", " gives "a, b".
                    if (!TextUtils.isEmpty(result)) {
                        result.append(separator);
                    }

                    result.append(string);
                }

                index += 1;
            }

        }

        return result.toString();
    }

    public static String appendByLines(String ... strings) {
        return appendStrings("\n", strings);
    }

    public static String appendByDoubleLines(String ... strings) {
        return appendStrings("\n\n", strings);
    }

    public static String appendByDoubleLinesHtml(String ... strings) {
        return appendStrings("<br/><br/>", strings);
    }

    public static String appendBySpaces(String ... strings) {
        return appendStrings(" ", strings);
    }

    public static String appendByCommas(String ... strings) {
        return appendStrings(", ", strings);
    }

    public static boolean isAllUpperCase(CharSequence cs) {
        boolean result = false;

        if (cs != null && !isEmpty(cs)) {
            final int sz = cs.length();

            for (int i = 0; i < sz; i++) {
                // Non-letters are ignored, so "123" counts as all uppercase. Empty or null gives
                // false.
                if (Character.isLetter(cs.charAt(i))
                        && Character.isUpperCase(cs.charAt(i)) == false) {
                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String getNormalizedUppercaseStart(String text, Locale locale) {
        String result = "";

        if (text != null) {
            String s = text.trim();
            if (s.length() > 0) {
                char character = s.charAt(0);
                character = Character.toUpperCase(character);
                String start = String.valueOf(character);
                // NFD splits an accented letter into base letter plus combining mark. Vowels keep
                // only the base letter, so "Á" gives "A". Other letters keep the whole
                // decomposition, so "Ñ" gives two characters.
                String normalized = Normalizer.normalize(start, Normalizer.Form.NFD);
                character = normalized.charAt(0);

                if ("AEIOU".indexOf(character) >= 0) {
                    result = String.valueOf(character);
                } else {
                    result = normalized;
                }

            }
        }

        return result;
    }

    public static String getNormalizedText(String text, Locale locale) {
        String result = "";

        if (text != null) {
            String s = text.trim();
            if (s.length() > 0) {
                // Text is uppercased with the given locale before decomposition.
                result = Normalizer.normalize(s.toUpperCase(locale), Normalizer.Form.NFD);
            }
        }

        return result;
    }

    public static String toUpperCase(String text) {

        String upperCaseText;

        if (text != null) {
            upperCaseText = text.toUpperCase(Tools.getStringCaseComparisonLocale());
        } else {
            upperCaseText = null;
        }

        return upperCaseText;
    }

    /**
     * Obtains the density of the screen that uses the context provided as input.
     *
     * @param context The current context.
     * @return The density of the screen.
     */
    public static String getScreenDensityName(Context context) {

        if (context != null) {

            Resources resources = context.getResources();

            if (resources != null) {

                DisplayMetrics displayMetrics = resources.getDisplayMetrics();

                if (displayMetrics != null) {

                    int density = displayMetrics.densityDpi;

                    // Each bucket includes its upper limit and the checks run in ascending order:
                    // 280 dpi gives "xhdpi". Densities above xxxhdpi give null.
                    if (density <= DisplayMetrics.DENSITY_LOW) {
                        return "ldpi";
                    }

                    if (density <= DisplayMetrics.DENSITY_MEDIUM) {
                        return "mdpi";
                    }

                    if (density <= DisplayMetrics.DENSITY_HIGH) {
                        return "hdpi";
                    }

                    if (density <= DisplayMetrics.DENSITY_XHIGH) {
                        return "xhdpi";
                    }

                    if (density <= DisplayMetrics.DENSITY_XXHIGH) {
                        return "xxhdpi";
                    }

                    if (density <= DisplayMetrics.DENSITY_XXXHIGH) {
                        return "xxxhdpi";
                    }

                }
            }
        }

        return null;
    }

    /**
     * Removes all zeroes at the beginning of the text.
     *
     * @param text The text to clean up.
     * @return Cleaned up text.
     */
    public static String removeLeftZeroes(String text) {

        String result = null;

        if (text != null) {
            StringBuilder sb = new StringBuilder();
            boolean leftZeroes = true;
            int size = text.length();
            int index = 0;

            while (index < size) {
                char character = text.charAt(index);

                if ('0' != character) {
                    leftZeroes = false;
                    sb.append(character);
                } else {
                    if (!leftZeroes) {
                        sb.append(character);
                    }
                }

                // result is only assigned inside the loop, so an empty input returns null while
                // "000" returns "".
                result = sb.toString();

                index += 1;
            }

        }

        return result;
    }

    /**
     * Generates a random session token.
     *
     * @return The timestamp followed by 20 random alphanumeric characters.
     */
    public static String generateSessionId(String timestamp) {
        // 20 is only the initial capacity. The result is the timestamp followed by 20 characters
        // drawn from 62 letters and digits.
        StringBuilder sb = new StringBuilder(20);
        sb.append(timestamp);

        String validCharacters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int sessionTokenLength = 20;

        SecureRandom random = new SecureRandom();
        int validCharantersCount = validCharacters.length();
        for (int i = 0; i < sessionTokenLength; i++) {
            int nextCharacterIndex = random.nextInt(validCharantersCount);
            char nextCharacter = validCharacters.charAt(nextCharacterIndex);
            sb.append(nextCharacter);
        }

        return sb.toString();
    }

    public static String generateRequestTimestamp() {
        long currentTimeSecs = System.currentTimeMillis() / 1000L;
        String timestamp = Long.toString(currentTimeSecs);

        int timestampLength = timestamp.length();
        // Seconds since the epoch, left-padded with zeros to 10 digits. Longer values are kept as
        // they are.
        if (timestampLength <= 10) {
            if (timestampLength < 10) {
                final StringBuilder sb = new StringBuilder();
                int timestampPadding = 10 - timestampLength;
                for (int i = 0; i < timestampPadding; i++) {
                    sb.append('0');
                }

                sb.append(timestamp);
                timestamp = sb.toString();
            }
        }

        return timestamp;
    }

    public static int getSizeInKB(int size) {

        // One is always added: 0 gives 1, 1023 gives 1, and 1024 gives 2.
        int sizeInKB = size / 1024;

        sizeInKB = sizeInKB + 1;

        return sizeInKB;
    }

    public static long getSizeInKB(long size) {

        long sizeInKB = (size / 1024) + 1;

        return sizeInKB;
    }

    /**
     * Compares two string in a case insensitive manner.
     *
     * @param text1 The first text to compare
     * @param text2 The second text to compare
     * @return True if both texts are equal despite the case
     */

    public static boolean caseInsensitiveEquals(String text1, String text2) {
        boolean equals;

        if (text1 != null && text2 != null) {
            String lowCase1 = text1.toLowerCase(getStringCaseComparisonLocale());
            String lowCase2 = text2.toLowerCase(getStringCaseComparisonLocale());
            equals = lowCase1.equals(lowCase2);

        } else {
            equals = false;
        }

        return equals;
    }

    public static String formatExpirationDate(Date date) {
        String result;
        if (date != null) {
            synchronized (EXPIRATION_DATE_FORMATTER) {
                EXPIRATION_DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
                result = EXPIRATION_DATE_FORMATTER.format(date);
            }
        } else {
            result = "";
        }
        return result;
    }

    public static String formatExpirationSimpleDate(Date date) {
        return formatDate(date);
    }

    public static Long getSizeFileFromAssets(Context context, String url) throws IOException {

        AssetFileDescriptor fd = context.getAssets().openFd(url);

        Long size;
        try {
            size = fd.getLength();
        } finally {
            fd.close();
        }

        return getSizeInKB(size.longValue());

    }

    public static BankAccount getFormatterAccountForLoan(
            BankAccountList bankAccountList, String account) {

        BankAccount result = null;

        if (bankAccountList != null && account != null) {

            int count = bankAccountList.getCount();
            int index = 0;
            BankAccount accountAtPosition;

            while (index <= count) {
                accountAtPosition = bankAccountList.getAccountAtPosition(index);
                if (accountAtPosition != null) {
                    String accountForList = accountAtPosition.getProductId();
                    // Product IDs and the account must both have at least 20 characters.
                    // Characters 4-7 and 10-19 are compared and the rest is ignored.
                    String office = accountForList.substring(4, 8);
                    String accountLast = accountForList.substring(10, 20);
                    if (office.equals(account.substring(4, 8)) &&
                            accountLast.equals(account.substring(10, 20))) {

                        result = accountAtPosition;
                        break;
                    }
                }

                index += 1;
            }
        }

        return result;
    }

    /**
     * Method that creates the document description of a response with the given root element.
     *
     * @param code the name of the root element.
     * @return a valid document description ready to parse it.
     */
    public static DocumentDescription create(String code) {
        // Only the children named here are parsed under the given root element. Names must match
        // the response exactly.
        DocumentDescription documentDescription = new DocumentDescription(
                new ElementDescription[]{
                        new ElementDescription(code,
                                new ElementDescription[]{
                                        new ElementDescription("codRespuesta"),
                                        new ElementDescription("desRespuesta"),
                                        new ElementDescription("numerotelefono"),
                                        new ElementDescription("numCliente"),
                                        new ElementDescription("email"),
                                        new ElementDescription("nombreCliente"),
                                        new ElementDescription("idSesion"), })});
        return documentDescription;
    }

    public static void saveUseTaggerPreferences(int useTaggerPrefs, Context context){
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("com.rensatec.buzz.storage.use_tagger", useTaggerPrefs);
                boolean committed = e.commit();
                if (!committed){
                    logLine(TAG, "Persistent storage of useTaggerPreferences failed!");
                }
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
    }

    public static int getUseTaggerPreferences(Context context){
        // 2 is returned when nothing was stored. All these flags share the "com.rensatec.buzz.storage"
        // file with the generated device ID, so renaming the file or keys loses stored values.
        int useTaggerPrefs = 2;
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                useTaggerPrefs = sp.getInt("com.rensatec.buzz.storage.use_tagger", 2);
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
        return useTaggerPrefs;
    }

    public static void saveUseGANPreferences(int useGANPrefs, Context context){
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("com.rensatec.buzz.storage.use_gan", useGANPrefs);
                boolean committed = e.commit();
                if (!committed){
                    logLine(TAG, "Persistent storage of useGANPreferences failed!");
                }
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
    }

    public static int getUseGANPreferences(Context context){
        int useGANPrefs = 2;
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                useGANPrefs = sp.getInt("com.rensatec.buzz.storage.use_gan", 2);
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
        return useGANPrefs;
    }

    public static void saveUseSumideroPreferences(int useSumideroPrefs, Context context){
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("com.rensatec.buzz.storage.use_sumidero", useSumideroPrefs);
                boolean committed = e.commit();
                if (!committed){
                    logLine(TAG, "Persistent storage of useSumideroPreferences failed!");
                }
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
    }

    public static int getUseSumideroPreferences(Context context){
        int useSumideroPrefs = 2;
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                useSumideroPrefs = sp.getInt("com.rensatec.buzz.storage.use_sumidero", 2);
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
        return useSumideroPrefs;
    }

    public static void saveUseMATPreferences(int useMATPrefs, Context context){
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("com.rensatec.buzz.storage.use_mat", useMATPrefs);
                boolean committed = e.commit();
                if (!committed){
                    logLine(TAG, "Persistent storage of useMATPreferences failed!");
                }
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
    }

    public static int getUseMATPreferences(Context context){
        int useMATPrefs = 2;
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                useMATPrefs = sp.getInt("com.rensatec.buzz.storage.use_mat", 2);
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
        return useMATPrefs;
    }

    public static void saveUseSiteCatalystPreferences(int useSiteCatalystPrefs, Context context){
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("com.rensatec.buzz.storage.use_sitecatalyst", useSiteCatalystPrefs);
                boolean committed = e.commit();
                if (!committed){
                    logLine(TAG, "Persistent storage of useSiteCatalystPreferences failed!");
                }
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
    }

    public static int getUseSiteCatalystPreferences(Context context){
        int useSiteCatalystPrefs = 2;
        if (context != null){
            try {
                SharedPreferences sp = context.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                useSiteCatalystPrefs = sp.getInt("com.rensatec.buzz.storage.use_sitecatalyst", 2);
            } catch (Throwable t){
                logThrowable(TAG, t);
            }
        }
        return useSiteCatalystPrefs;
    }

    /**
     * Get the member of the Email
     *
     * @return email
     */

    public String getEmailOfTransfer() {
        return email;
    }

    /**
     * set the member of the Email
     *
     */
    public void setEmailOfTransfer(String email) {
        this.email = email;
    }
}
