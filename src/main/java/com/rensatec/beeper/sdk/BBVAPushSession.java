/*
 * Stores an Android app's push-notification settings in a private SharedPreferences file and keeps
 * a few more settings only in memory. setup must run before any persisted getter or setter: it
 * keeps the ToolBox, opens the preferences through the application context, and resets the sender
 * ID, app ID, app key and environment. Each persisted getter builds a key from a fixed name and
 * either the package name or a user ID, then reads the value with a default, caches it in a field
 * and returns it. Each setter updates the field and commits under the same key. The remaining
 * getters and setters only touch fields.
 */
package com.rensatec.beeper.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensatec.beeper.sdk.tools.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;

public class BBVAPushSession {

    private static final String TAG = "BBVAPushSession";

    private ToolBox toolbox;

    /**
     * Stays null if setup received a null toolbox or the toolbox had no application. Every
     * persisted getter then throws a NullPointerException, because its read is outside any try
     * block. The setters catch the error and only log it.
     */
    private SharedPreferences preferences;

    private String applicationToken;
    private boolean applicationPushNotificationsEnabled;
    private boolean userPushNotificationsEnabled;
    private String lastStoredAlias;
    private String lastStoredAppVersion;
    private boolean isUserUnique;
    private String lastRegisteredUserID;
    private int serverEnvironment;
    private boolean messagesAckEnabled;


    private String senderID;
    private String appID;
    private String appKey;
    private String ackMessage;


    public BBVAPushSession() {
        // "RECEIVED" stays the ack message until setAckMessage is called, and setup does not reset
        // it.
        setAckMessage("RECEIVED");
    }


    public void setup(ToolBox toolbox) {

        this.toolbox = toolbox;


        if (this.toolbox != null) {
            final Context context = this.toolbox.getApplication();
            if (context != null) {
                // MODE_PRIVATE limits the file to this app. Every session created in the app opens
                // the same file name, so they all share their stored values.
                preferences = context.getSharedPreferences("com.rensatec.beeper.sdk.storage_name", Context.MODE_PRIVATE);

            }
        }


        // Calling setup again discards any sender ID, app ID or app key set before it, and puts
        // the environment back to 1.
        senderID = null;
        appID = null;
        appKey = null;

        serverEnvironment = 1;

    }


    // Storage keys are prefixed with the hex digest of the package name
    private String getStorageKeyForApp(String keyParam) {

        StringBuilder sb = new StringBuilder();

        // If the package lookup or the digest throws, the error is only logged and the key keeps
        // whatever sb already holds. In the simplest case that is just "-" followed by keyParam.
        try {

            // String.getBytes() uses the platform default charset, so the key depends on that
            // charset as well as on the package name.
            final byte[] bytePackageName = toolbox.getApplication().getPackageName().getBytes();

            final byte[] hashedPackage = Tools.getDigest(bytePackageName);

            int start = 0;
            int end = hashedPackage.length;
            Tools.appendHexString(hashedPackage, start, end, sb);
        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }

        // For a keyParam of "k", the result is the hex text of the digest, then "-", then "k".
        sb.append("-");
        sb.append(keyParam);

        return sb.toString();
    }

    // Storage keys are prefixed with the hex digest of the user ID
    private String getStorageKeyForUser(String key, String user) {

        StringBuilder sb = new StringBuilder();

        try {

            // A null user throws here, the error is caught, and the key falls back to "-" plus
            // key. As a result, all calls with a null user read and write one shared entry.
            final byte[] byteUser = user.getBytes();

            final byte[] hashedUser = Tools.getDigest(byteUser);

            int start = 0;
            int end = hashedUser.length;
            Tools.appendHexString(hashedUser, start, end, sb);
        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }

        sb.append("-");
        sb.append(key);

        return sb.toString();
    }

    /**
     * This method retrieves whether or not it is permitted to use push notifications in the current
     * application.
     *
     * @return <Boolean> Whether or not to use push notifications in the application
     */
    public boolean isApplicationPushNotificationsEnabled() {

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_push_notifications_key");

        // When nothing is stored yet, the app is treated as allowing push notifications.
        applicationPushNotificationsEnabled = preferences.getBoolean(storageKey, true);

        return applicationPushNotificationsEnabled;

    }

