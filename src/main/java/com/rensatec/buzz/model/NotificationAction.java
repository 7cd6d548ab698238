/*
 * Holds the settings of one action attached to a notification. These are its trigger and label, a
 * URL with its content type, a dismiss setting, an email flag and a title. It also keeps an app
 * reference, a service method with its data and data type, in-app screen JSON, and a trace flag
 * with a trace method. The constructor sets every field, and each one can later be replaced
 * through its own setter.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.model.PublicConfiguration.ContentType;

import org.json.JSONObject;

public class NotificationAction {
	
	private String trigger;
	private String label;
	private String url;
	/**
	 * Uses the ContentType enum nested in PublicConfiguration.
	 */
	private ContentType contentType;
	/**
	 * Kept as a String rather than a boolean, so how it is read is left to the caller.
	 */
	private String dismissAfterAction;
	private boolean sendByEmail;
	private String title;
	private String appReference;
	private String enppServiceMethod;
	private String enppServiceData;
	private String enppServiceDataType;
	/**
	 * The JSONObject reference is stored as given, and the getter returns that same object, so
	 * changes made through it show up here.
	 */
	private JSONObject inAppScreenData;
	private boolean trace;
	private String traceMethod;

	/**
	 * Stores each argument as given, with no null checks. Many parameters are adjacent Strings, so
	 * swapping two of them still compiles and silently puts the value in the wrong field.
	 */
	public NotificationAction(String trigger, String label, String url, ContentType contentType, String dismissAfterAction, boolean sendByEmail, String title, String appReference, String enppServiceMethod, String enppServiceData, String enppServiceDataType, JSONObject inAppScreenData, boolean trace, String traceMethod) {
		this.trigger = trigger;
		this.label = label;
		this.url = url;
		this.contentType = contentType;
		this.dismissAfterAction = dismissAfterAction;
		this.sendByEmail = sendByEmail;
		this.title = title;
		this.appReference = appReference;
		this.enppServiceMethod = enppServiceMethod;
		this.enppServiceData = enppServiceData;
		this.enppServiceDataType = enppServiceDataType;
		this.inAppScreenData = inAppScreenData;
		this.trace = trace;
		this.traceMethod = traceMethod;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public String getDismissAfterAction() {
		return dismissAfterAction;
	}

	public void setDismissAfterAction(String dismissAfterAction) {
		this.dismissAfterAction = dismissAfterAction;
	}

	public boolean isSendByEmail() {
		return sendByEmail;
	}

	public void setSendByEmail(boolean sendByEmail) {
		this.sendByEmail = sendByEmail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppReference() {
		return appReference;
	}

	public void setAppReference(String appReference) {
		this.appReference = appReference;
	}

	public String getEnppServiceMethod() {
		return enppServiceMethod;
	}

	public void setEnppServiceMethod(String enppServiceMethod) {
		this.enppServiceMethod = enppServiceMethod;
	}

	public String getEnppServiceData() {
		return enppServiceData;
	}

	public void setEnppServiceData(String enppServiceData) {
		this.enppServiceData = enppServiceData;
	}

	public String getEnppServiceDataType() {
		return enppServiceDataType;
	}

	public void setEnppServiceDataType(String enppServiceDataType) {
		this.enppServiceDataType = enppServiceDataType;
	}

	/**
	 * Returns the stored object itself, not a copy.
	 */
	public JSONObject getInAppScreenData() {
		return inAppScreenData;
	}

	public void setInAppScreenData(JSONObject inAppScreenData) {
		this.inAppScreenData = inAppScreenData;
	}
	
	public boolean isTrace() {
		return trace;
	}

	public void setTrace(boolean trace) {
		this.trace = trace;
	}

	public String getTraceMethod() {
		return traceMethod;
	}

	public void setTraceMethod(String traceMethod) {
		this.traceMethod = traceMethod;
	}

}
