/*
 * Holds one pushed message, keeping its title and content both as received and localized, plus a
 * number, extra data and an id. The constructor runs the title and the content through
 * processI18n. When a Context is present and the text is a JSON object naming a string resource,
 * processI18n replaces the text with that resource, formatted with optional arguments. Otherwise
 * the received text is kept. All fields are set once in the constructor and only read afterwards.
 */
package com.rensatec.beeper.sdk.model;

import android.content.Context;

import com.rensatec.buzz.commons.tools.Tools;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderMessage {
	private static final String TAG = "ProviderMessage";

	// Localization
	private static final String LOC_KEY = "loc_key";
	private static final String LOC_ARGS = "loc_args";

	private Context context;
	private String title;
	private String content;
	private String rawJSONTitle;
	private String rawJSONContent;
	private String number;
	private String extra;
	private String idMessage;
	private Date receivedDate;

	public ProviderMessage(Context context, String title, String content, String extra, String number, String idMessage) {
		// Must be assigned before the processI18n calls below, which read it; with a null Context
		// no localization happens.
		this.context = context;
		this.rawJSONTitle = title;
		this.title = processI18n(title);
		this.rawJSONContent = content;
		this.content = processI18n(content);
		this.number = number;
		this.extra = extra;
		this.idMessage = idMessage;

		// get the time the notification was received
		this.receivedDate = new Date(System.currentTimeMillis());
	}

	// Localizes a text (title or message)
	// if it has the format for localization (loc_key required, loc_args optional)
	private String processI18n(String text) {
		// The input is the default result and is returned unchanged whenever a step below does not
		// complete.
		String result = text;
		if (context != null) {
			try{
				JSONObject json = new JSONObject(text);
				// Text that isn't a JSON object, or that lacks loc_key, throws JSONException here,
				// so plain text passes through unchanged.
				String localizedKey = json.getString(LOC_KEY);

				int resourceId = context.getResources().getIdentifier(localizedKey, "string", context.getPackageName());
				// getIdentifier yields 0 when no string resource of that name exists in the app
				// package; the raw text is then kept.
				if(resourceId != 0) {

					if (json.has(LOC_ARGS)) {
						JSONArray localizedArguments = json.getJSONArray(LOC_ARGS);

						int size = localizedArguments.length();
						String [] args = new String[size];
						// For loc_args ["a", "b"] this builds a two-element array that getString
						// uses as format arguments.
						for(int i = 0; i < size; i++) {
							String replacement = localizedArguments.getString(i);
							args[i] = replacement;
						}

						result = context.getString(resourceId, args);
					} else {
						result = context.getString(resourceId);
					}
				}

			} catch (JSONException jse) {
				// Do nothing, it's not an I18n format

			} catch(Throwable t) {
				Tools.logThrowable(TAG, t);
			}
		}
		return result;
	}

	public String getTitle() {
		return this.title;
	}

	public String getContent() {
		return this.content;
	}

	public String getNumber() {
		return this.number;
	}

	public String getExtra() {
		return this.extra;
	}

	public String getIdMessage() {
		return this.idMessage;
	}

	public String getRawJSONTitle() {
		return this.rawJSONTitle;
	}

	public String getRawJSONContent() {
		return this.rawJSONContent;
	}

	public Date getReceivedDate() {
		return this.receivedDate;
	}

}