    /**
     * This method sets whether or not it is permitted to use push notifications in the current
     * application.
     *
     * @param applicationPushNotificationsEnabled <Boolean> Whether or not to use push notifications in the application
     */
    public void setApplicationPushNotificationsEnabled(boolean applicationPushNotificationsEnabled) {
        this.applicationPushNotificationsEnabled = applicationPushNotificationsEnabled;

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_push_notifications_key");

        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(storageKey, this.applicationPushNotificationsEnabled);

            // commit() writes synchronously and returns a success flag, which is not checked here.
            // The field already holds the new value even if the write fails.
            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }
    }

    /**
     * This method retrieves whether or not a user has permitted use push notifications
     * for the given application.
     *
     * @return <Boolean> Whether or not the user has allowed the use of push notifications in the application
     */
    public boolean isUserPushNotificationsEnabled(String user) {

        final String storageKey = getStorageKeyForUser("com.rensatec.beeper.sdk.storage.user_push_notifications_key", user);

        // The key includes the user ID, so each user has a separate flag. A user with no stored
        // value counts as not having enabled notifications.
        userPushNotificationsEnabled = preferences.getBoolean(storageKey, false);

        return userPushNotificationsEnabled;

    }

    /**
     * This method sets whether or not a user has permitted use push notifications
     * for the given application.
     *
     * @param userPushNotificationsEnabled <Boolean> Whether or not the user has allowed the use of push notifications in the application
     */
    public void setUserPushNotificationsEnabled(boolean userPushNotificationsEnabled, String user) {
        this.userPushNotificationsEnabled = userPushNotificationsEnabled;

        final String storageKey = getStorageKeyForUser("com.rensatec.beeper.sdk.storage.user_push_notifications_key", user);

        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(storageKey, this.userPushNotificationsEnabled);

            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }
    }


    /**
     * This method returns the registered token for the application on the device.
     *
     * @return <String> The token for the application installed in the device.
     */
    public String getApplicationToken() {

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_token_key");

        // Returns null until a token has been stored through setApplicationToken.
        applicationToken = preferences.getString(storageKey, null);

        return applicationToken;

    }

    public void setApplicationToken(String token) {

        this.applicationToken = token;

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_token_key");

        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(storageKey, this.applicationToken);

            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }
    }

    public boolean isUserUnique() {

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_unique_user_key");

        // With no stored value, the user is treated as unique.
        isUserUnique = preferences.getBoolean(storageKey, true);

        return isUserUnique;
    }

    public void setUserUnique(boolean userUnique) {

        isUserUnique = userUnique;

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_unique_user_key");

        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(storageKey, isUserUnique);

            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }

    }

    public String getLastRegisteredUserID() {

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.last_registered_user_name_key");

        // Returns null until setLastRegisteredUserID has stored a value.
        lastRegisteredUserID = preferences.getString(storageKey, null);


        return lastRegisteredUserID;

    }


    public void setLastRegisteredUserID(String userID) {

        this.lastRegisteredUserID = userID;

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.last_registered_user_name_key");

        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(storageKey, this.lastRegisteredUserID);

            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }

    }


    public String getLastStoredAppVersion() {

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.last_stored_app_version_key");

        // Returns null if no version has been stored yet.
        lastStoredAppVersion = preferences.getString(storageKey, null);


        return lastStoredAppVersion;

    }


    public void setLastStoredAppVersion(String appVersion) {

        this.lastStoredAppVersion = appVersion;

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.last_stored_app_version_key");


        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(storageKey, this.lastStoredAppVersion);

            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }

    }

    public String getLastStoredAlias() {

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.last_stored_alias_key");

        // Returns null if no alias has been stored yet.
        lastStoredAlias = preferences.getString(storageKey, null);


        return lastStoredAlias;

    }


    public void setLastStoredAlias(String alias) {

        this.lastStoredAlias = alias;

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.last_stored_alias_key");

        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(storageKey, this.lastStoredAlias);

            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }

    }

    public boolean isMessagesAckEnabled() {

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_push_messages_ack_key");

        // Acknowledgement is on by default when nothing is stored.
        messagesAckEnabled = preferences.getBoolean(storageKey, true);

        return messagesAckEnabled;

    }

    public void setMessagesAckEnabled(boolean messagesAckEnabled) {

        this.messagesAckEnabled = messagesAckEnabled;

        final String storageKey = getStorageKeyForApp("com.rensatec.beeper.sdk.storage.app_push_messages_ack_key");

        try {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(storageKey, this.messagesAckEnabled);

            editor.commit();

        } catch (Throwable error) {
            Tools.logThrowable(TAG, error);
        }

    }

    /**
     * From here on, values exist only in this object and are never written to preferences. A new
     * session or a new setup call starts them again from the constructor or setup defaults.
     */
    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getServerEnvironment() {
        return serverEnvironment;
    }

    public void setServerEnvironment(int serverEnvironment) {
        this.serverEnvironment = serverEnvironment;
    }

    public String getAckMessage() {
        return ackMessage;
    }

    public void setAckMessage(String ackMessage) {
        this.ackMessage = ackMessage;
    }

}
