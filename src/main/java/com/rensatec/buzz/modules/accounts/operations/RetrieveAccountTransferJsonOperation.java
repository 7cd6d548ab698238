/*
 * Fetches the details of one account transfer by id from a JSON service and maps the reply into an
 * AccountTransferDetails object. setup() runs the parent's setup first, sets method 1, builds the
 * URL by putting the transfer id into the {transferId} token of base URL 109, and attaches a
 * request without content. processResponse also runs the parent first. It then uses the
 * retrieveAccountTransferOperationResponse object when Constants.USE_OPERATION_ROOT_OBJECT is on
 * and that key is present, and otherwise the root object. That object goes through processResult
 * and then getDetailsFromJSON. The nested source, destination and periodicity objects are parsed
 * by their own helpers, each returning null when its object is absent.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AccountTransferDetails;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one transfer id, which is used both in the URL and as the id of the parsed
 * details.
 */
public class RetrieveAccountTransferJsonOperation extends BaseLoggedJsonOperation {

    /*** CONSTANTS **/

    private static final String TAG = "RetrieveAccountTransferJsonOperation";


    /*** STATIC MEMBERS **/

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountTransferJsonOperation";


    /*** ATTRIBUTES **/
    private String accountTransferId;
    /**
     * Reset to null at the start of every processResponse, so it stays null when the reply has no
     * root object.
     */
    private AccountTransferDetails accountTransferDetails;


    /*** CRUD METHODS **/

    public RetrieveAccountTransferJsonOperation(final ToolBox toolbox, final String accountTransferId) {
        // The parent receives only the toolbox; the id is kept for setupURL and
        // getDetailsFromJSON.
        super(toolbox);
        this.accountTransferId = accountTransferId;
    }


    /**
     * Returns the name of the process.
     *
     * @return The process name.
     */
    @Override
    public String getProcess() {
        // Uses the same account_detail process label as the account movements operation.
        return getString(R.string.account_detail);
    }


    /**
     * Setup on this operation.
     * In this case we set the URL and the method for the request.
     *
     */
    @Override
    public void setup() {
        // Always call parent first
        super.setup();
        // Notification IDs
        this.notificationToPost = OPERATION_ID;
        // METHOD, URL and REQUEST.
        setupMethod();
        setupURL();
        setupRequest();

    }

    private void setupMethod(){
        // Stores method code 1 in the inherited method field, the same value the statement
        // operation uses.
        this.method = 1;
    }

