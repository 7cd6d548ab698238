package com.rensatec.mcb;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.rensatec.mcb.handler.ResponseHandler;
import com.rensatec.mcb.http.HttpClient2;
import com.rensatec.mcb.util.LogUtils;

import java.util.Locale;
import java.util.Random;

/**
 * Builds form-encoded tracking queries for the details, position and method actions and sends each
 * one on its own thread. It must be constructed on a thread that has a Looper, because the handler
 * field uses new Handler(), which throws otherwise. Results are posted back to that thread.
 */
public class MCBManager {

    private static final String TAG = "MCBManager";

    /****************************
     * ATTRIBUTES
     ****************************/
    private Context context;
    /**
     * Package-private because SendRequestTask calls it from the worker thread.
     */
    HttpClient2 httpClient;
    private boolean enabled;
    /**
     * If not null, used instead of the default scheme from Constants.
     */
    private String matServerSchemeName;
    /**
     * If not null, used instead of the default server from Constants.
     */
    private String matServerAuthority;
    /**
     * If not null, used instead of the default root path from Constants.
     */
    private String matServerInitialPath;

    private MCBConfiguration configuration;

    /**
     * Sent by every later request through buildCommonParams. Only the details calls set it, and
     * while it is null an empty session value is sent.
     */
    private String sessionId;

    private String platformPrefix;
    /**
     * Built on the first request and then reused, so platformPrefix and the device values are
     * fixed from that point on.
     */
    private String cachedDeviceInfo;

    /****************************
     * CONSTANTS
     ****************************/
    // possible actions
    private static final String ACTION_POSITION = "position";
    private static final String ACTION_DETAILS = "details";

    private static final String KEY_ACTION = "action";

    /**
     * The session id is the timestamp followed by this many characters, so a 10-digit timestamp
     * gives a 30-character id.
     */
    private static final int SESSION_RANDOM_LENGTH = 20;
    private static final String ALPHANUMERIC_CHARS =
            "0123456789" +
                    "abcdefghijklmnopqrstuvwxyz" +
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final String DEFAULT_PLATFORM = "android";

    /**
     * Counted in characters before URL encoding, so the encoded value can be longer.
     */
    private static final int MAX_EXTRA_LENGTH = 100;

    /**
     * Method body variables
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_APP_COUNTRY = "app_country";
    private static final String KEY_APP_LANG = "app_lang";
    private static final String KEY_APP_PLATFORM = "app_platform";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_UID = "uid";
    private static final String KEY_CONNECTION = "connection";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_SESSION = "session";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_OS_LANG = "os_lang";

    /**
     * Method tracking body variables
     */
    private static final String KEY_METHOD = "method";
    private static final String KEY_STEP = "step";
    private static final String KEY_EXTRA1 = "extra1";
    private static final String KEY_EXTRA2 = "extra2";
    private static final String KEY_EXTRA3 = "extra3";

    // possible values for KEY_CONNECTION
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_3G = "3G";

    //el handler queda asociado al Looper del thread que crea el objeto
    private final Handler handler = new Handler();

    /****************************
     * METHODS
     ****************************/
    public MCBManager(Context context) {
        this.context = context;
        this.httpClient = new HttpClient2(false);
        this.enabled = true;
        this.matServerSchemeName = null;
        this.matServerAuthority = null;
        this.matServerInitialPath = null;
        this.cachedDeviceInfo = null;
        this.configuration = null;
    }

    public MCBManager(Context context, boolean debugging) {
        this.context = context;
        this.httpClient = new HttpClient2(debugging);
        this.enabled = true;
        this.matServerSchemeName = null;
        this.matServerAuthority = null;
        this.matServerInitialPath = null;
        this.cachedDeviceInfo = null;
        this.configuration = null;
    }

    /**
     * Seconds since the epoch as a decimal string, left-padded with zeros to at least 10 digits:
     * 123456789 becomes "0123456789". Longer values are returned unchanged.
     */
    private static String getUnixTimestamp() {
        String timestamp =
                Long.toString(System.currentTimeMillis() / 1000);
        int timestampLength = timestamp.length();
        if (timestampLength <= 10) {
            if (timestampLength < 10) {
                StringBuffer prefixBuilder = new StringBuffer();
                int zeroesLeft = 10 - timestampLength;
                for (int i = 0; i < zeroesLeft; i++) {
                    prefixBuilder.append('0');
                }
                timestamp = prefixBuilder.append(timestamp)
                        .toString();
            }
        }
        return timestamp;
    }

