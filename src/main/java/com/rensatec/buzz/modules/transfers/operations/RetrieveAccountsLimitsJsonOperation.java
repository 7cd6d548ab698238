/*
 * Fetches the limits for each of the user's accounts and turns the JSON reply into an
 * AccountLimitsList. The constructor takes only the toolbox, and setup sets the notification id,
 * method code, URL and request the base operation works with. After the base class parses the
 * reply into rootObject, processResponse unwraps it, passes it to processResult, and builds one
 * AccountLimits per object in the "accounts" array. getAccountLimitsList exposes that result,
 * which stays null until a reply with an "accounts" array has been processed.
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.AccountLimitsList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the current limits of the user's accounts.
 */
public class RetrieveAccountsLimitsJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountsLimitsJsonOperation";

    /**
     * Set only in processResponse, and replaced by a fresh list each time a reply carries an
     * "accounts" array, so entries never pile up across replies.
     */
    private AccountLimitsList accountLimitsList;

    /**
     * Creates the operation, with the required data.
     */
    public RetrieveAccountsLimitsJsonOperation(ToolBox toolbox) {
        super(toolbox);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        method = 1;
        // No URL token is replaced here, unlike the simulation operations in this package, because
        // this operation holds no account id.
        url = setupBaseUrl(159);
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.to_transfer_to_card);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        // Both request values are null and no JSON body is built, since the constructor receives
        // no input data to send.
        return new XmlHttpClient.RequestInformation(null, null);

    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject responseObject = null;

            // With the root-object flag on, the data is read from under
            // "retrieveAccountsLimitsResponse". If that key is missing, optJSONObject returns null
            // and the fallback below uses the top-level object, so both wrapped and unwrapped
            // replies are read.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // get the response root object
                responseObject = rootObject.optJSONObject("retrieveAccountsLimitsResponse");
            }
            if (responseObject == null) {
                responseObject = rootObject;
            }

            if (responseObject != null) {
                // processResult sees the same object before the accounts are read.
                processResult(responseObject);
                JSONArray accountsArray = responseObject.optJSONArray("accounts");
                // A missing or non-array "accounts" leaves accountLimitsList unchanged, which is
                // null on a first reply. An empty array yields an empty list.
                if (accountsArray != null) {
                    accountLimitsList = new AccountLimitsList();
                    AccountLimits accountLimits;
                    AccountLimits.Limit accountTransferLimit = null;
                    AccountLimits.Limit accountToCardTransferLimit = null;
                    AccountLimits.Limit pensionPlanContributionLimit = null;
                    AccountLimits.Limit otherCardChargeLimit = null;
                    int accountsSize = accountsArray.length();
                    for (int i = 0; i < accountsSize; i++) {
                        // getJSONObject throws JSONException for an entry that is not an object.
                        // The exception leaves processResponse and ends the loop with the list
                        // only partly filled.
                        JSONObject accountObject = accountsArray.getJSONObject(i);

                        if (accountObject != null) {
                            // limits missing for this account must not keep the previous account's values
                            accountTransferLimit = null;
                            accountToCardTransferLimit = null;
                            pensionPlanContributionLimit = null;
                            otherCardChargeLimit = null;
                            String id = JSONParser.optString(accountObject, "id");
                            JSONObject accountTransferLimitObject = accountObject
                                    .optJSONObject("accountTransferLimit");
                            if (accountTransferLimitObject != null) {
                                // Each Limit is built only when its object is present. min and max
                                // come from JSONParser.optDouble, so a missing bound takes
                                // whatever that helper returns.
                                accountTransferLimit = new AccountLimits.Limit(
                                        JSONParser.optDouble(accountTransferLimitObject, "min"),
                                        JSONParser.optDouble(accountTransferLimitObject, "max")
                                );
                            }
                            JSONObject accountToCardTransferLimitObject = accountObject
                                    .optJSONObject("accountToCardTransferLimit");
                            if (accountToCardTransferLimitObject != null) {
                                accountToCardTransferLimit = new AccountLimits.Limit(
                                        JSONParser.optDouble(accountToCardTransferLimitObject, "min"),
                                        JSONParser.optDouble(accountToCardTransferLimitObject, "max")
                                );
                            }
                            JSONObject pensionPlanContributionLimitObject = accountObject
                                    .optJSONObject("pensionPlanContributionLimit");
                            if (pensionPlanContributionLimitObject != null) {
                                pensionPlanContributionLimit = new AccountLimits.Limit(
                                        JSONParser.optDouble(pensionPlanContributionLimitObject, "min"),
                                        JSONParser.optDouble(pensionPlanContributionLimitObject, "max")
                                );
                            }
                            JSONObject otherCardChargeLimitObject = accountObject
                                    .optJSONObject("otherCardChargeLimit");
                            if (otherCardChargeLimitObject != null) {
                                otherCardChargeLimit = new AccountLimits.Limit(
                                        JSONParser.optDouble(otherCardChargeLimitObject, "min"),
                                        JSONParser.optDouble(otherCardChargeLimitObject, "max")
                                );
                            }

                            // One AccountLimits per entry, in array order. For example, an entry
                            // with id "A" that holds only accountTransferLimit {min: 10, max: 500}
                            // gives AccountLimits("A", Limit(10.0, 500.0), null, null, null).
                            accountLimits = new AccountLimits(id, accountTransferLimit,
                                    accountToCardTransferLimit, pensionPlanContributionLimit, otherCardChargeLimit);

                            accountLimitsList.addAccountLimits(accountLimits);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the list containing the limits of the user's accounts.
     *
     * @return A list of AccountLimits instances, one for each account in the response.
     */
    public AccountLimitsList getAccountLimitsList() {
        // Returns null if no reply with an "accounts" array has been processed yet.
        return accountLimitsList;
    }
}
