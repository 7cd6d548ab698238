/*
 * Receives GCM broadcast intents and passes regular push messages on to the app. It asks
 * GoogleCloudMessaging for the intent's message type and ignores send errors and the
 * "SERVICE_NOT_AVAILABLE" type. For a plain message, it hands the intent's extras bundle to the
 * application context if that context implements BBVAPushLibraryInterface. Missing extras, a null
 * context or an application without the interface are only logged.
 */
package com.rensatec.beeper.sdk.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rensatec.beeper.sdk.interfaces.BBVAPushLibraryInterface;
import com.rensatec.buzz.commons.tools.Tools;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Component responsible of handling the received Push Notifications sent by the GCM server. The
 * content of the received Push Notification will be forwarded to the application context, which
 * must implement the {@link com.rensatec.beeper.sdk.interfaces.BBVAPushLibraryInterface}.
 */
public class GCMReceiver extends BroadcastReceiver {

    private static final String TAG = "GCMReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Tools.logLine(TAG, "received Push Notification");

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        final String messageType = gcm.getMessageType(intent);

        // The inner check then accepts only plain messages, so any other type passes through with
        // no action and no result code set.
        if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) &&
                !"SERVICE_NOT_AVAILABLE".equals(messageType)) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Bundle bundle = intent.getExtras();

                if (bundle != null) {
                    if (context != null) {
                        Context applicationContext = context.getApplicationContext();

                        // The application context, not the receiver's context, is tested because
                        // the forwarding contract is placed on the Application object.
                        if (applicationContext instanceof BBVAPushLibraryInterface) {
                            BBVAPushLibraryInterface pushProcessor =
                                    (BBVAPushLibraryInterface) applicationContext;

                            pushProcessor.processPushNotification(bundle);
                        } else {
                            Log.w(TAG, "The application does not implement the " +
                                    "BBVAPushLibraryInterface interface, so GCM Receiver " +
                                    "is unable to forward the received Push Notification");
                        }
                    } else {
                        Log.w(TAG, "The provided context is null, so GCM Receiver is " +
                                "unable to forward the received Push Notification");
                    }
                } else {
                    Tools.logLine(TAG, "The received bundle content is null, so GCM Receiver " +
                            "is unable to forward the received Push Notification");
                }

                // This sits outside the bundle and context checks, so RESULT_OK is set for every
                // plain message, even one that was not forwarded.
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}
