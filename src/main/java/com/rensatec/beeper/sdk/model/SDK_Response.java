/*
 * Pairs an integer result code with an info string and, optionally, a ProviderMessage. The
 * constants group codes by operation: all messages, confirm push user, delete device and update
 * push user. They mostly reuse HTTP status numbers, with values of 1000 and above for other
 * failures. Values repeat across groups, 200 for example, so a code is read against the operation
 * that produced it.
 */
package com.rensatec.beeper.sdk.model;

public class SDK_Response {
	
	/*
	 * Common errors
	 */
	public static final int GEN_SDK_COM_ERROR = 0;
	
	/*
	 * All messages
	 */
	public static final int AM_ACK_MESSAGE = 200;
	public static final int AM_INCORRECT_PARAM = 400;
	public static final int AM_NOT_AUTHORIZED = 401;
	public static final int AM_RESOURCE_EXISTING = 409;
	public static final int AM_SERVER_ERROR = 500;
	
	/*
	 * Confirm push user
	 */
	public static final int CU_UPDATE_REGISTER = 200;
	public static final int CU_FIRST_REGISTER = 201;
	public static final int CU_INCORRECT_PARAM = 400;
	public static final int CU_NOT_AUTHORIZED = 401;
	public static final int CU_RESOURCE_NOT_FOUND = 404;
	public static final int CU_SERVER_ERROR = 500;
	public static final int CU_SERVICE_NOT_AVAILABLE = 503;
	public static final int CU_GCM_ERROR = 1001;
	public static final int CU_OTHER_USER_REGISTERED_ERROR = 1002;

	/*
	 * Delete device
	 */
	public static final int BD_DESREGISTERED = 200;
	public static final int BD_INCORRECT_PARAM = 400;
	public static final int BD_NOT_AUTHORIZED = 401;
	public static final int BD_RESOURCE_NOT_FOUND = 404;
	public static final int BD_SERVER_ERROR = 500;
	public static final int BD_SERVICE_NOT_AVAILABLE = 503;
	public static final int BD_GCM_ERROR = 1002;
	public static final int BD_SDK_INTERNAL_ERROR = 2000;	

	/*
	 * Update push user
	 */
	public static final int AU_UPDATE_REGISTER = 200;
	public static final int AU_INCORRECT_PARAM = 400;
	public static final int AU_NOT_AUTHORIZED = 401;
	public static final int AU_RESOURCE_NOT_FOUND = 404;
	public static final int AU_SERVER_ERROR = 500;
	public static final int AU_SERVICE_NOT_AVAILABLE = 503;
	
	private int code;
	private String info;
	/**
	 * Null unless supplied through the three-argument constructor or setData.
	 */
	private ProviderMessage data;
	
	/**
	 * The two-argument form leaves data null; the three-argument form attaches a message to the
	 * result.
	 */
	public SDK_Response(int code, String info) {
		this.code = code;
		this.info = info;
		this.data = null;
	}
	
	public SDK_Response(int code, String info, ProviderMessage data) {
		this.code = code;
		this.info = info;
		this.data = data;
	}	

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public ProviderMessage getData() {
		return data;
	}

	public void setData(ProviderMessage data) {
		this.data = data;
	}

}
