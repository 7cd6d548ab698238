/*
 * Sends app telemetry notifications as JSON to sink servers whose URLs come from a Hydra client.
 * The object is built with enabled and trace flags, receives app details through setters, and only
 * starts sending after initialize configures Hydra and sets initialized; until then up to two
 * notifications are held in PendingNotifications. Each post after initialization first flushes the
 * held ones, then builds the JSON, looks up the URL list for sumideroName and posts
 * asynchronously, with the response listener moving to the next URL on error. The lock field
 * guards the pending queue and the usePendingNotifications flag.
 */
package com.rensatec.sumidero;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.rensatec.sumidero.errors.SumideroNotInitializedException;
import com.rensatec.sumidero.io.HttpClient;
import com.rensatec.sumidero.io.UpdaterHttpClient;
import com.rensatec.sumidero.logging.Logger;
import com.rensatec.sumidero.logging.SumideroLogger;
import com.rensatec.sumidero.tools.Tools;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import io.github.brinotia.hydra.client.HydraClientFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Sumidero {

	private static final String TAG = "Sumidero";

	private SumideroConfiguration sumideroConfiguration;

	private Context context;
	private HttpClient httpClient;
	private Logger logger;

	private String appName;
	private String appGlobalId;
	private String appCountry;
	private String appVersion;
	private String channel;
	private String environment;
	private String uid;

	private boolean enabled;
	private String sessionId;
	private int screenWidthInDp;
	private int screenHeightInDp;

	/**
	 * Set true only by initialize, and only when enabled and the configuration's useSink are both
	 * true; postToSumidero branches on it.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * Starts true and is switched off the first time the queue is flushed, after which the queue
	 * is never used again.
	 */
	private AtomicBoolean usePendingNotifications = new AtomicBoolean(false);
	private PendingNotifications pendingNotifications;
	/**
	 * Static, so one lock is shared by every Sumidero instance.
	 */
	private static final Object lock = new Object();

	public Sumidero(Context context, boolean enabled, boolean trace) {
		this.context = context;
		this.enabled = enabled;
		this.httpClient = new UpdaterHttpClient(context, trace);
		this.logger = new SumideroLogger(trace);

		this.usePendingNotifications.set(true);
		// Capacity 2: only the first two notifications posted before initialization are kept.
		this.pendingNotifications = new PendingNotifications(2);
	}

	public void initialize(SumideroConfiguration sumideroConfigurationParam,
			String sessionId) {

		// While disabled, initialize returns without any checks and initialized stays false, so
		// later posts are neither sent nor buffered.
		if (this.enabled) {

			if (this.httpClient == null)
				throw new SumideroNotInitializedException(
						"Sumidero: Unable to initialize; httpClient is null");
			if (this.logger == null)
				throw new SumideroNotInitializedException(
						"Sumidero: Unable to initialize; logger is null");

			if (sumideroConfigurationParam == null)
				throw new SumideroNotInitializedException(
						"Sumidero: Unable to initialize; configuration data missing");

			// With useSink false the configuration is not stored and initialized stays false, so
			// sendNotification, which reads sumideroConfiguration, is never reached.
			if (sumideroConfigurationParam.getUseSink()) {
				this.sumideroConfiguration = sumideroConfigurationParam;
				this.sessionId = sessionId;
				this.screenWidthInDp = Tools.getScreenWidthInDp(this.context);
				this.screenHeightInDp = Tools
						.getScreenHeightInDp(this.context);

				// Copying into a LinkedHashSet drops duplicate Hydra URLs while keeping their
				// configured order.
				LinkedHashSet<String> hydraServers = new LinkedHashSet<String>();
				hydraServers.addAll(this.sumideroConfiguration.getHydraURLList());

				/* Hydra: Configure client */
				HydraClientFactory
						.config(hydraServers)
						/* Hydra: without refresh */
						.withoutHydraServerRefresh()
						.withoutAppsRefresh()
						/* Hydra: retry operations */
						.andNumberOfRetries(
								this.sumideroConfiguration
										.getNumberOfRetries())
						.waitBetweenAllServersRetry(
								this.sumideroConfiguration
										.getWaitBetweenAllServersRetry())
						.build();

				// Set only after the Hydra client is built, so a throw from the builder leaves the
				// instance uninitialized.
				this.initialized.set(true);
				logLine(TAG, "Sumidero: Hydra initialized correctly");
			}
		}
	}

	/**
	 * Shorter form: eventName is passed as the path, and responseTime and both detail strings are
	 * null, so those keys are left out of the JSON.
	 */
	public void postToSumidero(String appLanguage, String userId,
			String visitorId, String eventName, int severityLevel,
			float latitude, float longitude, String location) {
		String aggregationDetails = null;
		String fullDetails = null;
		String responseTime = null;
		postToSumidero(appLanguage, userId, visitorId, responseTime, eventName,
				aggregationDetails, fullDetails, severityLevel, latitude,
				longitude, location);
	}

	public void postToSumidero(String appLanguage, String userId,
			String visitorId, String responseTime, String path,
			String aggregationDetails, String fullDetails, int severityLevel,
			float latitude, float longitude, String location) {

		if (this.initialized.get() == true) {
			try {

				// Held notifications are posted before the new one, so sends start in posting
				// order.
				sendPendingNotifications();

				SumideroNotification notification = new SumideroNotification(
						appLanguage, userId, visitorId, responseTime, path,
						aggregationDetails, fullDetails, severityLevel,
						latitude, longitude, location);
				sendNotification(notification);
			}

			catch (Throwable e) {
				logLine(TAG, "Sumidero error while posting.");
				logThrowable(TAG, e);
			}

		} else {
			if (this.enabled && this.usePendingNotifications.get() == true) {
				logLine(TAG,
						"Sumidero: Hydra not initialized yet. Saved notification in pending notifications.");
				SumideroNotification notification = new SumideroNotification(
						appLanguage, userId, visitorId, responseTime, path,
						aggregationDetails, fullDetails, severityLevel,
						latitude, longitude, location);
				synchronized (lock) {
					// Checked again inside the lock because a concurrent flush may switch the flag
					// off between the outer check and entering this block.
					if (this.usePendingNotifications.get() == true) {
						if (this.pendingNotifications != null) {
							this.pendingNotifications.add(notification);
						}
					}
				}
			}
		}
	}

	private void sendPendingNotifications() throws InterruptedException,
			ExecutionException {
		if (this.usePendingNotifications.get()) {
			// Held notifications are sent while holding lock, so each blocking Hydra lookup here
			// also delays any other thread waiting on the queue.
			synchronized (lock) {
				if (this.pendingNotifications != null) {
					if (!this.pendingNotifications.isEmpty()) {
						for (SumideroNotification notification : this.pendingNotifications
								.getNotifications()) {
							sendNotification(notification);
						}
						// Reached only when every send returned; if one throws, the clear and the
						// flag change are both skipped, so the next post retries the whole queue.
						this.pendingNotifications.clear();
					}
				}

				this.usePendingNotifications.set(false);
			}
		}
	}

	private void sendNotification(SumideroNotification notification)
			throws InterruptedException, ExecutionException {
		// Solo se notifica si el nivel de la notificacion
		// es igual o inferior al nivel maximo de sumidero.
		if (notification.getSeverityLevel() <= this.sumideroConfiguration
				.getMaxSeverityLevel()) {
			// The URL lookup runs before the JSON is built, so a failed lookup stops the send even
			// when the JSON would be valid.
			Iterator<String> sumideroUrlIterator = getUrlIterator();
			String jsonString = getJSONFromData(notification);
			// jsonString is null when building the JSON threw, for example on a NaN latitude,
			// which JSONObject.put rejects.
			if (jsonString != null) {
				notify(sumideroUrlIterator, jsonString, notification.getPath());
			} else {
				logLine(TAG, "Sumidero error. String to send is null");
			}
		}
	}

	/**
	 * The future's failure reaches postToSumidero as ExecutionException or InterruptedException
	 * and is logged there.
	 */
	private Iterator<String> getUrlIterator() throws InterruptedException,
			ExecutionException {
		// Bloquea el thread actual
		LinkedHashSet<String> hydraSumideroURLList = HydraClientFactory
				.hydraClient()
				.getAsync(this.sumideroConfiguration.getSumideroName()).get();

		// This iterator is shared by notify and the listener, so each retry consumes the next URL
		// of this one list.
		return hydraSumideroURLList.iterator();
	}

	private void notify(final Iterator<String> sumideroUrlIterator,
			final String jsonString, final String method) {

		// Each call consumes one URL: with URLs a and b, a is posted first, an error response
		// leads to a post to b, and a second error ends with the all-urls-failed log.
		if (sumideroUrlIterator.hasNext()) {

			try {
				final String sumideroUrl = getNextSumideroUrl(sumideroUrlIterator);
				logLine(TAG, "New sumidero request: Method " + method + " with "
						+ sumideroUrl);

				this.httpClient.asyncPost(sumideroUrl, jsonString,
						getListener(sumideroUrl, method, jsonString,
								sumideroUrlIterator));
			} catch (Throwable t) {
				// Only errors thrown while starting the post land here; error responses are
				// handled by the listener.
				logThrowable(TAG, t);
			}

		} else {
			logLine(TAG,
					"Sumidero doesn't have any urls left to try to notify method "
							+ method);
		}
	}

	private NotificationCenter.NotificationListener getListener(final String url,
			final String method, final String jsonString,
			final Iterator<String> sumideroUrlIterator) {

		NotificationCenter.NotificationListener listener = new NotificationCenter.NotificationListener() {

			@Override
			public void notificationPosted(String notification, Object postedObject) {

				JSONParser parser = JSONParserResponse.getJSONParser(postedObject);

				// Responses whose parser is not a JsonHttpOperation are ignored, with no retry and
				// no log.
				if (parser instanceof JsonHttpOperation) {
					JsonHttpOperation response = (JsonHttpOperation) parser;

					if (response.hasError()) {
						// Hay error: no se ha notificado correctamente.

						if (sumideroUrlIterator.hasNext()) {
							// hay mas urls: se prueba a notificar con ellas.
							logLine(TAG, "Sumidero error: Method " + method
									+ " with " + url + ". Trying with next url.");
							// Continues with the same iterator, so no URL is tried twice for one
							// notification.
							Sumidero.this.notify(sumideroUrlIterator, jsonString, method);

						} else {
							// no hay mas urls: se da por perdida la
							// notificacion.
							logLine(TAG,
									"Sumidero error: After trying all sumidero urls, request didn't work. Method "
											+ method + " with " + url);
						}

					} else {
						// No hay error: se ha notificado correctamente.
						logLine(TAG, "Sumidero successful response: Method "
								+ method + " with " + url + " ");
					}
				}
			}
		};

		return listener;
	}

	/**
	 * Returns null when exhausted; notify calls it only after hasNext is true, so there it always
	 * gets a URL.
	 */
	private String getNextSumideroUrl(Iterator<String> sumideroUrlIterator) {
		if (sumideroUrlIterator.hasNext()) {
			return sumideroUrlIterator.next();
		}
		return null;
	}

	/**
	 * Returns null for a null notification or when serialization throws. App fields come from the
	 * setters, device data from Build and the screen size from initialize; most optional keys are
	 * written only when non-empty.
	 */
	private String getJSONFromData(SumideroNotification sumideroNotification) {
		String result = null;
		if (sumideroNotification != null) {
			String appLanguage = null;
			String userId = null;
			String visitorId = null;
			String platform = Constants.SUMIDERO_PLATFORM_PREFIX;
			String platformVersion = Build.VERSION.RELEASE;
			int width = screenWidthInDp;
			int height = screenHeightInDp;
			String device = null;
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			if (manufacturer != null && model != null) {
				device = new StringBuilder(manufacturer).append(" ").append(
						model).toString();
			}
			String timestamp = null;
			String method = null;
			String path = null;
			String aggregationDetails = null;
			String fullDetails = null;
			String responseTime = null;
			double latitude = 0.0;
			double longitude = 0.0;
			String coordinates = null;
			String language = null;
			String gmt = null;
			String connection = null;
			String datetime = null;
			String status = null;

			// Sacamos el metodo de negocio
			path = sumideroNotification.getPath();
			// method is the name mapped from the path in pathToMethod, falling back to the path
			// itself when the map is null or has no entry; the lookup uses the full path because
			// truncation to PATH_MAX_LENGTH comes afterwards, and a null path leaves method null
			// and its key out.
			if (path != null) {
				HashMap<String, String> pathToMethodHashMap = this.sumideroConfiguration
						.getPathToMethod();
				if (pathToMethodHashMap == null) {
					method = path;
				} else {
					method = pathToMethodHashMap.get(path);
					if (method == null) {
						method = path;
					}
				}
			}

			// Truncamos el path
			path = Tools.trunc(path, Constants.PATH_MAX_LENGTH);

			aggregationDetails = sumideroNotification.getAggregationDetails();
			fullDetails = sumideroNotification.getFullDetails();
			responseTime = sumideroNotification.getResponseTime();
			Locale locale = Locale.getDefault();
			if (locale != null) {
				language = locale.getLanguage();
			}

			TimeZone tz = TimeZone.getDefault();
			int offsetInMilliseconds = tz.getOffset(System.currentTimeMillis());

			// Integer division truncates toward zero: an offset of -16200000 ms gives hours 4 and
			// minutes 30, formatted as 04:30 and signed below as -04:30.
			int hours = Math.abs((offsetInMilliseconds / (60 * 60 * 1000)));
			int minutes = Math.abs((offsetInMilliseconds / (60 * 1000)) % 60);
			// Locale.US keeps the digits ASCII whatever the device locale.
			String offset = String.format(Locale.US, "%02d:%02d", hours, minutes);
			// The sign comes from the raw offset because hours and minutes were made absolute.
			String finalOffset = new StringBuilder(
					(offsetInMilliseconds >= 0) ? "+" : "-").append(offset)
					.toString();

			gmt = finalOffset;

			appLanguage = sumideroNotification.getAppLanguage();
			userId = sumideroNotification.getUserId();
			visitorId = sumideroNotification.getVisitorId();

			// Defaults to 3g, which also stands if reading the Wi-Fi state throws; only a non-null
			// WifiInfo with a network id of 0 or more counts as wifi.
			boolean connected3g = true;
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null && wifiInfo.getNetworkId() >= 0) {
					connected3g = false;
				} else {
					connected3g = true;
				}
			} catch (Throwable e) {
				logThrowable(TAG, e);
			}

			if (connected3g) {
				connection = "3g";
			} else {
				connection = "wifi";
			}

			// timestamp is the raw millisecond value and datetime the same instant formatted by
			// Tools.formatISOTime.
			long timeStampLong = sumideroNotification.getTimeStamp();
			timestamp = String.valueOf(timeStampLong);
			datetime = Tools.formatISOTime(new Date(timeStampLong));

			status = String.valueOf(sumideroNotification.getSeverityLevel());

			latitude = sumideroNotification.getLatitude();
			longitude = sumideroNotification.getLongitude();

			coordinates = sumideroNotification.getLocation();

			try {

				JSONObject mainObject = new JSONObject();

				mainObject.put("appName", this.appName);
				mainObject.put("appGlobalId", this.appGlobalId);
				mainObject.put("appCountry", this.appCountry);
				mainObject.put("channel", this.channel);
				mainObject.put("environment", this.environment);
				mainObject.put("appVersion", this.appVersion);
				mainObject.put("platform", platform);
				mainObject.put("platformVersion", platformVersion);
				mainObject.put("width", width);
				mainObject.put("height", height);

				if (!TextUtils.isEmpty(method)) {
					mainObject.put("method", method);
				}
				if (!TextUtils.isEmpty(device)) {
					mainObject.put("device", device);
				}
				if (!TextUtils.isEmpty(path)) {
					mainObject.put("path", path);
				}
				if (!TextUtils.isEmpty(aggregationDetails)) {
					mainObject.put("aggregationDetails", aggregationDetails);
				}
				if (!TextUtils.isEmpty(fullDetails)) {
					mainObject.put("fullDetails", fullDetails);
				}
				if (!TextUtils.isEmpty(responseTime)) {
					mainObject.put("responseTime", responseTime);
				}
				if (!TextUtils.isEmpty(status)) {
					mainObject.put("status", status);
				}

				if (!TextUtils.isEmpty(this.uid)) {
					mainObject.put("uid", this.uid);
				}
				// Latitude and longitude are always written, even when 0.0, unlike the optional
				// string keys.
				mainObject.put("latitude", latitude);
				mainObject.put("longitude", longitude);
				if (!TextUtils.isEmpty(coordinates)) {
					mainObject.put("location", coordinates);
				}
				if (!TextUtils.isEmpty(language)) {
					mainObject.put("lang", language);
				}
				if (!TextUtils.isEmpty(appLanguage)) {
					mainObject.put("appLang", appLanguage);
				}
				if (!TextUtils.isEmpty(userId)) {
					mainObject.put("userId", userId);
				}
				if (!TextUtils.isEmpty(visitorId)) {
					// The key is spelled visitorID, unlike the field name, so receivers must match
					// it exactly.
					mainObject.put("visitorID", visitorId);
				}
				mainObject.put("connection", connection);
				if (!TextUtils.isEmpty(datetime)) {
					mainObject.put("datetime", datetime);
				}
				if (!TextUtils.isEmpty(gmt)) {
					mainObject.put("gmt", gmt);
				}
				if (!TextUtils.isEmpty(timestamp)) {
					mainObject.put("timestamp", timestamp);
				}
				if (!TextUtils.isEmpty(this.sessionId)) {
					mainObject.put("session", this.sessionId);
				}
				result = mainObject.toString();

				logLine(TAG, result);

			} catch (Throwable e) {
				logThrowable(TAG, e);
			}
		}

		return result;
	}

	public void setAppGlobalId(String appGlobalId) {
		this.appGlobalId = appGlobalId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppCountry(String appCountry) {
		this.appCountry = appCountry;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	/**
	 * Added to the JSON only when non-empty.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Affects only later initialize calls and pre-initialization buffering; an instance already
	 * initialized keeps sending.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	private void logLine(Object tag, String message) {
		if (this.logger != null) {
			this.logger.logLine(tag, message);
		}
	}

	private void logThrowable(Object tag, Throwable t) {
		if (this.logger != null) {
			this.logger.logThrowable(tag, t);
		}
	}

	/**
	 * True only after initialize ran with enabled and useSink both true and the Hydra client was
	 * built.
	 */
	public boolean isInitialized() {
		return this.initialized.get();
	}

}
