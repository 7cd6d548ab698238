/*
 * Fetches the movements of one deposit, optionally limited to a date range, and parses them into a
 * DepositMovementList. setup() builds the URL by putting the deposit id into the template and
 * appending a query string made from fromDate and toDate. A shared static parameter list, guarded
 * by a lock, is used for this. processResponse() picks the payload, passes it to processResult and
 * converts its "movements" array, stamping each movement with a per-reply ordinal value.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.DepositMovement;
import com.rensatec.buzz.model.DepositMovementList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation to Retrieve deposit movement list data.
 */
public class RetrieveDepositMovementsJsonOperation extends BaseLoggedJsonOperation {

  private static final String TAG = "RetrieveDepositMovementsJsonOperation";

  public static String OPERATION_ID = "BBVA.Buzz.RetrieveDepositMovementsJsonOperation"; // Notification ID

  private String depositId;
  /**
   * Both dates may be null; the two-argument constructor leaves them unset.
   */
  private Date fromDate;
  private Date toDate;

  /**
   * One list is shared by every instance of this class. It is only touched inside the synchronized
   * block in setupURL(), which clears it before each use.
   */
  private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

  private DepositMovementList movementList;

  public RetrieveDepositMovementsJsonOperation(ToolBox toolbox, String depositId, Date fromDate, Date toDate) {
    super(toolbox);

    this.depositId = depositId;
    this.fromDate = fromDate;
    this.toDate = toDate;
  }

  public RetrieveDepositMovementsJsonOperation(ToolBox toolbox, String depositId) {
    this(toolbox, depositId, null, null);
  }

  @Override
  public String getProcess() {
    return getString(R.string.deposits);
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

    String targetURL = setupBaseUrl(44);
    targetURL = Updater.replaceUrlToken(targetURL, "{depositId}", depositId);

    StringBuilder sb  = new StringBuilder(targetURL);

    // The lock covers clearing, filling and reading the shared list, so two operations set up at
    // the same time cannot mix their dates.
    synchronized (PARAMETERS_GENERATOR) {
      PARAMETERS_GENERATOR.clear();

      addDate(PARAMETERS_GENERATOR, "fromDate", fromDate, false);
      addDate(PARAMETERS_GENERATOR, "toDate", toDate, false);

      // A "?" is appended only when at least one parameter was added; otherwise the URL is the
      // filled-in template alone.
      if(PARAMETERS_GENERATOR.size()>0) {

        sb.append('?');

        String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);

        sb.append(parameters);
      }
    }

    url = sb.toString();
    Tools.logLine(TAG, "Target URL: " + url);
  }

  private void setupRequest() {
    request = new XmlHttpClient.RequestInformation(null, null);
  }

  @Override
  protected void processResponse() throws JSONException {

    super.processResponse();

    this.movementList = null;
    if (this.rootObject != null) {

      JSONObject responseObject = null;

      if (Constants.USE_OPERATION_ROOT_OBJECT) {
        responseObject = this.rootObject.optJSONObject("retrieveDepositMovementsResponse");
      }

      if (responseObject == null) {
        responseObject = this.rootObject;
      }

      if (responseObject != null) {
        processResult(responseObject);

        // A missing "movements" array gives a null list, not an empty one.
        JSONArray movementsArray = responseObject.optJSONArray("movements");

        this.movementList = movementListFromJSON(movementsArray);
      }
    }
  }

  private DepositMovementList movementListFromJSON(JSONArray movementsArray) {
    DepositMovementList movementList;

    if(movementsArray!=null) {
      movementList = new DepositMovementList();

      // Read once per reply so that each movement gets currentTime + i. With currentTime 5000 and
      // three entries, the values are 5000, 5001 and 5002. A skipped non-object entry still uses
      // up its index, leaving a gap.
      long currentTime = System.currentTimeMillis();

      DepositMovement movement;
      JSONObject movementObject;
      int movementCount = movementsArray.length();
      for(int i=0; i<movementCount; i++) {

        movementObject = movementsArray.optJSONObject(i);
        if(movementObject!=null) {

          movement = new DepositMovement(JSONParser.optString(movementObject, "id"),
                                         JSONParser.optString(movementObject, "typeCode"),
                                         JSONParser.optString(movementObject, "typeDescription"),
                                         JSONParser.optString(movementObject, "description"),
                                         JSONParser.optISODate(movementObject, "operationDate"),
                                         JSONParser.optISODate(movementObject, "valueDate"),
                                         JSONParser.optString(movementObject, "currency"),
                                         JSONParser.optDouble(movementObject, "amount"),
                                         currentTime + i
                                        );
          movementList.addMovement(movement);
        }
      }
    } else {
      movementList = null;
    }

    return movementList;
  }

  /**
   * Null before a reply is parsed, when the payload is missing, or when it has no "movements"
   * array.
   */
  public DepositMovementList getMovementList() {
    return movementList;
  }
}