    private void setupURL(){

        // The base URL for service 109 is fetched and its {transferId} token is replaced; with id
        // "T42", the token's place in the URL becomes T42, and the result is logged.
        final String targetUrl = setupBaseUrl(109);
        this.url = Updater.replaceUrlToken(targetUrl, "{transferId}", this.accountTransferId);
        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    /**
     * The request has no content, so the transfer id travels only in the URL.
     */
    private void setupRequest(){
        // Request information without content.
        this.request = new XmlHttpClient.RequestInformation(null, null);
    }

    /**
     * Process the response.
     */
    @Override
    protected void processResponse() throws JSONException {
        // Always call parent first.
        super.processResponse();
        // Process the JSON object.
        this.accountTransferDetails = null;
        // Without a root object neither processResult nor the detail parsing runs.
        if (this.rootObject != null) {
            // With the flag on and a root such as {"retrieveAccountTransferOperationResponse":
            // {...}}, the inner object is used; with the flag off or the key missing, the root
            // itself is parsed.
            JSONObject subObject = Constants.USE_OPERATION_ROOT_OBJECT ? this.rootObject.optJSONObject("retrieveAccountTransferOperationResponse") : null;
            if (subObject == null) {
                subObject = this.rootObject;
            }
            if (subObject != null) {

                // The result status is read from the same object the details come from, before the
                // details are built.
                processResult(subObject);

                // Details
                this.accountTransferDetails = getDetailsFromJSON(subObject);
            }
        }
    }

    /**
     * Returns null only for a null object; scalar fields use JSONParser opt readers, booleans
     * default to false, the dates stay strings here, and redoOperationCode is mapped through
     * redoOperationCodeForString. The id comes from the operation, not from the reply.
     */
    private AccountTransferDetails getDetailsFromJSON(final JSONObject json) {
        AccountTransferDetails details = null;
        if (json != null) {
            final JSONObject sourceJSON = json.optJSONObject("source");
            final AccountTransferDetails.Source source = getSourceFromJSON(sourceJSON);
            final JSONObject destinationJSON = json.optJSONObject("destination");
            final AccountTransferDetails.Destination destination = getDestinationFromJSON(destinationJSON);
            final JSONObject periodicityJSON = json.optJSONObject("periodicity");
            final AccountTransferDetails.Periodicity periodicity = getPeriodicityFromJSON(periodicityJSON);
            details = new AccountTransferDetails(accountTransferId,
                    JSONParser.optString(json, "valueDate"),
                    JSONParser.optString(json, "operationDate"),
                    JSONParser.optString(json, "currency"),
                    JSONParser.optDouble(json, "amount"),
                    JSONParser.optString(json, "originalCurrency"),
                    JSONParser.optDouble(json, "originalAmount"),
                    JSONParser.optDouble(json, "nominalAmount"),
                    JSONParser.optString(json, "channelCode"),
                    JSONParser.optString(json, "channelDescription"),
                    source,
                    destination,
                    periodicity,
                    JSONParser.optString(json, "liquidationCode"),
                    JSONParser.optString(json, "conceptCode"),
                    JSONParser.optString(json, "conceptDescription"),
                    JSONParser.optDouble(json, "currentRate"),
                    JSONParser.optDouble(json, "fee"),
                    JSONParser.optString(json, "comments"),
                    JSONParser.optBoolean(json, "hasStatement", false),
                    JSONParser.optBoolean(json, "canRedo", false),
                    AccountTransferDetails.redoOperationCodeForString(JSONParser.optString(json,"redoOperationCode")),
                    JSONParser.optString(json, "redoOperationDescription")
            );
        }
        return details;
    }

    /**
     * A non-null object always yields a Source, even an empty one; address and account stay null
     * when their keys are missing, and availableBalance is kept as a string.
     */
    private AccountTransferDetails.Source getSourceFromJSON(final JSONObject json) {
        AccountTransferDetails.Source source = null;
        if (json != null) {
            AccountTransferDetails.Address address = null;
            final JSONObject addressJSON = json.optJSONObject("address");
            if (addressJSON != null) {
                address = new AccountTransferDetails.Address(
                        JSONParser.optString(addressJSON, "street"),
                        JSONParser.optString(addressJSON, "city"),
                        JSONParser.optString(addressJSON, "zipCode"),
                        JSONParser.optString(addressJSON, "countryCode")
                );
            }
            AccountTransferDetails.Account account = null;
            final JSONObject accountJSON = json.optJSONObject("account");
            if (accountJSON != null) {
                account = new AccountTransferDetails.Account(
                        JSONParser.optString(accountJSON, "id"),
                        JSONParser.optString(accountJSON, "IBAN"),
                        JSONParser.optString(accountJSON, "name"),
                        JSONParser.optString(accountJSON, "availableBalance"),
                        JSONParser.optString(accountJSON, "typeCode"),
                        JSONParser.optString(accountJSON, "typeDescription")
                );
            }
            source = new AccountTransferDetails.Source(
                    JSONParser.optString(json, "name"),
                    address,
                    account
            );
        }
        return source;
    }

    /**
     * Parsed exactly like the source, with the same keys for name, address and account.
     */
    private AccountTransferDetails.Destination getDestinationFromJSON(final JSONObject json) {
        AccountTransferDetails.Destination destination = null;
        if (json != null) {
            AccountTransferDetails.Address address = null;
            final JSONObject addressJSON = json.optJSONObject("address");
            if (addressJSON != null) {
                address = new AccountTransferDetails.Address(
                        JSONParser.optString(addressJSON, "street"),
                        JSONParser.optString(addressJSON, "city"),
                        JSONParser.optString(addressJSON, "zipCode"),
                        JSONParser.optString(addressJSON, "countryCode")
                );
            }
            AccountTransferDetails.Account account = null;
            final JSONObject accountJSON = json.optJSONObject("account");
            if (accountJSON != null) {
                account = new AccountTransferDetails.Account(
                        JSONParser.optString(accountJSON, "id"),
                        JSONParser.optString(accountJSON, "IBAN"),
                        JSONParser.optString(accountJSON, "name"),
                        JSONParser.optString(accountJSON, "availableBalance"),
                        JSONParser.optString(accountJSON, "typeCode"),
                        JSONParser.optString(accountJSON, "typeDescription")
                );
            }
            destination = new AccountTransferDetails.Destination(
                    JSONParser.optString(json, "name"),
                    address,
                    account
            );
        }
        return destination;
    }

    /**
     * Order and period are optional and stay null when absent; typeCode is converted with
     * periodicityTypeFromTypeCode, the dates are read with optDate, and isValid defaults to false.
     */
    private AccountTransferDetails.Periodicity getPeriodicityFromJSON(final JSONObject json) {
        AccountTransferDetails.Periodicity periodicity = null;
        if (json != null) {
            AccountTransferDetails.Order order = null;
            final JSONObject orderJSON = json.optJSONObject("order");
            if (orderJSON !=  null) {
                order = new AccountTransferDetails.Order(
                        JSONParser.optString(orderJSON, "id"),
                        JSONParser.optString(orderJSON, "statusCode"),
                        JSONParser.optString(orderJSON, "statusDescription")
                );
            }
            AccountTransferDetails.Period period = null;
            final JSONObject periodJSON = json.optJSONObject("period");
            if (periodJSON != null) {
                period = new AccountTransferDetails.Period(
                        JSONParser.optDate(periodJSON, "initDate"),
                        JSONParser.optDate(periodJSON, "endDate")
                );
            }
            periodicity = new AccountTransferDetails.Periodicity(order,
                    AccountTransferDetails.Periodicity.periodicityTypeFromTypeCode(JSONParser.optString(json,"typeCode")),
                    JSONParser.optString(json, "typeDescription"),
                    period,
                    JSONParser.optDate(json, "nextAccountTransfer"),
                    JSONParser.optBoolean(json, "isValid", false)
            );
        }
        return periodicity;
    }


    /**
     * Obtains the account transfer identifier.
     *
     * @return The account transfer identifier.
     */
    public String getAccountTransferId() {
        return this.accountTransferId;
    }


    /**
     * Obtains the account transfer details.
     *
     * @return The account transfer details.
     */
    public AccountTransferDetails getAccountTransferDetails() {
        // Null before a reply is processed, or when the reply has no root object.
        return this.accountTransferDetails;
    }

}
