/*
 * Builds and parses the request for the movements of one term investment, optionally limited to a
 * date range. setup must run before the request is sent; it sets the notification id, the method,
 * a URL that carries the investment id and any dates, and a request object. processResponse then
 * turns the "movements" JSON array into a TermInvestmentMovementList, which getMovementList
 * returns. The two-argument constructor leaves both dates null.
 */
package com.rensatec.buzz.modules.term_investment.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.TermInvestmentMovement;
import com.rensatec.buzz.model.TermInvestmentMovementList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveTermInvestmentMovementsJsonOperation extends
		BaseLoggedJsonOperation {

	/*
	 * Constants
	 */
	private static final String TAG = "RetrieveTermInvestmentMovementsJsonOperation";

	/**
	 * Posted when the operation ends; the setup stores it in notificationToPost.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveTermInvestmentMovementsJsonOperation";

	/**
	 * One parameter list shared by every instance as scratch space; setupURL holds its lock from
	 * clear through serialisation so concurrent setups cannot mix their parameters.
	 */
	private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

	/*
	 * Operation data
	 */

	private String termInvestmentId;
	/**
	 * Either date may be null.
	 */
	private Date fromDate;
	private Date toDate;

	/*
	 * Results
	 */

	private TermInvestmentMovementList movementList;

	public RetrieveTermInvestmentMovementsJsonOperation(ToolBox toolbox,
			String termInvestmentId, Date fromDate, Date toDate) {
		super(toolbox);

		this.termInvestmentId = termInvestmentId;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	public RetrieveTermInvestmentMovementsJsonOperation(ToolBox toolbox,
			String termInvestmentId) {
		this(toolbox, termInvestmentId, null, null);
	}

	/*
	 * Information
	 */

	@Override
	public String getProcess() {
		return this.getString(R.string.funds);
	}

	/*
	 * Setups
	 */

	@Override
	public void setup() {
		super.setup();

		this.notificationToPost = OPERATION_ID;

		this.setupMethod();
		this.setupURL();
		this.setupRequest();
	}

	private void setupMethod() {
		this.method = 1;
	}

	private void setupURL() {
		String targetURL = this.setupBaseUrl(32);

		// The {termInvestmentId} placeholder in the base URL is replaced by this operation's
		// investment id.
		targetURL = Updater.replaceUrlToken(targetURL, "{termInvestmentId}",
				this.termInvestmentId);

		StringBuilder sb = new StringBuilder(targetURL);

		synchronized (PARAMETERS_GENERATOR) {
			PARAMETERS_GENERATOR.clear();

			this.addDate(PARAMETERS_GENERATOR, "fromDate", this.fromDate, false);
			this.addDate(PARAMETERS_GENERATOR, "toDate", this.toDate, false);

			// The '?' and the query string are appended only when addDate put at least one entry
			// in the list; with an empty list the URL is the base URL with the id filled in.
			if (PARAMETERS_GENERATOR.size() > 0) {
				sb.append('?');

				String parameters = XmlHttpClient.ParametersRequestInformation
						.generateParameterList(PARAMETERS_GENERATOR);
				sb.append(parameters);
			}
		}

		this.url = sb.toString();

		Tools.logLine(TAG, "Target URL: " + this.url);
	}

	private void setupRequest() {
		this.request = new XmlHttpClient.RequestInformation(null, null);
	}

	/*
	 * Response management
	 */

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		// Reset first, so a null root or response object leaves getMovementList returning null
		// rather than an earlier result.
		this.movementList = null;

		if (this.rootObject != null) {
			JSONObject responseObject = null;

			// When the constant is on, the payload is looked for under a wrapping
			// "retrieveFundMovementsResponse" object; if the flag is off or that object is absent,
			// the root object is used.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = this.rootObject
						.optJSONObject("retrieveFundMovementsResponse");
			}
			if (responseObject == null) {
				responseObject = this.rootObject;
			}

			if (responseObject != null) {
				// Procesar resultado estándar
				this.processResult(responseObject);

				JSONArray movementsArray = responseObject
						.optJSONArray("movements");
				// A missing "movements" array gives a null list, not an empty one.
				this.movementList = movementListFromJSON(movementsArray);
			}
		}
	}

	private TermInvestmentMovementList movementListFromJSON(
			JSONArray movementsArray) {

		TermInvestmentMovementList list;

		if (movementsArray != null) {
			list = new TermInvestmentMovementList();

			// Each movement gets currentTime + i as its last constructor argument, so values
			// differ within one batch and follow array order; with currentTime 1000 the entry at
			// index 3 gets 1003. Skipped entries still use up their index.
			final long currentTime = System.currentTimeMillis();

			final int size = movementsArray.length();

			for (int i = 0; i < size; i++) {
				JSONObject movementObject = movementsArray.optJSONObject(i);

				// Array entries that are not objects are skipped.
				if (movementObject != null) {
					TermInvestmentMovement movement = new TermInvestmentMovement(
							this.termInvestmentId, JSONParser.optString(
									movementObject, "id"),
							JSONParser.optString(movementObject, "typeCode"),
							JSONParser.optString(movementObject,
									"typeDescription"),
							JSONParser.optString(movementObject, "description"),
							JSONParser.optISODate(movementObject,
									"operationDate"), JSONParser.optISODate(
									movementObject, "valueDate"),
							JSONParser.optDouble(movementObject, "shares"),
							JSONParser.optString(movementObject, "currency"),
							JSONParser.optDouble(movementObject, "amount"),
							JSONParser.optDouble(movementObject, "shareAmount"),
							JSONParser.optInteger(movementObject, "order"),
							JSONParser.optString(movementObject,
									"participantAccount"), JSONParser
									.optString(movementObject, "holderName"),
							JSONParser.optString(movementObject, "fundName"),
							i + currentTime);

					list.addMovement(movement);
				}
			}
		} else {
			list = null;
		}

		return list;
	}

	/*
	 * Getters
	 */

	public TermInvestmentMovementList getMovementList() {
		return this.movementList;
	}
}
