/*
 * Sends push-user registration and message-status requests to a server on a small thread pool and
 * reports each result back on the Handler's thread. Each public operation takes a fresh token from
 * the invoker, stores an OperationInformation under that token in activeOperations, builds a JSON
 * body by string concatenation, and queues an OperationInvocation. The worker looks the record up
 * again to add authorization headers, runs the HTTP call through HttpInvoker with the response
 * object as its handler, then posts success, cancellation or failure to messageHandler. Those
 * callbacks read the handler's error state, post its notification through the NotificationCenter
 * and remove the token's record.
 */
package com.rensatec.beeper.sdk.io;

import android.os.Handler;

import com.rensatec.beeper.sdk.BBVAPushConstants;
import com.rensatec.beeper.sdk.model.ProviderMessage;
import com.rensatec.beeper.sdk.parsing.BaseHandler;
import com.rensatec.beeper.sdk.parsing.responses.ConfirmPushMessageResponse;
import com.rensatec.beeper.sdk.parsing.responses.CreatePushUserResponse;
import com.rensatec.beeper.sdk.parsing.responses.DisassociateDeviceResponse;
import com.rensatec.beeper.sdk.parsing.responses.JSONStatusEnabledResponse;
import com.rensatec.beeper.sdk.parsing.responses.StatusEnabledResponse;
import com.rensatec.beeper.sdk.parsing.responses.UpdatePushMessageResponse;
import com.rensatec.beeper.sdk.parsing.responses.UpdatePushUserResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;
import com.rensatec.beeper.sdk.tools.ToolBox;
import com.cybenor.blocks.xhclient.io.errors.ConnectionCancelledException;
import com.rensatec.buzz.commons.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.iharder.Base64;

public class Updater {
	
	/**
	 * Static, so it is shared by every Updater: calling setup on any instance replaces it for all,
	 * and getOperationUri and the header builder read it from worker threads.
	 */
	private static ToolBox toolbox;
	
	private static final String TAG = "Updater";
	private static final String DEFAULT_CHARSET = "UTF-8";
	
	private static final String ACCEPT_HEADER = "Accept";
	private static final String ACCEPT_HEADER_VALUE = "application/json";
	private static final String AUTHORIZATION_HEADER = "Authorization";
	
	private static final String OPERATIONS_CONTENT_TYPE = "application/json";
	
	/**
	 * With 2 core threads, 4 maximum and this queue of 6, the first 2 tasks start core threads,
	 * the next 6 wait in the queue, and 2 more threads start after that. That is 10 requests in
	 * flight; the 11th makes execute throw RejectedExecutionException from the calling public
	 * method, after its record was already stored.
	 */
	private static final int DEFAULT_QUEUE_SIZE = 6;
	
	private static final int THREAD_POOL_CORE_SIZE = 2;
	private static final int THREAD_POOL_MAX_SIZE = 4;
	/**
	 * Threads above the core count stop after 10 idle seconds.
	 */
	private static final long THREAD_POOL_KEEP_ALIVE_TIME = 10L;
	
	/**
	 * These type codes are also the last index into the target URI table read by getOperationUri.
	 */
	private static final int CREATE_PUSH_USER = 0;
	private static final int UPDATE_PUSH_USER = 1;
	private static final int DISASSOCIATE_DEVICE = 2;
	private static final int CONFIRM_PUSH_MESSAGE = 3;
	/**
	 * Shares the value 3 with CONFIRM_PUSH_MESSAGE, so the header switch and any type check treat
	 * the two alike.
	 */
	private static final int UPDATE_PUSH_MESSAGE = 3;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the Updater, which
	 * is where all completion callbacks run; Android throws if that thread has no Looper.
	 */
	private final Handler messageHandler = new Handler();
	
	/**
	 * Hashtable is synchronized, which matters here: entries are put on the caller's thread, read
	 * on pool threads for headers and removed on the Handler's thread.
	 */
	private Hashtable<String, OperationInformation> activeOperations;
	
	
	private HttpInvoker invoker;
	private ArrayBlockingQueue<Runnable> threadQueue;
	private ThreadPoolExecutor threadPool;
	
	
	/**
	 * setup runs first so the shared toolbox is in place before any operation or URI lookup uses
	 * it.
	 */
	public Updater(ToolBox tb) {
		super();
		this.setup(tb);
		
		this.invoker = new HttpInvoker(tb);
		this.activeOperations = new Hashtable<String, OperationInformation>();
		
		this.threadQueue = new ArrayBlockingQueue<Runnable>(DEFAULT_QUEUE_SIZE);
		this.threadPool = 	new ThreadPoolExecutor(
							THREAD_POOL_CORE_SIZE, 
							THREAD_POOL_MAX_SIZE, 
							THREAD_POOL_KEEP_ALIVE_TIME, 
							TimeUnit.SECONDS, threadQueue);
	}
	
