/*
 * Fetches the details of one deposit and turns the JSON reply into a Deposit.DepositDetails. The
 * caller builds the operation with a deposit id. setup() then fills in the notification id, the
 * method, the URL (with the id placed in the "{depositId}" token) and a request built with null
 * arguments. When the reply arrives, processResponse() runs the inherited parsing first, picks the
 * payload object, passes it to processResult, and maps it through depositDetailsFromJSON and
 * associatedBankAcountFromJSON. The result is kept in depositDetails and read back with
 * getDepositDetails().
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Deposit;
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
 * Operation to Retrieve deposit data.
 */
public class RetrieveDepositJsonOperation extends RetrieveProductJsonOperation {

  private static final String TAG = "RetrieveDepositJsonOperation";

  /**
   * Copied into notificationToPost during setup. The field is static and not final, so giving it a
   * new value changes the id posted by every instance whose setup runs afterwards.
   */
  public static String OPERATION_ID = "BBVA.Buzz.RetrieveDepositJsonOperation"; // Notification ID
  private String depositId;
  /**
   * Stays null until a reply has been parsed, and is set back to null at the start of each
   * processResponse().
   */
  private Deposit.DepositDetails depositDetails;

  public RetrieveDepositJsonOperation(ToolBox toolbox, String depositId) {
    super(toolbox);

    this.depositId = depositId;
  }

  @Override
  public String getProcess() {
    return getString(R.string.deposits);
  }

  @Override
  public void setup() {
    // The parent setup runs before the fields below are assigned. setupURL() needs depositId,
    // which the constructor has already stored.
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
    String targetURL = setupBaseUrl(45);
    // The "{depositId}" token in the template is replaced by the id given to the constructor; with
    // id "D7", a template ending in "/{depositId}" ends in "/D7".
    url = Updater.replaceUrlToken(targetURL, "{depositId}", depositId);
    Tools.logLine(TAG, "Target URL: " + url);
  }

  private void setupRequest() {
    request = new XmlHttpClient.RequestInformation(null, null);
  }

  @Override
  protected void processResponse() throws JSONException {

    super.processResponse();

    // Cleared before parsing so that, if rootObject or the payload is null, the getter returns
    // null rather than details from an earlier reply.
    this.depositDetails = null;
    if (this.rootObject != null) {

      JSONObject responseObject = null;

      if (Constants.USE_OPERATION_ROOT_OBJECT) {
        // optJSONObject gives null when the key is absent or its value is not an object, so the
        // check below then falls back to the root object.
        responseObject = this.rootObject.optJSONObject("retrieveDepositResponse");
      }

      if (responseObject == null) {
        responseObject = this.rootObject;
      }

      if (responseObject != null) {
        // The inherited processResult sees the payload before it is mapped to details.
        processResult(responseObject);
        this.depositDetails = depositDetailsFromJSON(responseObject);
      }
    }
  }

  /**
   * Returns null for a null object. Holders stay null when "holders" is missing, but become an
   * empty list when the array is present and empty. Entries that are not objects are skipped, so
   * [holderA, "x", holderB] yields two holders.
   */
  private Deposit.DepositDetails depositDetailsFromJSON(JSONObject depositObject) {
    Deposit.DepositDetails depositDetails;

    if(depositObject!=null) {

      ArrayList<Holder> holders = null;
      JSONArray holdersArray = depositObject.optJSONArray("holders");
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

      Deposit.DepositTransactionsCapabilities transferCapabilities;
      JSONObject transferCapabilitiesObject = depositObject.optJSONObject("transactions");
      // Without a "transactions" object the capabilities are null. Inside it, each of the three
      // flags is false unless the JSON says otherwise.
      if(transferCapabilitiesObject!=null) {
        transferCapabilities = new Deposit.DepositTransactionsCapabilities(JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
                                                                   JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
                                                                   JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
      } else {
        transferCapabilities = null;
      }

      // Commission parsing is inherited and receives the "comissions" array exactly as named here,
      // which is null when that key is absent.
      ArrayList<Product.ProductCommissions> commissions = getProductCommissions(depositObject.optJSONArray("comissions"));

      // The arguments are positional, so their order must match the DepositDetails constructor;
      // adding or moving a field means changing both in step. Dates go through optDate and terms
      // through optInteger.
      depositDetails = new Deposit.DepositDetails(JSONParser.optString(depositObject, "name"),
                                          JSONParser.optString(depositObject, "alias"),
                                          JSONParser.optString(depositObject, "number"),
                                          JSONParser.optString(depositObject, "reference"),
                                          associatedBankAcountFromJSON(depositObject.optJSONObject("associatedAccount")),
                                          holders,
                                          JSONParser.optDate(depositObject, "openingDate"),
                                          JSONParser.optDate(depositObject, "maturityDate"),
                                          JSONParser.optDate(depositObject, "lastRenewalDate"),
                                          JSONParser.optInteger(depositObject, "terms"),
                                          JSONParser.optString(depositObject, "liquidationCode"),
                                          JSONParser.optString(depositObject, "liquidationDescription"),
                                          JSONParser.optString(depositObject, "currency"),
                                          JSONParser.optDouble(depositObject, "currentBalance"),
                                          JSONParser.optDouble(depositObject, "lastMovementAmount"),
                                          JSONParser.optDouble(depositObject, "interestRate"),
                                          JSONParser.optDouble(depositObject, "earlyRepaymentFee"),
                                          transferCapabilities,
                                          JSONParser.optDouble(depositObject, "initialInvestmentAmount"),
                                          JSONParser.optDouble(depositObject, "generatedGrossInterest"),
                                          JSONParser.optDouble(depositObject, "apr"),
                                          commissions);
    } else {
      depositDetails = null;
    }

    return depositDetails;
  }


  /**
   * Maps the linked account, or returns null when the object is absent. This version also reads
   * currency and availableBalance, unlike the five-field mapping in the fund operation.
   */
  private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(JSONObject associatedBankAccountObject) {

    return associatedBankAccountObject!=null ? new BankAccount.AssociatedBankAccount(JSONParser.optString(associatedBankAccountObject, "id"),
                                                                         JSONParser.optString(associatedBankAccountObject, "name"),
                                                                         JSONParser.optString(associatedBankAccountObject, "alias"),
                                                                         JSONParser.optString(associatedBankAccountObject, "ccc"),
                                                                         JSONParser.optString(associatedBankAccountObject, "iban"),
                                                                         JSONParser.optString(associatedBankAccountObject, "currency"),
                                                                         JSONParser.optDouble(associatedBankAccountObject, "availableBalance"))
                                             : null;

  }

  public String getDepositId() {
    return depositId;
  }

  /**
   * Null until processResponse() has mapped a reply, and also when the reply had no usable root
   * object.
   */
  public Deposit.DepositDetails getDepositDetails() {
    return depositDetails;
  }
}
