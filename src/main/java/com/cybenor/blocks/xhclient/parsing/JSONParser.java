/*
 * Provides a base for JSON response handlers plus static helpers that read and write typed values
 * on org.json objects and arrays. Instances hold per-request state (response, notification name,
 * error fields, cancel flag) and offer no-op hooks processResponse and processFinishedOperation.
 * The static readers return null or a caller default instead of throwing on missing or unparsable
 * values, and the writers remove a key when given null. Dates use three shared SimpleDateFormat
 * instances fixed to UTC, each locked while in use because that class is not thread-safe.
 */
package com.cybenor.blocks.xhclient.parsing;

import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Literal Z suffix; this is the only pattern used when formatting ISO dates, so formatted
	 * output parses on the first try.
	 */
	private static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Pattern letter z accepts a zone name or GMT offset; tried only when the literal-Z pattern
	 * fails.
	 */
	private static String ISO_DATE2_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
	private static String DATE_FORMAT = "yyyy-MM-dd";
	private static DateFormat ISO_DATE_PARSER = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US);
	private static DateFormat ISO_DATE2_PARSER;
	private static DateFormat DATE_PARSER; 

	static {
		// All three formats use UTC, so parsed and formatted values do not depend on the default
		// time zone.
		ISO_DATE_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));
		ISO_DATE2_PARSER = new SimpleDateFormat(ISO_DATE2_FORMAT, Locale.US);
		ISO_DATE2_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));
		DATE_PARSER = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		DATE_PARSER.setTimeZone(TimeZone.getTimeZone("Zulu"));
	}

	protected JSONParserResponse response;
	protected String notificationToPost;
	protected boolean hasError = false;
	protected boolean isCancelled = false;
	protected String error;
	protected String errorMessage;

	public JSONParser() {
		super();
	}

	public JSONParser(String notificationToPost) {
		this.notificationToPost = notificationToPost;
	}

	public JSONParserResponse getResponse() {
		return response;
	}

	public void setResponse(JSONParserResponse response) {
		this.response = response;
	}

	public String getNotificationToPost() {
		return notificationToPost;
	}

	public boolean hasError() {
		return hasError;
	}

	public boolean isResponseError() {
		// False when no response is attached.
		return response != null && response.hasError();
	}

	public String getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void clearError() {
		hasError = false;
		error = null;
		errorMessage = null;
	}

	public void setError(String error, String errorMessage) {
		hasError = true;
		this.error = error;
		this.errorMessage = errorMessage;
	}

	public void setCancelled() {
		isCancelled = true;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * Hook for subclasses; the base class ignores the response.
	 */
	public void processResponse(Object response) throws JSONException {}

	public void processFinishedOperation(XmlHttpClient.RequestInformation request, boolean hasSucceeded) {}

	public static Date optDate(JSONObject json, String name) {
		return optDate(json, DATE_PARSER, name);
	}

	/**
	 * Tries the literal-Z form first, then the zone form, and returns null if both fail or the key
	 * is missing.
	 */
	public static Date optISODate(JSONObject json, String name) {
		Date date = optDate(json, ISO_DATE_PARSER, name);
		if (date == null)
			date = optDate(json, ISO_DATE2_PARSER, name);
		return date;
	}

	public static Date optDate(JSONObject json, DateFormat dateParser, String name) {
		Date date = null;
		if (json != null && name != null) {
			// optString with a null fallback yields null for a missing key, and getDate then
			// returns null.
			String text = json.optString(name, null);
			date = getDate(dateParser, text);
		}
		return date;
	}

	public static Date getISODate(String text) {
		Date date = getDate(ISO_DATE_PARSER, text);
		if (date == null)
			date = getDate(ISO_DATE2_PARSER, text);
		return date;
	}

	public static Date getDate(String text) {
		return getDate(DATE_PARSER, text);
	}

	public static Date getDate(DateFormat dateParser, String text) {
		Date date = null;
		if (text != null && dateParser != null) {
			// SimpleDateFormat keeps mutable state, so each shared instance is locked for the
			// whole parse.
			synchronized (dateParser) {
				try {
					date = dateParser.parse(text);
				}
				catch (ParseException e) {
				}
			}
		}
		// A ParseException leaves date null. DateFormat.parse matches from the start and ignores
		// text after the match, so trailing characters do not cause a failure.
		return date;
	}

	public static String formatISODate(Date date) {
		return formatDate(ISO_DATE_PARSER, date);
	}

	public static String formatDate(Date date) {
		return formatDate(DATE_PARSER, date);
	}

	public static String formatDate(DateFormat dateParser, Date date) {
		String text = null;
		if (date != null && dateParser != null) {
			synchronized (dateParser) {
				text = dateParser.format(date);
			}
		}
		return text;
	}

	public static Integer optInteger(JSONObject json, String name) {
		Integer ref = null;
		if (json != null && name != null) {
			String text = json.optString(name, null);
			if (text != null) {
				try {
					int value = Integer.parseInt(text);
					ref = value;
				}
				catch(NumberFormatException e) {
					try {
						// Worked examples: "42" gives 42; "3.7" fails parseInt, parses as 3.7 and
						// truncates to 3; "-3.7" gives -3; "1e20" is clamped to Integer.MAX_VALUE
						// by the cast; "abc" fails both parses and yields null.
						double value = Double.parseDouble(text);
						ref = (int) value;
					}
					catch(NumberFormatException ex) {
						ref = null;
					}
				}
			}
		}
		return ref;
	}

	public static int optInteger(JSONObject json, String name, int defaultValue) {
		Integer value = optInteger(json, name);
		// The default applies when the key is missing or its text parses as neither an int nor a
		// double.
		return value != null ? value.intValue() : defaultValue;
	}

	public static Double optDouble(JSONObject json, String name) {
		Double ref = null;
		if (json != null && name != null) {
			String text = json.optString(name, null);
			if (text != null) {
				try {
					double value = Double.parseDouble(text);
					ref = value;
				}
				catch(NumberFormatException ex) {
					ref = null;
				}
			}
		}
		return ref;
	}

	public static double optDouble(JSONObject json, String name, double defaultValue) {
		Double value = optDouble(json, name);
		return value != null ? value.doubleValue() : defaultValue;
	}

	public static Boolean optBoolean(JSONObject json, String name) {
		Boolean ref = null;
		if (json != null && name != null) {
			String text = json.optString(name, null);
			// Boolean.parseBoolean is true only for "true" in any case, so present text such as
			// "1" or "yes" gives false rather than null.
			if (text != null)
				ref = Boolean.parseBoolean(text);
		}
		return ref;
	}

	public static boolean optBoolean(JSONObject json, String name, boolean defaultValue) {
		if (json != null && name != null) {
			String text = json.optString(name, null);
			// A present key overrides the default even when its text is not "true", so "yes" with
			// a default of true returns false.
			if (text != null)
				defaultValue = Boolean.parseBoolean(text);
		}
		return defaultValue;
	}

	public static String optString(JSONObject json, String name) {
		String text = null;
		if (json != null && name != null) {
			text = json.optString(name, null);
			// Text equal to "null" counts as missing; any other value is trimmed, so "  a " gives
			// "a".
			if ("null".equals(text))
				text = null;
			if (text != null)
				text = text.trim();
		}
		return text;
	}

	public static Integer optInteger(JSONArray array, int index) {
		Integer ref = null;
		// Out-of-range indexes return null instead of throwing; parsing and truncation then follow
		// the keyed optInteger.
		if (array != null && index >= 0 && index < array.length()) {
			String text = array.optString(index, null);
			if (text != null) {
				try {
					int value = Integer.parseInt(text);
					ref = value;
				}
				catch(NumberFormatException e) {
					try {
						double value = Double.parseDouble(text);
						ref = (int) value;
					}
					catch(NumberFormatException ex) {
						ref = null;
					}
				}
			}
		}
		return ref;
	}

	public static Double optDouble(JSONArray array, int index) {
		Double ref = null;
		if (array != null && index >= 0 && index < array.length()) {
			String text = array.optString(index, null);
			if (text != null) {
				try {
					double value = Double.parseDouble(text);
					ref = value;
				}
				catch(NumberFormatException ex) {
					ref = null;
				}
			}
		}
		return ref;
	}

	public static String optString(JSONArray array, int index) {
		String text = null;
		if (array != null && index >= 0 &&
			index < array.length()) {
			text = array.optString(index, null);
			if ("null".equals(text))
				text = null;
			if (text != null)
				text = text.trim();
		}
		return text;
	}

	public static void putString(JSONObject json, String name, String value) throws JSONException {
		if (json != null && name != null) {
			// A null value removes the key, so the field ends up absent rather than set to JSON
			// null; the other put helpers follow the same rule.
			if (value != null)
				json.put(name, value);
			else
				json.remove(name);
		} //end if
	}

	public static void putObject(JSONObject json, String name, JSONObject value) throws JSONException {
		if (json != null && name != null) {
			if (value != null)
				json.put(name, value);
			else
				json.remove(name);
		} //end if
	}

	public static void putBoolean(JSONObject json, String name, Boolean value) throws JSONException {
		if (json != null && name != null) {
			if (value != null)
				json.put(name, value);
			else
				json.remove(name);
		} //end if
	}

	public static void putInteger(JSONObject json, String name, Integer value) throws JSONException {
		if (json != null && name != null) {
			if (value != null)
				json.put(name, value);
			else
				json.remove(name);
		} //end if
	}

	public static void putDouble(JSONObject json, String name, Double value) throws JSONException {
		if (json != null && name != null) {
			if (value != null)
				json.put(name, value);
			else
				json.remove(name);
		} //end if
	}

	public static void putISODate(JSONObject json, String name, Date value) throws JSONException {
		if (json != null && name != null) {
			if (value != null) {
				// Written in the literal-Z UTC form that optISODate tries first.
				String text = formatISODate(value);
				json.put(name, text);
			}
			else
				json.remove(name);
		} //end if
	}

	public static void putDate(JSONObject json, String name, Date value) throws JSONException {
		if (json != null && name != null) {
			if (value != null) {
				String text = formatDate(value);
				json.put(name, text);
			}
			else
				json.remove(name);
		} //end if
	}

	public static void putArray(JSONObject json, String name, ArrayList<String> value) throws JSONException {
		// A null list leaves the object untouched; an empty list only removes the key.
		if (json != null && name != null && value != null) {
			json.remove(name);
			int count = value.size();
			for (int i = 0; i < count; i++) {
				String item = value.get(i);
				// accumulate stores the first item as a plain string and turns the value into an
				// array from the second item on, so a one-item list is not written as an array.
				json.accumulate(name, item);
			}
		} //end if
	}

	public byte[] processUnsupportedContent(InputStream content, String contentType, String encoding) throws IOException {
		throw new IOException("unsupported content type: " + contentType);
	}

	/**
	 * Null when no response is attached.
	 */
	public String getToken() {
		return (response != null ? response.getToken() : null);
	}

}