	public void setup(ToolBox tb) {
		toolbox = tb;
	}
	
	/**
	 * Registers the user with a POST; the session's application token is sent in the "token"
	 * field.
	 */
	public void createPushUser(String userId, String appVersion, String alias) {
		String operationToken = this.invoker.token();
		String operationUri = this.getOperationUri(CREATE_PUSH_USER);
		
		CreatePushUserResponse response = new CreatePushUserResponse();
		
		OperationInformation oi = 
			new OperationInformation(operationToken, CREATE_PUSH_USER, response, null);
		// Must happen before the request is queued, because the worker calls getOperationHeaders
		// with this token and sends no Authorization header if it finds no record.
		this.activeOperations.put(operationToken, oi);
		
		String applicationToken = toolbox.getSession().getApplicationToken();
		String deviceId = Tools.getDeviceID(toolbox.getApplication());
		
		String userRequestJson = returnCreatePushUserRequest(userId, appVersion, applicationToken, alias, deviceId);
		
		this.invokePOSTOperationInSecondaryThread(operationUri, userRequestJson, false, response, operationToken);
	}
	
	public void updatePushUser(String appVersion, String alias) {
		String operationToken = this.invoker.token();

		String applicationToken = toolbox.getSession().getApplicationToken();
		String userId = toolbox.getSession().getLastRegisteredUserID();	
		
		// The user ID is appended as is, without URL encoding.
		String operationUri = 	this.getOperationUri(UPDATE_PUSH_USER) + "/" + 
								userId;
		UpdatePushUserResponse response = new UpdatePushUserResponse();
		OperationInformation oi = 
			new OperationInformation(operationToken, UPDATE_PUSH_USER, response, null);
		this.activeOperations.put(operationToken, oi);
		
		String deviceId = Tools.getDeviceID(toolbox.getApplication());
		
		String updateUserRequestJson = returnUpdatePushUserRequest(appVersion, applicationToken, alias, deviceId);
		
		this.invokePUTOperationInSecondaryThread(operationUri, updateUserRequestJson, false, response, operationToken);
	}
	
	// Same as above, but sends the given push token instead of the stored one
	public void updatePushUser(String appVersion, String alias, String newPushToken) {
		String operationToken = this.invoker.token();

		// Unlike the two-argument overload, the session's application token is not read;
		// newPushToken goes into the "token" field.
		String userId = toolbox.getSession().getLastRegisteredUserID();	
		
		String operationUri = 	this.getOperationUri(UPDATE_PUSH_USER) + "/" + 
								userId;
		UpdatePushUserResponse response = new UpdatePushUserResponse();
		OperationInformation oi = 
			new OperationInformation(operationToken, UPDATE_PUSH_USER, response, null);
		this.activeOperations.put(operationToken, oi);
		
		String deviceId = Tools.getDeviceID(toolbox.getApplication());
		
		String updateUserRequestJson = returnUpdatePushUserRequest(appVersion, newPushToken, alias, deviceId);
		
		this.invokePUTOperationInSecondaryThread(operationUri, updateUserRequestJson, false, response, operationToken);
	}
	
	public void disassociateDevice(String userID) {
		String operationToken = this.invoker.token();
		
		String deviceId = Tools.getDeviceID(toolbox.getApplication());
		String operationUri = null;
		// Both path segments are URL-encoded, so a user ID "a b" becomes "a+b". UTF-8 is supported
		// on every Java platform, so the catch branch is not expected to run.
		try {
			operationUri = 	this.getOperationUri(DISASSOCIATE_DEVICE) + "/" + 
							URLEncoder.encode(userID, DEFAULT_CHARSET) + "/devices/" + 
							URLEncoder.encode(deviceId, DEFAULT_CHARSET);
		} 
		catch (UnsupportedEncodingException ex) {
			Tools.logThrowable(TAG, ex);
		}
		
		DisassociateDeviceResponse response = new DisassociateDeviceResponse();
		OperationInformation oi = 
			new OperationInformation(operationToken, DISASSOCIATE_DEVICE, response, null);
		this.activeOperations.put(operationToken, oi);
		
		this.invokeDELETEOperationInSecondaryThread(operationUri, false, response, operationToken);
	}
	
