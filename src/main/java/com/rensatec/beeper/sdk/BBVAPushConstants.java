/*
 * Holds the push SDK's shared constants: notification names, storage key names and REST client
 * settings. Server URLs, root paths and operation paths sit in parallel arrays indexed first by
 * target and then by environment (0 production, 1 pre-production, 2 development), and operation
 * paths take a third index from the operation codes at the end.
 */
package com.rensatec.beeper.sdk;

public class BBVAPushConstants {

    /**
     * Each notification name is identical to its constant's identifier.
     */
    public static final String kNotificationAppRegisteredOnGCM = "kNotificationAppRegisteredOnGCM";
    public static final String kNotificationTokenUpdatedOnGCM = "kNotificationTokenUpdatedOnGCM";
    public static final String kNotificationAppUnregisteredOnGCM = "kNotificationAppUnregisteredOnGCM";

    public static final String kNotificationReceivedPushMessageFromGCM = "kNotificationReceivedPushMessageFromGCM";
    public static final String kNotificationMessageUpdated = "kNotificationMessageUpdated";
    public static final String kNotificationDeviceDisassociated = "kNotificationDeviceDisassociated";
    public static final String kNotificationUserCreated = "kNotificationUserCreated";
    public static final String kNotificationUserUpdated = "kNotificationUserUpdated";
    public static final String kNotificationMessageConfirmed = "kNotificationMessageConfirmed";

    public static final String DEFAULT_RECEIVED_MESSAGE_STATUS = "RECEIVED";

    public static final String STORE_NAME = "com.rensatec.beeper.sdk.storage_name";

    /**
     * The storage keys below all share the prefix com.rensatec.beeper.sdk.storage.
     */
    public static final String GENERATED_DEVICE_ID_KEY = "com.rensatec.beeper.sdk.storage.generated_device_id_key";

    public static final String APP_TOKEN_KEY = "com.rensatec.beeper.sdk.storage.app_token_key";

    public static final String LAST_REGISTERED_USER_NAME_KEY = "com.rensatec.beeper.sdk.storage.last_registered_user_name_key";

    public static final String APP_UNIQUE_USER_KEY = "com.rensatec.beeper.sdk.storage.app_unique_user_key";

    public static final String USER_PUSH_NOTIFICATIONS_KEY = "com.rensatec.beeper.sdk.storage.user_push_notifications_key";

    public static final String APP_PUSH_NOTIFICATIONS_KEY = "com.rensatec.beeper.sdk.storage.app_push_notifications_key";

    public static final String APP_PUSH_MESSAGES_ACK_KEY = "com.rensatec.beeper.sdk.storage.app_push_messages_ack_key";

    public static final String LAST_STORED_APP_VERSION_KEY = "com.rensatec.beeper.sdk.storage.last_stored_app_version_key";

    public static final String LAST_STORED_ALIAS_KEY = "com.rensatec.beeper.sdk.storage.last_stored_alias_key";

    // RESTClient Data
    private static final int BBVA = 0;
    /**
     * Target identifiers are the first index into TARGET_SERVERS, ROOT_PATHS and TARGET_OPERATION,
     * and TARGET selects BBVA, which is 0.
     */
    private static final int CYBENOR = 1;
    /**
     * Environment identifiers are the column index within each target row, so they must stay
     * within 0 to 2 to match the three entries per row.
     */
    public static final int PRODUCTION_ENVIRONMENT = 0;
    public static final int PRE_PRODUCTION_ENVIRONMENT = 1;
    public static final int DEVELOPMENT_ENVIRONMENT = 2;
    public static final int DEFAULT_ENVIRONMENT = 1;
    public static final int TARGET = BBVA;
    public static final boolean TRACE_OPERATIONS = false;
    public static final boolean TRACE_REMOTE = false;
    public static final boolean TRUST_ALL_CERTIFICATES = false;
    public static final boolean PROXY_ENABLE = false;
    public static final String PROXY = "192.168.10.17";
    public static final int PROXY_PORT = 8877;
    public static final boolean TRACE_ALLOWED = false;
    public static String[][] TARGET_SERVERS =
            {
                    {System.getProperty("buzz.server.url", "https://api.bank.example"),
                     System.getProperty("buzz.server.url", "https://sandbox.services.example"),
                     System.getProperty("buzz.server.url", "https://sandbox.services.example")},
                    {"http://cms.vendor.example",
                     "http://cms.vendor.example",
                     "assets://xml"}
            };
    public static String[][] ROOT_PATHS =
            {
                    {"/notifier",
                     "/notifier",
                     "/notifier"},
                    {"/cms/bbva/push_library/android/json",
                     "/cms/bbva/push_library/android/json",
                     ""}
            };
    /**
     * Indexed as [target][environment][operation], so
     * TARGET_OPERATION[0][1][UPDATE_PUSH_MESSAGE_OPERATION] is [0][1][4] and gives /messages,
     * while every operation of the second target is empty.
     */
    public static String[][][] TARGET_OPERATION =
            {
                    {
                            { "/users", "/users", "/users", "/messages", "/messages"},
                            { "/users", "/users", "/users", "/messages", "/messages"},
                            { "/users", "/users", "/users", "/messages", "/messages"},
                    },
                    {
                            { "", "", "", "", ""},
                            { "", "", "", "", ""},
                            { "", "", "", "", ""},
                    }
            };

    /**
     * Operation codes 0 to 4 are the last index into TARGET_OPERATION, whose rows hold exactly
     * five entries.
     */
    public static final int CREATE_PUSH_USER_OPERATION = 0;
    public static final int UPDATE_PUSH_USER_OPERATION = 1;
    public static final int DISASSOCIATE_DEVICE_OPERATION = 2;
    public static final int CONFIRM_PUSH_MESSAGE_OPERATION = 3;
    public static final int UPDATE_PUSH_MESSAGE_OPERATION = 4;
}
