/*
 * Ends the session on the server with a JSON operation that has no request content. setup sets the
 * method, the URL from setupBaseUrl(2) and an empty request after super.setup; the reply is
 * handled entirely by the base class.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;

/**
 * Delete the session from the mobile server.
 */
public class DeleteSessionJsonOperation extends BaseJsonOperation {

	// DEBUG
	private static final String TAG = "DeleteSessionJsonOperation";

	// OPERATION
	public static String OPERATION_ID = "BBVA.Buzz." + TAG;
	
	
	public DeleteSessionJsonOperation(ToolBox toolbox) {
		super(toolbox);
	}	

	@Override
	public String getProcess() {
		return getString(R.string.exit);
	}
	

	//------------------------------
	// SETUP
	//------------------------------

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// These assignments follow super.setup, so they replace anything it set.
		setupMethod();
		setupURL();
		setupRequest();
	}
	
	private void setupMethod() {
		method = 4;
	}
	
	private void setupURL() {
		url = setupBaseUrl(2);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {
		// Both arguments are null, so this operation sends no content.
		request = new XmlHttpClient.RequestInformation(null, null);
	}

	//------------------------------
	// RESPONSE ENTITY
	//------------------------------

	@Override
	protected void processResponse() throws JSONException {
		// Let the superclass process the response.
		super.processResponse();
	}
	
}