    /**
     * Useful when a session identifier is not provided. We generate a new one.
     * @param timestamp unix timestamp represented as string
     * @return the given timestamp followed by SESSION_RANDOM_LENGTH
     *         random alphanumeric characters
     */
    private static String generateSessionId(String timestamp) {
        StringBuffer sb = new StringBuffer(SESSION_RANDOM_LENGTH);
        sb.append(timestamp);
        Random rand = new Random();
        final int alphanumericLength = ALPHANUMERIC_CHARS.length();
        for (int i = 0; i < SESSION_RANDOM_LENGTH; i++)
            sb.append(ALPHANUMERIC_CHARS
                    .charAt(rand.nextInt(alphanumericLength)));
        return sb.toString();
    }

    /**
     * Used to trace invoked app methods from a mobile device. Only methods
     * accepted by the current configuration are traced.
     *
     * @return true if the request has been launched
     */
    private boolean trackInvokedMethod(String appName, String appKey,
                                       String appCountry, String appLang, String appVersion, double latitude,
                                       double longitude, boolean hasLocation, String method, Long step,
                                       String userId, String extra1, String extra2, String extra3) {
        // Unlike the other track methods, this one also needs a configuration. Without one nothing
        // is sent and false is returned.
        boolean sent = false;
        if (enabled && configuration != null) {
            if (configuration.checkTracingOfMethod(method)) {
                String requestId = httpClient.generateRequestId();
                // Index 2 selects the method operation; details uses 0 and position 1.
                String url = buildUrl(2);
                String timestamp = getUnixTimestamp();
                String query = buildMethodQuery(timestamp, appName, appKey,
                        appCountry, appLang, appVersion, latitude,
                        longitude, hasLocation, method, step,
                        userId, extra1, extra2, extra3);
                // The query is built here on the caller's thread, so later changes to sessionId or
                // to the device cache do not alter a request that has already started.
                sent = sendInBackground(url, query, null, requestId);
            }
        }
        return sent;
    }

    /**
     * Used to trace app details. A new session identifier is generated.
     *
     * @return true if the request has been launched
     */
    private boolean trackAppDetails(String appName, String appKey,
                                    String appCountry, String appLang, String appVersion, double latitude,
                                    double longitude, boolean hasLocation, String userId, String extra1,
                                    String extra2, String extra3) {
        boolean sent = false;
        if (enabled) {
            String requestId = httpClient.generateRequestId();
            String url = buildUrl(0);
            String timestamp = getUnixTimestamp();
            // Replaces the shared session before building the query, so this request and every
            // later position or method request carry the new id.
            sessionId = generateSessionId(timestamp);
            String query = buildDetailsQuery(timestamp, appName, appKey,
                    appCountry, appLang, appVersion, latitude, longitude,
                    hasLocation, userId, extra1, extra2, extra3);
            sent = sendInBackground(url, query, null, requestId);
        }
        return sent;
    }

    /**
     * Used to trace app details using the given session identifier.
     *
     * @return true if the request has been launched
     */
    private boolean trackAppDetailsWithSession(String appName, String appKey,
                                               String appCountry, String appLang, String appVersion,
                                               double latitude, double longitude, boolean hasLocation,
                                               String userId, String extra1, String extra2, String extra3,
                                               String session) {
        boolean sent = false;
        if (enabled) {
            String requestId = httpClient.generateRequestId();
            String url = buildUrl(0);
            String timestamp = getUnixTimestamp();
            // A null session is stored as is and sent as an empty session value.
            sessionId = session;
            String query = buildDetailsQuery(timestamp, appName, appKey,
                    appCountry, appLang, appVersion, latitude, longitude,
                    hasLocation, userId, extra1, extra2, extra3);
            sent = sendInBackground(url, query, null, requestId);
        }
        return sent;
    }

