// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, not served by any
// registry): registration hands out a registration id kept on the device per sender, getMessageType
// reads the type of a received c2dm intent, and sendMessageToApp delivers a message to the app as the
// c2dm RECEIVE broadcast that its receiver listens for (used by the start command).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_FROM = "from";

    private static final String PREFS = "gms_gcm";
    private static final String REG_ID_KEY = "registrationId";
    private static final String SENDER_KEY = "senderId";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleCloudMessaging(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Registers the app for messages from the given senders and returns its registration id. The
     * same senders get the same id until unregister.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        SharedPreferences prefs = prefs();
        String regId = prefs.getString(REG_ID_KEY, null);
        if (regId == null || !senders.toString().equals(prefs.getString(SENDER_KEY, null))) {
            regId = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(REG_ID_KEY, regId).putString(SENDER_KEY, senders.toString()).apply();
        }
        return regId;
    }

    public synchronized void unregister() throws IOException {
        prefs().edit().remove(REG_ID_KEY).remove(SENDER_KEY).apply();
    }

    /**
     * The type of a received c2dm intent: its message_type extra, MESSAGE_TYPE_MESSAGE for a plain
     * data message, and null for an intent that is not a c2dm RECEIVE.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Delivers a data message to the app: builds the c2dm RECEIVE intent for the app's package, with
     * the data as extras and the registered sender as "from", and broadcasts it to the app's
     * receiver, as the message service does. Returns false when the app is not registered.
     */
    public static boolean sendMessageToApp(Context context, Bundle data) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(REG_ID_KEY, null) == null) {
            return false;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.addCategory(packageName);
        intent.setPackage(packageName);
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra(EXTRA_FROM, prefs.getString(SENDER_KEY, null));
        context.sendOrderedBroadcast(intent, null);
        return true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
