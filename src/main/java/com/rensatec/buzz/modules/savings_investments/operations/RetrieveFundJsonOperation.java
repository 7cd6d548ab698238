/*
 * Fetches the details of one fund and maps the JSON reply into a Fund.FundDetails. setup() sets
 * the notification id and method, builds the URL by putting the fund id into the "{fundId}" token,
 * and creates a request with null arguments. When the reply arrives, processResponse() runs the
 * inherited parsing, selects the payload (the wrapper object or the root), and calls processResult
 * and then fundDetailsFromJSON. fundDetailsFromJSON uses associatedBankAcountFromJSON for the
 * linked account. The result is read back through getFundDetails().
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation to Retrieve fund data.
 */
public class RetrieveFundJsonOperation extends RetrieveProductJsonOperation {

  private static final String TAG = "RetrieveFundJsonOperation";

  public static String OPERATION_ID = "BBVA.Buzz.RetrieveFundJsonOperation"; // Notification ID

  private String fundId;
  /**
   * Null until a reply has been mapped; reset to null at the start of every processResponse().
   */
  private Fund.FundDetails fundDetails;

  public RetrieveFundJsonOperation(ToolBox toolbox, String fundId) {
    super(toolbox);

    this.fundId = fundId;
  }

  @Override
  public String getProcess() {
    return getString(R.string.funds);
  }

  @Override
  public void setup() {
    super.setup();
    // Set after the parent setup, so the value assigned here is the one in place once setup
    // finishes. The URL step needs fundId, which the constructor stored.
    notificationToPost = OPERATION_ID;
    setupMethod();
    setupURL();
    setupRequest();
  }

  private void setupMethod() {
    method = 1;
  }

  private void setupURL() {
    String targetURL = setupBaseUrl(177);
    // The "{fundId}" token in the template is replaced by the id passed to the constructor; with
    // id "F9" the token becomes "F9".
    url = Updater.replaceUrlToken(targetURL, "{fundId}", fundId);
    Tools.logLine(TAG, "Target URL: " + url);
  }

  private void setupRequest() {
    request = new XmlHttpClient.RequestInformation(null, null);
  }

  @Override
  protected void processResponse() throws JSONException {

    super.processResponse();

    // Cleared so that a reply with no root object leaves null instead of an older fund.
    this.fundDetails = null;
    if (this.rootObject != null) {

      JSONObject responseObject = null;

      if (Constants.USE_OPERATION_ROOT_OBJECT) {
        // When the "retrieveFundResponse" key is absent or holds a non-object, optJSONObject gives
        // null and the next check falls back to the root.
        responseObject = this.rootObject.optJSONObject("retrieveFundResponse");
      }

      if (responseObject == null) {
        responseObject = this.rootObject;
      }

      if (responseObject != null) {
        processResult(responseObject);
        this.fundDetails = fundDetailsFromJSON(responseObject);
      }
    }
  }

