/*
 * Retrieves the details of one card transfer as JSON. setup sets the method value, fills
 * cardTransferId into the URL template from setupBaseUrl and sends no body. processResponse finds
 * the response object, lets the base class read its result, and maps the object's fields into a
 * CardTransferDetails. The mapping mirrors the card-operation one, but it reads subsector and
 * address keys instead of movement type, phone and prepaid fields, and it passes the account last.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.CardTransferDetails;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardTransferJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCardTransferJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardTransferJsonOperation";

    /**
     * Placed into the URL and reused as the id of the parsed details.
     */
    private String cardTransferId;

    private CardTransferDetails cardTransferDetails;

    public RetrieveCardTransferJsonOperation(ToolBox toolbox,
                                             String cardTransferId) {
        super(toolbox);

        this.cardTransferId = cardTransferId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        // These run after the inherited setup, so their url, method and request assignments
        // replace any earlier values.
        setupMethod();
        setupURL();
        setupRequest();
    }

    private void setupMethod() {
        method = 1;
    }

    private void setupURL() {
        // Takes the template that setupBaseUrl returns for 110 and replaces its {cardTransferId}
        // placeholder.
        String targetURL = setupBaseUrl(110);

        url = Updater.replaceUrlToken(targetURL,
                "{cardTransferId}",
                cardTransferId);

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        // No body is sent; the request gets null for both arguments.
        final byte[] body = null;

        request = new XmlHttpClient.RequestInformation(body, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Cleared first so that a reply without a usable object leaves null instead of an earlier
        // result.
        cardTransferDetails = null;

        JSONObject rootObject = this.rootObject;

        if (rootObject != null) {
            JSONObject object = null;

            // With the flag set, the fields are looked for inside retrieveCardTransferResponse; if
            // that wrapper is absent, or the flag is off, the root object is used.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                object = rootObject.optJSONObject("retrieveCardTransferResponse");
            }

            if (object == null) {
                object = rootObject;
            }

            if (object != null) {
                // The result fields are read by the base class before the details are built.
                processResult(object);

                cardTransferDetails = getDetailsFromJSON(object);
            }
        }
    }

    /**
     * Returns null only for a null object; hasStatement falls back to false, and account is null
     * when the reply has no account object.
     */
    private CardTransferDetails getDetailsFromJSON(JSONObject object) {
        CardTransferDetails details = null;

        if (object != null) {
            CardTransferDetails.Account account = null;

            {
                JSONObject accountObject = object.optJSONObject("account");

                if (accountObject != null) {
                    account = new CardTransferDetails.Account(
                            JSONParser.optString(accountObject, "name"),
                            JSONParser.optString(accountObject, "alias"),
                            JSONParser.optString(accountObject, "productName"),
                            JSONParser.optString(accountObject, "number"),
                            JSONParser.optDouble(accountObject, "balance"));
                }
            }

            // The argument order must match the CardTransferDetails constructor exactly; nearly
            // every argument is a String, so a swapped pair would still compile.
            details = new CardTransferDetails(
                    cardTransferId,
                    JSONParser.optString(object, "valueDate"),
                    JSONParser.optString(object, "currency"),
                    JSONParser.optDouble(object, "amount"),
                    JSONParser.optDouble(object, "fee"),
                    JSONParser.optString(object, "fuc"),
                    JSONParser.optString(object, "branchCode"),
                    JSONParser.optString(object, "sectorCode"),
                    JSONParser.optString(object, "subsectorCode"),
                    JSONParser.optString(object, "Address"),
                    JSONParser.optString(object, "establishmentsAddress"),
                    JSONParser.optString(object, "cardType"),
                    JSONParser.optString(object, "cardDescription"),
                    JSONParser.optString(object, "bank"),
                    JSONParser.optString(object, "office"),
                    JSONParser.optString(object, "place"),
                    JSONParser.optString(object, "sectorDescription"),
                    JSONParser.optString(object, "subsectorDescription"),
                    JSONParser.optString(object, "branchDescription"),
                    JSONParser.optString(object, "establishmentAddressExpanded"),
                    JSONParser.optString(object, "conceptId"),
                    JSONParser.optString(object, "conceptDescription"),
                    JSONParser.optString(object, "operationDate"),
                    JSONParser.optBoolean(object, "hasStatement", false),
                    account);
        }

        return details;
    }

    public String getCardTransferId() {
        return cardTransferId;
    }

    public CardTransferDetails getCardTransferDetails() {
        return cardTransferDetails;
    }
}
