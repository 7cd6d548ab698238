/*
 * Fetches the logged-in customer's manager contact details from a JSON service and exposes them as
 * two model objects. setup runs in a fixed order: base setup, then the notification id, method,
 * URL and finally a request built with null arguments. processResponse runs on the parsed reply in
 * rootObject. When Constants.USE_OPERATION_ROOT_OBJECT is set it looks under the
 * retrieveManagerResponse key and falls back to the root itself. Both the manager and the
 * registration info are read from that same object and are read back through the two getters.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.model.RemoteManagerRegistration;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveManagerJsonOperation extends BaseLoggedJsonOperation{

    private static final String TAG = "RetrieveManagerJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveManagerJsonOperation";

	private RemoteManager remoteManager;
    private RemoteManagerRegistration remoteManagerRegistration;

	public RetrieveManagerJsonOperation(ToolBox toolbox) {
		super(toolbox);
	}

	@Override
	public String getProcess() {
		return getString(R.string.contact_your_manager);
	}
	
	@Override
	public void setup() {
		super.setup();
		// This is assigned after super.setup(), so it stays in place whatever the base setup
		// writes to this field.
		this.notificationToPost = OPERATION_ID;
		
		setupMethod();
		setupURL();
		setupRequest();
	}

	private void setupMethod() {
		this.method = 1;
	}

	private void setupURL() {
		this.url = this.setupBaseUrl(2);
		Tools.logLine(TAG, "Target URL: " + this.url);
	}
	
	private void setupRequest() {
		this.request = new XmlHttpClient.RequestInformation(null, null);
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
        // The manager is cleared before parsing, so a reply without a root object leaves
        // getRemoteManager() returning null rather than an earlier value.
        this.remoteManager = null;

        if (this.rootObject != null) {
			JSONObject responseObject = null;
			// With the flag on, the payload is looked for under retrieveManagerResponse; if that
			// key is absent, optJSONObject yields null and the fallback below uses the whole root
			// object.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = this.rootObject.optJSONObject("retrieveManagerResponse");
			}
			
			if (responseObject == null) {
				responseObject = this.rootObject;
			}
			
			if (responseObject != null) {
				// processResult handles the response first, and then both models are built from
				// this same object.
				processResult(responseObject);
                this.remoteManager = this.remoteManagerFromJSON(responseObject);
                this.remoteManagerRegistration = this.remoteManagerRegistrationFromJSON(responseObject);
			}
		}
	}

    /**
     * Returns a remote manger information received from the server
     * @param responseObject JSON Response cotaining the information
     * @return The remote manager if the provided JSON response object is not null, null otherwise
     */
    private RemoteManager remoteManagerFromJSON(JSONObject responseObject) {
        if (responseObject != null) {
            return new RemoteManager(
                    JSONParser.optString(responseObject, "name"),
                    JSONParser.optString(responseObject, "mobilePhone"),
                    JSONParser.optString(responseObject, "sectionPhone"),
                    JSONParser.optString(responseObject, "generalPhone"),
                    JSONParser.optString(responseObject, "email"),
                    JSONParser.optString(responseObject, "officeName"),
                    JSONParser.optString(responseObject, "officePhone"),
                    JSONParser.optString(responseObject, "officeAddress")
            );
        }
        return null;
    }

    /**
     * Returns a remote manger registration received from the server
     * @param responseObject JSON Response cotaining the information
     * @return The remote manager registration if the provided JSON response object is not null,
     *          null otherwise
     */
    private RemoteManagerRegistration remoteManagerRegistrationFromJSON(JSONObject responseObject) {
        if (responseObject != null) {
            // generalPhone is read here as well as in RemoteManager, so both objects carry the
            // same value from the reply.
            return new RemoteManagerRegistration(
                    JSONParser.optString(responseObject, "generalPhone"),
                    JSONParser.optString(responseObject, "phoneRequestManager"),
                    JSONParser.optString(responseObject, "urlBBVAContigo")
            );
        }
        return null;
    }

    /**
     * This stays null until processResponse has run on a reply with a non-null root object.
     */
    public RemoteManager getRemoteManager() {
		return this.remoteManager;
	}

    public RemoteManagerRegistration getRemoteManagerRegistration() {
        return this.remoteManagerRegistration;
    }
}
