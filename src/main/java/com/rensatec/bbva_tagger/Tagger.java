package com.rensatec.bbva_tagger;

import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.rensatec.mcb.MCBConfiguration;
import com.rensatec.mcb.MCBManager;
import com.rensatec.sumidero.Sumidero;
import com.rensatec.sumidero.SumideroConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Static entry point that sends each event to up to four analytics services, chosen by the use
 * flags. All state is static, so there is one setup per process.
 */
public class Tagger {
    private final static String TAG = "Tagger";
    /**
     * The flags are read both in configuration and in every send. Set them before configuration,
     * because only services enabled at that moment get a client built, and a send to an unbuilt
     * one has nothing to call.
     */
    public static Boolean useGAN = false;
    public static Boolean useMAT = false;
    public static Boolean useSUMIDERO = false;
    public static Boolean useSiteCatalyst = false;
    public static Boolean TRACE_ALLOWED = false;

    /**
     * Every send method checks this. Until configuration has run, sends only log a line and reach
     * no service.
     */
    private static Boolean IS_SETUP_TAGGER=false;
    private static String MAT_APPLICATION_NAME;
    private static String MAT_APPLICATION_KEY;
    private static String APP_LANGUAGE;
    private static String APP_VERSION;
    private static String APP_COUNTRY;
    private static String LAST_LOGGED_USER;

    private static Sumidero sumidero;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static MCBManager MAT;

    /**
     * Builds a client for each enabled service from setupData. Calling it again replaces those
     * clients. MAT also reports app details immediately, so each call sends one such log.
     */
    public static void configuration(Context context,setupTagger setupData) {
        /* Google Analytics configuration */
        if (Tagger.useGAN) {
            analytics = GoogleAnalytics.getInstance(context);
            analytics.setLocalDispatchPeriod(setupData.getGANLocalDispatchPerior());
            tracker = analytics.newTracker(setupData.getGanID());
            tracker.enableExceptionReporting(setupData.getGANExceptionReporting());
            tracker.enableAdvertisingIdCollection(setupData.getGANAdvertisingIdCollection());
            tracker.enableAutoActivityTracking(setupData.getGANAutoActivityTracking());
        }

        /* MAT Configuration */
        if (Tagger.useMAT) {
            MAT = new MCBManager(context, setupData.getTrustAllCertificates());
            // This is always true here, because the block only runs when useMAT is set.
            MAT.setEnabled(Tagger.useMAT);
            MAT.setTrace(Tagger.TRACE_ALLOWED);
            MAT_APPLICATION_NAME = setupData.getMATAppName();
            MAT_APPLICATION_KEY = setupData.getAppKey();
            // MAT keeps this setup-time user. Later location logs send it, not the user of the
            // event.
            LAST_LOGGED_USER = setupData.getLastLoggedCustomerId();
            APP_LANGUAGE = setupData.getAppLanguage();
            APP_VERSION = setupData.getAppVersion();
            APP_COUNTRY = setupData.getAppCountry();
            MAT.setMATServerAuthority(setupData.getServerAuthority());
            MAT.setMATServerSchemeName(setupData.getServerScheme());
            MAT.setPlatformPrefix(setupData.getPlatformPrefix());
            MAT.setConfiguration(new MCBConfiguration(setupData.getMATMethods()));
            if(Tagger.TRACE_ALLOWED){
                Log.d("TAGGER LOG", "MAT SETUP" + "\n NAME: " + MAT_APPLICATION_NAME);
            }
            MAT.invokeLogAppDetails(MAT_APPLICATION_NAME, MAT_APPLICATION_KEY, APP_COUNTRY, APP_LANGUAGE, APP_VERSION, LAST_LOGGED_USER, null,null, null, setupData.getSession());
        }


        /* Sumidero Configuration */
        if (Tagger.useSUMIDERO) {
            sumidero = new Sumidero(context,Tagger.useSUMIDERO,Tagger.TRACE_ALLOWED);

            sumidero.setAppName(setupData.getAppName());
            sumidero.setAppVersion(setupData.getAppVersion());
            sumidero.setAppGlobalId(setupData.getAppGlobalId());
            sumidero.setAppCountry(setupData.getAppCountry());
            sumidero.setChannel(setupData.getChannel());
            sumidero.setEnvironment(setupData.getEnvironment());

            SumideroConfiguration configuration = new SumideroConfiguration(Tagger.useSUMIDERO, setupData.getMaxSeverityLevel(), setupData.getHydraURLList(), setupData.getNumberOfRetries(), setupData.getWaitBetweenAllServersRetry(),
                                                                            setupData.getSumideroName(), setupData.getSumideroURLList(), setupData.getSumideroNumberOfRetries(), setupData.getSumideroWaitBetweenAllServersRetry(), setupData.getSumideroNotificationsQueueSize(),  setupData.getPathToMethod());

            sumidero.initialize(configuration, setupData.getSession());
            if(Tagger.TRACE_ALLOWED){
                Log.d("TAGGER LOG","SUMIDERO SETUP"+"\n NAME: "+setupData.getAppName());
            }
        }

        // These are stored even when MAT is off, overwriting the values the MAT block set from the
        // same setupData.
        APP_COUNTRY= setupData.getAppCountry();
        APP_VERSION=setupData.getAppVersion();
        APP_LANGUAGE=setupData.getAppLanguage();

        /* SiteCatalyst Configuration */
        if (Tagger.useSiteCatalyst) {
            Config.setContext(context);
            if(Tagger.TRACE_ALLOWED){
                Config.setDebugLogging(true);
            }
        }
        // This is set only after every enabled client has been built.
        Tagger.IS_SETUP_TAGGER=true;
    }