    /**
     * Used to trace the device location.
     *
     * @return true if the request has been launched
     */
    private boolean trackPositionRequest(String appName, String appKey,
                                         String appCountry, String appLang, String appVersion, double latitude,
                                         double longitude, boolean hasLocation, String userId, String extra1,
                                         String extra2, String extra3) {
        boolean sent = false;
        if (enabled) {
            String requestId = httpClient.generateRequestId();
            String url = buildUrl(1);
            String timestamp = getUnixTimestamp();
            String query = buildPositionQuery(timestamp, appName, appKey,
                    appCountry, appLang, appVersion, latitude, longitude,
                    hasLocation, userId, extra1, extra2, extra3);
            sent = sendInBackground(url, query, null, requestId);
        }
        return sent;
    }

    /**
     * @param operation index into Constants.TARGET_OPERATION
     */
    private String buildUrl(int operation) {
        // The parts are concatenated verbatim with no separators added here; the setters add the
        // "://" and the leading "/". Each null override falls back to its own entry for
        // Constants.ENVIRONMENT, independently of the others.
        StringBuffer sb = new StringBuffer();
        if (matServerSchemeName != null) {
            sb.append(matServerSchemeName);
        } else {
            sb.append(Constants.TARGET_PROTOCOLS[Constants.ENVIRONMENT]);
        }
        if (matServerAuthority != null) {
            sb.append(matServerAuthority);
        } else {
            sb.append(Constants.TARGET_SERVERS[Constants.ENVIRONMENT]);
        }
        if (matServerInitialPath != null) {
            sb.append(matServerInitialPath);
        } else {
            sb.append(Constants.TARGET_ROOTS[Constants.ENVIRONMENT]);
        }
        sb.append(Constants.TARGET_OPERATION[Constants.ENVIRONMENT][operation]);
        return sb.toString();
    }

    /**
     * @return the query for the "method" action: the common parameters
     *         followed by method and step.
     */
    private String buildMethodQuery(
            String timestamp, String appName, String appKey, String appCountry,
            String appLang, String appVersion,
            double latitude, double longitude, boolean hasLocation,
            String method, Long step,
            String userId, String extra1, String extra2, String extra3) {
        StringBuffer sb = new StringBuffer();
        // The action always comes first. Every other key is present even when its value is null,
        // except latitude and longitude.
        sb.append(KEY_ACTION).append('=').append(
                HttpClient2.urlEncode(KEY_METHOD));
        String commonParams = buildCommonParams(
                timestamp, appName, appKey, appCountry, appLang, appVersion,
                latitude, longitude, hasLocation, userId, extra1, extra2, extra3);
        if (commonParams != null && commonParams.trim().length() > 0) {
            sb.append('&').append(commonParams);
        }
        // method and step are always sent and are empty when null. Only the step overload fills in
        // step.
        sb.append('&').append(KEY_METHOD).append('=');
        if (method != null) {
            sb.append(HttpClient2.urlEncode(method));
        }
        sb.append('&').append(KEY_STEP).append('=');
        if (step != null) {
            sb.append(HttpClient2.urlEncode(step.toString()));
        }
        return sb.toString();
    }

    /**
     * timestamp is in seconds
     * @return the query for the "details" action with the common parameters
     */
    private String buildDetailsQuery(String timestamp, String appName,
                                     String appKey, String appCountry, String appLang, String appVersion,
                                     double latitude, double longitude, boolean hasLocation, String userId,
                                     String extra1, String extra2, String extra3) {

        StringBuffer sb = new StringBuffer();

        sb.append(KEY_ACTION).append('=').append(
                HttpClient2.urlEncode(ACTION_DETAILS));
        String commonParams = buildCommonParams(timestamp, appName, appKey,
                appCountry, appLang, appVersion, latitude, longitude,
                hasLocation, userId, extra1, extra2, extra3);
        if (commonParams != null && commonParams.trim().length() > 0) {
            sb.append('&').append(commonParams);
        }
        return sb.toString();
    }