	public void confirmPushMessage(String messageID, String messageStatus, ProviderMessage notification) {
		String operationToken = this.invoker.token();
		String operationUri = 	this.getOperationUri(CONFIRM_PUSH_MESSAGE) + "/" + 
								messageID;
		// The notification is kept inside the response, which is itself the object later posted
		// through the NotificationCenter.
		ConfirmPushMessageResponse response = 
			new ConfirmPushMessageResponse(notification);
		
		OperationInformation oi = 
			new OperationInformation(operationToken, CONFIRM_PUSH_MESSAGE, response, null);
		this.activeOperations.put(operationToken, oi);
		
		String confirmPushMessageRequestJson = returnConfirmPushMessageRequest(messageStatus);
		
		this.invokePUTOperationInSecondaryThread(operationUri, confirmPushMessageRequestJson, false, response, operationToken);
	}
	
	public void updatePushMessage(String messageID, String messageStatus) {
		String operationToken = this.invoker.token();
		// Uses column 4 of the target URI table, while the record below stores type
		// UPDATE_PUSH_MESSAGE.
		String operationUri = 	this.getOperationUri(4) + "/" + 
								messageID;
		UpdatePushMessageResponse response = new UpdatePushMessageResponse();
		
		OperationInformation oi = 
			new OperationInformation(operationToken, UPDATE_PUSH_MESSAGE, response, null);
		this.activeOperations.put(operationToken, oi);
		
		String updatePushMessageRequestJson = returnUpdatePushMessageRequest(messageStatus);
		
		this.invokePUTOperationInSecondaryThread(operationUri, updatePushMessageRequestJson, false, response, operationToken);
	}
	
	
	
	/**
	 * Values are inserted between quotes without escaping, so they must not contain quotes or
	 * backslashes; a null value becomes the text "null". With user "u1" the body starts {"user":
	 * {"id": "u1","platforms": {"android": {...}}}}.
	 */
	private String returnCreatePushUserRequest(String userId, String appVersion, String applicationToken, String alias, String deviceId) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
			sb.append("\"user\": {");
				sb.append("\"id\": \"" + userId + "\",");
				sb.append("\"platforms\": {");
					sb.append("\"android\": {");
						sb.append("\"appVersion\": \"" + appVersion + "\",");
						sb.append("\"token\": \"" + applicationToken + "\",");
						sb.append("\"alias\": \"" + alias + "\",");
						sb.append("\"id\": \"" + deviceId + "\"");
					sb.append("}");
				sb.append("}");
			sb.append("}");
		sb.append("}");
		
		String jsonString = sb.toString();
		
		Tools.logLine(TAG, "Operation JSON: " + jsonString);
		
