/*
 * Builds the request for a pension plan's movements and turns the JSON reply into a
 * PensionPlanMovementList. setup() must run before the request is sent: it calls the base setup,
 * sets the notification id and method, builds the URL and creates the request. The URL carries the
 * plan id as a path token and optional fromDate/toDate query parameters. processResponse() first
 * clears movementList, then fills it from the "movements" array, and getMovementList() returns
 * that result. The result is null when there is no reply object or no array, and an empty list
 * when the array has no usable entries.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.PensionPlanMovement;
import com.rensatec.buzz.model.PensionPlanMovementList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePensionPlanMovementsJsonOperation
	extends BaseLoggedJsonOperation
{
	//region Constants
	@SuppressWarnings("UnusedDeclaration")
	private static final String TAG = "RetrievePensionPlanMovementsJsonOperation";
	public static String OPERATION_ID = "BBVA.Buzz.RetrievePensionPlanMovementsJsonOperation";
	//endregion

	//region Variables
	private String pensionPlanId;
	private Date fromDate;
	private Date toDate;
	private PensionPlanMovementList movementList;
	/**
	 * One parameter list shared by every instance of this class. setupURL clears it, fills it and
	 * turns it into a query string under a lock on this object, so that two operations being set
	 * up at once cannot mix their dates.
	 */
	private static XmlHttpClient.ParametersRequestInformation.ParameterList
		PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
	//endregion

	//region Life Cycle
	public RetrievePensionPlanMovementsJsonOperation(ToolBox toolbox, String pensionPlanId)
	{
		// Both date bounds are null here. Whether a null date adds a query parameter is up to
		// addDate.
		this(toolbox, pensionPlanId, null, null);
	}

	public RetrievePensionPlanMovementsJsonOperation(ToolBox toolbox, String pensionPlanId,
		Date fromDate, Date toDate)
	{
		super(toolbox);

		this.pensionPlanId = pensionPlanId;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}
	//endregion

	//region Accessors
	@Override
	public String getProcess()
	{
		return getString(R.string.pension_plans);
	}

	public PensionPlanMovementList getMovementList()
	{
		return movementList;
	}
	//endregion

	//region Overrides
	@Override
	public void setup()
	{
		super.setup();

		// The notification id is set before the URL and request are built. setupURL reads the plan
		// id and dates that the constructor stored.
		this.notificationToPost = OPERATION_ID;

		this.setupMethod();
		this.setupURL();
		this.setupRequest();
	}

	private void setupMethod()
	{
		this.method = 1;
	}

	private void setupURL()
	{
		// Takes the base URL for this operation and puts the plan id where the "{pensionPlanId}"
		// token stands.
		String targetURL = this.setupBaseUrl(52);

		targetURL = Updater.replaceUrlToken(targetURL, "{pensionPlanId}", this.pensionPlanId);

		StringBuilder sb = new StringBuilder(targetURL);

		synchronized (RetrievePensionPlanMovementsJsonOperation.PARAMETERS_GENERATOR)
		{
			// Clearing is needed because the list still holds the previous operation's parameters.
			RetrievePensionPlanMovementsJsonOperation.PARAMETERS_GENERATOR.clear();

			this.addDate(RetrievePensionPlanMovementsJsonOperation.PARAMETERS_GENERATOR,
				"fromDate", this.fromDate, false);

			this.addDate(RetrievePensionPlanMovementsJsonOperation.PARAMETERS_GENERATOR,
				"toDate", this.toDate, false);

			// '?' and the encoded parameters are added only when addDate put at least one entry in
			// the list. If neither bound was added, the URL stays as the bare path.
			if (RetrievePensionPlanMovementsJsonOperation.PARAMETERS_GENERATOR.size() > 0)
			{
				sb.append('?');
				String parameters = XmlHttpClient.ParametersRequestInformation
					.generateParameterList(RetrievePensionPlanMovementsJsonOperation
						.PARAMETERS_GENERATOR);

				sb.append(parameters);
			}
		}

		url = sb.toString();

		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest()
	{
		//noinspection ConstantConditions
		this.request = new XmlHttpClient.RequestInformation(null, null);
	}

	@Override
	protected void processResponse()
		throws JSONException
	{
		super.processResponse();

		// Cleared first, so that a reply with no root object leaves null rather than a list from
		// an earlier response.
		this.movementList = null;

		if (this.rootObject != null)
		{
			JSONObject responseObject = null;

			if (Constants.USE_OPERATION_ROOT_OBJECT)
			{
				responseObject = this.rootObject.optJSONObject("retrievePensionPlanMovementsResponse");
			}

			// When the wrapper object "retrievePensionPlanMovementsResponse" is absent, or
			// wrapping is turned off in Constants, the root itself is read as the response.
			if (responseObject == null)
			{
				responseObject = this.rootObject;
			}

			if (responseObject != null)
			{
				this.processResult(responseObject);

				// Retrieve Movements Information from JSON Response
				JSONArray movementsArray = responseObject.optJSONArray("movements");
				// A missing "movements" array gives null. An empty array gives an empty list.
				this.movementList = this.movementListFromJSON(movementsArray);
			}
		}
	}
	//endregion

	//region Private Methods
	private PensionPlanMovementList movementListFromJSON(JSONArray movementsArray)
	{
		PensionPlanMovementList result;

		if (movementsArray != null)
		{
			result = new PensionPlanMovementList();

			// Read once per parse. Each movement gets this value plus its array index as its last
			// constructor argument, so values are distinct within one reply. For example, at time
			// T three entries get T, T+1 and T+2.
			long currentTime = System.currentTimeMillis();

			for (int i = 0, size = movementsArray.length(); i < size; i++)
			{
				JSONObject movementObject = movementsArray.optJSONObject(i);

				// Entries that are not JSON objects are skipped, but i still advances. For the
				// array [obj, 5, obj] read at time T, the two movements get T and T+2.
				if (movementObject != null)
				{
					PensionPlanMovement movement = new PensionPlanMovement(this.pensionPlanId,
						JSONParser.optString(movementObject, "id"),
						JSONParser.optString(movementObject, "typeCode"),
						JSONParser.optString(movementObject, "typeDescription"),
						JSONParser.optString(movementObject, "description"),
						JSONParser.optISODate(movementObject, "operationDate"),
						JSONParser.optISODate(movementObject, "valueDate"),
						JSONParser.optDouble(movementObject, "shares"),
						JSONParser.optString(movementObject, "currency"),
						JSONParser.optDouble(movementObject, "amount"),
						JSONParser.optDouble(movementObject, "shareAmount"),
						JSONParser.optInteger(movementObject, "order"),
						JSONParser.optString(movementObject, "participantAccount"),
						JSONParser.optString(movementObject, "holderName"),
						JSONParser.optString(movementObject, "pensionPlanName"),
						i + currentTime);

					result.addMovement(movement);
				}
			}
		} else
		{
			result = null;
		}

		return result;
	}
	//endregion
}
