/*
 * Turns operation objects into HTTP calls on top of XmlHttpClient and reports each finished call
 * to tracing. An invokeOperation overload resolves the URL, sets a connection timeout chosen by
 * operation type and session settings, and builds the headers through populateHeaders. It
 * registers any cache rules and then hands off to the base client. When the base reports
 * completion, onFinishedOperation calls doTraceOperation, which uses the response and Result to
 * choose OK or KO, error codes, details and a severity for ToolsTracing. State shared between
 * calls includes the last connection timeout set on the client and sensorData, which a login
 * invocation captures and the next populateHeaders that finds a tracing session id consumes once.
 */
package com.rensatec.buzz.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;

import com.akamai.botman.CYFMonitor;
import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.ResultError;
import com.rensatec.buzz.modules.location.operations.ClosestPOIs;
import com.rensatec.buzz.modules.location.operations.GeocodedAddress;
import com.rensatec.buzz.modules.location.operations.GeocodedAddresses;
import com.rensatec.buzz.modules.location.operations.GeographicCoordinates;
import com.rensatec.buzz.modules.location.operations.RouteSummaries;
import com.rensatec.buzz.modules.security.operations.CreateSessionJsonOperation;
import com.rensatec.buzz.modules.security.operations.LoginXmlOperation;
import com.rensatec.buzz.modules.startup.operations.BuzzConfigurationJsonOperation;
import com.rensatec.buzz.modules.startup.operations.CSAPIAppVersionJsonOperation;
import com.rensatec.buzz.modules.startup.operations.RetrievePublicConfigurationJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.errors.ConnectionCancelledException;
import com.cybenor.blocks.xhclient.io.errors.ParsingException;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class Updater extends XmlHttpClient {

	/**
	 * Header name used to send the sensor payload held in sensorData.
	 */
	private static final String X_ACF_SENSOR_DATA_KEY = "X-acf-sensor-data";

	/**
	 * Pending sensor payload. It is set just before a LoginXmlOperation is invoked and cleared as
	 * soon as populateHeaders copies it into a header map, so at most one request carries each
	 * captured value. If the session has no tracing id at that point, the value stays pending for
	 * a later request.
	 */
	private String sensorData = null;

	private Context context;
	private ToolBox toolbox;
	private ConnectivityManager connectivityManager;
	/**
	 * Starts empty, and nothing in this class adds entries. populateHeaders copies it first into
	 * every header map, so operation headers with the same name replace these values.
	 */
	private HashMap<String, String> commonHeaders;

	private static final String TAG = "Updater";
	/**
	 * Key in OperationInformation's additional info under which the caller's id is stored;
	 * doTraceOperation reads it back as the trace location when it is a String.
	 */
	private static final String LOCATION_KEY = "Location";

	/**
	 * The logger comes from the toolbox, or is null without one, and the base client receives
	 * Constants.PINNED_CERTIFICATES. CYFMonitor is initialised with the toolbox's application,
	 * which is null when toolbox is null.
	 */
	public Updater(final Context context, final ToolBox toolbox, final ConnectivityManager connectivityManager) {
		// Usamos como logging la misma clase Logging de BuzzApplication.
		super(context, toolbox!=null ? toolbox.getLogger() : null,
				false,
				true, Constants.PINNED_CERTIFICATES,
				true, false, false, true);

		this.context = context;
		this.toolbox = toolbox;
		this.connectivityManager = connectivityManager;
		this.commonHeaders = new HashMap<String, String>();
		CYFMonitor.initialize(getApplication());		
	}

	/**
	 * Maps operation codes to full URLs and passes them to the base setup. A null array becomes an
	 * empty one. A code outside the table gives "" from getOperationPath, so its entry is just
	 * server plus root path.
	 */
	public void setup(final String eTagDigest, final int[] cacheableOperations, final int[] onFailureReturnCachedOperations) {
		// Convertir los codigos de operacion en URLs
		final int cacheableSize = cacheableOperations!=null ? cacheableOperations.length : 0;
		final String[] cacheableURLs = new String[cacheableSize];
		if (cacheableOperations!=null) {
			for (int i=0; i<cacheableSize; i++) {
				cacheableURLs[i] = getOperationUrl(cacheableOperations[i]);
			}
		}

		final int onFailureSize = onFailureReturnCachedOperations!=null ? onFailureReturnCachedOperations.length : 0;
		final String[] onFailureReturnCachedURLs = new String[onFailureSize];
		if (onFailureReturnCachedOperations!=null) {
			for (int i=0; i<onFailureSize; i++) {
				onFailureReturnCachedURLs[i] = getOperationUrl(onFailureReturnCachedOperations[i]);
			}
		}

		setup(eTagDigest, cacheableURLs, onFailureReturnCachedURLs);
	}
	
	/**
	 * Session and application both come from the toolbox, so both are null when the client was
	 * built without one.
	 */
	private Session getSession() {
		return toolbox!=null ? toolbox.getSession() : null;
	}
	private BuzzApplication getApplication() {
		return toolbox!=null ? toolbox.getApplication() : null;
	}

	/**
	 * Relative paths are expanded to server plus root path before registration. An absolute URL,
	 * such as the one invokeOperation passes from operation.getUrl(), goes through unchanged.
	 */
	@Override
	public void addCacheableURL(final String url) {
		super.addCacheableURL(getOperationUrl(url));
	}

	public static String getOperationUrl(final int operation) {
		final String path = getOperationPath(operation);
		return getOperationUrl(path);
	}

	/**
	 * Looks the path up by target, environment and operation code. An out-of-range code or any
	 * other exception is logged and yields "", so callers get a string instead of an exception.
	 */
	public static String getOperationPath(final int operation) {
		String ret;
		try{
			ret = Constants.TARGET_OPERATION[Constants.TARGET][Constants.ENVIRONMENT][operation];
		}
		catch (ArrayIndexOutOfBoundsException e) {
			Tools.logError(TAG, "La url no se encuentra porque esta depreciado");
			ret = "";
		}
		catch (Exception e) {
			Tools.logError(TAG, e.toString());
			ret = "";
		}

		return ret;
	}

	protected static String getOperationUrl(final String path) {
		final StringBuilder sb = new StringBuilder();

		// Verificar si la URL ya es absoluta
		final boolean isSchemeAvailable = path!=null ? path.indexOf("://")>0 : false;
		if (!isSchemeAvailable) {
			final String server = Constants.TARGET_SERVERS[Constants.TARGET][Constants.ENVIRONMENT];
			sb.append(server);

			final String root = Constants.ROOT_PATHS[Constants.TARGET][Constants.ENVIRONMENT];
			sb.append(root);
		}

		if (path!=null) sb.append(path);

		return sb.toString();
	}


	/**
	 * CSAPI codes start at 1000, so code 1000 reads index 0 and code 1002 reads index 2. A code
	 * below 1000 gives a negative index and throws ArrayIndexOutOfBoundsException, because this
	 * lookup has no catch.
	 */
	public static String getCsapiOperationPath(final int operation) {
		return Constants.CSAPI_TARGET_OPERATION[Constants.TARGET][Constants.ENVIRONMENT][operation - 1000];
	}

	/**
	 * Builds the URL exactly like getOperationUrl(String): relative paths get both the server and
	 * the root path.
	 */
	protected static String getCsapiOperationUrl(final String path) {
		final StringBuilder sb = new StringBuilder();

		// Verificar si la URL ya es absoluta
		final boolean isSchemeAvailable = path!=null ? path.indexOf("://")>0 : false;
		if (!isSchemeAvailable) {
			final String server = Constants.TARGET_SERVERS[Constants.TARGET][Constants.ENVIRONMENT];
			sb.append(server);

			final String root = Constants.ROOT_PATHS[Constants.TARGET][Constants.ENVIRONMENT];
			sb.append(root);
		}

		if (path!=null) sb.append(path);

		return sb.toString();
	}

	/**
	 * The timeout is client-wide state. A value set here stays in force for every later request
	 * until the next call, including invocations that do not set their own.
	 */
	@Override
	public void setConnectionTimeout(int seconds) {
		Tools.logLine(TAG, "setConnectionTimeout (s): " + seconds);
		super.setConnectionTimeout(seconds);
	}

	/**
	 * Resolves a CSAPI code with the same minus-1000 offset. Unlike getCsapiOperationUrl, a
	 * relative path is prefixed with the server only, without the root path.
	 */
	protected static String getCSAPIOperationUri (int operation) {

		StringBuilder sb = new StringBuilder();

		String path = Constants.CSAPI_TARGET_OPERATION[Constants.TARGET][Constants.ENVIRONMENT][operation-1000];

		// Verificar si la URL ya es absoluta
		boolean isSchemeAvailable = path!=null ? path.indexOf("://")>0 : false;
		if (!isSchemeAvailable) {
			String server = Constants.TARGET_SERVERS[Constants.TARGET][Constants.ENVIRONMENT];
			sb.append(server);
		} 

		if (path!=null) sb.append(path);

		return sb.toString();
	}

	/**
	 * Order matters here. The ping timer restarts first, then the timeout is chosen, and
	 * clearError runs before setup so a reused operation object does not carry an earlier error.
	 * Path, method, URL, request and headers are read only after setup. The trace name passed to
	 * the base is operation.code.
	 */
	public OperationInformation invokeOperation(final BaseXmlOperation operation, final NotificationCenter.NotificationListener listener, final String id) {

		// La app empieza a tener peticiones para procesar.
		final BuzzApplication application = getApplication();
		if (application!=null) {
			application.restartPingTimer();
		}

		final Session session = getSession();
		// Without a session the timeout is left at whatever the last invocation set.
		if (session!=null) {
			// El login tiene un timeout diferente al del resto de operaciones,
			// hay que establecerlo en cada una de ellas.
			if (operation instanceof LoginXmlOperation) {
				// Captures fresh sensor data so that populateHeaders, called a few lines below,
				// can attach it to this login request.
				this.sensorData = CYFMonitor.getSensorData();

				setConnectionTimeout(session.getConfiguredLoginTimeout());

			} else {
				setConnectionTimeout(session.getConfiguredServiceTimeout());
			}
		}

		// Reinicializar el estado de la operacion
		operation.clearError();

		// Configurar la operacion.
		operation.setup();

		// Obtener el path de la operacion.
		final String operationPath = operation.getPath();
		final int method = operation.getMethod();

		// Tracing
		final StringBuilder sb = new StringBuilder();
		ToolsTracing.buildBaseOperationName(operationPath, method, sb);
		final String name = operation.code;

		// Obtener la URL de la operacion
		final String url = operation.getUrl();

		final boolean clearCookies = operation.getClearCookies();

		// Obtener los datos a enviar.
		final RequestInformation request = operation.getRequest();

		// Merges common, operation and fixed headers; see populateHeaders for the precedence.
		final HashMap<String, String> headers = populateHeaders(operation.getHeaders(), request, method);

		// Cache rules are registered by URL before the request starts, so the base client can
		// apply them to this call.
		if (operation.isCacheable()) {
			addCacheableURL(url);
		}

		if (operation.useCachedContentsOnFailure()) {
			useCachedContentsOnFailedURL(url);
		}

		// The caller's id is stored only when both the OperationInformation and the id are
		// non-null; otherwise the trace later has a null location.
		final OperationInformation opInfo = invokeOperation(name, url, method, clearCookies, request, operation, headers, listener);
		if (opInfo!=null && id!=null) {
			opInfo.setAdditionalInfo(LOCATION_KEY, id);
		}

		return opInfo;
	}

	/**
	 * XmlHttpOperation instances are cast to BaseXmlOperation and everything else to
	 * BaseJsonOperation. An object of neither concrete type makes the cast throw
	 * ClassCastException.
	 */
	public OperationInformation invokeOperation(final BaseOperation operation, final NotificationCenter.NotificationListener listener, final String id) {
		final OperationInformation opInfo;

		if (operation instanceof XmlHttpOperation) {
			opInfo = invokeOperation((BaseXmlOperation)operation, listener, id);
		} else {
			opInfo = invokeOperation((BaseJsonOperation)operation, listener, id);
		}

		return opInfo;
	}

	/**
	 * Three startup operations get fixed timeouts in seconds: 120, 120 and 30. Otherwise
	 * CreateSessionJsonOperation uses the session's login timeout and other operations use the
	 * service timeout. Without a session the previous timeout is kept. The rest follows the XML
	 * overload's order of steps, with the trace name built from the path and method.
	 */
	public OperationInformation invokeOperation(final BaseJsonOperation operation, final NotificationCenter.NotificationListener listener, final String id) {

		// La app empieza a tener peticiones para procesar.
		final BuzzApplication application = getApplication();
		if (application!=null) {
			application.restartPingTimer();
		}

		boolean timeoutOk = false;
			if (operation instanceof BuzzConfigurationJsonOperation) {
				setConnectionTimeout(120);
				timeoutOk = true;
			}
			else if (operation instanceof RetrievePublicConfigurationJsonOperation) {
				setConnectionTimeout(120);
				timeoutOk = true;
			}
			else if (operation instanceof CSAPIAppVersionJsonOperation) {
				setConnectionTimeout(30);
				timeoutOk = true;
			}

		if (!timeoutOk) {
			final Session session = getSession();
			if (session!=null) {
				if (operation instanceof CreateSessionJsonOperation) {
					setConnectionTimeout(session.getConfiguredLoginTimeout());					
				} else {
					setConnectionTimeout(session.getConfiguredServiceTimeout());
				}
			}
		}

		// Reinicializar el estado de la operacion
		operation.clearError();

		// Configurar la operacion.
		operation.setup();

		// Obtener el path de la operacion.
		final String operationPath = operation.getPath();
		final int method = operation.getMethod();
		final int nameMethod = operation.getBbvaMethod();
		// A positive getBbvaMethod value replaces the method only in the trace name; the request
		// still uses getMethod.
		final int methodTemp = nameMethod>0 ? nameMethod : method;

		// Tracing
		final StringBuilder sb = new StringBuilder();

		ToolsTracing.buildBaseOperationName(operationPath, methodTemp, sb);
		final String name = sb.toString();

		// Obtener la URL de la operacion
		final String url = operation.getUrl();

		final boolean clearCookies = operation.getClearCookies();

		// Obtener los datos a enviar.
		final RequestInformation request = operation.getRequest();

		final HashMap<String, String> headers = populateHeaders(operation.getHeaders(), request, method);

		// Content-Type defaults to application/json only when neither the common headers nor the
		// operation headers already set it.
		if (headers!=null) {
			final String header = headers.get("Content-Type");
			if (header==null) {
				headers.put("Content-Type", "application/json");
			}
		}

		if (operation.isCacheable()) {
			addCacheableURL(url);
		}

		if (operation.useCachedContentsOnFailure()) {
			useCachedContentsOnFailedURL(url);
		}

		final OperationInformation opInfo = invokeOperation(name, url, method, clearCookies, request, operation, headers, listener);
		if (opInfo!=null && id!=null) {
			opInfo.setAdditionalInfo(LOCATION_KEY, id);
		}

		return opInfo;
	}

	/**
	 * Unlike the other overloads, this one never sets a timeout, so the value left by the previous
	 * invocation applies.
	 */
	public OperationInformation invokeOperation(final BaseMultiOperation operation, final NotificationCenter.NotificationListener listener,
			final String id) {

		// La app empieza a tener peticiones para procesar.
		final BuzzApplication application = getApplication();
		if (application!=null) {
			application.restartPingTimer();
		}

		// Reinicializar el estado de la operacion
		operation.clearError();

		// Configurar la operacion.
		operation.setup();

		// Obtener el path de la operacion.
		final String operationPath = operation.getPath();
		final int method = operation.getMethod();

		// Tracing
		final StringBuilder sb = new StringBuilder();
		ToolsTracing.buildBaseOperationName(operationPath, method, sb);
		final String name = sb.toString();

		// Obtener la URL de la operacion
		final String url = operation.getUrl();

		final boolean clearCookies = operation.getClearCookies();

		// Obtener los datos a enviar.
		final RequestInformation request = operation.getRequest();

		final HashMap<String, String> headers = populateHeaders(operation.getHeaders(), request, method);

		if (operation.isCacheable()) {
			addCacheableURL(url);
		}

		if (operation.useCachedContentsOnFailure()) {
			useCachedContentsOnFailedURL(url);
		}

		final OperationInformation opInfo = invokeOperation(name, url, method, clearCookies, request, operation, headers, listener);
		if (opInfo!=null && id!=null) {
			opInfo.setAdditionalInfo(LOCATION_KEY, id);
		}

		return opInfo;
	}

	/**
	 * The base completion handling runs first, and tracing comes after it.
	 */
	@Override
	protected void onFinishedOperation(final OperationInformation opInfo, final boolean responseReceived) {
		super.onFinishedOperation(opInfo, responseReceived);

		// Realizar el trace de la operacion
		doTraceOperation(opInfo, responseReceived);
	}

	/**
	 * Recovers the operation object and computes the elapsed time. For JSON operations it then
	 * collects HTTP or IO problems and Result error codes. Tracing is skipped when the Result code
	 * asks for credentials, a password or an OTP. It then adds type-specific details and reports
	 * one event. responseResultOK changes only in the BaseJsonOperation branch, so other
	 * operations are reported as OK. Any Throwable is caught and logged, so tracing never breaks
	 * completion handling.
	 */
	private void doTraceOperation(final OperationInformation opInfo, final boolean responseReceived) {
		try {
			if (opInfo!=null) {

				final Object operation = getOperation(opInfo);

				String eventName = opInfo.getName();
				if (eventName!=null) {

					final Object locationTemp = opInfo.getAdditionalInfo(LOCATION_KEY); 
					final String location;
					if (locationTemp instanceof String) {
						location = (String)locationTemp;
					} else {
						location = null;
					}

					String aggregationDetails = null;
					String fullDetails = null;
					boolean toTrace = true;
					boolean responseResultOK = true;
					// Elapsed time is the end time minus the start time recorded in
					// OperationInformation, sent as a decimal string.
					final String responseTime = Long.toString(opInfo.getInvocationEndTime() - opInfo.getInvocationStartTime());
					final StringBuilder sbErrorCodes = new StringBuilder();

					if (operation instanceof BaseJsonOperation) {

						final BaseJsonOperation json_operation = (BaseJsonOperation)operation;
						final JSONParserResponse response = json_operation.getResponse();
						responseResultOK = processHttpResponse(responseResultOK, sbErrorCodes, response);

						final Result result = json_operation.getResult();
						if (result!=null) {

							final Result.ResultCode resultCode = result.getCode();
							if (resultCode!=null) {

								// Error, hidden-error and warning results contribute their error
								// codes. The four credential-related codes suppress the trace
								// event entirely.
								switch (resultCode) {

								case ERROR:
								case HIDDEN_ERROR:
								case WARNING:
									// Adjuntar errores
									appendErrorCodes(result, sbErrorCodes);
									break;

								case ACCESS_PASSWORD:
								case LOGIN_CREDENTIALS:
								case OTP:
								case TRANSACTION_PASSWORD:
									toTrace = false;
									break;

								default:
									break;

								}

							}

						}

					}

					// Captured before sbErrorCodes is cleared below, so clearing the builder does
					// not change the reported codes.
					String responseResultErrorCodes = sbErrorCodes.toString();

					final String responseResult;
					responseResult = responseResultOK ? "OK" : "KO";

					if (toTrace) {

						String path = eventName;

						final int severityLevel = getNotificationSeverityLevelFromHttpResponse(operation);

						sbErrorCodes.setLength(0);
						eventName = new StringBuilder(eventName).toString();

						// Login1 y Login2 para que coincida con la operacion en el tracing.
						if (operation instanceof LoginXmlOperation) {

							final LoginXmlOperation json_operation = (LoginXmlOperation) operation;

							if (json_operation.isApplyCoordinates()) {
								eventName = "Login2";
							} else {
								eventName = "Login1";
							}

							path = eventName;

							if (!responseResultOK) {
								aggregationDetails = json_operation.getSlodErrorCode();
							}

							final DocumentParserResponse response = json_operation.getResponse();
							if (response != null) {

								// Error details are taken only from an HTTP 200 response whose
								// operation was cancelled or flagged with an error, and only when
								// the error code is non-empty.
								final int statusCode = response.getStatusCode();
								if (statusCode == HttpURLConnection.HTTP_OK) {

									if (json_operation.isCancelled() || json_operation.hasError()) {

										final String errorCode = json_operation.getErrorCode();
										if (!TextUtils.isEmpty(errorCode)) {

											aggregationDetails = errorCode;
											fullDetails = json_operation.getErrorCodeMessage();
										}
									}
								}
							}

						}  else if (operation instanceof CreateSessionJsonOperation) {

							// On success the error-codes field carries the customer's
							// identification type code instead, or null when no customer
							// information was parsed. On failure the Result's codes and
							// descriptions are joined with pipes.
							if(responseResultOK)
							{
								final CreateSessionJsonOperation json_operation = (CreateSessionJsonOperation) operation;
								final CustomerInformation customerInfo = json_operation.getCustomerInformation();
								if (customerInfo != null) {
									responseResultErrorCodes = customerInfo.getIdentificationTypeCode();
								}else {
									responseResultErrorCodes = null;
								}
							}else
							{
								final CreateSessionJsonOperation json_operation = (CreateSessionJsonOperation) operation;
								final Result result = json_operation.getResult();
								if(result != null)
								{
									aggregationDetails = result.getErrorsCodesAsPipeSeparatedString();
									fullDetails = result.getErrorDescriptionssAsPipeSeparatedString();
								}
							}
						}
						else if (operation instanceof BaseJsonOperation) {

							final BaseJsonOperation json_operation = (BaseJsonOperation) operation;

							final Result result = json_operation.getResult();
							if (result != null) {
								aggregationDetails = result.getErrorsCodesAsPipeSeparatedString();
								fullDetails = result.getErrorDescriptionssAsPipeSeparatedString();
							}

						} else if (operation instanceof BaseXmlOperation) {
							// For other XML operations, details come from the response's own error
							// only when the status is 200 and the response is cancelled or has an
							// error.
							if (!(operation instanceof LoginXmlOperation)) {

								final DocumentParserResponse response = ((BaseXmlOperation) operation).getResponse();
								if (response != null) {

									final int statusCode = response.getStatusCode();
									if (statusCode == HttpURLConnection.HTTP_OK) {

										if (response.isCancelled() || response.hasError()) {

											final String errorCode = response.getError().toString();
											if (!TextUtils.isEmpty(errorCode)) {

												aggregationDetails = errorCode;
												fullDetails = response.getErrorMessage();
											}
										}
									}
								}
							}
						}

						ToolsTracing.traceOperationEvent(toolbox, eventName, responseTime,
								responseResult, responseResultErrorCodes, path, 
								aggregationDetails, fullDetails, severityLevel, location);
					}
				}
			}
		} catch (Throwable e) {
			Tools.logThrowable(TAG, e);
		} 
	}

	/**
	 * The first matching case wins: a positive non-200 status, then a parsing error, timeouts,
	 * cancellation, and finally any other IOException. Timeouts must come before the generic
	 * IOException check because SocketTimeoutException is an IOException. A cancelled connection
	 * counts as OK and adds no code. A null response returns the input flag unchanged. For
	 * example, status 404 appends "HTTP status code: 404" and returns false.
	 */
	private boolean processHttpResponse(boolean responseResultOK, final StringBuilder sbErrorCodes, final HttpResponse response) {
		if (response!=null) {

			final int statusCode = response.getStatusCode();
			final Object error = response.getError();

			if (statusCode>0 && statusCode!=HttpURLConnection.HTTP_OK) {

				Tools.logLine(TAG, "Processed HTTP status code: " + statusCode);

				// A comma is added only when the builder already holds text, so several problems
				// come out as one comma-separated list.
				if (sbErrorCodes.length()>0) {
					sbErrorCodes.append(",");
				}
				sbErrorCodes.append("HTTP status code: ");
				sbErrorCodes.append(statusCode);

				responseResultOK = false;

			} else if (error instanceof ParsingException) {

				Tools.logLine(TAG, "Processed parsing exception");

				final String contentType = response.getContentType();
				Tools.logLine(TAG, "Content type: " + contentType);

				if (sbErrorCodes.length()>0) {
					sbErrorCodes.append(",");
				}
				sbErrorCodes.append("Parsing error: ");
				sbErrorCodes.append(contentType);

				responseResultOK = false;

			} else if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {

				if (sbErrorCodes.length()>0) {
					sbErrorCodes.append(",");
				}
				sbErrorCodes.append("Timeout");

				responseResultOK = false;

			} else if (error instanceof ConnectionCancelledException) {

				Tools.logLine(TAG, "Processed cancelled connection");

				responseResultOK = true;

			} else if (error instanceof IOException) {

				final IOException ioException = (IOException)error;

				Tools.logLine(TAG, "Processed exception");
				Tools.logThrowable(TAG, ioException);

				if (sbErrorCodes.length()>0) {
					sbErrorCodes.append(",");
				}
				sbErrorCodes.append("IO exception: ");
				sbErrorCodes.append(ioException.getClass().getName());

				responseResultOK = false;

			}
		}

		return responseResultOK;
	}

	/**
	 * Starts at 6. A positive non-200 status or a timeout gives 3 for both login and JSON
	 * operations. A login with status 200 that was cancelled or has an error gives 4. A JSON
	 * response with status 200 takes the Result's severity level when one is present. Any other
	 * operation type, or a missing response, keeps 6.
	 */
	private int getNotificationSeverityLevelFromHttpResponse(final Object operation) {
		int severityLevelResult = 6;

		if (operation!=null) {

			if (operation instanceof LoginXmlOperation) {

				final LoginXmlOperation xmlOperation = (LoginXmlOperation)operation;
				final DocumentParserResponse response = xmlOperation.getResponse();
				if (response!=null) {

					final int statusCode = response.getStatusCode();
					final Object error = response.getError();

					if (statusCode>0 && statusCode!=HttpURLConnection.HTTP_OK) {

						severityLevelResult = 3;

					} else if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {

						severityLevelResult = 3;

					} else if (statusCode==HttpURLConnection.HTTP_OK) {

						if (xmlOperation.isCancelled()) {

							severityLevelResult = 4;

						} else if (xmlOperation.hasError()) {

							severityLevelResult = 4;

						} else {

							severityLevelResult = 6;

						}

					} else {

						severityLevelResult = 6;

					}
				}

			} else if (operation instanceof BaseJsonOperation) {

				final BaseJsonOperation jsonOperation = (BaseJsonOperation)operation; 
				final JSONParserResponse response = jsonOperation.getResponse();
				if (response!=null) {

					final int statusCode = response.getStatusCode();
					final Object error = response.getError();

					if (statusCode>0 && statusCode!=HttpURLConnection.HTTP_OK) {

						severityLevelResult = 3;

					} else if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {

						severityLevelResult = 3;

					} else if (statusCode==HttpURLConnection.HTTP_OK) {

						severityLevelResult = 6;

						final Result result = jsonOperation.getResult();
						if (result!=null) {

							final Integer severityLevel = result.getSeverityLevel();
							if (severityLevel!=null) {

								severityLevelResult = severityLevel.intValue();

							}

						}										

					} else {

						severityLevelResult = 6;

					}
				}

			}

		}
		return severityLevelResult;
	}

	/**
	 * Joins the codes of non-null errors with commas and writes nothing before the first one. A
	 * null code becomes an empty entry, so codes "E1", null, "E2" give "E1,,E2". A null list
	 * appends nothing.
	 */
	private void appendErrorCodes(final Result result, final StringBuilder sb) {
		final ArrayList<ResultError> errors = result.getErrors();
		if (errors!=null) {
			boolean init = true;
			for (int i=0,len=errors.size(); i<len; i++) {
				final ResultError error = errors.get(i);
				if (error!=null) {
					String code = error.getCode();

					if (init) {
						init = false;
					} else {
						sb.append(",");
					}

					if (code==null) {
						code = "";
					}

					sb.append(code);
				}

			}
		}
	}

	/**
	 * Gets the operation object back from opInfo through the parser helper that matches the
	 * response type. Any other response type returns null, which leaves the trace at its defaults.
	 */
	private Object getOperation(final OperationInformation opInfo) {
		Object operation = null;

		final HttpResponse serverResponse = opInfo.getServerResponse();
		if (serverResponse instanceof JSONParserResponse) {

			operation = JSONParserResponse.getJSONParser(opInfo);

		} else if (serverResponse instanceof DocumentParserResponse) {

			operation = DocumentParserResponse.getDocumentParser(opInfo);

		}

		return operation;
	}


	/**
	 * Always passes false as the third base argument and null headers.
	 */
	public OperationInformation retrieveResource(final String path, final int method, final String notificationName,
			final RequestInformation request,
			NotificationCenter.NotificationListener listener) {

		return super.retrieveResource(path, method, false, notificationName, request, null, listener);
	}

	public OperationInformation retrieveResource(final String path, final int method, final String notificationName,
			final RequestInformation request,
			final HashMap<String, String> headers,
			NotificationCenter.NotificationListener listener) {

		return super.retrieveResource(path, method, false, notificationName, request, headers, false, listener);
	}

	/**
	 * Identical to the overload above except that it passes true instead of false as the final
	 * base argument.
	 */
	public OperationInformation retrieveCacheableResource(final String path, final int method, final String notificationName,
			final RequestInformation request,
			final HashMap<String, String> headers,
			NotificationCenter.NotificationListener listener) {

		return super.retrieveResource(path, method, false, notificationName, request, headers, true, listener);
	}

	/**
	 * Adds the cover parameters in list order, skipping null entries and empty ids, then appends
	 * width and height. Each dimension is clamped only from above. For example, 1440 x 900 becomes
	 * width=1000, height=900. Negative values pass through unchanged.
	 */
	public String generateParametersForDigitalImage(final ArrayList<Card.CoverParameter> coverParameters, int width, int height) {
		final String parameters;

		final ParametersRequestInformation.ParameterList parametersGenerator = new ParametersRequestInformation.ParameterList();

		if (coverParameters!=null) {

			for (int i=0, size=coverParameters.size(); i<size; i++) {
				final Card.CoverParameter cParameter = coverParameters.get(i);
				if (cParameter!=null) {

					final String cKey = cParameter.getId();
					final String cValue = cParameter.getValue();

					if (!TextUtils.isEmpty(cKey)) {
						parametersGenerator.add(cKey, cValue);
					}
				}
			}

		}

		// Limitar el tamano maximo de la imagen
		width = width>1000 ? 1000 : width;
		height = height>1000 ? 1000 : height;

		parametersGenerator.add("width", Integer.toString(width));
		parametersGenerator.add("height", Integer.toString(height));

		parameters = ParametersRequestInformation.generateParameterList(parametersGenerator);

		return parameters;
	}

	/**
	 * Funcion para generar el string de parametros para la imagen digital
	 */
	public String generateParametersForDigitalImageLci(final ArrayList<Lci.CoverParameterLci> coverParameters, int width, int height) {
		// Same algorithm as generateParametersForDigitalImage: cover parameters with non-empty ids
		// first, then width and height, each clamped to at most 1000.
		final String parameters;

		final ParametersRequestInformation.ParameterList parametersGenerator = new ParametersRequestInformation.ParameterList();

		if (coverParameters!=null) {

			for (int i=0, size=coverParameters.size(); i<size; i++) {
				final Lci.CoverParameterLci cParameter = coverParameters.get(i);
				if (cParameter!=null) {

					final String cKey = cParameter.getId();
					final String cValue = cParameter.getValue();

					if (!TextUtils.isEmpty(cKey)) {
						parametersGenerator.add(cKey, cValue);
					}
				}
			}

		}

		// Limitar el tamano maximo de la imagen
		width = width>1000 ? 1000 : width;
		height = height>1000 ? 1000 : height;

		parametersGenerator.add("width", Integer.toString(width));
		parametersGenerator.add("height", Integer.toString(height));

		parameters = ParametersRequestInformation.generateParameterList(parametersGenerator);

		return parameters;
	}

	/**
	 * Returns null without making a request unless path, notificationName and listener are all
	 * non-null. Headers are built here rather than through populateHeaders, so no common,
	 * language, session or encoding headers are sent. The request uses method 1 and is cacheable.
	 */
	public OperationInformation retrieveDigitalImage(final String path, 
			final String notificationName, final NotificationCenter.NotificationListener listener) {

		final OperationInformation opInfo;

		if (path!=null && notificationName!=null && listener!=null) {

			final HashMap<String, String> headers = new HashMap<String, String>();
			final String userAgent = Constants.USER_AGENT_VALUE;
			if (userAgent!=null) {
				headers.put("User-Agent", userAgent);
			}

			headers.put("Accept", "image/png");

			//Funcion para generar el string de Autorizacion "Basic IdApp:Password en base 64"
			final String authrorization=String.format("%s:%s",  Constants.APP_ID_CCD,  Constants.APP_KEY_CCD);
			byte[] authrorizationB64 = null;
			try {
				authrorizationB64 = authrorization.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Tools.logThrowable("Updater", e);
			}
			// Encoded with the standard alphabet and without line wrapping, so the header value
			// stays on one line.
			final String AUTHORIZATION_HEADER = "Basic " + Base64.encodeToString(authrorizationB64, Base64.NO_WRAP);
			headers.put("Authorization", AUTHORIZATION_HEADER);

			opInfo = retrieveCacheableResource(path, 1, notificationName, null, headers, listener);

		} else {
			opInfo = null;
		}

		return opInfo;
	}

	/**
	 * Precedence from lowest to highest: common headers, operation headers, then the fixed headers
	 * for language, user agent, session and Accept-Encoding. A fixed header therefore overwrites
	 * an operation header with the same name. For example, an operation's own Accept-Encoding is
	 * replaced whenever Constants.ACCEPT_ENCODING_VALUE is non-null.
	 */
	protected HashMap<String, String> populateHeaders(final HashMap<String, String> operationHeaders,
			final RequestInformation request,
			final int method) {

		// Crear un nuevo conjunto de headers.
		final HashMap<String, String> headers = new HashMap<String, String>();

		// Agregar los headers Comunes
		headers.putAll(commonHeaders);

		// Agregar los Headers especificos de la operacion
		if (operationHeaders!=null) {
			headers.putAll(operationHeaders);
		}

		// Agregar el lenguaje
		final BuzzApplication application = toolbox!=null ? toolbox.getApplication() : null;
		// Both language headers are sent only when the application exists and returns a non-null
		// app_language string.
		final String language = application!=null ? application.getString(R.string.app_language) : null;
		if (language!=null) {
			headers.put("Content-Language", language);
			headers.put("Accept-Language", language);
		}

		// Agregar User-Agent a las cabeceras de todas las operaciones
		final String userAgent = Constants.USER_AGENT_VALUE;
		if (userAgent!=null) {
			headers.put("User-Agent", userAgent);
			headers.put("BBVA-User-Agent", userAgent);
		}

		// Agregar la sesion de tracing y, una sola vez, los datos del sensor
		final Session session = getSession();
		if (session!=null) {
			final String sessionID = session.getTracingToolsSessionId();
			if (sessionID!=null) {

				// The sensor payload is sent at most once: it is cleared right after being copied.
				// It is attached only when the session has a tracing id, the same condition as
				// BBVA-Session.
				if (sensorData!=null) {
					headers.put(X_ACF_SENSOR_DATA_KEY, sensorData);
					sensorData = null;
				}

				headers.put("BBVA-Session", sessionID);
			}
		}

		// Establecer el encoding a mano
		final String encodingValue = Constants.ACCEPT_ENCODING_VALUE;
		if (encodingValue!=null) {
			headers.put("Accept-Encoding", encodingValue);
		}

		return headers;
	}

	/**
	 * Uses CSAPI code 1000, which is index 0 of the CSAPI table, and method 2. It passes null
	 * headers and hands the token to the base overload as an extra argument.
	 */
	public OperationInformation getClosestPOIs(final String latitude,
			final String longitude, final String filter, final int startAt,
			final NotificationCenter.NotificationListener listener, final String token){
		final String url = getCSAPIOperationUri(1000);
		final ClosestPOIs operation = new ClosestPOIs(connectivityManager, token, startAt);
		final String X_BBVA_UUID = Tools.getDeviceID(context);
		final RequestInformation request = ClosestPOIs.getRequest(X_BBVA_UUID, latitude, longitude, filter, startAt);
		return invokeOperation(null, url, 2, false, request, operation, null, listener, token);
	}

	/**
	 * Same request as the overload above, but the token comes from getToken() instead of the
	 * caller.
	 */
	public OperationInformation getClosestPOIs(final String latitude,
			final String longitude, final String filter, final int startAt,
			final NotificationCenter.NotificationListener listener){
		final String url = getCSAPIOperationUri(1000);
		final String token = getToken();
		final ClosestPOIs operation = new ClosestPOIs(connectivityManager, token, startAt);
		final String X_BBVA_UUID = Tools.getDeviceID(context);
		final RequestInformation request = ClosestPOIs.getRequest(X_BBVA_UUID, latitude, longitude, filter, startAt);
		return invokeOperation(null, url, 2, false, request, operation, null, listener, token);
	}

	/**
	 * Location lookups resolve their URL by CSAPI code (1003 here, 1001 and 1002 below), pass the
	 * device id into the request and use method 2. They pass null headers and a null name to the
	 * base client.
	 */
	public OperationInformation getClosestPlacename(final String latitude, final String longitude, final NotificationCenter.NotificationListener listener){
		final String url = getCSAPIOperationUri(1003);
		final GeocodedAddress operation = new GeocodedAddress();
		final String X_BBVA_UUID = Tools.getDeviceID(context);
		final RequestInformation request = GeocodedAddress.getRequest(X_BBVA_UUID, latitude, longitude);
		return invokeOperation(null, url, 2, false, request, operation, null, listener);
	}

	public OperationInformation getAdressLike(final String address, final NotificationCenter.NotificationListener listener){
		final String url = getCSAPIOperationUri(1001);
		final GeocodedAddresses operation = new GeocodedAddresses();
		final String X_BBVA_UUID = Tools.getDeviceID(context);
		final RequestInformation request = GeocodedAddresses.getRequest(X_BBVA_UUID, address);
		return invokeOperation(null, url, 2, false, request, operation, null, listener);
	}

	public OperationInformation getRouteSummary(final GeographicCoordinates src, final GeographicCoordinates dst, final NotificationCenter.NotificationListener listener){
		final String url = getCSAPIOperationUri(1002);
		final RouteSummaries operation = new RouteSummaries();
		final String X_BBVA_UUID = Tools.getDeviceID(context);
		final RequestInformation request = RouteSummaries.getRequest(X_BBVA_UUID, src, dst);
		return invokeOperation(null, url, 2, false, request, operation, null, listener);
	}

	/**
	 * String.replace substitutes every occurrence of the token with the encoded value. A null
	 * value is encoded as "". The path is returned unchanged when path or token is null, when the
	 * token is absent, or when encoding returns null.
	 */
	public static String replaceUrlToken(final String path, final String token, 
			final String value) {
		String realPath = path;

		if (realPath!=null && token!=null && realPath.contains(token)) {
			String v = value!=null ? value : "";
			v = XmlHttpClient.encode(v);
			if (v!=null) {
				realPath = realPath.replace(token, v);
			}
		}

		return realPath;
	}

}
