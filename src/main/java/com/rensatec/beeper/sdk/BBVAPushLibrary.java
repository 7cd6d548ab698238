package com.rensatec.beeper.sdk;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensatec.beeper.sdk.interfaces.BBVAPushListener;
import com.rensatec.beeper.sdk.io.Updater;
import com.rensatec.beeper.sdk.model.ProviderMessage;
import com.rensatec.beeper.sdk.model.SDK_Response;
import com.rensatec.beeper.sdk.parsing.responses.ConfirmPushMessageResponse;
import com.rensatec.beeper.sdk.parsing.responses.JSONStatusEnabledResponse;
import com.rensatec.beeper.sdk.parsing.responses.UpdatePushMessageResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;
import com.rensatec.beeper.sdk.tools.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * 
 * {@link BBVAPushLibrary} is the main library class
 * 
 * 
 */
public class BBVAPushLibrary implements NotificationCenter.NotificationListener {

	/**
	 * Base application context sent in the constructor
	 */
	private Context application;
	
	private final static String TAG = "BBVAPushLibrary";
	/**
	 * Value to specify the state "received" to a push message
	 */
	public final static String MSG_STATUS_RECEIVED = "RECEIVED";
	/**
	 * Value to specify the state "read" to a push message
	 */
	public final static String MSG_STATUS_READ = "READ";
	/**
	 * Value to specify the state "processed" to a push message
	 */
	public final static String MSG_STATUS_PROCESSED = "PROCESSED";
	/**
	 * Values accepted by setPushSDKConfigurationParameters as platformEnvironment.
	 */
	public static final int PRODUCTION_ENVIRONMENT = 0;
	public static final int PRE_PRODUCTION_ENVIRONMENT = 1;
	

	/**
	 * Notification center in charge of exchanging messages between the different
	 * SDK components and the SDK clients
	 */
	private NotificationCenter notificationCenter;
	/**
	 * {@link ToolBox} contains the Push SDK application common resources
	 */
	private ToolBox toolbox;
	/**
	 * {@link BBVAPushSession} holds the all session parameters
	 */
	private BBVAPushSession session;
	/**
	 * {@link Updater} is an abstraction layer between the SDK and the Push
	 * Platform. All the different calls to the push platform are performed
	 * through this class
	 */
	private Updater updater;
	
	/**
	 * Google Cloud Messaging service object
	 */
	private GoogleCloudMessaging gcm;
	
	/**
	 * Push event interceptor and interpreter of actions sent to client side
	 */
	private BBVAPushListener sdkListener;
	
	/**
	 * BBVAPushLibrary constructor
	 */
	public BBVAPushLibrary(Application base) {
		
		this.application = base;
		
		setupPushApp();
	}

	public void setPushSDKConfigurationParameters(
			int platformEnvironment, String pushPlatformApplicationId, String pushPlatformApplicationKey, String senderId, 
			BBVAPushListener listener) {
		// Defaults the ACK status to "RECEIVED", the same value as MSG_STATUS_RECEIVED.
		setPushSDKConfigurationParameters(platformEnvironment, pushPlatformApplicationId, pushPlatformApplicationKey, senderId, listener, "RECEIVED");
	}
	
	/**
	 * Method to set the global configuration parameters to the SDK
	 * 
	 * @param platformEnvironment the Push Platform environment to send the
	 * 			requests. Expected values :
	 * 				
	 * 				Environments allowed
	 * 						0 = Production
	 * 						1 = Pre-Production
	 * 
	 * @param pushPlatformApplicationId - the registered app id in the push platform
	 * @param pushPlatformApplicationKey - the registered app key in the push platform
	 * @param senderId - the id of the Google Cloud Messaging sender
	 * @param listener the callback listener object
	 * 
	 * @param ackMessageStatus
	 * 				Push Platform message ACK status values:
	 * 						RECEIVED,
	 * 						READ
	 * 						PROCESSED  	
	 * 
	 */
	public void setPushSDKConfigurationParameters(
			int platformEnvironment, 
			String pushPlatformApplicationId, 
			String pushPlatformApplicationKey, 
			String senderId, 
			BBVAPushListener listener, 
			String ackMessageStatus) {
		
		session.setServerEnvironment(platformEnvironment);
		
		session.setSenderID(senderId);
		
		session.setAppID(pushPlatformApplicationId);
		session.setAppKey(pushPlatformApplicationKey);
		
		session.setAckMessage(ackMessageStatus);
		
		setSdkListener(listener);
	}
	
