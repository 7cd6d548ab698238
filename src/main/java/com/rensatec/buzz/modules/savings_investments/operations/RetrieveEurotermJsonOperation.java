/*
 * Fetches the details of one euroterm product and maps the JSON reply into a
 * Euroterm.EurotermDetails. setup() sets the notification id and method and builds the URL by
 * placing the id in the "{eurotermId}" token. processResponse() then runs the inherited parsing,
 * picks the payload, and passes it first to processResult and then to detailsFromJSON. The mapped
 * details are held in one field and read through getEurotermDetails().
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Euroterm;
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
 * Euroterm Details Operation
 */
public class RetrieveEurotermJsonOperation extends RetrieveProductJsonOperation {

  private static final String TAG = "RetrieveEurotermJsonOperation";

  public static String OPERATION_ID = "BBVA.Buzz.RetrieveEurotermJsonOperation";
  private String eurotermId;
  /**
   * Null until a reply has been mapped; reset at the start of each processResponse().
   */
  private Euroterm.EurotermDetails details;

  public RetrieveEurotermJsonOperation(ToolBox toolbox, final String eurotermId) {
    super(toolbox);
    this.eurotermId = eurotermId;
  }

  @Override
  public String getProcess() {
    // The process label uses the savings and investments string, not the deposits one used by the
    // deposit operations.
    return getString(R.string.savings_and_investments);
  }

  @Override
  public void setup() {
    super.setup();
    // Assigned after the parent setup. The URL step below needs eurotermId, which the constructor
    // stored.
    this.notificationToPost = OPERATION_ID;
    setupMethod();
    setupURL();
    setupRequest();
  }

  private void setupMethod() {
    method = 1;
  }

  private void setupURL() {
    String targetURL = setupBaseUrl(75);
    // With id "E3", the "{eurotermId}" token in the template becomes "E3".
    url = Updater.replaceUrlToken(targetURL, "{eurotermId}", eurotermId);

    Tools.logLine(TAG, "Target URL: " + url);
  }

  private void setupRequest() {
    request = new XmlHttpClient.RequestInformation(null, null);
  }

  @Override
  protected void processResponse() throws JSONException {
    super.processResponse();

    // Cleared first so that a reply without a usable payload leaves null, not a previous result.
    this.details = null;
    if (this.rootObject != null) {

      JSONObject responseObject = null;

      if (Constants.USE_OPERATION_ROOT_OBJECT) {
        // The payload is looked for under "retrieveEurotermResponse". When that key is missing or
        // not an object, the root itself is read.
        responseObject = this.rootObject.optJSONObject("retrieveEurotermResponse");
      }

      if (responseObject == null) {
        responseObject = this.rootObject;
      }

      if (responseObject != null) {
        processResult(responseObject);
        this.details = detailsFromJSON(responseObject);
      }
    }

  }

  /**
   * Null input gives null. Holders are null when the array is missing, and entries that are not
   * objects are dropped. No associated account is read here, but deathBenefit, capitalOnMaturity,
   * premiumInvested and address are.
   */
  private Euroterm.EurotermDetails detailsFromJSON(JSONObject jsonObject) {
    Euroterm.EurotermDetails details;

    if (jsonObject != null) {
      ArrayList<Holder> holders = null;
      JSONArray holdersArray = jsonObject.optJSONArray("holders");
      if (holdersArray != null) {

        holders = new ArrayList<Holder>();

        int holderCount = holdersArray.length();
        for (int j = 0; j < holderCount; j++) {

          JSONObject holderObject = holdersArray.optJSONObject(j);
          if (holderObject != null) {

            Holder holder = new Holder(JSONParser.optString(holderObject, "name"),
                                       JSONParser.optString(holderObject, "holdingCode"),
                                       JSONParser.optString(holderObject, "holdingDescription"));
            holders.add(holder);
          }
        }
      }

      Euroterm.EurotermTransactionsCapabilities transferCapabilities;
      JSONObject transferCapabilitiesObject = jsonObject.optJSONObject("transactions");
      // A missing "transactions" object gives null capabilities; each of the three flags defaults
      // to false.
      if (transferCapabilitiesObject != null) {
        transferCapabilities = new Euroterm.EurotermTransactionsCapabilities(JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
                                                                    JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
                                                                    JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
      } else {
        transferCapabilities = null;
      }

      // The inherited commission parser receives the "comissions" array, or null when the key is
      // absent.
      ArrayList<Product.ProductCommissions> commissions = getProductCommissions(jsonObject.optJSONArray("comissions"));

      // Arguments are positional and must follow the EurotermDetails constructor order.
      // Capabilities come fourth and holders near the end, unlike the deposit mapping.
      details = new Euroterm.EurotermDetails(JSONParser.optString(jsonObject, "name"),
          JSONParser.optString(jsonObject, "alias"),
          JSONParser.optString(jsonObject, "number"),
          transferCapabilities,
          JSONParser.optString(jsonObject, "currency"),
          JSONParser.optDouble(jsonObject, "deathBenefit"),
          JSONParser.optDouble(jsonObject, "capitalOnMaturity"),
          JSONParser.optDouble(jsonObject, "premiumInvested"),
          JSONParser.optDate(jsonObject, "maturityDate"),
          JSONParser.optString(jsonObject, "address"),
          JSONParser.optDate(jsonObject, "openingDate"),
          holders,
          commissions);
    } else {
      details = null;
    }

    return details;
  }

  public String getEurotermId() {
    return eurotermId;
  }

  /**
   * Null before processResponse() has mapped a payload.
   */
  public Euroterm.EurotermDetails getEurotermDetails() {
    return details;
  }
}
