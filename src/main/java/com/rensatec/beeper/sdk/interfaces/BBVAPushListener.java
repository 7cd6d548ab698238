package com.rensatec.beeper.sdk.interfaces;

import com.rensatec.beeper.sdk.model.SDK_Response;

/**
 * Callbacks that report push platform outcomes. Each one receives the result as an SDK_Response.
 */
public interface BBVAPushListener {

    // Callbacks related to notifies of user creation, modification, deletion:

    void onUserCreatedOnPushPlatform(SDK_Response response);

    void onUserUpdatedOnPushPlatform(SDK_Response response);

    void onDeviceDeletedOnPushPlatform(SDK_Response response);


    // Callbacks related to notifies of messages received on the device:

    void onMessageReceivedFromPushPlatform(SDK_Response response);
    void onMessageUpdatedFromPushPlatform(SDK_Response response);

}
