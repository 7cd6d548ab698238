/*
 * Fetches the allowed amount range and the permitted recharge amounts for a mobile cash operation
 * and keeps them together as one MobileCashLimits object. setup has to run first: it sets the
 * notification id, the HTTP method code, the endpoint and a request with no arguments. Once the
 * inherited code has parsed the reply into rootObject, processResponse reads it, and
 * getMobileCashLimits exposes what it built.
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.MobileCashLimits;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveMobileCashesLimitsJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveMobileCashesLimitsJsonOperation";

    /**
     * Stays null until processResponse gets a non-null rootObject, so callers must check it before
     * use.
     */
    private MobileCashLimits mobileCashLimits;

    public RetrieveMobileCashesLimitsJsonOperation(ToolBox toolbox) {
        super(toolbox);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        method = 1;
        url = setupBaseUrl(158);
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.to_transfer_to_card);
    }


    private XmlHttpClient.RequestInformation createRequest() {
        // Builds the request with null for both of its arguments; nothing about the user or the
        // amounts is added here.
        return new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject responseObject = null;
            // The reply may come wrapped in a named object; when the flag is off or that wrapper
            // is missing, fields are read from the root itself.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveMobileCashesLimitsResponse");
            }
            if (responseObject == null) {
                responseObject = rootObject;
            }
            if (responseObject != null) {
                processResult(responseObject);

                // min and max stay null when there is no limits object, and either one is also
                // null when optDouble yields null for its key.
                Double min = null, max = null;
                JSONObject limitsObject = responseObject.optJSONObject("limits");

                if (limitsObject != null) {
                    min = JSONParser.optDouble(limitsObject, "min");
                    max = JSONParser.optDouble(limitsObject, "max");
                }
                // null means the array was absent, while an empty list means it was present with
                // no usable entries; entries that optDouble returns as null are dropped, so three
                // entries with a null in the middle give a list of two.
                ArrayList<Double> allowedAmounts = null;
                JSONArray allowedAmountsArray = responseObject.optJSONArray("rechargeAllowedAmounts");

                if (allowedAmountsArray != null) {
                    allowedAmounts = new ArrayList<Double>();
                    int allowedAmountCount = allowedAmountsArray.length();

                    for (int j = 0; j < allowedAmountCount; j++) {
                        Double allowedAmount = JSONParser.optDouble(allowedAmountsArray, j);
                        if (allowedAmount != null) {
                            allowedAmounts.add(allowedAmount);
                        }
                    }
                }

                mobileCashLimits = new MobileCashLimits(min, max, allowedAmounts);
            }
        }
    }

    public MobileCashLimits getMobileCashLimits() {
        return mobileCashLimits;
    }
}
