/*
 * Fetches a configuration document as JSON and turns it into a BuzzConfiguration made of an
 * access-control section and the Android release notes. setup prepares the request before the base
 * class runs it. processResponse then reads rootObject, which the superclass fills, and keeps the
 * result for getBuzzConfiguration. Each section is read with opt lookups, so a missing section
 * leaves that part null instead of failing.
 */
package com.rensatec.buzz.modules.startup.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.model.AccessControl;
import com.rensatec.buzz.model.BuzzConfiguration;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json operation that gets the BBBA Contigo configuration.
 */
public class BuzzConfigurationJsonOperation extends BaseJsonOperation {

	private static final String TAG = "BuzzConfigurationJsonOperation";

	public static String OPERATION_ID = "BBVA.Buzz.BuzzConfigurationJsonOperation";

	private BuzzConfiguration buzzConfiguration;

	public BuzzConfigurationJsonOperation(ToolBox toolbox) {
		super(toolbox);
	}

	@Override
	public String getProcess() {
		return getString(R.string.client_access);
	}

	@Override
	public void setup() {
		super.setup();

		this.clearCookies = true;
		this.notificationToPost = OPERATION_ID;

		// The same method code is passed to setupBaseUrl, so the target URL is derived from it.
		this.method = 1;
		this.url = setupBaseUrl(this.method);

		// The request carries no parameters.
		this.request = new XmlHttpClient.RequestInformation(null, null);

		Tools.logLine(TAG, "Target URL: " + url);
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		// Cleared first so that a response without a root object makes getBuzzConfiguration return
		// null instead of an earlier result.
		buzzConfiguration = null;
		if (rootObject != null) {
			AccessControl accessControl = null;
			JSONObject aclObject = rootObject.optJSONObject("accessControl");
			if (aclObject != null) {
				ArrayList<Integer> blockedTickets = null;
				// An absent array leaves blockedTickets null, while an empty array gives an empty
				// list. Entries that are not Integer are skipped: [3, "4", 5.5, 7] yields [3, 7].
				JSONArray blockedTicketsArray = aclObject.optJSONArray("blockedTickets");
				if (blockedTicketsArray != null) {
					blockedTickets = new ArrayList<Integer>();
					int blockedTicketCount = blockedTicketsArray.length();
					for (int j = 0; j < blockedTicketCount; j++) {
						Object blockedTicket = blockedTicketsArray.opt(j);
						if (blockedTicket instanceof Integer) {
							blockedTickets.add((Integer) blockedTicket);
						}
					}
				}
				AccessControl.Message message = null;
				JSONObject messageObject = aclObject.optJSONObject("message");
				if (messageObject != null) {
					// The spa value takes precedence. The esp key is consulted only when spa is
					// missing or empty.
					String spa = JSONParser.optString(messageObject, "spa");
					if (TextUtils.isEmpty(spa)) {
						// Fall back to the "esp" key for the Spanish text.
						spa = JSONParser.optString(messageObject, "esp");
					}
					message = new AccessControl.Message(
							spa,
							JSONParser.optString(messageObject, "eng"),
							JSONParser.optString(messageObject, "cat"),
							JSONParser.optString(messageObject, "eus"),
							JSONParser.optString(messageObject, "glg"));
				}
				// active defaults to false when the key is absent. The other fields are passed
				// through as JSONParser returns them.
				accessControl = new AccessControl(
						JSONParser.optBoolean(aclObject, "active", false),
						JSONParser.optInteger(aclObject, "serial"),
						blockedTickets,
						JSONParser.optInteger(aclObject, "updateTimeInSeconds"),
						message,
						JSONParser.optString(aclObject, "signature"));
			}

			// An absent array gives null release notes. An array with no Android entries still
			// gives a ReleaseNotes with an empty list.
			BuzzConfiguration.ReleaseNotes releaseNotes = null;
			JSONArray releaseNotesArray = rootObject.optJSONArray("releaseNotes");
			if (releaseNotesArray != null) {
				ArrayList<BuzzConfiguration.ReleaseNotesVersion> versions = new ArrayList<BuzzConfiguration.ReleaseNotesVersion>();
				int releaseNotesVersionCount = releaseNotesArray.length();
				for (int j = 0; j < releaseNotesVersionCount; j++) {
					JSONObject versionObject = releaseNotesArray.optJSONObject(j);
					if (versionObject != null) {
						String platform = JSONParser.optString(versionObject, "platform");
						// The platform match ignores case, so "android" and "ANDROID" both pass.
						// Entries that are not objects or have another platform are dropped.
						if ((platform != null) && platform.equalsIgnoreCase("Android")) {
							BuzzConfiguration.ReleaseNotesVersion version = new BuzzConfiguration.ReleaseNotesVersion(
									JSONParser.optString(versionObject, "appVersion"),
									JSONParser.optDate(versionObject, "publicationDate"),
									JSONParser.optString(versionObject, "mdpiUrl"),
									JSONParser.optString(versionObject, "hdpiUrl"));
							versions.add(version);
						}
					}
				}
				releaseNotes = new BuzzConfiguration.ReleaseNotes(versions);
			}

			// Built whenever a root exists, even when both parts are null.
			buzzConfiguration = new BuzzConfiguration(accessControl, releaseNotes);
		}
	}

	/**
	 * Gets the buzz configuration.
	 * 
	 * @return buzz configuration, {@code null} if it has not been obtained.
	 */
	public BuzzConfiguration getBuzzConfiguration() {
		return buzzConfiguration;
	}
}