	/**
	 * Performs the initialization of the library common parameters
	 */
	private synchronized void setupPushApp() {

		// All four components are created before any setup call, because toolbox and session take
		// references to each other.
		toolbox = new ToolBox();
		session = new BBVAPushSession();
		notificationCenter = new NotificationCenter(new com.rensatec.buzz.commons.ToolBox.Logger());
		updater = new Updater(toolbox);
		
		toolbox.setup(this.application, session, updater, notificationCenter);
		session.setup(toolbox);
		
		notificationCenter.registerListener("kNotificationReceivedPushMessageFromGCM", this);

		// Obtained eagerly here. The background tasks fetch it again if it is null.
		gcm = GoogleCloudMessaging.getInstance(application);
	}

	/**
	 * This method performs the device registration to the Push Platform. 
	 * In this method the application is registered in the Google Cloud Messaging
	 * and the whole Push registration is performed
	 * 
	 * @param userId User identification
	 * @param applicationVersion Application version to store for the user
	 * @param alias Alias to store for the user
	 * 
	 * If user uniqueness is enabled and a different user is already registered,
	 * the registration fails with code 1002
	 */
	public void registerUserOnPushPlatform(String userId, String applicationVersion, String alias) {
		
		// A user id is required, plus at least one of version or alias. Otherwise the listener
		// gets 400 and nothing is stored or sent.
		if (Tools.isEmpty(userId) || (Tools.isEmpty(applicationVersion) && Tools.isEmpty(alias))) {
			int error = 400;
			
			if (sdkListener != null) {
				sdkListener.onUserCreatedOnPushPlatform(new SDK_Response(error, null));
			}
		}
		else {
			
			boolean errorInRegistration = false;
			
			if (session.isUserUnique()) {
				
				String lastUser = this.session.getLastRegisteredUserID();
				
				// Uniqueness only blocks a different user. With no stored user (first run or after
				// disassociation), or the same user again, registration goes ahead.
				if (lastUser != null && !lastUser.equals(userId)) {
					errorInRegistration = true;
					
					int errorCode = 1002;
					String message = null;
					
					if (sdkListener != null) {
						sdkListener.onUserCreatedOnPushPlatform(new SDK_Response(errorCode, message));
					}
				}
			}

			if (!errorInRegistration) {
				//Store the application parameters
				session.setLastStoredAppVersion(applicationVersion);
				session.setLastStoredAlias(alias);
				
				String appToken = session.getApplicationToken();
				session.setLastRegisteredUserID(userId);
						
				// The action starts as -1 (ACTION_UNDEFINED) and the cached token may be null.
				// registerGCMBackground sets ACTION_CREATE and the fresh token once GCM answers.
				RegistrationData regData = new RegistrationData(-1, appToken);
				
				// Performs the GCM Stuff and device registration at server
				registerAppOnGCM(regData);
			}
		}
	}
	
