/*
 * Connects the application to the push SDK library, acting as its listener. The constructor
 * configures the library at once. registerUser and deleteUser unregister the device first and keep
 * the user to register in pendingUser. The onDeviceDeletedOnPushPlatform callback then registers
 * that pending user, and messages with code 200 are passed on to the application.
 */
package com.rensatec.buzz.commons.tools;

import android.os.Bundle;
import android.text.TextUtils;

import com.rensatec.beeper.sdk.BBVAPushLibrary;
import com.rensatec.beeper.sdk.interfaces.BBVAPushListener;
import com.rensatec.beeper.sdk.model.ProviderMessage;
import com.rensatec.beeper.sdk.model.SDK_Response;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;

public class PushManager implements BBVAPushListener
{
	private static final String TAG = "PushManager";

	private BuzzApplication app;
	private BBVAPushLibrary library;
	private String pendingUser = null;

	public PushManager(BuzzApplication app)
	{
		this.app = app;
		setupPushLibrary(app);
	}

	private void setupPushLibrary(BuzzApplication app)
	{
		library = new BBVAPushLibrary(app);
		setLibraryParameters(this);
	}

	public void setLibraryParameters(BBVAPushListener listener)
	{
		if (library != null)
		{
			// Any nonzero ENVIRONMENT maps to 1.
			int environment = (Constants.ENVIRONMENT == 0) ? (0) : (1);

			library.setPushSDKConfigurationParameters
			(
					environment, Constants.BBVA_PUSH_APP_ID, Constants.BBVA_PUSH_APP_KEY, Constants.GCM_SENDER_ID, listener
			);

			library.setApplicationPushNotificationsEnabled(true);
			library.setUserUnique(true);
			library.setMessagesAckEnabled(false);
		}
	}

	public boolean isApplicationPushNotificationsEnabled()
	{
		return (library != null) && (library.isApplicationPushNotificationsEnabled());
	}


	public void setApplicationPushNotificationsEnabled(boolean applicationPushNotificationsEnabled)
	{
		if (library != null) library.setApplicationPushNotificationsEnabled(applicationPushNotificationsEnabled);
	}

	/**
	 * Registration happens in two steps: unregister here, then register in
	 * onDeviceDeletedOnPushPlatform.
	 */
	public void registerUser(String user)
	{
		if (!TextUtils.isEmpty(user) && library != null)
		{
			String lastUser = library.getLastRegisteredUser();

			// The unique-user setting is on and a different user is registered, so that user is
			// removed first; if the same user is already registered, nothing happens.
			if (library.isUserUnique() && !TextUtils.isEmpty(lastUser) && !lastUser.equals(user))
			{
				pendingUser = user;
				library.unregisterDeviceOnPushPlatform(lastUser);
			}
			else if (TextUtils.isEmpty(lastUser))
			{
				pendingUser = user;
				library.unregisterDeviceOnPushPlatform(user);
			}

		}
	}

	public void processPushNotification(Bundle receivedBundle)
	{
		if (library != null && receivedBundle != null)
		{
			library.processPushNotification(receivedBundle);
		}
	}

	@Override
	public void onDeviceDeletedOnPushPlatform(SDK_Response actionResponse)
	{
		Tools.logLine(TAG, "onDeviceDeletedOnPushPlatform");

		// pendingUser is cleared afterwards, so each unregister triggers at most one registration.
		if (library != null && pendingUser != null)
		{
			library.registerUserOnPushPlatform(pendingUser, "5.0", "");
		}

		pendingUser = null;
	}

	@Override
	public void onMessageReceivedFromPushPlatform(SDK_Response actionResponse)
	{
		Tools.logLine(TAG, "onMessageReceivedFromPushPlatform");

		// Only a response with code 200 is forwarded; other codes are dropped.
		if (app != null && actionResponse != null && actionResponse.getCode() == 200)
		{
			ProviderMessage data = actionResponse.getData();
			app.processPushNotification(data);
		}
	}

	@Override
	public void onMessageUpdatedFromPushPlatform(SDK_Response actionResponse)
	{
		Tools.logLine(TAG, "onMessageUpdatedFromPushPlatform");
	}

	@Override
	public void onUserCreatedOnPushPlatform(SDK_Response actionResponse)
	{
		Tools.logLine(TAG, "onUserCreatedOnPushPlatform");

		if (library != null && actionResponse != null)
		{
			// A 201 response is only logged here; no state changes.
			if (actionResponse.getCode() == 201)
			{
				String deviceId, user;

				deviceId = library.getDeviceId();
				user = library.getLastRegisteredUser();

				Tools.logLine(TAG, "User " + user + " created with device id: " + deviceId);
			}
		}
	}

	@Override
	public void onUserUpdatedOnPushPlatform(SDK_Response actionResponse)
	{
		Tools.logLine(TAG, "onUserUpdatedOnPushPlatform");
	}

	public void deleteUser(String user)
	{
		if (!TextUtils.isEmpty(user) && library != null)
		{
			String lastUser = library.getLastRegisteredUser();

			if (!TextUtils.isEmpty(lastUser) && lastUser.equals(user))
			{
				// Clearing pendingUser keeps the unregister callback from registering anyone
				// again.
				pendingUser = null;
				library.unregisterDeviceOnPushPlatform(lastUser);
			}
		}
	}

}
