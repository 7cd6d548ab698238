/*
 * Retrieves the details of one card operation as JSON, identified by cardOperationId. setup sets
 * the method value, fills the id into the URL template and attaches an empty request.
 * processResponse locates the response object, lets the base class read its result, and maps the
 * object's fields into a CardOperationDetails that getCardOperationDetails returns. The id given
 * to the constructor, not any value in the reply, becomes the id of the details.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.CardOperationDetails;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardOperationJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCardOperationJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardOperationJsonOperation";

    /**
     * Substituted into the URL and reused as the id of the parsed details.
     */
    private String cardOperationId;

    private CardOperationDetails cardOperationDetails;

    public RetrieveCardOperationJsonOperation(ToolBox toolbox,
                                              String cardOperationId) {
        super(toolbox);

        this.cardOperationId = cardOperationId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        // These run after the inherited setup, so the url, method and request assigned here
        // replace any values that setup left.
        setupMethod();
        setupURL();
        setupRequest();
    }

    private void setupMethod() {
        // Stores 1 in the inherited method field, which the base class interprets.
        method = 1;
    }

    private void setupURL() {
        // Takes the URL template that setupBaseUrl returns for 111 and replaces its
        // {cardOperationId} placeholder with this instance's id.
        String targetURL = setupBaseUrl(111);

        url = Updater.replaceUrlToken(targetURL,
                "{cardOperationId}",
                cardOperationId);

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        // No body is sent; both constructor arguments of the request are null.
        final byte[] body = null;

        request = new XmlHttpClient.RequestInformation(body, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Cleared first so that a reply without a usable object leaves null, not the details from
        // an earlier run.
        cardOperationDetails = null;

        JSONObject rootObject = this.rootObject;

        if (rootObject != null) {
            JSONObject object = null;

            // When the flag is true, the fields are expected inside a
            // retrieveCardOperationResponse wrapper; if the wrapper is absent, or the flag is
            // false, the root object itself is read.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                object = rootObject.optJSONObject("retrieveCardOperationResponse");
            }

            if (object == null) {
                object = rootObject;
            }

            if (object != null) {
                // The base class reads the result fields before the details are mapped.
                processResult(object);

                cardOperationDetails = getDetailsFromJSON(object);
            }
        }
    }

    /**
     * Returns null only for a null object; otherwise every key is read through JSONParser's opt
     * getters, and hasStatement falls back to false.
     */
    private CardOperationDetails getDetailsFromJSON(JSONObject object) {
        CardOperationDetails details = null;

        if (object != null) {
            CardOperationDetails.Account account = null;

            {
                // The nested block keeps accountObject local; account stays null when the reply
                // has no account object.
                JSONObject accountObject = object.optJSONObject("account");

                if (accountObject != null) {
                    account = new CardOperationDetails.Account(
                            JSONParser.optString(accountObject, "name"),
                            JSONParser.optString(accountObject, "alias"),
                            JSONParser.optString(accountObject, "productName"),
                            JSONParser.optString(accountObject, "number"),
                            JSONParser.optDouble(accountObject, "balance"));
                }
            }

            // The movementTypeCode text is mapped to the same enum that account movements use,
            // through BankAccountMovement's lookup.
            BankAccountMovement.BankAccountMovementType movementType =
                    BankAccountMovement.bankAccountMovementTypeForTypeCode(
                            JSONParser.optString(object,
                                    "movementTypeCode")
                    );

            // The argument order must match the CardOperationDetails constructor exactly; most
            // arguments are Strings, so a swap would still compile.
            details = new CardOperationDetails(
                    cardOperationId,
                    JSONParser.optString(object, "valueDate"),
                    JSONParser.optString(object, "currency"),
                    JSONParser.optDouble(object, "amount"),
                    JSONParser.optDouble(object, "fee"),
                    JSONParser.optString(object, "fuc"),
                    JSONParser.optString(object, "branchCode"),
                    JSONParser.optString(object, "sectorCode"),
                    JSONParser.optString(object, "establishment"),
                    JSONParser.optString(object, "establishmentsAddress"),
                    JSONParser.optString(object, "cardType"),
                    JSONParser.optString(object, "cardDescription"),
                    JSONParser.optString(object, "bank"),
                    JSONParser.optString(object, "office"),
                    JSONParser.optString(object, "place"),
                    JSONParser.optString(object, "phoneNumber"),
                    JSONParser.optString(object, "mobileMarketCode"),
                    JSONParser.optString(object, "mobileMarketDescription"),
                    JSONParser.optDate(object, "prepaidDate"),
                    JSONParser.optString(object, "prepaidBeneficiary"),
                    JSONParser.optString(object, "prepaidId"),
                    JSONParser.optString(object, "pan"),
                    JSONParser.optString(object, "sectorDescription"),
                    JSONParser.optString(object, "subsector"),
                    JSONParser.optString(object, "branchDescription"),
                    JSONParser.optString(object, "establishmentAddressExpanded"),
                    account,
                    JSONParser.optString(object, "operationDate"),
                    JSONParser.optString(object, "conceptId"),
                    JSONParser.optString(object, "conceptDescription"),
                    movementType,
                    JSONParser.optString(object, "movementTypeDescription"),
                    JSONParser.optDouble(object, "currentRate"),
                    JSONParser.optString(object, "description"),
                    JSONParser.optString(object, "canal"),
                    JSONParser.optBoolean(object, "hasStatement", false));
        }

        return details;
    }

    public String getCardOperationId() {
        return cardOperationId;
    }

    public CardOperationDetails getCardOperationDetails() {
        return cardOperationDetails;
    }
}
