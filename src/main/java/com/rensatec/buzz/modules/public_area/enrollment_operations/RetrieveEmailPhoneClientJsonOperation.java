/*
 * Fetches a client's email and phone, each with a validation status and display and edit flags.
 * setup records OPERATION_ID, uses method code 1 and base entry 105 with {clientId} replaced, and
 * sends a request with no body. processResponse unwraps the response, gives it to processResult,
 * and then parses the nested "phone" and "email" objects independently. Status strings become enum
 * values through two public static helpers that fall back to UNKNOWN. If a section is missing, its
 * fields keep their Java defaults.
 */
package com.rensatec.buzz.modules.public_area.enrollment_operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveEmailPhoneClientJsonOperation extends BaseJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveEmailPhoneClientJsonOperation";

    private static final String TAG = "RetrieveEmailPhoneClientJsonOperation";

    private String clientId;

    //Result variables
    private String email;
    /**
     * Null while the email section is missing. Once parsed it is never null, because the helper
     * falls back to UNKNOWN.
     */
    private EmailStatus statusEmail;
    private String phoneNumber;
    private PhoneStatus statusPhone;
    /**
     * These four flags default to false until their section is parsed. Inside a parsed section, a
     * missing key yields true, so a response with no "email" object leaves emailDisplayable false,
     * while an "email" object without "displayable" sets it to true.
     */
    private boolean emailDisplayable;
    private boolean emailEditable;
    private boolean phoneNumberDisplayable;
    private boolean phoneNumberEditable;

    public RetrieveEmailPhoneClientJsonOperation(final ToolBox toolbox, final String clientId){
        super(toolbox);

        this.clientId = clientId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.enrollment);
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
        method = 1;
    }

    private void setupURL() {
        String targetURL = setupBaseUrl(105);
        targetURL = Updater.replaceUrlToken(targetURL, "{clientId}", this.clientId);
        url = targetURL;

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        // No data is sent in the request body
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject auxRootObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // If the wrapper key is missing or not an object, the whole root object is used
                // instead.
                auxRootObject = rootObject.optJSONObject("retrieveEmailPhoneClientResponse");
            }

            if (auxRootObject == null) {
                auxRootObject = rootObject;
            }

            if (auxRootObject != null) {
                processResult(auxRootObject);
                infoFromJson(auxRootObject);
            }
        }
    }

    private void infoFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // Each section is parsed on its own, so a missing "phone" object still lets the email
        // fields be filled.
        JSONObject phone = json.optJSONObject("phone");
        phoneInfo(phone);

        JSONObject email = json.optJSONObject("email");
        emailInfo(email);
    }

    private void emailInfo(JSONObject json) {
        if (json == null) {
            return;
        }

        // The address comes from the "email" key inside the "email" object.
        this.email = JSONParser.optString(json, "email");
        this.statusEmail = emailStatusFromEmailStatusString(JSONParser.optString(json, "status"));
        this.emailDisplayable = JSONParser.optBoolean(json, "displayable", true);
        this.emailEditable = JSONParser.optBoolean(json, "editable", true);
    }

    private void phoneInfo(JSONObject json) {
        if (json == null) {
            return;
        }

        // The number comes from the "phone" key inside the "phone" object.
        this.phoneNumber = JSONParser.optString(json, "phone");
        this.statusPhone = phoneStatusFromPhoneStatusString(JSONParser.optString(json, "status"));
        this.phoneNumberDisplayable = JSONParser.optBoolean(json, "displayable", true);
        this.phoneNumberEditable = JSONParser.optBoolean(json, "editable", true);
    }

    public EmailStatus getStatusEmail() {
        return statusEmail;
    }

    public String getEmail() {
        return email;
    }

    public PhoneStatus getStatusPhone() {
        return statusPhone;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * These getters box the primitive fields, so they never return null. Before a response they
     * return false.
     */
    public Boolean isPhoneNumberDisplayable() {
        return this.phoneNumberDisplayable;
    }

    public Boolean isEmailDisplayable() {
        return this.emailDisplayable;
    }

    public Boolean isPhoneNumberEditable() {
        return this.phoneNumberEditable;
    }

    public Boolean isEmailEditable() {
        return this.emailEditable;
    }

    /**
     * Case is ignored: "V" or "v" gives VALIDATED, "N" or "n" gives NOT_VALIDATED, and null, "" or
     * any other value gives UNKNOWN.
     */
    public static EmailStatus  emailStatusFromEmailStatusString(String emailStatusString) {
        EmailStatus emailStatus;
        if (emailStatusString != null && emailStatusString.equalsIgnoreCase("V")) {
            emailStatus = EmailStatus.VALIDATED;
        } else if (emailStatusString != null && emailStatusString.equalsIgnoreCase("N")) {
            emailStatus = EmailStatus.NOT_VALIDATED;
        } else {
            emailStatus = EmailStatus.UNKNOWN;
        }
        return emailStatus;
    }

    /**
     * The phone uses whole words, case ignored, so "validado" gives VALIDATED. "NO VALIDADO" with
     * a space does not match and gives UNKNOWN.
     */
    public static PhoneStatus phoneStatusFromPhoneStatusString(String phoneStatusString) {
        PhoneStatus phoneStatus;
        if (phoneStatusString != null && phoneStatusString.equalsIgnoreCase("VALIDADO")) {
            phoneStatus = PhoneStatus.VALIDATED;
        } else if (phoneStatusString != null && phoneStatusString.equalsIgnoreCase("NOVALIDADO")) {
            phoneStatus = PhoneStatus.NOT_VALIDATED;
        } else {
            phoneStatus = PhoneStatus.UNKNOWN;
        }
        return phoneStatus;
    }

    /**
     * UNKNOWN is the fallback for a missing or unrecognized status string.
     */
    public enum EmailStatus {
        VALIDATED,
        NOT_VALIDATED,
        UNKNOWN
    }

    public enum PhoneStatus {
        VALIDATED,
        NOT_VALIDATED,
        UNKNOWN
    }
}
