/*
 * Fetches the list of devices for the logged-in user through a JSON call and turns the reply into
 * Device objects, each with its own list of App entries. setup sets method 1, builds the URL from
 * setupBaseUrl with key 124 and creates an empty request. Once the base class has parsed the
 * reply, processResponse finds the payload, records the outcome through processResult and then
 * builds the devices. devicesFromJSON calls appsFromJSON once for each device, and getDevices
 * hands back whatever list was built.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.Device;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveDevicesJsonOperation extends BaseLoggedJsonOperation {

    //region /Constants

    private static final String TAG = "RetrieveDevicesJsonOperation";

    /**
     * Operation ID used to notify the observer.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveDevicesJsonOperation";

    //endregion

    //region /Variables

    /**
     * Retrieved devices. Starts null.
     */
    private List<Device> devices;

    //endregion

    //region /1 - Lifecycle methods

    public RetrieveDevicesJsonOperation(ToolBox toolbox) {
        super(toolbox);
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
        // No placeholders are replaced here, so the URL is used exactly as setupBaseUrl returns
        // it.
        String baseURL = this.setupBaseUrl(124);

        //Assign the URL
        this.url = baseURL;

        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    /**
     * Setup the request value
     */
    private void setupRequest() {
        // Both request parts are null, so this operation builds no request body of its own.
        this.request = new XmlHttpClient.RequestInformation(null, null);
    }

    //endregion

    //region /7 - Response processing

    /**
     * Process the service response.
     */
    @Override
    protected void processResponse() throws JSONException {
        // Base processing runs first. The code below only reads rootObject and does nothing when
        // it is null.
        super.processResponse();

        //Process response
        if (this.rootObject != null) {
            JSONObject responseObject = null;

            // With the flag on, the payload is expected under "retrieveDevicesResponse". If that
            // key is absent or is not an object, optJSONObject gives null and the root object is
            // used instead.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = this.rootObject.optJSONObject("retrieveDevicesResponse");
            }

            if (responseObject == null) {
                responseObject = this.rootObject;
            }

            //If there's an object
            if (responseObject != null) {
                // processResult runs before the devices are read, so the result is recorded even
                // when the reply has no "devices" array.
                this.processResult(responseObject);

                // Becomes null when the "devices" array is absent and an empty list when the array
                // is empty.
                this.devices = this.devicesFromJSON(responseObject);
            }
        }
    }

    /**
     * Keeps the array order and skips entries that are not JSON objects. For example, [{...}, 5,
     * {...}] yields two devices.
     */
    private List<Device> devicesFromJSON(JSONObject jsonObject) {
        List<Device> devices = null;
        JSONArray devicesArray = jsonObject.optJSONArray("devices");

        if (devicesArray != null) {
            devices = new ArrayList<Device>();

            int count = devicesArray.length();

            for (int i = 0; i < count; i++) {
                JSONObject deviceObject = devicesArray.optJSONObject(i);

                if (deviceObject != null) {
                    // Null when this device has no "apps" array, and it is passed to Device
                    // unchanged.
                    List<Device.App> listApps = this.appsFromJSON(deviceObject);

                    Device device = new Device(JSONParser.optString(deviceObject, "id"),
                            JSONParser.optString(deviceObject, "alias"),
                            listApps);
                    devices.add(device);
                }
            }
        }

        return devices;
    }

    /**
     * Works like devicesFromJSON: returns null without an "apps" array and skips entries that are
     * not objects.
     */
    private List<Device.App> appsFromJSON(JSONObject jsonObject) {
        List<Device.App> apps = null;
        JSONArray appsArray = jsonObject.optJSONArray("apps");

        if (appsArray != null) {
            apps = new ArrayList<Device.App>();

            int count = appsArray.length();

            for (int i = 0; i < count; i++) {
                JSONObject appObject = appsArray.optJSONObject(i);

                if (appObject != null) {
                    // The "statusCode" text is turned into a status by appStatusForStatusCode, and
                    // both dates are read with optISODate.
                    Device.App app = new Device.App(JSONParser.optString(appObject, "code"),
                            JSONParser.optString(appObject, "description"),
                            JSONParser.optString(appObject, "icon"),
                            Device.App.appStatusForStatusCode(JSONParser.optString(appObject, "statusCode")),
                            JSONParser.optString(appObject, "statusDescription"),
                            JSONParser.optISODate(appObject, "registrationDate"),
                            JSONParser.optISODate(appObject, "lastAccessDate"));
                    apps.add(app);
                }
            }
        }

        return apps;
    }

    //endregion

    //region /8 - Results

    /**
     * Returns the retrieved devices.
     * @return Devices list
     */
    public List<Device> getDevices() {
        // Null until a response with a "devices" array has been processed. The stored list itself
        // is returned, not a copy.
        return this.devices;
    }

    //endregion
}