    /**
     * @return the query for the "position" action with the common parameters
     */
    private String buildPositionQuery(String timestamp, String appName,
                                      String appKey, String appCountry, String appLang, String appVersion,
                                      double latitude, double longitude, boolean hasLocation, String userId,
                                      String extra1, String extra2, String extra3) {

        StringBuffer sb = new StringBuffer();

        //action
        sb.append(KEY_ACTION).append('=').append(
                HttpClient2.urlEncode(ACTION_POSITION));

        String commonParams = buildCommonParams(timestamp, appName, appKey,
                appCountry, appLang, appVersion, latitude, longitude,
                hasLocation, userId, extra1, extra2, extra3);
        if (commonParams != null && commonParams.trim().length() > 0) {
            sb.append('&').append(commonParams);
        }

        return sb.toString();
    }

    /**
     * @return parameters common to the details, position and method requests
     */
    private String buildCommonParams(String timestamp, String appName,
                                     String appKey, String appCountry, String appLang, String appVersion,
                                     double latitude, double longitude, boolean hasLocation, String userId,
                                     String extra1, String extra2, String extra3) {

        StringBuffer sb = new StringBuffer();

        // Never empty, since it always starts with the app_platform key, so the connection key is
        // always joined to it by a single '&'.
        String deviceInfor = getDeviceInfoParams();
        if (deviceInfor != null && deviceInfor.trim().length() > 0) {
            sb.append(deviceInfor);
        }
        sb.append('&').append(KEY_CONNECTION).append('=');
        boolean connectedViaWifi = false;
        try {
            WifiManager wifiManager =
                    (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getNetworkId() is -1 when no Wi-Fi network is connected.
            connectedViaWifi = (wifiInfo != null
                    && wifiInfo.getNetworkId() >= 0);
        } catch (Throwable e) {
            // Any failure here, such as a missing service or permission, leaves the value at "3G".
            // "3G" stands for every case that is not Wi-Fi.
            LogUtils.logError(TAG, e);
            //good chances that it is not via wifi
        }
        if (connectedViaWifi) {
            sb.append(HttpClient2.urlEncode(NETWORK_WIFI));
        } else {
            sb.append(HttpClient2.urlEncode(NETWORK_3G));
        }

        sb.append('&').append(KEY_APP_NAME).append('=');
        if (appName != null) {
            sb.append(HttpClient2.urlEncode(appName));
        }
        sb.append('&').append(KEY_APP_KEY).append('=');
        if (appKey != null) {
            sb.append(HttpClient2.urlEncode(appKey));
        }
        sb.append('&').append(KEY_APP_COUNTRY).append('=');
        if (appCountry != null) {
            sb.append(HttpClient2.urlEncode(appCountry));
        }
        sb.append('&').append(KEY_APP_VERSION).append('=');
        if (appVersion != null) {
            sb.append(HttpClient2.urlEncode(appVersion));
        }
        sb.append('&').append(KEY_USER_ID).append('=');
        if (userId != null) {
            sb.append(HttpClient2.urlEncode(userId));
        }
        // Overloads without a location pass 0, 0 with hasLocation false, so those zeros are never
        // sent. Overloads that take coordinates always pass true.
        if (hasLocation) {
            sb.append('&').append(KEY_LATITUDE).append('=');
            // Double.toString gives, for example, "-3.5", or "1.0E-4" for 0.0001.
            sb.append(HttpClient2.urlEncode(Double.toString(latitude)));
        }
        if (hasLocation) {
            sb.append('&').append(KEY_LONGITUDE).append('=');
            sb.append(HttpClient2.urlEncode(Double.toString(longitude)));
        }
        sb.append('&').append(KEY_SESSION).append('=');
        if (sessionId != null) {
            sb.append(HttpClient2.urlEncode(sessionId));
        }
        sb.append('&').append(KEY_TIMESTAMP).append('=');
        if (timestamp != null) {
            sb.append(HttpClient2.urlEncode(timestamp));
        }
        sb.append('&').append(KEY_OS_LANG).append('=');
        String osLang = null;
        // Read on every request, unlike the device information, so a locale change shows up in
        // later requests.
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            osLang = currentLocale.getLanguage();
            if (osLang != null) {
                sb.append(HttpClient2.urlEncode(osLang));
            }
        }
        sb.append('&').append(KEY_APP_LANG).append('=');
        if (appLang != null) {
            sb.append(HttpClient2.urlEncode(appLang));
        }
        sb.append('&').append(KEY_EXTRA1);
        sb.append('=');
        if (extra1 != null) {
            // Truncated before encoding; see MAX_EXTRA_LENGTH.
            sb.append(HttpClient2.urlEncode(truncateExtra(extra1)));
        }
        sb.append('&').append(KEY_EXTRA2);
        sb.append('=');
        if (extra2 != null) {
            sb.append(HttpClient2.urlEncode(truncateExtra(extra2)));
        }
        sb.append('&').append(KEY_EXTRA3);
        sb.append('=');
        if (extra3 != null) {
            sb.append(HttpClient2.urlEncode(truncateExtra(extra3)));
        }

        return sb.toString();
    }

