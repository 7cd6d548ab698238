/*
 * Base for JSON replies shaped as a result object with code and info, plus an optional data
 * object. populate fills resultCode and resultMessage, setting each to an empty string when it is
 * absent. It then passes the data object, if any, to the populateData hook that subclasses
 * override. The HTTP status is not read from the body; it is stored separately through setHttpCode
 * and drives hasError.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import com.rensatec.beeper.sdk.parsing.json.JSONBaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONStatusEnabledResponse extends JSONBaseHandler {
	protected String resultCode;
	protected String resultMessage;
	protected int httpCode;
	
	public JSONStatusEnabledResponse() {
		super();
	}
	
	public JSONStatusEnabledResponse(String notificationToPost) {
		this.notificationToPost = notificationToPost;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public boolean hasError() {
		boolean retBl =  false;
		// Only 200, 201 and 202 count as success, so 204 is an error; httpCode starts at 0, so
		// hasError is true until setHttpCode records a success status.
		if (httpCode == 202 || httpCode==201 ||httpCode== 200) {
			retBl = false;
		} else {
			retBl = true;
		}
		return retBl;
	}
	
	@Override
	public void populate(Object jObj) throws JSONException {
		JSONObject jsonObject = (JSONObject) jObj;
		JSONObject resultObject = null;
		try {
			resultObject = jsonObject.getJSONObject("result");
		} catch (JSONException jse) {
			resultCode = "";
			resultMessage = "";
		}
		if (resultObject == null) {
			resultCode = "";
			resultMessage = "";
		} else {
			try {
				resultCode = resultObject.getString("code");
			} catch (JSONException jse) {
				resultCode = "";
			}
			try {
				resultMessage = resultObject.getString("info");
			} catch (JSONException jse) {
				resultMessage = "";
			}
		}
		JSONObject dataObject = null;
		try {
			dataObject = jsonObject.getJSONObject("data");
		} catch(JSONException jse) {
			// do nothing
		}
		// Without a data object the hook is skipped, and subclass fields keep their initial
		// values.
		if (dataObject != null) {
			populateData(dataObject);
		}
	}
	
	protected void populateData(JSONObject dataObject) throws JSONException {
		// do nothing
	}
}
