/*
 * Downloads the mobile phone carriers and turns each carrier object in the reply into a
 * MobileOperator holding its code, description, nfcCode and permitted recharge amounts. setup sets
 * the notification id, the HTTP method code, the endpoint and a request with no arguments.
 * processResponse then walks the parsed rootObject, and getMobileOperators returns the list it
 * built.
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.MobileOperator;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveMobilePhonesCarriersJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveMobilePhonesCarriersJsonOperation";

    /**
     * null until a response object is processed; after that it is a list, empty when the reply has
     * no carriers array.
     */
    private ArrayList<MobileOperator> mobileOperators;

    public RetrieveMobilePhonesCarriersJsonOperation(ToolBox toolbox) {
        super(toolbox);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        method = 1;
        url = setupBaseUrl(157);
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.to_transfer_to_card);
    }


    private XmlHttpClient.RequestInformation createRequest() {
        // Built with null for both arguments, so nothing from this class goes into the request.
        return new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject responseObject = null;
            // The named wrapper is used only when the flag is on and the wrapper exists; otherwise
            // fields are read straight from the root.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveMobilePhonesCarriersResponse");
            }
            if (responseObject == null) {
                responseObject = rootObject;
            }
            if (responseObject != null) {
                processResult(responseObject);
                // Created before the carriers array is checked, so a reply without carriers yields
                // an empty list rather than null.
                mobileOperators = new ArrayList<MobileOperator>();
                JSONArray carriersArray = responseObject.optJSONArray("carriers");

                if (carriersArray != null) {
                    int carrierCount = carriersArray.length();
                    for (int i = 0; i < carrierCount; i++) {
                        // getJSONObject throws JSONException when an entry is not an object, which
                        // ends the parse and leaves the list holding only the carriers read before
                        // it.
                        JSONObject carrierObject = carriersArray.getJSONObject(i);
                        if (carrierObject != null) {
                            // Every operator gets a list, empty when its array is missing; entries
                            // that optDouble returns as null are skipped, so [5, null, 10] becomes
                            // two amounts.
                            ArrayList<Double> rechargeAllowedAmounts = new ArrayList<Double>();
                            JSONArray rechargeAllowedAmountsArray = carrierObject.optJSONArray("rechargeAllowedAmounts");
                            if (rechargeAllowedAmountsArray != null) {
                                int allowedAmountCount = rechargeAllowedAmountsArray.length();
                                for (int j = 0; j < allowedAmountCount; j++) {
                                    Double rechargeAllowedAmount = JSONParser.optDouble(rechargeAllowedAmountsArray, j);
                                    if (rechargeAllowedAmount != null) {
                                        rechargeAllowedAmounts.add(rechargeAllowedAmount);
                                    }
                                }
                            }
                            // code, description and nfcCode are all strings, so a swapped pair
                            // would still compile; their order must match the MobileOperator
                            // constructor.
                            MobileOperator mobileOperator = new MobileOperator(JSONParser.optString(carrierObject, "code"), JSONParser.optString(carrierObject, "description"), JSONParser.optString(carrierObject, "nfcCode"), rechargeAllowedAmounts);
                            mobileOperators.add(mobileOperator);
                        }
                    }
                }
            }

        }
    }

    public ArrayList<MobileOperator> getMobileOperators() {
        return mobileOperators;
    }

}