  /**
   * Null input gives null. Holders are null if the "holders" array is missing and an empty list if
   * it is empty. Any entry that is not an object is left out, so two objects with a number between
   * them give two holders.
   */
  private Fund.FundDetails fundDetailsFromJSON(JSONObject fundObject) {

    Fund.FundDetails fundDetails;

    if(fundObject!=null) {

      ArrayList<Holder> holders = null;
      JSONArray holdersArray = fundObject.optJSONArray("holders");
      if(holdersArray!=null) {

        holders = new ArrayList<Holder>();

        int holderCount = holdersArray.length();
        for(int j=0; j<holderCount;j++) {

          JSONObject holderObject = holdersArray.optJSONObject(j);
          if(holderObject!=null) {

            Holder holder = new Holder(JSONParser.optString(holderObject, "name"),
                                       JSONParser.optString(holderObject, "holdingCode"),
                                       JSONParser.optString(holderObject, "holdingDescription"));
            holders.add(holder);
          }
        }
      }

      Fund.FundTransactionsCapabilities transferCapabilities;
      JSONObject transferCapabilitiesObject = fundObject.optJSONObject("transactions");
      // Without a "transactions" object the capabilities are null. Inside it,
      // canReceiveContribution defaults to true while the other six flags default to false. So
      // {"allowsConsult":true} yields consult allowed and contributions accepted, with everything
      // else off.
      if(transferCapabilitiesObject!=null) {
        transferCapabilities = new Fund.FundTransactionsCapabilities(JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
                JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
                JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false),
                JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveContribution", true),
                JSONParser.optBoolean(transferCapabilitiesObject, "canDoFundInternalTransfer", false),
                JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveFundInternalTransfer", false),
                JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveFundReimbursement", false));
      } else {
        transferCapabilities = null;
      }

      // Commissions come from the inherited parser, which receives the "comissions" array, or null
      // when that key is absent.
      ArrayList<Product.ProductCommissions> commissions = getProductCommissions(fundObject.optJSONArray("comissions"));

      // Arguments are positional and must match the FundDetails constructor. Alias comes before
      // number and name here, unlike the deposit mapping. isNational and isGuaranteed default to
      // false, and the four fee fields are read as strings, not numbers.
      fundDetails = new Fund.FundDetails(JSONParser.optString(fundObject, "alias"),
                                    JSONParser.optString(fundObject, "number"),
                                    JSONParser.optString(fundObject, "name"),
                                    JSONParser.optString(fundObject, "description"),
                                    associatedBankAcountFromJSON(fundObject.optJSONObject("associatedAccount")),
                                    holders,
                                    JSONParser.optString(fundObject, "categoryCode"),
                                    JSONParser.optString(fundObject, "categoryDescription"),
                                    JSONParser.optBoolean(fundObject, "isNational", false),
                                    JSONParser.optString(fundObject, "isin"),
                                    JSONParser.optString(fundObject, "marketRic"),
                                    JSONParser.optString(fundObject, "marketName"),
                                    JSONParser.optString(fundObject, "environment"),
                                    JSONParser.optDouble(fundObject, "shares"),
                                    JSONParser.optString(fundObject, "currency"),
                                    JSONParser.optDouble(fundObject, "currentBalance"),
                                    JSONParser.optDouble(fundObject, "liquidValue"),
                                    JSONParser.optDate(fundObject, "liquidValueDate"),
                                    JSONParser.optBoolean(fundObject, "isGuaranteed", false),
                                    JSONParser.optDate(fundObject, "openingDate"),
                                    JSONParser.optDouble(fundObject, "totalInvestmentValue"),
                                    JSONParser.optString(fundObject, "contributionFee"), //String
                                    JSONParser.optString(fundObject, "reimbursementFee"), //String
                                    JSONParser.optString(fundObject, "managingFee"),  //String
                                    JSONParser.optString(fundObject, "depositFee"), //String
                                    JSONParser.optDouble(fundObject, "currentYearProfitability"),
                                    JSONParser.optDouble(fundObject, "lastYearProfitability"),
                                    JSONParser.optDouble(fundObject, "limitPerOperation"),
                                    JSONParser.optDouble(fundObject, "dailyOperationLimit"),
                                    JSONParser.optDouble(fundObject, "minimumContribution"),
                                    transferCapabilities, commissions);
    } else {
      fundDetails = null;
    }
    return fundDetails;
  }

  /**
   * Maps the linked account from five string fields, or returns null when the object is absent.
   * Unlike the deposit version, it reads no currency or balance.
   */
  private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(JSONObject associatedBankAccountObject) {

    return associatedBankAccountObject!=null ? new BankAccount.AssociatedBankAccount(JSONParser.optString(associatedBankAccountObject, "id"),
                                                                         JSONParser.optString(associatedBankAccountObject, "name"),
                                                                         JSONParser.optString(associatedBankAccountObject, "alias"),
                                                                         JSONParser.optString(associatedBankAccountObject, "ccc"),
                                                                         JSONParser.optString(associatedBankAccountObject, "iban"))
                                             : null;

  }

  public String getFundId() {
    return fundId;
  }

  /**
   * Null before processResponse() has mapped a payload, or when the reply had no root object.
   */
  public Fund.FundDetails getFundDetails() {
    return fundDetails;
  }
}
