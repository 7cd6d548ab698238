package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the access token for one device. The method value is 1, the URL comes from
 * setupBaseUrl(128), and the request has no body.
 */
public class RetrieveDeviceAccessTokenJsonOperation extends BaseLoggedJsonOperation {

    //region /Constants

    private static final String TAG = "RetrieveDeviceAccessTokenJsonOperation";

    /**
     * Operation ID used to notify the observer.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveDeviceAccessTokenJsonOperation";

    //endregion

    //region /Variables

    private String deviceId;

    /**
     * Retrieved access token. Starts null.
     */
    private String accessToken;

    //endregion

    //region /1 - Lifecycle methods

    public RetrieveDeviceAccessTokenJsonOperation(ToolBox toolbox, String deviceId) {
        super(toolbox);

        this.deviceId = deviceId;
    }

    //endregion

    //region /3 - Execution

    /**
     * Returns the operation's process
     * @return Implemented process
     */
    @Override
    public String getProcess() {
        return this.getString(R.string.automatic_access);
    }

    //endregion

    //region /6 - Setup


    /**
     * Setup the operation
     */
    @Override
    public void setup() {
        super.setup();

        this.notificationToPost = OPERATION_ID;

        //Setup the method and URL
        this.setupMethod();
        // setupURL uses the deviceId field as it is when setup runs. A later change to it needs
        // setup to run again.
        this.setupURL();
        this.setupRequest();
    }

    /**
     * Setup the method value
     */
    private void setupMethod() {
        this.method = 1;
    }

    /**
     * Setup the URL value
     */
    private void setupURL() {
        String baseURL = this.setupBaseUrl(128);

        //Interpolate the device id
        baseURL = Updater.replaceUrlToken(baseURL, "{deviceId}", this.deviceId);

        // The appCode token is always filled with the fixed value scmbbva.
        baseURL = Updater.replaceUrlToken(baseURL, "{appCode}", "scmbbva");

        //Assign
        this.url = baseURL;

        // The logged URL includes the interpolated device id.
        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    /**
     * Setup the request value
     */
    private void setupRequest() {
        this.request = new XmlHttpClient.RequestInformation(null, null);
    }

    //endregion

    //region /7 - Response processing

    /**
     * Process the service response.
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        //Process response
        if (this.rootObject != null) {
            JSONObject responseObject = null;

            // When the wrapper key is absent or not an object, the root object itself is read.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = this.rootObject.optJSONObject("retrieveDeviceAccessTokenResponse");
            }

            if (responseObject == null) {
                responseObject = this.rootObject;
            }

            //If there's an object
            if (responseObject != null) {
                this.processResult(responseObject);

                // The token is read after processResult. It stays null when there is no root
                // object, and optString decides the value for a missing key.
                this.accessToken = JSONParser.optString(responseObject, "accessToken");
            }
        }
    }

    //endregion

    //region /8 - Results

    /**
     * Returns the retrieved access token.
     * @return Access token value
     */
    public String getAccessToken() {
        return this.accessToken;
    }

    //endregion
}