	/**
	 * This method performs an update of the device in Push Platform with the
	 * given application version and alias.
	 * 
	 * @param userId User identification
	 * @param applicationVersion New application version, ignored if empty
	 * @param alias New alias, ignored if empty
	 */
	public void updateUserOnPushPlatform(String userId, String applicationVersion, String alias) {
		
		if (Tools.isEmpty(userId) || (Tools.isEmpty(applicationVersion) && Tools.isEmpty(alias))) {
			int error = 400;
			
			if (sdkListener != null) {
				sdkListener.onUserUpdatedOnPushPlatform(new SDK_Response(error, null));
			}
		}
		else {
			
			session.setLastRegisteredUserID(userId);
			//store the application parameters
			if (!Tools.isEmpty(applicationVersion)) {
				session.setLastStoredAppVersion(applicationVersion);
			}
			if (!Tools.isEmpty(alias)) {
				session.setLastStoredAlias(alias);
			}
			
			// The listener is registered before the request so the reply has a receiver. It is
			// removed in notificationPosted.
			notificationCenter.registerListener("kNotificationUserUpdated", this);
			updater.updatePushUser(applicationVersion, alias);
		}
	}
	
	/**
	 * This method disassociates the device from the given user in the Push Platform. 
	 * @param userId User identification
	 */
	public void unregisterDeviceOnPushPlatform(String userId) {
		unregisterDeviceOnPushPlatform(userId, false);
	}
	
	/**
	 * Disassociates the device from the given user and, if requested, also
	 * unregisters it in Google Cloud Messaging
	 */
	public void unregisterDeviceOnPushPlatform(String userId, boolean totalUnregistration) {

		String lastUser = this.session.getLastRegisteredUserID();
		
		// Only the currently stored user can be disassociated. Any other id, including null, gets
		// 404 and no server call.
		if (lastUser != null && lastUser.equals(userId)) {
			
			// Session values are cleared before the server call, so they stay cleared even if the
			// disassociation fails.
			session.setLastRegisteredUserID(null);
			session.setLastStoredAlias(null);
			session.setLastStoredAppVersion(null);

			notificationCenter.registerListener("kNotificationDeviceDisassociated", this);
			
			updater.disassociateDevice(userId);

			if (totalUnregistration) {
				// GCM unregistration runs on its own background task and does not wait for the
				// server's disassociation result.
				unregisterGCMBackground();
			}
		}
		else {
			
			String message = null;
			int error = 404;

			sdkListener.onDeviceDeletedOnPushPlatform(new SDK_Response(error, message));
		}
	}

	/**
	 * Performs the registration of the library application in the GCM platform
	 * and the complete device registration
	 */
	private void registerAppOnGCM(RegistrationData regData) {
		
		notificationCenter.registerListener("kNotificationAppRegisteredOnGCM", this);

		registerGCMBackground(regData);
	}

	/**
	 * Method to perform the background call to the Google Cloud Messaging
	 * servers
	 */
	private void registerGCMBackground(final RegistrationData regData) {
		
		// gcm.register blocks on network I/O, so it runs off the main thread. The result comes
		// back through the notification center, not onPostExecute.
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				
				String msg = "";
				
				try {
					// Re-fetched in case the instance obtained in setupPushApp is missing.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(application);
					}

					// With a null regData nothing is posted, so the listener gets no callback.
					if (gcm != null && regData != null) {

						String currentID = session.getSenderID();
						String regId = gcm.register(currentID);
						
						msg = "Device registered, registration id=" + regId;
						regData.setAction(RegistrationData.ACTION_CREATE);
						
						Tools.logLine(TAG, msg);

						// An empty token is only logged. No notification is posted, so the
						// listener never hears back and the kNotificationAppRegisteredOnGCM
						// listener stays registered.
						if (!Tools.isEmpty(regId)) {
							
							session.setApplicationToken(regId);
							
							if (regData != null) {
								regData.setGcmToken(regId);
							}
							
							toolbox.getNotificationCenter().postNotification(
									"kNotificationAppRegisteredOnGCM", regData);
							
						} else {
							
							Tools.logLine(TAG, 
									"GCM returned an empty token Id");					
						}
					}

				} 
				catch (Throwable e) {
					
					msg = "Error :" + e.getMessage();
					Tools.logLine(TAG, msg);
					
					regData.error = true;
					regData.errorMessage = e.getLocalizedMessage();

					toolbox.getNotificationCenter().postNotification(
							"kNotificationAppRegisteredOnGCM", regData);
				}

