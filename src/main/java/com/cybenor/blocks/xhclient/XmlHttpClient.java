/*
 * Runs HTTP requests on a bounded thread pool and reports each result, through a
 * NotificationCenter, on the thread that built the client. Each request becomes an
 * OperationInformation stored in activeOperations under a token from the HttpClient invoker. A
 * worker thread runs doInvokeOperation, which hands the request to the invoker according to the
 * method constant, and then posts success, cancellation or failure through the Handler. On that
 * thread the operation is looked up by its token, its response is marked and processed, the
 * response's notification goes to the listeners registered under that token, and the entry is
 * removed.
 */
package com.cybenor.blocks.xhclient;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cybenor.blocks.logging.LoggingSupport;
import com.cybenor.blocks.xhclient.io.HttpClient;
import com.cybenor.blocks.xhclient.io.errors.ConnectionCancelledException;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.io.responses.MultiResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XmlHttpClient {

	public static final boolean ENABLE_SOCKET_TIMEOUT = true;

	public static final boolean ENABLE_CERTIFICATE_PINNING_DEBUGGING = false;

	/**
	 * The constructor compares only against JAVAX_NET_IMPLEMENTATION, so any other value, not just
	 * APACHE_HTTP_IMPLEMENTATION, selects the commons-based invoker.
	 */
	public static final int JAVAX_NET_IMPLEMENTATION = 1;
	public static final int APACHE_HTTP_IMPLEMENTATION = 2;

	/**
	 * doInvokeOperation and setupTargetURL switch on these codes; a value outside 1 to 5 sends no
	 * request at all.
	 */
	public static final int GET_METHOD = 1;
	public static final int POST_METHOD = 2;
	public static final int PUT_METHOD = 3;
	public static final int DELETE_METHOD = 4;
	public static final int HEAD_METHOD = 5;

	private static final String TAG = "HttpClient";

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the client, so
	 * every result callback and listener notification runs on that thread.
	 */
	private final Handler messageHandler = new Handler();

	private NotificationCenter notificationCenter;

	protected LoggingSupport logger;

	/**
	 * traceReceivedResponse and traceProcessedResponse only take effect when traceOperations is
	 * also true; processFinishedOperation checks the three flags in nested order.
	 */
	private boolean traceOperations;
	private boolean traceReceivedResponse;
	private boolean traceReceivedResponseAsBase64;
	private boolean traceProcessedResponse;

	private HttpClient invoker;

	/**
	 * Hashtable is synchronized. Entries are put on the calling thread and read and removed on the
	 * Handler thread. A token that repeats while its first operation is still active replaces that
	 * entry.
	 */
	private Hashtable<String, OperationInformation> activeOperations;

	/**
	 * Defaults used by the shorter constructors: 2 core threads, 4 at most, 10 seconds keep-alive
	 * and room for 6 queued requests.
	 */
	private static final int THREAD_POOL_CORE_SIZE = 2;
	private static final int THREAD_POOL_MAX_SIZE = 4;
	private static final long THREAD_POOL_KEEP_ALIVE_TIME = 10L;
	private static final int DEFAULT_QUEUE_SIZE = 6;

	/**
	 * The queue is bounded. Once it is full and all maximum threads are busy, execute throws, and
	 * invokeOperationInSecondaryThread turns that into a posted failure.
	 */
	private ArrayBlockingQueue<Runnable> threadQueue;
	private ThreadPoolExecutor threadPool;


	/**
	 * Runs one operation on a pool thread and hands the outcome back to the Handler thread by
	 * token, never touching listeners directly.
	 */
	private class OperationInvocation implements Runnable {
		private OperationInformation operation;

		public OperationInvocation(OperationInformation operation) {
			this.operation = operation;
		}

		@Override
		public void run() {
			if (operation != null) {
				String token = operation.getToken();
				try {
					doInvokeOperation(operation);
					invokeOperationSuccessInMainThread(token);
				} catch (Throwable t) {
					// doInvokeOperation only stamps the end time when the invoker returns
					// normally, so the failure path has to record it here.
					operation.invocationEndTime = System.currentTimeMillis();
					logger.logThrowable(TAG, t);
					// Cancellation gets its own path so the response is marked cancelled rather
					// than carrying an error.
					if (t instanceof ConnectionCancelledException) {
						invokeOperationCancelledInMainThread(token);
					} else {
						invokeOperationFailureInMainThread(token, t);
					}
				}
			}
		}
	}

	/**
	 * The class is non-static, so the outer client writes invocationStartTime and
	 * invocationEndTime on it directly. Apart from those timestamps and additionalInfo, its state
	 * is fixed at construction.
	 */
	public class OperationInformation {
		private String name;
		private String token;
		private String url;
		private String targetUrl;
		private int method;
		private boolean clearCookies;
		private RequestInformation request;
		private HttpResponse response;
		private HashMap<String, String> headers;
		private NotificationCenter.NotificationListener listener;
		private long creationTime;
		private long invocationStartTime;
		private long invocationEndTime;

		/**
		 * Created on first setAdditionalInfo, so operations that never use it carry no map.
		 */
		private HashMap<String, Object> additionalInfo;

		public OperationInformation(String name, String token, String url, int method, boolean clearCookies, RequestInformation request, HttpResponse response, HashMap<String, String> headers, NotificationCenter.NotificationListener listener) {
			this.name = name;
			this.token = token;
			this.url = url;
			this.method = method;
			this.clearCookies = clearCookies;
			this.request = request;
			this.response = response;
			this.headers = headers;
			this.listener = listener;
			this.creationTime = System.currentTimeMillis();
			// This must come last, because setupTargetURL reads url, method and request, which
			// have to be assigned first.
			setupTargetURL();
		}

		public String getName() {
			return name;
		}

		public String getToken() {
			return token;
		}

		public String getUrl() {
			return url;
		}

		public int getMethod() {
			return method;
		}

		public boolean hasClearedCookies() {
			return clearCookies;
		}

		public RequestInformation getRequest() {
			return request;
		}

		public HttpResponse getServerResponse() {
			return response;
		}

		public HashMap<String, String> getHeaders() {
			return headers;
		}

		public NotificationCenter.NotificationListener getListener() {
			return listener;
		}

		/**
		 * Lets callers attach their own data, which listeners can read back from the operation
		 * they are notified with.
		 */
		public void setAdditionalInfo(String key, Object info) {
			if (additionalInfo == null) {
				additionalInfo = new HashMap<>();
			}
			additionalInfo.put(key, info);
		}

		/**
		 * Returns null both for a missing key and when nothing was ever set.
		 */
		public Object getAdditionalInfo(String key) {
			return (additionalInfo != null) ? additionalInfo.get(key) : null;
		}

		public long getCreationTime() {
			return creationTime;
		}

		public long getInvocationStartTime() {
			return invocationStartTime;
		}

		public long getInvocationEndTime() {
			return invocationEndTime;
		}

		public String getTargetUrl() {
			return targetUrl;
		}

		// For GET, DELETE and HEAD, form-encoded request content is appended to the URL as a query string
		private void setupTargetURL() {
			// With a null url the builder stays empty, so targetUrl becomes an empty string rather
			// than null.
			StringBuilder sb = new StringBuilder();
			String url = getUrl();
			if (url != null) {
				sb.append(url);
				int method = getMethod();
				switch (method) {
					case GET_METHOD:
					case DELETE_METHOD:
					case HEAD_METHOD: {
						RequestInformation request = getRequest();
						if (request != null) {
							String content = request.getContentAsText();
							if (content != null) {
								content = content.trim();
								if (!TextUtils.isEmpty(content)) {
									String contentType = request.getContentType();
									// startsWith is used because ParametersRequestInformation
									// stores its type with a "; charset=UTF-8" suffix. XML or raw
									// bodies are never moved into the URL.
									if ((contentType != null) && (contentType.startsWith(ParametersRequestInformation.PARAMETERS_CONTENT_TYPE))) {
										// For example, "/items?page=2" with content "a=1&b=x%20y"
										// gives "/items?page=2&a=1&b=x%20y", while "/items" gives
										// "/items?a=1&b=x%20y".
										sb.append((url.indexOf('?') >= 0) ? '&' : '?').append(content);
									}
								}
							}
						}
						break;
					}
					default:
						break;
				}
			}
			targetUrl = sb.toString();
		}
	}

	/**
	 * keepAliveTime is in seconds. queueSize must be positive and maximumPoolSize at least
	 * corePoolSize and above zero, otherwise ArrayBlockingQueue or ThreadPoolExecutor throws
	 * IllegalArgumentException here.
	 */
	public XmlHttpClient(Context context, LoggingSupport logger, int corePoolSize, int maximumPoolSize, long keepAliveTime, int queueSize, boolean trustAllCertificates, boolean enableCertificatePinning, Map<String, String[]> pinnedCertificates,
						 boolean traceOperations, boolean traceReceivedResponse, boolean traceReceivedResponseAsBase64, boolean traceProcessedResponse, int httpImplementation, boolean parseFailedStatusCodeResponses) {
		notificationCenter = new NotificationCenter(logger);
		this.logger = logger;
		this.traceOperations = traceOperations;
		this.traceReceivedResponse = traceReceivedResponse;
		this.traceReceivedResponseAsBase64 = traceReceivedResponseAsBase64;
		this.traceProcessedResponse = traceProcessedResponse;
		if (httpImplementation == JAVAX_NET_IMPLEMENTATION) {
			invoker = new com.cybenor.blocks.xhclient.io.impl.net.HttpClientBasic(context, logger, trustAllCertificates, enableCertificatePinning, pinnedCertificates, traceOperations, parseFailedStatusCodeResponses);
		} else {
			invoker = new com.cybenor.blocks.xhclient.io.impl.commons.HttpClientBasic(context, logger, trustAllCertificates, enableCertificatePinning, pinnedCertificates, traceOperations, parseFailedStatusCodeResponses);
		}
		activeOperations = new Hashtable<>();
		threadQueue = new ArrayBlockingQueue<>(queueSize);
		// With a bounded queue, ThreadPoolExecutor only starts threads beyond corePoolSize once
		// the queue is full. So up to queueSize requests wait behind the core threads before extra
		// threads appear.
		threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, threadQueue);
	}

	/**
	 * Uses the default pool sizing, the javax.net invoker, and false for
	 * parseFailedStatusCodeResponses.
	 */
	public XmlHttpClient(Context context, LoggingSupport logger, boolean trustAllCertificates, boolean enableCertificatePinning, Map<String, String[]> pinnedCertificates, boolean traceOperations, boolean traceReceivedResponse, boolean traceReceivedResponseAsBase64, boolean traceProcessedResponse) {
		this(context, logger, THREAD_POOL_CORE_SIZE, THREAD_POOL_MAX_SIZE, THREAD_POOL_KEEP_ALIVE_TIME, DEFAULT_QUEUE_SIZE, trustAllCertificates, enableCertificatePinning, pinnedCertificates
				, traceOperations, traceReceivedResponse, traceReceivedResponseAsBase64, traceProcessedResponse, JAVAX_NET_IMPLEMENTATION, false);
	}

	/**
	 * Default pool sizing, but the caller picks the invoker implementation and the failed-status
	 * parsing flag.
	 */
	public XmlHttpClient(Context context, LoggingSupport logger, boolean trustAllCertificates, boolean enableCertificatePinning, Map<String, String[]> pinnedCertificates, boolean traceOperations, boolean traceReceivedResponse, boolean traceReceivedResponseAsBase64, boolean traceProcessedResponse,
						 int httpImplementation, boolean parseFailedStatusCodeResponses) {
		this(context, logger, THREAD_POOL_CORE_SIZE, THREAD_POOL_MAX_SIZE, THREAD_POOL_KEEP_ALIVE_TIME, DEFAULT_QUEUE_SIZE, trustAllCertificates, enableCertificatePinning, pinnedCertificates
				, traceOperations, traceReceivedResponse, traceReceivedResponseAsBase64, traceProcessedResponse, httpImplementation, parseFailedStatusCodeResponses);
	}

	public void setup(String cacheLocation, String[] defaultCacheableURLs, String[] defaultReturnCachedURLs) {
		invoker.setup(cacheLocation, defaultCacheableURLs, defaultReturnCachedURLs);
	}

	/**
	 * Applies one value to both the connect and the read timeout.
	 */
	public void setConnectionTimeout(int timeout) {
		invoker.setConnectionTimeout(timeout, timeout);
	}

	public void setConnectionTimeout(int connectTimeout, int readTimeout) {
		invoker.setConnectionTimeout(connectTimeout, readTimeout);
	}

	public void setConnectionProperty(String defaultURL) {
		invoker.setConnectionProperty(defaultURL);
	}

	public void addCacheableURL(String url) {
		invoker.addCacheableURL(url);
	}

	/**
	 * Makes the cached contents be used when the request for the url fails.
	 */
	public void useCachedContentsOnFailedURL(String url) {
		invoker.useCachedContentsOnFailedURL(url);
	}

	public NotificationCenter getNotificationCenter() {
		return notificationCenter;
	}

	/**
	 * Guarded for null, unlike the other delegating methods, which call the invoker directly.
	 */
	public void clearCookies() {
		if (invoker != null) {
			invoker.clearCookies();
		}
	}

	/**
	 * Delegates to the same invoker.token() call the request methods use to key their operations.
	 */
	public String getToken() {
		return invoker.token();
	}

	/**
	 * Expects an XML response
	 */
	protected OperationInformation invokeOperation(String url, int method, boolean clearCookies, RequestInformation request, XmlHttpOperation op, HashMap<String, String> headers, NotificationCenter.NotificationListener listener) {
		// Delegates with the name "noname" to the overload that takes its token from the invoker.
		return invokeOperation("noname", url, method, clearCookies, request, op, headers, listener);
	}

	/**
	 * Expects an XML response
	 */
	protected OperationInformation invokeOperation(String name, String url, int method, boolean clearCookies, RequestInformation request, XmlHttpOperation op, HashMap<String, String> headers, NotificationCenter.NotificationListener listener, String token) {

		// The caller supplies the token here, so it must not match an operation still in
		// activeOperations or that entry is replaced.
		DocumentParserResponse response = new DocumentParserResponse(op);
		response.setToken(token);

		// The listener is registered before the request is submitted, so it is in place when the
		// result notification is posted under this token.
		notificationCenter.registerListener(response.getNotificationToPost(), token, listener);

		OperationInformation operation = new OperationInformation(name, token, url, method, clearCookies, request, response, headers, listener);
		// Stored before submission so the worker's result, looked up by token on the Handler
		// thread, finds the operation.
		activeOperations.put(token, operation);

		invokeOperationInSecondaryThread(operation);

		return operation;
	}

	/**
	 * Expects an XML response
	 */
	protected OperationInformation invokeOperation(String name, String url, int method, boolean clearCookies, RequestInformation request, XmlHttpOperation op, HashMap<String, String> headers, NotificationCenter.NotificationListener listener) {
		// The token links the response, the listener registration, the activeOperations entry and
		// the invoker call for abort.
		String token = invoker.token();

		DocumentParserResponse response = new DocumentParserResponse(op);
		response.setToken(token);

		notificationCenter.registerListener(response.getNotificationToPost(), token, listener);

		OperationInformation operation = new OperationInformation(name, token, url, method, clearCookies, request, response, headers, listener);
		activeOperations.put(token, operation);

		invokeOperationInSecondaryThread(operation);

		return operation;
	}

	/**
	 * Expects a JSON response
	 */
	protected OperationInformation invokeOperation(String name, String url, int method, boolean clearCookies, RequestInformation request, JsonHttpOperation op, HashMap<String, String> headers, NotificationCenter.NotificationListener listener) {
		String token = invoker.token();

		// Same flow as the XML overloads, but the response object is a JSONParserResponse built
		// around the JSON operation.
		JSONParserResponse response = new JSONParserResponse(op);
		response.setToken(token);

		notificationCenter.registerListener(response.getNotificationToPost(), token, listener);

		OperationInformation operation = new OperationInformation(name, token, url, method, clearCookies, request, response, headers, listener);
		activeOperations.put(token, operation);

		invokeOperationInSecondaryThread(operation);

		return operation;
	}

	/**
	 * Expects any response
	 */
	protected OperationInformation invokeOperation(String name, String url, int method, boolean clearCookies, RequestInformation request, MultiResponse response, HashMap<String, String> headers, NotificationCenter.NotificationListener listener) {
		// The caller builds the MultiResponse itself; only its token is set here, overwriting any
		// earlier one.
		String token = invoker.token();

		response.setToken(token);

		notificationCenter.registerListener(response.getNotificationToPost(), token, listener);

		OperationInformation operation = new OperationInformation(name, token, url, method, clearCookies, request, response, headers, listener);
		activeOperations.put(token, operation);

		invokeOperationInSecondaryThread(operation);

		return operation;
	}

	/**
	 * Shorthand for a plain GET with no body, no headers, no cookie clearing and no caching.
	 */
	public OperationInformation retrieveResource(String url, String notification, NotificationCenter.NotificationListener listener) {
		return retrieveResource(url, GET_METHOD, false, notification, null, null, false, listener);
	}

	public OperationInformation retrieveResource(String url, int method, String notification, NotificationCenter.NotificationListener listener) {
		return retrieveResource(url, method, false, notification, null, null, false, listener);
	}

	public OperationInformation retrieveResource(String url, int method, HashMap<String, String> headers, String notification, NotificationCenter.NotificationListener listener) {
		return retrieveResource(url, method, false, notification, null, headers, false, listener);
	}

	protected OperationInformation retrieveResource(String url, int method, boolean clearCookies, String notification, RequestInformation request, HashMap<String, String> headers, NotificationCenter.NotificationListener listener) {
		return retrieveResource(url, method, clearCookies, notification, request, headers, false, listener);
	}

	protected OperationInformation retrieveResource(String url, int method, boolean clearCookies, String notification, RequestInformation request, HashMap<String, String> headers, boolean cacheable, NotificationCenter.NotificationListener listener) {
		String token = invoker.token();

		// A plain HttpResponse built from the notification argument. The listener is registered
		// for whatever getNotificationToPost returns.
		HttpResponse response = new HttpResponse(notification);
		response.setToken(token);

		notificationCenter.registerListener(response.getNotificationToPost(), token, listener);

		// Resource retrievals carry a null name, unlike the parsed operations.
		OperationInformation operation = new OperationInformation(null, token, url, method, clearCookies, request, response, headers, listener);
		activeOperations.put(token, operation);

		// The URL registered is the target URL, so any form parameters appended for GET, DELETE or
		// HEAD are part of what is added.
		if (cacheable) {
			String targetURL = operation.getTargetUrl();
			addCacheableURL(targetURL);
		}

		invokeOperationInSecondaryThread(operation);

		return operation;
	}

	/**
	 * Runs the request synchronously in the calling thread.
	 */
	protected HttpResponse downloadResource(String url, int method, boolean clearCookies, RequestInformation request, HashMap<String, String> headers) {
		String token = invoker.token();

		HttpResponse response = new HttpResponse(null);

		// No listener is passed in, and the notification built from the null argument is still
		// posted by processFinishedOperation.
		OperationInformation operation = new OperationInformation("noname", token, url, method, clearCookies, request, response, headers, null);
		activeOperations.put(token, operation);

		try {
			doInvokeOperation(operation);
			// Called directly rather than through the Handler, so processing and notification
			// happen on this same thread.
			operationSuccess(token);
		} catch (Throwable throwable) {
			logger.logThrowable(TAG, throwable);
			if (throwable instanceof ConnectionCancelledException) {
				operationCancelled(token);
			} else {
				operationFailed(token, throwable);
			}
		}

		return response;

	}

	/**
	 * Download a resource to a file
	 */
	public File downloadResource(String url, String filePath) throws IOException, ConnectionCancelledException {
		File downloadFile = null;

		if (invoker != null) {
			String token = invoker.token();
			downloadFile = invoker.downloadResource(url, token, filePath);
		}

		return downloadFile;
	}

	protected void invokeOperationInSecondaryThread(OperationInformation operation) {
		String token = null;
		if (operation != null) {
			token = operation.getToken();
		}
		try {
			OperationInvocation invocation = new OperationInvocation(operation);
			// execute throws RejectedExecutionException when the queue is full and the pool is at
			// its maximum. The failure is then posted, so the caller still gets the operation back
			// before its listener hears of the failure.
			threadPool.execute(invocation);
		} catch (Throwable throwable) {
			logger.logThrowable(TAG, throwable);
			invokeOperationFailureInMainThread(token, throwable);
		}
	}

	/**
	 * Posting to the Handler keeps processing, listener callbacks and removal from
	 * activeOperations on the client's own thread. The catch logs errors from those steps instead
	 * of letting them escape the Handler's dispatch.
	 */
	protected void invokeOperationSuccessInMainThread(final String token) {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					operationSuccess(token);
				} catch (Throwable throwable) {
					logger.logThrowable(TAG, throwable);
				}
			}
		});
	}

	protected void invokeOperationCancelledInMainThread(final String token) {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					operationCancelled(token);
				} catch (Throwable throwable) {
					logger.logThrowable(TAG, throwable);
				}
			}
		});
	}

	/**
	 * The throwable is captured as final so the posted Runnable can pass it to operationFailed on
	 * the Handler thread.
	 */
	private void invokeOperationFailureInMainThread(final String token, final Throwable throwable) {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					operationFailed(token, throwable);
				} catch (Throwable localThrowable) {
					logger.logThrowable(TAG, localThrowable);
				}
			}
		});
	}

	/**
	 * An unknown or already removed token is ignored. The entry is removed only after processing,
	 * so it is still present while listeners are notified.
	 */
	protected void operationSuccess(String token) {
		logger.logLine(TAG, "Operation success");
		if (token != null) {
			OperationInformation operation = activeOperations.get(token);
			if (operation != null) {
				processFinishedOperation(operation, true);
				activeOperations.remove(token);
			}
		}
	}

	protected void operationCancelled(String token) {
		logger.logLine(TAG, "Operation cancelled");
		if (token != null) {
			OperationInformation operation = activeOperations.get(token);
			if (operation != null) {
				HttpResponse response = operation.getServerResponse();
				if (response != null) {
					// Marked before processing so the response already shows cancellation when
					// listeners receive the notification.
					response.setCancelled();
				}
				processFinishedOperation(operation, false);
				activeOperations.remove(token);
			}
		}
	}

	protected void operationFailed(String token, Throwable throwable) {
		// toString gives the exception class name plus its message, and this same text is stored
		// on the response as the error message.
		String message = (throwable != null) ? throwable.toString() : "No message";
		logger.logLine(TAG, "Operation failed with error: " + message);
		if (token != null) {
			OperationInformation operation = activeOperations.get(token);
			if (operation != null) {
				HttpResponse response = operation.getServerResponse();
				if (response != null) {
					response.setError(throwable, message);
				}
				processFinishedOperation(operation, false);
				activeOperations.remove(token);
			}
		}
	}

	/**
	 * Hook for subclasses, called before a finished operation is processed.
	 */
	protected void onFinishedOperation(OperationInformation operation, boolean success) {
	}

	/**
	 * Order matters: the subclass hook runs first, then optional tracing, then the response's own
	 * processing, and the notification is posted last so listeners see the processed result. The
	 * hook is called even when operation is null.
	 */
	protected void processFinishedOperation(OperationInformation operation, boolean success) {

		onFinishedOperation(operation, success);

		if (operation != null) {

			HttpResponse response = operation.getServerResponse();
			if (response != null) {

				// Both detail flags sit inside traceOperations, so setting either one alone logs
				// nothing.
				if (traceOperations) {
					if (traceReceivedResponse) {
						response.traceReceivedResponse(logger, traceReceivedResponseAsBase64);
					}
					if (traceProcessedResponse) {
						response.traceProcessedResponse(logger);
					}
				}
				response.processFinishedOperation(operation, success);
			}

			if (response != null) {
				String notification = response.getNotificationToPost();
				String token = operation.getToken();
				// The notification is posted under the operation's token, so only listeners
				// registered for that token are reached, and they receive the operation itself.
				notificationCenter.postNotification(notification, token, operation, true);
			}
		}
	}

	/**
	 * Returns the identifier from registerStorage, which forward and discard(String) expect as
	 * their stores argument.
	 */
	public String store(NotificationCenter.NotificationListener listener) {
		return notificationCenter.registerStorage(listener);
	}

	public void forward(String stores, NotificationCenter.NotificationListener listener) {
		// Stored notifications are delivered before the storage is unregistered; the reverse order
		// would drop them.
		notificationCenter.postStoredNotifications(stores, listener);
		notificationCenter.unregisterStorage(stores, listener);
	}

	public void discard(NotificationCenter.NotificationListener listener) {
		notificationCenter.unregisterListener(listener);
	}

	public void discard(String stores) {
		notificationCenter.unregisterStorage(stores);
	}

	public void abort(String token) {
		// If the invocation then ends with ConnectionCancelledException, the worker reports it as
		// cancelled rather than failed.
		invoker.abort(token);
	}

	/**
	 * @param listener the object listening for connections to abort
	 */
	public void abort(NotificationCenter.NotificationListener listener, boolean exclusively) {
		ArrayList<String> connectionsToAbort = notificationCenter.getRegisteredTokens(listener, exclusively);
		if (connectionsToAbort != null) {
			int n = connectionsToAbort.size();
			for (int i = 0; i < n; i++) {
				String token = connectionsToAbort.get(i);
				abort(token);
			}
		}
	}

	public void abort() {
		// Delegates to the invoker's abortConnections, with no token lookup in activeOperations.
		invoker.abortConnections();
	}

	/**
	 * Runs on a pool thread when called from OperationInvocation, or on the caller's thread when
	 * called from downloadResource. Any exception propagates so the caller can tell cancellation
	 * from failure.
	 */
	private void doInvokeOperation(OperationInformation operation) throws Exception {

		String token = operation.getToken();
		// The target URL is used instead of the raw url, so form parameters already appended for
		// GET, DELETE and HEAD are sent.
		String targetURL = operation.getTargetUrl();
		RequestInformation request = operation.getRequest();

		String contentType = null;
		if (request != null) {
			contentType = request.getContentType();
		}

		byte[] contents = null;
		if (request != null) {
			contents = request.getContent();
		}
		boolean clearCookies = operation.hasClearedCookies();
		HttpResponse response = operation.getServerResponse();
		HashMap<String, String> headers = operation.getHeaders();

		// For a plain RequestInformation this logs only the placeholder text or an empty string,
		// never the raw bytes.
		if (traceOperations) {
			if (request != null) {
				String message = request.getContentAsText();
				logger.logLine(TAG, "Request contents = \n" + message);
			}
		}

		// Stamped after tracing, so the measured time covers only the invoker call.
		operation.invocationStartTime = System.currentTimeMillis();

		int method = operation.getMethod();
		// Only POST and PUT pass contentType and contents. The other methods send no body, so any
		// request content reaches the server only through the query string built in
		// setupTargetURL.
		switch (method) {
			case GET_METHOD: {
				invoker.get(targetURL, clearCookies, response, headers, token);
				break;
			}
			case POST_METHOD: {
				invoker.post(targetURL, clearCookies, contentType, contents, response, headers, token);
				break;
			}
			case PUT_METHOD: {
				invoker.put(targetURL, clearCookies, contentType, contents, response, headers, token);
				break;
			}
			case DELETE_METHOD: {
				invoker.delete(targetURL, clearCookies, response, headers, token);
				break;
			}
			case HEAD_METHOD: {
				invoker.head(targetURL, clearCookies, response, headers, token);
				break;
			}
			default:
				break;
		}

		// Reached only on a normal return; a thrown exception skips this line.
		operation.invocationEndTime = System.currentTimeMillis();

	}

	/**
	 * URL-encodes as UTF-8, then rewrites '+' as "%20". For example, "a b+c" becomes "a+b%2Bc"
	 * from URLEncoder and then "a%20b%2Bc"; a literal plus was already "%2B", so it is not turned
	 * into a space. A null input or an encoding failure leaves output null, and replaceAll then
	 * returns an empty string.
	 */
	public static String encode(String string) {

		String output = string;

		if (null != string) {
			output = null;

			try {
				output = URLEncoder.encode(string, ParametersRequestInformation.PARAMETERS_CONTENT_CHARSET);
			} catch (Exception exception) {
			}
		}

		output = replaceAll(output, "+", "%20");

		output = replaceAll(output, "@", "%40");

		return output;
	}

	/**
	 * Rescans from the start after every replacement, so substitute must not contain original or
	 * the loop never ends. A null string yields an empty string.
	 */
	private static String replaceAll(String string, String original, String substitute) {

		String output = "";
		if (null != string) {
			output = string;
			while (true) {
				int index = output.indexOf(original);
				if (-1 == index) {
					break;
				}

				StringBuilder sb = new StringBuilder();
				sb.append(output.substring(0, index));
				sb.append(substitute);
				sb.append(output.substring(index + original.length()));

				output = sb.toString();

				sb.delete(0, sb.length());
			}
		}

		return output;
	}

	/**
	 * Holds a raw byte body and its content type for doInvokeOperation and setupTargetURL. The
	 * subclasses build the bytes from text and expose that text for tracing.
	 */
	public static class RequestInformation {
		private byte[] content;
		private String contentType;

		private String extraPath;

		public RequestInformation(byte[] content, String contentType) {
			this.content = content;
			this.contentType = contentType;
		}

		public byte[] getContent() {
			return content;
		}

		public String getContentType() {
			return contentType;
		}

		public String getExtraPath() {
			return extraPath;
		}

		public void setExtraPath(String extraPath) {
			this.extraPath = extraPath;
		}

		public String getContentAsText() {
			// A placeholder keeps raw bytes out of trace logs. The empty result for no content
			// means setupTargetURL appends nothing.
			return (content != null) ? "[binary data]" : "";
		}

		/**
		 * Returns null if the charset name is unsupported. content must be non-null, since
		 * getBytes is called on it directly.
		 */
		protected static byte[] getContent(String content, String contentCharset) {
			byte[] contents = null;
			try {
				contents = content.getBytes(contentCharset);
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
			}
			return contents;
		}

	}

	/**
	 * Sends its body as UTF-8 application/xml. Because that type is not form-encoded,
	 * setupTargetURL never moves it into the URL.
	 */
	public static class XMLRequestInformation extends RequestInformation {

		private static final String XML_REQUEST_CONTENT_TYPE = "application/xml";
		private static final String XML_REQUEST_BODY_CONTENT_CHARSET = "UTF-8";

		private String body;

		public XMLRequestInformation(String body) {
			super(getContent(body, XML_REQUEST_BODY_CONTENT_CHARSET), XML_REQUEST_CONTENT_TYPE);
			this.body = body;
		}

		@Override
		public String getContentAsText() {
			return body;
		}

	}

	/**
	 * Form-encoded body. The type prefix is what setupTargetURL checks to decide whether to move
	 * the content into the query string.
	 */
	public static class ParametersRequestInformation extends RequestInformation {
		private static final String PARAMETERS_CONTENT_TYPE = "application/x-www-form-urlencoded";
		private static final String PARAMETERS_CONTENT_CHARSET = "UTF-8";

		private static class Parameter {
			private String name;
			private String value;

			private Parameter(String name, String value) {
				this.name = name;
				this.value = value;
			}
		}

		/**
		 * The add(String, String) helper is the only way to build a Parameter from outside, since
		 * Parameter's constructor is private.
		 */
		public static class ParameterList extends ArrayList<Parameter> {
			private static final long serialVersionUID = -4440370843385741006L;

			public void add(String name, String value) {
				super.add(new Parameter(name, value));
			}
		}

		/**
		 * Names are appended unencoded and values go through encode. An entry with a null name is
		 * skipped, and a null value gives "name=". For example, ("q","a b"), (null,"x"),
		 * ("k",null) gives "q=a%20b&k=".
		 */
		public static String generateParameterList(ParameterList parameterList) {
			StringBuilder content = new StringBuilder();

			if (parameterList != null) {
				boolean firstTime = true;
				int n = parameterList.size();
				for (int i = 0; i < n; i++) {
					Parameter param = parameterList.get(i);
					if (param != null) {
						String name = param.name;
						if (name != null) {
							// The flag puts '&' only between emitted pairs, so skipped entries
							// never leave a leading or doubled separator.
							if (firstTime) {
								firstTime = false;
							} else {
								content.append('&');
							}
							content.append(name);
							content.append('=');
							String value = param.value;
							if (value != null) {
								content.append(encode(value));
							}
						}
					}
				}
			}

			return content.toString();
		}

		private String body;

		public ParametersRequestInformation(String parameters) {
			// parameters should already be encoded, for example by generateParameterList. The
			// content type gets the "; charset=UTF-8" suffix, which is why setupTargetURL tests it
			// with startsWith.
			super(getContent(parameters, PARAMETERS_CONTENT_CHARSET), PARAMETERS_CONTENT_TYPE + "; charset=" + PARAMETERS_CONTENT_CHARSET);
			body = parameters;
		}

		@Override
		public String getContentAsText() {
			return body;
		}

	}

}