		return jsonString;
	}
	
	/**
	 * appVersion and alias are left out when Tools.isEmpty reports them empty, while token and id
	 * are always written. Putting id last keeps a trailing comma out of the object. With an empty
	 * appVersion, token "t", alias "x" and device "d" the body is {"user": {"platforms":
	 * {"android": {"token": "t","alias": "x","id": "d"}}}}.
	 */
	private String returnUpdatePushUserRequest(String appVersion, String token, String alias, String deviceId) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
			sb.append("\"user\": {");
				sb.append("\"platforms\": {");
					sb.append("\"android\": {");
					if(!Tools.isEmpty(appVersion)) {
						sb.append("\"appVersion\": \"" + appVersion + "\",");
					}
						sb.append("\"token\": \"" + token + "\",");
					if(!Tools.isEmpty(alias)) {
						sb.append("\"alias\": \"" + alias + "\",");
					}
						sb.append("\"id\": \"" + deviceId + "\"");
					sb.append("}");
				sb.append("}");
			sb.append("}");
		sb.append("}");
		
		String jsonString = sb.toString();
		
		Tools.logLine(TAG, "Operation JSON: " + jsonString);
		
		return jsonString;
	}
	
	/**
	 * Produces {"message": {"status": "<status>"}}; for status "read" that is {"message":
	 * {"status": "read"}}.
	 */
	private String returnConfirmPushMessageRequest(String status) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
			sb.append("\"message\": {");
				sb.append("\"status\": \"" + status + "\"");
			sb.append("}");
		sb.append("}");
		
		String jsonString = sb.toString();
		
		Tools.logLine(TAG, "Operation JSON: " + jsonString);
		
		return jsonString;
	}
	
	/**
	 * Same body shape as the confirm request; the two differ only in the URI and the response
	 * object.
	 */
	private String returnUpdatePushMessageRequest(String status) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
			sb.append("\"message\": {");
				sb.append("\"status\": \"" + status + "\"");
			sb.append("}");
		sb.append("}");
		
		String jsonString = sb.toString();
		
		Tools.logLine(TAG, "Operation JSON: " + jsonString);
		
		return jsonString;
	}
	
	// HTTP method codes: 1 = GET, 2 = POST, 3 = PUT, 4 = DELETE
	private void invokePOSTOperationInSecondaryThread(String uri, String body, boolean clearCookies, BaseHandler handler, String token) {
		 
		// Method code 2 makes run call invoker.post with the JSON content type and body.
		OperationInvocation oi = 
				this.new OperationInvocation(uri, clearCookies, 2, OPERATIONS_CONTENT_TYPE, body, handler, token);
			this.threadPool.execute(oi);
	}
	
	private void invokePUTOperationInSecondaryThread(String uri, String body, boolean clearCookies, BaseHandler handler, String token) {
		 
		// Method code 3 makes run call invoker.put with the JSON body.
		OperationInvocation oi = 
				this.new OperationInvocation(uri, clearCookies, 3, OPERATIONS_CONTENT_TYPE, body, handler, token);
			this.threadPool.execute(oi);
	}
	
	private void invokeGETOperationInSecondaryThread(String uri, boolean clearCookies, BaseHandler handler, String token) {
		 
		// GET sends no body, so content type and body are null.
		OperationInvocation oi = 
				this.new OperationInvocation(uri, clearCookies, 1, null, null, handler, token);
			this.threadPool.execute(oi);
	}
	
	private void invokeDELETEOperationInSecondaryThread(String uri, boolean clearCookies, BaseHandler handler, String token) {
		 
		// DELETE sends no body; the target is carried entirely in the URI.
		OperationInvocation oi = 
				this.new OperationInvocation(uri, clearCookies, 4, null, null, handler, token);
			this.threadPool.execute(oi);
	}
	
	/**
	 * Carries one request's parameters to a pool thread; its token links the HTTP call back to the
	 * activeOperations record.
	 */
	private class OperationInvocation implements Runnable {
		
		private String uri;
		private boolean clearCookies;
		private int httpMethod;
		private String contentType;
		private String body;
		private BaseHandler handler;
		private String token;
		
		public OperationInvocation(String uri, boolean clearCookies, int httpMethod, String contentType, String body, BaseHandler handler, String token) {
			super();
			this.uri = uri;
			this.clearCookies = clearCookies;
			this.httpMethod = httpMethod;
			this.contentType = contentType;
			this.body = body;
			this.handler = handler;
			this.token = token;
			
		}
		
		@Override
		public void run() {
			try {
				// Headers are built on the worker thread from the record stored before queuing.
				HashMap<String, String> requestProperties = this.getOperationHeaders(this.token);
				
				// A method code outside 1 to 4 matches no case, makes no call and still reports
				// success.
				switch(this.httpMethod) {
					case 1: {
						Updater.this.invoker.get(this.uri, this.clearCookies, this.handler, this.token, requestProperties);
						break;
					}
					case 2: {
						Updater.this.invoker.post(this.uri, this.clearCookies, this.contentType, this.body, this.handler, this.token, requestProperties);
						break;
					}
					case 3: {
						Updater.this.invoker.put(this.uri, this.clearCookies, this.contentType, this.body, this.handler, this.token, requestProperties);
						break;
					}
					case 4: {
						Updater.this.invoker.delete(this.uri, this.clearCookies, this.handler, this.token, requestProperties);
						break;
					}
				}
				
				// Reached whenever the invoker call returns without throwing, even if the server
				// answered with an error; operationSuccess inspects the parsed handler to decide.
				Updater.this.invokeOperationSuccessInMainThread(this.token);
			} 
			catch(Throwable t) {
				Tools.logThrowable(TAG, t);
				// A ConnectionCancelledException is routed to the cancelled path; every other
				// Throwable goes to the failure path with the exception attached.
				if(t instanceof ConnectionCancelledException) {
					Updater.this.invokeOperationCancelledInMainThread(this.token);
				} else {
					Updater.this.invokeOperationFailureInMainThread(this.token, t);
				}
			}
		}
		
		/**
		 * Returns an empty map when the token has no record. For the recorded types 0 to 3 it sets
		 * Basic authorization from appID:appKey plus Accept: application/json. For appID "id" and
		 * appKey "key", "id:key" encodes to "Basic aWQ6a2V5". getBytes uses the platform default
		 * charset.
		 */
		private HashMap<String, String> getOperationHeaders(String token) {
			HashMap<String, String> result = new HashMap<String, String>();
			
			OperationInformation operationInfo = Updater.this.activeOperations.get(token);
			
			if(operationInfo != null) {
				int operation = operationInfo.getType();
				
				switch(operation) {
					case CREATE_PUSH_USER:
					case UPDATE_PUSH_USER:
					case DISASSOCIATE_DEVICE:
					case UPDATE_PUSH_MESSAGE: {
						StringBuffer sb = new StringBuffer();
						sb.append(Updater.toolbox.getSession().getAppID());
						sb.append(":");
						sb.append(Updater.toolbox.getSession().getAppKey());
						String authorization = sb.toString();
						String authorizationBase64 = "Basic " + Base64.encodeBytes(authorization.getBytes());
						
						result.put(AUTHORIZATION_HEADER, authorizationBase64);
						result.put(ACCEPT_HEADER, ACCEPT_HEADER_VALUE);
						break;
					}
				}
				
			}
			return result;
		}
		
	};
	
	/**
	 * Per-operation record keyed in activeOperations by its token; the token argument itself is
	 * not stored.
	 */
	private class OperationInformation {
		
		private int type;
		private BaseHandler handler;
		private Object parameters;
		
		public OperationInformation(String token, int type, BaseHandler handler, Object parameters) {
			super();
			this.type = type;
			this.handler = handler;
			this.parameters = parameters;
		}
		
		public int getType() {
			return type;
		}
		
		public BaseHandler getHandler() {
			return handler;
		}
		
		public Object getParameters() {
			return parameters;
		}

		public void setParameters(Object parameters) {
			this.parameters = parameters;
		}
		
	};

	private void invokeOperationSuccessInMainThread(final String token) {
		// Posting moves completion handling onto the Handler's thread; the catch logs callback
		// errors so they do not escape into the Looper.
		this.messageHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Updater.this.operationSuccess(token);
				} catch(Throwable t) {
					Tools.logThrowable(TAG, t);
				}
			}
		});
	}
	
	private void invokeOperationCancelledInMainThread(final String token) {
		// Same hand-off as the success path, for cancelled requests.
		this.messageHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Updater.this.operationCancelled(token);
				} catch(Throwable t) {
					Tools.logThrowable(TAG, t);
				}
			}
		});
	}
	
	private void invokeOperationFailureInMainThread(final String token, final Throwable throwable) {
		// Same hand-off as the success path; the original Throwable is captured so it can be
		// logged and reported.
		this.messageHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Updater.this.operationFailed(token, throwable);
				} catch(Throwable t) {
					Tools.logThrowable(TAG, t);
				}
			}
		});
	}
	
	/**
	 * The transport succeeded but the server may still report an error: status starts true and is
	 * only cleared from a recognised response type.
	 */
	private void operationSuccess(String token) {
		OperationInformation oi = Updater.this.activeOperations.get(token);
		
		if(oi != null) {
			boolean status = true;
			String errorCode = null;
			String errorTitle = null;
			String errorMessage = null;
			BaseHandler handler = oi.getHandler();
			
			if(handler != null) {
				if(handler instanceof StatusEnabledResponse) {
					StatusEnabledResponse serverHandler = (StatusEnabledResponse)handler;
					int operation = oi.getType();
					
					errorCode = serverHandler.getErrorCode();
					errorTitle = serverHandler.getErrorTitle();
					errorMessage = serverHandler.getErrorMessage();
					
					// Any general or login error from the parsed response marks the operation as
					// failed.
					status = serverHandler.isError() || serverHandler.isLoginError() ? false : true;
				} else
				if(handler instanceof JSONStatusEnabledResponse) {	
						
						JSONStatusEnabledResponse serverHandler = (JSONStatusEnabledResponse)handler;
						
						errorCode = serverHandler.getResultCode();
						errorMessage = serverHandler.getResultMessage();
						// The JSON response has no separate title, so its result message serves as
						// both title and message.
						errorTitle = serverHandler.getResultMessage();
						
						status = serverHandler.hasError() ? false : true;
				}
			}
			
			if(status) {
				Tools.logLine(TAG, "Operation success");	
			} else {
				// Logs code and message when both exist, otherwise whichever one is present.
				if(errorCode != null && errorMessage != null) {
					Tools.logLine(TAG, "Operation failed: " + errorCode + " (" + errorMessage + ")");
				} else
				if(errorCode != null) {
					Tools.logLine(TAG, "Operation failed: " + errorCode);
				} else {
					Tools.logLine(TAG, "Operation failed: " + errorMessage);
				}
			}
			// The notification is posted before the record is removed.
			this.processFinishedOperation(oi, status);
			
			this.activeOperations.remove(token);
			
			if(!status) {
				String codeString = null;
				String titleMessage = errorTitle;
				if(titleMessage != null) {
					Tools.logLine(TAG, codeString + " " + titleMessage);
				} 
			}	
		}
	}
	
	/**
	 * The handler's error state is left unchanged, so listeners receive whatever the handler held
	 * when the connection was cancelled.
	 */
	private void operationCancelled(String token) {
		Tools.logLine(TAG, "Operation cancelled");
		
		OperationInformation oi = this.activeOperations.get(token);
		
		if(oi != null) {
			this.processFinishedOperation(oi, false);
			
			this.activeOperations.remove(token);
		}
	}
	
	/**
	 * Flags the handler as failed before its notification is posted, so listeners see an error
	 * instead of an empty successful result.
	 */
	private void operationFailed(String token, Throwable throwable) {
		Tools.logLine(TAG, "Operation failed with error: " + (throwable != null ? throwable.toString() : "..."));
		
		OperationInformation oi = this.activeOperations.get(token);
		
		if(oi != null) {
			boolean callbackFinished = false;
			
			if(!callbackFinished) {
				BaseHandler handler = oi.getHandler();
				
				if(handler != null) {
					if(handler instanceof StatusEnabledResponse) {
						StatusEnabledResponse serverHandler = (StatusEnabledResponse)handler;
						// Only sets the flag when it is not already set, leaving any
						// server-provided error as it was.
						if(!serverHandler.isError()) {
							serverHandler.setError(true);
						}
					} else
					if(handler instanceof JSONStatusEnabledResponse) {	
						JSONStatusEnabledResponse serverHandler = (JSONStatusEnabledResponse)handler;
						// The exception message replaces the result message; a null throwable
						// would make this line throw, and the posted Runnable's catch would log
						// it.
						serverHandler.setResultMessage(throwable.getMessage());
					}
				}
				Tools.logThrowable(TAG, throwable);
			}
			
			this.processFinishedOperation(oi, callbackFinished);
			
			this.activeOperations.remove(token);
		}
	}
	
	/**
	 * A notification is posted only when the toolbox has a NotificationCenter, the handler exists
	 * and the handler names a notification. The handler is passed as the notification's object, so
	 * listeners read the parsed result or error from it.
	 */
	private void processFinishedOperation(OperationInformation oi, boolean success) {
		if(oi != null) {
			int operationType = oi.getType();
			BaseHandler handler = oi.getHandler();
			
			toolbox.getSession();
			NotificationCenter notificationCenter = toolbox.getNotificationCenter();
			if(notificationCenter != null && handler != null) {
				String notification = handler.getNotificationToPost();
				if(notification != null) {
					notificationCenter.postNotification(notification, handler);
				}
			}
		}
		
	}
	
	/**
	 * Index 0 of the outer table is fixed, the middle index is the session's server environment
	 * and the last is the operation code. For environment 1 and CREATE_PUSH_USER the entry is
	 * TARGET_OPERATION[0][1][0].
	 */
	private static String getOperationUri(int operation) {
		return BBVAPushConstants.TARGET_OPERATION[0][toolbox.getSession().getServerEnvironment()][operation];
	}
	
	/**
	 * Aborts the single request with this token. If the pending invoker call then throws
	 * ConnectionCancelledException, the worker routes it to operationCancelled, which removes the
	 * record.
	 */
	public void abort(String token) {
		this.invoker.abort(token);
	}
	
	/**
	 * Aborts every open connection held by the invoker; affected requests end through the
	 * cancelled or failure paths.
	 */
	public void abort() {
		this.invoker.abortConnections();
	}
	

}