				return msg;
			}

		}.execute(null, null, null);
	}
	
	/**
	 * Method to perform the background call to Google Cloud Messaging Service
	 * to unregister the device
	 */
	private void unregisterGCMBackground() {
		
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				
				String msg = "";
				
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(application);
					}

					if (gcm != null) {

						gcm.unregister();
						
						msg = "Device unregistered in GCM";						
						Tools.logLine(TAG, msg);
					}

				} 
				catch (Throwable ex) {
					
					Tools.logThrowable(TAG, ex);
				}

				return msg;
			}

		}.execute(null, null, null);
	}
	
	public boolean isApplicationPushNotificationsEnabled() {
		return session.isApplicationPushNotificationsEnabled();
	}

	/**
	 * Setter for Application Push notification enabled
	 * When disabled, received push messages are not processed
	 */
	public void setApplicationPushNotificationsEnabled(boolean pushNotificationEnabled) {
		session.setApplicationPushNotificationsEnabled(pushNotificationEnabled);
	}
	
	public boolean isMessagesAckEnabled() {
		return session.isMessagesAckEnabled();
	}
	
	/**
	 * Setter for messages ACK received
	 * 
	 * Be aware that before enabling ACK of received messages, the whole push notifications
	 * must be enabled in the application via ```setApplicationPushNotificationsEnabled```
	 */
	public void setMessagesAckEnabled(boolean messagesAckEnabled) {
		session.setMessagesAckEnabled(messagesAckEnabled);
	}	
	
	public void setUserPushNotificationsEnabled(
			boolean pushNotificationEnabled, String userId) {
		session.setUserPushNotificationsEnabled(pushNotificationEnabled, userId);
	}
	
	public boolean isUserUnique() {
		return session.isUserUnique();
	}
	
	/**
	 * 	If set to ```true``` User Uniqueness is enabled: registering a user other than
	 * 	the last registered one fails with code 1002
	 */
	public void setUserUnique(boolean userUnique) {
		session.setUserUnique(userUnique);
	}
		
	// ================================================================================
	// ==========================  CALLBACKS FOR NOTIFICATIONS ========================
	// ================================================================================
	
	@Override
	public void notificationPosted(String aNotification, Object info) {

		// Every branch unregisters its own notification first, so each listener is one-shot and
		// fires once per request. The request methods register it again just before the matching
		// updater or GCM call.
		if (aNotification.equals("kNotificationAppRegisteredOnGCM")) {
	
			notificationCenter
					.unregisterListener("kNotificationAppRegisteredOnGCM",
							this);
	
			if (info instanceof RegistrationData) {
				
				//This information is sent by the notification for GCM registration
				RegistrationData regData = (RegistrationData) info;
				
				// An error flag only comes from the catch in registerGCMBackground. It is reported
				// as code 1001 with the exception's localized message.
				if (!regData.isError()) {
					
					String newToken = regData.getGcmToken();
					int action = regData.getAction();
					
					switch (action) {
	
					case RegistrationData.ACTION_CREATE: {
						notificationCenter.registerListener("kNotificationUserCreated", this);
	
						updater.createPushUser(session.getLastRegisteredUserID(), 
								session.getLastStoredAppVersion(), session.getLastStoredAlias());
	
						break;
					}
					case RegistrationData.ACTION_UPDATE: {
						notificationCenter.registerListener("kNotificationUserUpdated", this);
	
						updater.updatePushUser(session.getLastStoredAppVersion(), session.getLastStoredAlias(), newToken);
	
						break;
					}
					default:
						
						if (sdkListener != null) {
							
							int httpCode = 200;
							String message = null;
							
							sdkListener.onUserCreatedOnPushPlatform(new SDK_Response(httpCode, message));
						}
						break;
					}
				}
				else if (sdkListener != null) {
					
					int  errorCode = 1001;
					String errorMessage = regData.errorMessage;
					
					sdkListener.onUserCreatedOnPushPlatform(new SDK_Response(errorCode, errorMessage));
				}
			}
			else {
				
				Tools.logLine(TAG, 
						"Undefined received registration data in kNotificationAppRegisteredOnGCM. Unable to process it");
			}
			
		}
		else if (aNotification.equals("kNotificationDeviceDisassociated")) {
			
			notificationCenter.unregisterListener("kNotificationDeviceDisassociated", this);
			
			// The token is dropped once the disassociation reply arrives, whatever its status
			// code.
			session.setApplicationToken(null);
			
			if (sdkListener != null) {
				
				// getResponseCode always returns a response. 200 is used when the reply carries no
				// JSON status, for example a void DELETE.
				SDK_Response response = getResponseCode(info, 200);
				
				if (response != null) {
					sdkListener.onDeviceDeletedOnPushPlatform(response);
				}
			}
			
		}
		else if (aNotification.equals("kNotificationUserCreated")) {
	
			notificationCenter.unregisterListener("kNotificationUserCreated", this);
	
			if (sdkListener != null) {

				// Creation replies without a JSON status default to 201.
				SDK_Response response = getResponseCode(info, 201);
				
				if (response != null) {
					sdkListener.onUserCreatedOnPushPlatform(response);
				}
			}
		}	
		else if (aNotification.equals("kNotificationUserUpdated")) {
			
			notificationCenter
					.unregisterListener("kNotificationUserUpdated", this);
	
			if (sdkListener != null) {

				SDK_Response response = getResponseCode(info, 200);
				
				if (response != null) {
					sdkListener.onUserUpdatedOnPushPlatform(response);
				}
			}
		}	
		else if (aNotification.equals("kNotificationMessageConfirmed")) {
			notificationCenter.unregisterListener("kNotificationMessageConfirmed", this);	

			if (info instanceof ConfirmPushMessageResponse) {
				
				ConfirmPushMessageResponse confirmationResult = (ConfirmPushMessageResponse) info;

				ProviderMessage notification = confirmationResult.getNotification();
				
				// The confirmation's own code is the default. It is replaced only if the object is
				// also a JSONStatusEnabledResponse. The original message is attached either way.
				SDK_Response response = getResponseCode(info, confirmationResult.getHttpCode());
				if (response != null && sdkListener != null) {
					response.setData(notification);
					
					sdkListener.onMessageReceivedFromPushPlatform(response);
				}
			}
		}
		else if (aNotification.equals("kNotificationMessageUpdated")) {
	    notificationCenter.unregisterListener("kNotificationMessageUpdated", this);

	    if (info instanceof UpdatePushMessageResponse) {
	        UpdatePushMessageResponse updateMessageResponse = (UpdatePushMessageResponse) info;
	        SDK_Response response = getResponseCode(info, updateMessageResponse.getHttpCode());
	        if (response != null)
	            sdkListener.onMessageReceivedFromPushPlatform(response);
        }
	  }
	}
	
	/**
	 * Returns the Response code successfully extracted from the subclasses of
	 * JSONStatusEnabledResponse Or the default one sent for those subclasses
	 * and especially for those responses like DELETE or others that return void
	 * 
	 * @param postObject the object posted with the notification
	 * @param defaultHTTPCode code used when postObject carries no status
	 * @return the SDK response with the code and result message
	 */
	private SDK_Response getResponseCode(Object postObject,
			int defaultHTTPCode) {
	
		// When postObject carries no status the message is an empty string, not null, unlike the
		// other responses built in this class.
		int httpCode = defaultHTTPCode;
		String message = "";
		
		if (postObject instanceof JSONStatusEnabledResponse) {
	
			JSONStatusEnabledResponse jsonStatusResponse = (JSONStatusEnabledResponse)postObject;
			
			httpCode = jsonStatusResponse.getHttpCode();
			message = jsonStatusResponse.getResultMessage();
		}
		
		return new SDK_Response(httpCode, message);
	}

	/**
	 * Method to set the client callback to the SDK for processing Push SDK
	 * events
	 */
	public void setSdkListener(BBVAPushListener sdkListener) {
		this.sdkListener = sdkListener;
	}
	
	public void processPushNotification(Bundle extras) {
		if (extras != null) {
			String title = extras.getString("title");
			String message = extras.getString("message");
			String extra = extras.getString("extra");
			String number = extras.getString("number");
			String idMessage = extras.getString("idMessage");
			
			// The message id falls back to the "id" key when "idMessage" is missing or empty.
			if (TextUtils.isEmpty(idMessage)) {
			  idMessage = extras.getString("id");
      }
			
			Tools.logLine(TAG, "title:" + title);
			Tools.logLine(TAG, "message:" + message);
			Tools.logLine(TAG, "extra:" + extra);
			Tools.logLine(TAG, "number:" + number);
			Tools.logLine(TAG, "idMessage:" + idMessage);
			
			processPushNotification(title, message, extra, number, idMessage);
		}
	}
	
	private void processPushNotification(String title, String message, String extra, String number, String idMessage) {
		
		ProviderMessage notification = new ProviderMessage(application,
				title, message, extra, number, idMessage);

		// With app notifications disabled the message is dropped and the listener gets no
		// callback.
		if (isApplicationPushNotificationsEnabled()) {
			
			// With ACK on, the listener is called only after the platform confirms, via
			// kNotificationMessageConfirmed. Without it the listener gets 200 at once.
			if (isMessageACKEnabled()) {
				
				notificationCenter.registerListener("kNotificationMessageConfirmed", this);	
				String ackState = session.getAckMessage();
				updater.confirmPushMessage(idMessage, ackState, notification);
			}
			else {
				SDK_Response response = new SDK_Response(200, null);
				
				response.setData(notification);

				sdkListener.onMessageReceivedFromPushPlatform(response);
			}
		}
	}
	
	public void updateMessage(String idMessage, String newState) {

		// The outcome arrives through kNotificationMessageUpdated and is passed to
		// onMessageReceivedFromPushPlatform.
		notificationCenter.registerListener("kNotificationMessageUpdated", this);
		updater.updatePushMessage(idMessage, newState);
	}
	
	public String getGCMToken() {
		return session.getApplicationToken();
	}
	
	public String getDeviceId() {
		return Tools.getDeviceID(application);
	}
	
	public boolean isMessageACKEnabled() {
		return session.isMessagesAckEnabled();
	}
	
	public String getLastRegisteredUser() {
		return session.getLastRegisteredUserID();
	}
	
	/**
	 * {@link RegistrationData} auxiliary class to register state of device and
	 * also the GCM token
	 */
	private class RegistrationData {

		/**
		 * Value for an undefined action
		 */
		public static final int ACTION_UNDEFINED = -1;
		/**
		 * Value to perform a device creation
		 */
		public static final int ACTION_CREATE = 0;
		/**
		 * Value to perform a device update
		 */
		public static final int ACTION_UPDATE = 1;

		/**
		 * Variables for performing the device registration to the GCM and Push
		 * Platform
		 */
		private int action;

		/**
		 * GCM token for registration
		 */
		private String gcmToken;
		
		/**
		 * Hold possible errors produced during registration
		 */
		private boolean error;
		private String errorMessage;

		/**
		 * A new instance always starts without an error. Only the GCM catch block sets error and
		 * errorMessage.
		 */
		public RegistrationData(int action, String gcmToken) {

			this.action = action;
			this.gcmToken = gcmToken;
			this.error = false;
			this.errorMessage = null;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public String getGcmToken() {
			return gcmToken;
		}

		public void setGcmToken(String gcmToken) {
			this.gcmToken = gcmToken;
		}

		public boolean isError() {
			return error;
		}
	}
}
