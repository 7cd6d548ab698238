/*
 * Checks connectivity by downloading a small text file from the configured server and reporting
 * one of three outcomes to a listener. start asks the toolbox's Updater for the file, naming this
 * object as the receiver of the completion notification, and notificationPosted then classifies
 * the response. A failed or empty download, or no Updater to ask, reports onResultCheckConnection;
 * a body that is exactly "OK" reports onResultServiceUnavailable; any other body reports
 * onResultCheckConnectionAuthentication.
 */
package com.rensatec.buzz.commons.tools;

import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient.OperationInformation;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter.NotificationListener;

import java.io.UnsupportedEncodingException;

public class CaptivePortalTester implements NotificationListener {

	public interface CaptivePortalTesterListener {
		void onResultCheckConnection();
		void onResultCheckConnectionAuthentication();
		void onResultServiceUnavailable();
	}

	private static final String DOWNLOAD_NOTIFICATION = "com.rensatec.buzz.commons.tools.CaptivePortalContentsDownloader.notification";
	public static final String TAG = "CaptivePortalContentsDownloader";
	
	private ToolBox toolbox;
	private CaptivePortalTesterListener listener;
	/**
	 * Static, so checks from different instances never run their request or result handling at the
	 * same time; listener methods are called while it is held.
	 */
	private static final Object lock = new Object();
	
	public CaptivePortalTester(ToolBox toolbox, CaptivePortalTesterListener listener) {
		this.toolbox = toolbox;
		this.listener = listener;
	}
	
	public void start() {
		downloadFile();
	}
	
	private Updater getUpdater() {
		Updater updater = null;
		if (toolbox != null) {
			updater = toolbox.getUpdater();
		}
		return updater;
	}
	
	private void downloadFile() {
		synchronized (lock) {
			// The server base is picked from the table by target and environment, then the check
			// file path is appended.
			String url = Constants.TARGET_SERVERS[Constants.TARGET][Constants.ENVIRONMENT] + "/captive/portal_check.txt";
			OperationInformation op = doDownload(url);
			// A null operation means no request was started, so a connection failure is reported
			// at once.
			if (op == null) {
				notifyResultCheckConnection();

			}
		}
	}
	
	private OperationInformation doDownload(String url) {
		OperationInformation operation = null;
		Updater updater = getUpdater();
		if (updater != null && url != null) {
			operation = updater.retrieveResource(url, 1, DOWNLOAD_NOTIFICATION, null, this);
		}
		return operation;
	}

	public void notificationPosted(String name, Object data) {
		// Other notification names are ignored, and data that is not an OperationInformation
		// produces no callback at all.
		if (DOWNLOAD_NOTIFICATION.equals(name)) {
			if (data instanceof OperationInformation) {
				OperationInformation operationInformation = (OperationInformation) data;
				HttpResponse response = operationInformation.getServerResponse();
				if (response != null) {
					if (response.hasError()) {
						onReceivedUrlFailed();
						Tools.logLine(TAG, "Error receiving file contents!");
					} else {
						byte[] chunk = response.getContent();
						if (chunk != null && chunk.length > 0) {
							onReceivedUrlContents(chunk);
						} else {
							onReceivedUrlFailed();
						}
					}
				} else {
					onReceivedUrlFailed();
				}
			}

		}
	}
	
	private void onReceivedUrlFailed() {
		synchronized (lock) {
			notifyResultCheckConnection();
		}
	}

	private synchronized void onReceivedUrlContents(byte[] contents) {
		synchronized (lock) {
			try {				
				if (contents == null)
					notifyResultCheckConnectionAuthentication();
				else {
					String actualContents = new String(contents, "UTF-8");
					// The match is exact and case-sensitive, so a body of "OK\n" or "ok" is
					// treated as other content.
					if (actualContents.equals("OK"))
						notifyResultServiceUnavailable();
					else
						notifyResultCheckConnectionAuthentication();
				}
			} catch (UnsupportedEncodingException e) {
				notifyResultCheckConnectionAuthentication();
			}
		}
	}

	private void notifyResultServiceUnavailable() {
		if (listener != null) {
			listener.onResultServiceUnavailable();
		}
	}

	private void notifyResultCheckConnection() {
		if (listener != null) {
			listener.onResultCheckConnection();
		}
	}
	
	private void notifyResultCheckConnectionAuthentication() {
		if (listener != null) {
			listener.onResultCheckConnectionAuthentication();
		}
	}
}
