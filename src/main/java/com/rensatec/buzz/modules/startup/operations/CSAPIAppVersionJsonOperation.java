/*
 * Asks a version service whether this app version is current and stores the service's answer.
 * setup builds the full query URL from the environment's base URL plus app parameters. The version
 * parameter is "5.0" followed by the build number taken from the application. processResponse
 * reads result.code, result.info, data.action and data.url into a DataCSAPI that getDataCSAPI
 * returns. Strict getJSONObject/getString lookups are used, so a missing key raises JSONException
 * from processResponse.
 */
package com.rensatec.buzz.modules.startup.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

import org.json.JSONException;
import org.json.JSONObject;

public class CSAPIAppVersionJsonOperation extends BaseJsonOperation{

	private static final String TAG = "CSAPIAppVersionJsonOperation";

	public static String OPERATION_ID = "BBVA.Buzz.CSAPIAppVersionJsonOperation";
	
	private DataCSAPI dataCSAPI;
	private String buildNumber;

	public CSAPIAppVersionJsonOperation(ToolBox toolbox) {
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

		this.method = 2;
		// The URL actually assigned below comes from setupVersionServiceUrl, which does not use
		// path.
		this.path = "https://api.banking.example/csapi/app/version.json?";
		this.url = setupVersionServiceUrl();

		this.request = new XmlHttpClient.RequestInformation(null, null);

		// The full URL carries the app key, so only the path is logged.
		Tools.logLine(TAG, "CSAPI Check Version URL: "+path);
	}

	@Override
	protected String setupBaseUrl(int operation){
		// The URL is chosen from Constants.CSAPI_VERSION by target and environment. The operation
		// argument is ignored.
		String url = Constants.CSAPI_VERSION[Constants.TARGET][Constants.ENVIRONMENT];

			return url;
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		// Defaults to empty strings, so url stays "" when action is 0.
		String code = "";
		String info = "";
		String url = "";
		String action = "";
		
		if (rootObject != null) {
			// getJSONObject throws JSONException when "result" is missing, which ends
			// processResponse without assigning dataCSAPI.
			JSONObject jsonResult = rootObject.getJSONObject("result");
			if(jsonResult != null) {
				code = jsonResult.getString("code");
				info = jsonResult.getString("info");
			}
			
			JSONObject jsonData = rootObject.getJSONObject("data");
			if(jsonData != null) {
				action = jsonData.getString("action");
				// action is parsed as an integer. "0" skips reading url, while "1" reads it. A
				// non-numeric action throws NumberFormatException.
				if(Integer.valueOf(action) != 0){
					url = jsonData.getString("url");
				}
			}
			
			dataCSAPI = new DataCSAPI(action, url, code, info);
		}
	}
	
	private String setupVersionServiceUrl(){
		// The query is appended after the base URL and a "?", with the version computed at setup
		// time. A build "42" gives "...&version=5.0.42&country=ve".
		String uri = setupBaseUrl(0) + "?" +
				"app_id=YOUR_APP_ID" +
				"&app_key=YOUR_APP_KEY" +
				"&platform=android" +
				"&version="+getAppVersion() +
				"&country=ve";

		return uri;
	}
	
	private String getAppVersion(){
		String buildNumber = null;
		final BuzzApplication application = getBuzzApplication();
		if (application != null) {
			buildNumber = application.getBuild();
		}

		// The build is trimmed and joined with a dot: " 123 " gives "5.0.123". A null or blank
		// build gives just "5.0". The capacity 5 is only an initial size.
		StringBuilder appVersion = new StringBuilder(5);
		appVersion.append("5.0");
		if (buildNumber != null) {
			buildNumber = buildNumber.trim();
			if (buildNumber.length() > 0) {
				appVersion.append(".");
				appVersion.append(buildNumber);
			}
		}	
		
		return appVersion.toString();
	}
	
	@CheckForNull
	public BuzzApplication getBuzzApplication() {
		// Returns null when toolbox is null. getAppVersion then falls back to "5.0".
		BuzzApplication application = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		return application;
	}
	
	/**
	 * Inner class holding the parsed reply. Note the constructor order is action, url, code, info.
	 * The no-argument constructor leaves every field null.
	 */
	public class DataCSAPI {
		private String action;
		private String url;
		private String info;
		private String code;
		
		public DataCSAPI(String action,
						String url,
						String code,
						String info) {
			
			this.action = action;
			this.url = url;
			this.info = info;
			this.code = code;
		}
		
		public DataCSAPI() {
			
		}

		public String getAction() {
			return action;
		}

		public String getUrl() {
			return url;
		}

		public String getInfo() {
			return info;
		}

		public String getCode() {
			return code;
		}
	}
	
	public void setApplicationBuildNumber(final String buildNumber) {
		this.buildNumber = buildNumber;
	}

	private String getApplicationBuildNumber() {
		return buildNumber;
	}

	public DataCSAPI getDataCSAPI() {
		return dataCSAPI;
	}

}