    /**
     * Adds the appPlatform parameter, the uid, os version and device name (if
     * it can be retrieved)
     */
    private String getDeviceInfoParams() {
        // Filled on first use only. Manufacturer and model are joined with a space; when either is
        // null, the model alone is used, even if it is null.
        if (cachedDeviceInfo == null) {
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            String deviceName = model;
            if (manufacturer != null && model != null) {
                deviceName = new StringBuffer(manufacturer)
                        .append(" ").append(model)
                        .toString();
            }
            String releaseVersion =
                    android.os.Build.VERSION.RELEASE;
            String platformPrefix = this.platformPrefix;
            if (platformPrefix == null) {
                platformPrefix = DEFAULT_PLATFORM;
            }
            String uid = LogUtils.getDeviceUid(context);
            cachedDeviceInfo = new StringBuffer()
                    .append(KEY_APP_PLATFORM).append('=')
                    .append(HttpClient2.urlEncode(platformPrefix))
                    .append('&')
                    .append(KEY_UID).append('=')
                    .append(HttpClient2.urlEncode(uid))
                    .append('&')
                    .append(KEY_OS_VERSION).append('=')
                    .append(HttpClient2.urlEncode(releaseVersion))
                    .append('&')
                    .append(KEY_DEVICE).append('=')
                    .append(HttpClient2.urlEncode(deviceName))
                    .toString();
        }
        return cachedDeviceInfo;
    }

    /**
     * IMPORTANT: this request will operate in the context of a new thread, never
     * the main thread
     * @return true if the tracking request has been accepted (but not
     *         necessarily sent)
     */
    private boolean sendInBackground(final String url, final String query,
                                     final ResponseHandler responseHandler, final String requestId) {
        // Starts one unpooled thread per request and returns true as soon as it starts, before
        // anything is sent. A null url sends nothing and returns false.
        boolean result = false;
        if (url != null) {
            new Thread(new SendRequestTask(this, url, query, responseHandler, requestId)).start();
            result = true;
        }
        return result;
    }