    public static void collectLiveData() {
        if (Tagger.useSiteCatalyst) {
            Config.collectLifecycleData();
        }
    }

    public static void pauseLiveData() {
        if (Tagger.useSiteCatalyst) {
            Config.pauseCollectingLifecycleData();
        }
    }

    /**
     * Sends one event to every enabled service. For SiteCatalyst this is a trackAction, so calling
     * sendAction for the same event records it twice.
     */
    public static void sendOperation(dataTagger dataToSend) {
        if(Tagger.IS_SETUP_TAGGER) {
            if (Tagger.useGAN) {
                // The severity becomes the action text, e.g. level 3 gives action "3" under
                // category "Operations".
                tracker.send(new HitBuilders.EventBuilder().setCategory("Operations").setAction(Integer.toString(dataToSend.getSeverityLevel())).setLabel(dataToSend.getEventName()).build());
                if(Tagger.TRACE_ALLOWED){
                    Log.d("TAGGER LOG","GAN EVENT: "+ dataToSend.getEventName() + "Response Result: " + dataToSend.getSeverityLevel());
                }
            }
            if (Tagger.useMAT) {
                // The method log takes the language from the event, while the location log below
                // uses the language given at setup.
                boolean result= MAT.invokeLogInvokedAppMethod(MAT_APPLICATION_NAME, MAT_APPLICATION_KEY, APP_COUNTRY, dataToSend.getAppLanguage(), APP_VERSION, dataToSend.getEventName(), dataToSend.getUserId(), dataToSend.getAggregationDetails(), dataToSend.getFullDetails(), dataToSend.getResponseTime());
                if(Tagger.TRACE_ALLOWED){
                    Log.d("TAGGER LOG","RESULT MAT OPERATION: "+ result);
                }
                // A location is sent only when both coordinates are non-zero, so a point with
                // either coordinate exactly 0 is not sent to MAT.
                if(dataToSend.getLongitude()!=0 && dataToSend.getLatitude()!=0) {
                    result = MAT.invokeLogDeviceLocation(MAT_APPLICATION_NAME, MAT_APPLICATION_KEY, APP_COUNTRY, APP_LANGUAGE, APP_VERSION, dataToSend.getLatitude(), dataToSend.getLongitude(), LAST_LOGGED_USER, null, null, null);
                    if (Tagger.TRACE_ALLOWED) {
                        Log.d("TAGGER", "RESULT MAT OPERATION WITH LOCATION: " + result);
                    }
                }
            }
            if (Tagger.useSUMIDERO) {
                if(Tagger.TRACE_ALLOWED){
                    Log.d("TAGGER LOG"," LANG = "+dataToSend.getAppLanguage()+ "\n USER " + dataToSend.getUserId()+ "\n VISITOR ID "+dataToSend.getVisitorId());
                }
                // Sumidero receives the coordinates as they are, including 0 when unset.
                sumidero.postToSumidero(dataToSend.getAppLanguage(), dataToSend.getUserId(), dataToSend.getVisitorId(), dataToSend.getResponseTime(), dataToSend.getPath(), dataToSend.getAggregationDetails(), dataToSend.getFullDetails(), dataToSend.getSeverityLevel(), dataToSend.getLatitude(),dataToSend.getLongitude(), dataToSend.getLocation());
            }
            if (Tagger.useSiteCatalyst) {
                if(Tagger.TRACE_ALLOWED){
                    Log.d("TAGGER LOG","SiteCatalyst event "+ dataToSend.getSiteCatalystEventName());
                }
                Analytics.trackAction(dataToSend.getSiteCatalystEventName(), dataToSend.getSiteCatalystEventData());
            }
        }else{
            Log.d("TAGGER LOG","You must first setup BBVA Tagger");
        }
    }

    /**
     * Reaches only SiteCatalyst, as a state rather than an action.
     */
    public static void sendState(dataTagger dataToSend) {
        if(Tagger.IS_SETUP_TAGGER) {
            if (Tagger.useSiteCatalyst) {
                if(Tagger.TRACE_ALLOWED){
                    Log.d("TAGGER LOG","SiteCatalyst State: "+ dataToSend.getSiteCatalystEventName());
                }
                Analytics.trackState(dataToSend.getSiteCatalystEventName(), dataToSend.getSiteCatalystEventData());
            }
        }else{
            Log.d("TAGGER LOG","You must first setup BBVA Tagger");
        }
    }

    /**
     * Reaches only SiteCatalyst.
     */
    public static void sendAction(dataTagger dataToSend) {
        if(Tagger.IS_SETUP_TAGGER) {
            if (Tagger.useSiteCatalyst) {
                if(Tagger.TRACE_ALLOWED){
                    Log.d("TAGGER LOG","SiteCatalyst Action: "+dataToSend.getSiteCatalystEventName());
                }
                Analytics.trackAction(dataToSend.getSiteCatalystEventName(), dataToSend.getSiteCatalystEventData());
            }
        }else{
            Log.d("TAGGER LOG","You must first setup BBVA Tagger");
        }
    }
}
