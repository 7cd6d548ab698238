/*
 * Sends a session ping with an empty request and hands the parsed JSON response to the inherited
 * result handling. setup runs the base setup first and then overwrites the notification, method,
 * URL and request, so these values take precedence over anything the base set.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;

public class PingSessionJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "PingSessionJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.PingSessionJsonOperation";

    public PingSessionJsonOperation(ToolBox toolbox) {
	super(toolbox);
    }

    /**
     * Gets the process.
     * 
     * @return the process
     */
    @Override
    public String getProcess() {
	return null;
    }

    @Override
    public void setup() {
	super.setup();
	notificationToPost = OPERATION_ID;
	setupMethod();
	setupURL();
	setupRequest();
    }

    private void setupMethod() {
	method = 3;
    }

    private void setupURL() {
	// The resulting URL is also written to the log.
	url = setupBaseUrl(4);
	Tools.logLine("PingSessionJsonOperation", "Target URL: " + url);
    }

    private void setupRequest() {
	request = new XmlHttpClient.RequestInformation(null, null);
    }

    /**
     * Method called for processing the server JSON response.
     * 
     * @throws JSONException it occurs when the JSON data cannot be processed.
     */
    @Override
    protected void processResponse() throws JSONException {
	super.processResponse();
	// rootObject is filled by super.processResponse, so processResult must come after it.
	processResult(rootObject);
    }

}