    /**
     * Truncates the extra to MAX_EXTRA_LENGTH characters; null becomes an
     * empty string.
     */
    private String truncateExtra(String extra) {
        String result;
        if (extra != null) {
            // A 150-character extra keeps its first 100 characters; shorter ones pass through
            // unchanged.
            if (extra.length() > MAX_EXTRA_LENGTH) {
                result = extra.substring(0, MAX_EXTRA_LENGTH);
            } else {
                result = extra;
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * IMPORTANT: this method is called from a different thread, not the
     * main one, so it must always post to a final Handler
     */
    final void onSent(String requestId) {
        // Runs on the worker thread; the post moves the work to the handler's thread.
        postEvent(requestId);
    }

    /**
     * IMPORTANT: this method is called from a different thread, not the
     * main one, so it must always post to a final Handler
     */
    private void postEvent(String requestId) {
        handler.post(new PostEventTask(this, requestId));
    }

    /**
     * IMPORTANT: this method is called from a different thread, not the
     * main one, so it must always post to a final Handler
     */
    final void postError(String requestId, Throwable e) {
        handler.post(new PostErrorTask(this, requestId, e));
    }

    final void postResult(String requestId) {
        // Also called from the worker thread, when a NetworkException occurs, and posted the same
        // way as errors.
        handler.post(new PostResultTask(this, requestId));
    }

    final void reportError(String requestId, Throwable e) {
    }

    final void onRequestCompleted(String requestId) {
    }

    final void onRequestNotSent(String requestId) {
    }

    public void abort() {
        httpClient.abort();
    }

    public String getMATServerAuthority() {
        return matServerAuthority;
    }

    public String getMATServerInitialPath() {
        return matServerInitialPath;
    }

    public String getMATServerSchemeName() {
        return matServerSchemeName;
    }

    /**
     * Traces the app details without app language, user id nor extras.
     * A new session is generated.
     */
    public boolean invokeLogAppDetails(String appName, String appKey,
                                       String appCountry, String appVersion,
                                       double latitude, double longitude, boolean hasLocation) {
        return trackAppDetails(appName, appKey, appCountry, null, appVersion,
                latitude, longitude, hasLocation, null, null, null, null);
    }

    /**
     * Traces the app details with a location, using the given session
     * identifier.
     *
     * @return true if the track method has been properly invoked
     */
    public boolean invokeLogAppDetails(String appName, String appKey,
                                       String appCountry, String appLang, String appVersion,
                                       double latitude, double longitude, String userId, String extra1,
                                       String extra2, String extra3, String session) {
        // hasLocation is true here, so the given coordinates are always sent, zeros included.
        return trackAppDetailsWithSession(appName, appKey, appCountry, appLang,
                appVersion, latitude, longitude, true, userId, extra1, extra2, extra3,
                session);
    }

    /**
     * Traces the app details without location, using the given session
     * identifier.
     */
    public boolean invokeLogAppDetails(String appName, String appKey,
                                       String appCountry, String appLang, String appVersion,
                                       String userId, String extra1, String extra2, String extra3,
                                       String session) {
        return trackAppDetailsWithSession(appName, appKey, appCountry, appLang,
                appVersion, 0, 0, false, userId, extra1, extra2, extra3, session);
    }

    /**
     * Traces the app details without location. A new session is generated.
     */
    public boolean invokeLogAppDetails(String appName, String appKey,
                                       String appCountry, String appLang, String appVersion,
                                       String userId, String extra1, String extra2, String extra3) {
        return trackAppDetails(appName, appKey, appCountry, appLang, appVersion,
                0, 0, false, userId, extra1, extra2, extra3);
    }

    /**
     * Traces the app details with a location. A new session is generated.
     */
    public boolean invokeLogAppDetails(String appName, String appKey,
                                       String appCountry, String appLang,
                                       String appVersion,
                                       double latitude,
                                       double longitude,
                                       String userId,
                                       String extra1,
                                       String extra2,
                                       String extra3) {
        return trackAppDetails(appName, appKey, appCountry, appLang, appVersion,
                latitude, longitude, true, userId, extra1, extra2, extra3);
    }

    /**
     * locationProvider is not used.
     * @return true if the method has been properly invoked
     */
    public boolean invokeLogDeviceLocation(
            String appName, String appKey,
            String appCountry, String appVersion, double latitude,
            double longitude, boolean hasLocation, String locationProvider) {
        // Language, user id and extras are null, so they go out as empty values.
        return trackPositionRequest(appName, appKey, appCountry, null,
                appVersion, latitude, longitude, hasLocation, null, null, null, null);
    }

    /**
     * Traces the given location of the device.
     *
     * @return true if the method has been properly invoked
     */
    public boolean invokeLogDeviceLocation(
            String appName, String appKey,
            String appCountry, String appLang, String appVersion,
            double latitude, double longitude, String userId, String extra1,
            String extra2, String extra3) {
        return trackPositionRequest(appName, appKey, appCountry, appLang,
                appVersion, latitude, longitude, true, userId, extra1, extra2, extra3);
    }

    /**
     * Traces an invoked app method, if the configuration allows tracing it.
     *
     * @return true if the method has been properly invoked
     */
    public boolean invokeLogInvokedAppMethod(
            String appName, String appKey,
            String appCountry, String appVersion, double latitude,
            double longitude, boolean hasLocation, String method) {
        return trackInvokedMethod(appName, appKey, appCountry, null,
                appVersion, latitude, longitude, hasLocation, method, null, null,
                null, null, null);
    }

    /**
     * Traces an invoked app method with a location, if the configuration
     * allows tracing it.
     *
     * @return true if the method has been properly invoked
     */
    public boolean invokeLogInvokedAppMethod(
            String appName, String appKey,
            String appCountry, String appLang, String appVersion, String method,
            double latitude, double longitude, String userId, String extra1, String extra2,
            String extra3) {
        return trackInvokedMethod(appName, appKey, appCountry, appLang,
                appVersion, latitude, longitude, true, method, null, userId, extra1, extra2,
                extra3);
    }

    /**
     * Traces a step of an invoked app method, if the configuration allows
     * tracing it.
     *
     * @return true if the method has been properly invoked
     */
    public boolean invokeLogInvokedAppMethod(
            String appName, String appKey,
            String appCountry, String appLang, String appVersion,
            String method, int step, String userId, String extra1, String extra2,
            String extra3) {
        // The int step is boxed to a Long so that it is sent. The other method overloads pass null
        // and send an empty step.
        return trackInvokedMethod(appName, appKey, appCountry, appLang,
                appVersion, 0, 0, false, method, Long.valueOf(step), userId, extra1, extra2, extra3);
    }

    /**
     * Traces an invoked app method without location, if the configuration
     * allows tracing it.
     *
     * @return true if the method has been properly invoked
     */
    public boolean invokeLogInvokedAppMethod(
            String appName, String appKey,
            String appCountry, String appLang, String appVersion,
            String method, String userId, String extra1, String extra2, String extra3) {
        return trackInvokedMethod(appName, appKey, appCountry, appLang,
                appVersion, 0, 0, false, method, null, userId, extra1, extra2, extra3);
    }

    /**
     * Whether this manager is enabled. The default behavior is to have it
     * enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setConfiguration(MCBConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * If disabled, all tracking methods won't do anything.
     * @see #setTrace(boolean)
     */
    public void setEnabled(boolean enabled) {
        // Checked when a track method is called. Requests whose thread has already started still
        // go out.
        this.enabled = enabled;
    }

    /**
     * The authority (without scheme or path) to be used in the requests.
     * Ignored if null.
     */
    public void setMATServerAuthority(String authority) {
        // Inserted verbatim between the scheme and the initial path.
        this.matServerAuthority = authority;
    }

    /**
     * The initial path, if any, to be used in the requests. A leading '/' is
     * added if missing. Ignored if null.
     *
     * @param initialPath
     *          null or an initial path
     */
    public void setMATServerInitialPath(String initialPath) {
        // "api" becomes "/api"; "/api" is kept as is.
        if (initialPath != null) {
            if (initialPath.startsWith("/")) {
                this.matServerInitialPath = initialPath;
            } else {
                this.matServerInitialPath =
                        new StringBuffer("/").append(initialPath)
                                .toString();
            }
        } else {
            this.matServerInitialPath = initialPath;
        }
    }

    /**
     * The scheme name to be used in the requests. This is the part just
     * before "://". Ignored if null. If not null and it does not end with
     * "://", the string "://" will be appended.
     *
     * @param schemeName
     *          null or just the scheme (i.e.: "http" or "https")
     */
    public void setMATServerSchemeName(String schemeName) {
        if (schemeName != null) {
            if (schemeName.endsWith("://")) {
                this.matServerSchemeName = schemeName;
            } else {
                this.matServerSchemeName = new StringBuffer(schemeName)
                        .append("://").toString();
            }
        } else {
            this.matServerSchemeName = schemeName;
        }
    }

    /**
     * The prefix to be used in the "app_platform" part of requests.
     * Default value "android".
     */
    public void setPlatformPrefix(String platformPrefix) {
        // Only read when the device information cache is built on the first request, so this must
        // be set before any tracking call.
        this.platformPrefix = platformPrefix;
    }

    /**
     * Whether or not to log.
     */
    public void setTrace(boolean trace) {
        // Writes a static field, so it affects logging for every manager in the process.
        Constants.TRACE_ALLOWED = trace;
    }

}
