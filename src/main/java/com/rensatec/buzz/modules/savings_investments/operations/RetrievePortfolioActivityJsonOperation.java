/*
 * Fetches the activity records of one portfolio and maps each entry of the reply's "operations"
 * array to a PortfolioActivity. setup() has to be called first: it runs the base setup, sets the
 * notification id and method, builds the URL from the portfolio id and creates the request.
 * processResponse() clears activities and refills it from the reply, and getActivities() returns
 * the result. The result is null when the reply or the array is missing.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.PortfolioActivity;
import com.rensatec.buzz.model.PortfolioActivityList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePortfolioActivityJsonOperation
	extends BaseLoggedJsonOperation
{
	//region Constants
	@SuppressWarnings("UnusedDeclaration")
	private static final String TAG = "RetrievePortfolioActivityJsonOperation";
	public static String OPERATION_ID = "BBVA.Buzz.RetrievePortfolioActivityJsonOperation";
	//endregion

	//region Variables
	private String portfolioId;
	private PortfolioActivityList activities;
	//endregion

	//region Life Cycle
	public RetrievePortfolioActivityJsonOperation(ToolBox toolbox, String portfolioId)
	{
		super(toolbox);

		this.portfolioId = portfolioId;
	}
	//endregion

	//region Accessors
	@Override
	public String getProcess()
	{
		return getString(R.string.portfolios);
	}

	public PortfolioActivityList getActivities()
	{
		return activities;
	}
	//endregion

	//region Overrides
	@Override
	public void setup()
	{
		super.setup();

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
		String targetURL = this.setupBaseUrl(88);

		// The only part of the URL that depends on this instance is the portfolio id, which
		// replaces "{portfolioId}". Unlike the pension movements operation, no query parameters
		// are added.
		this.url = Updater.replaceUrlToken(targetURL, "{portfolioId}", this.portfolioId);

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

		// Reset before parsing, so that a reply without a root object yields null instead of an
		// earlier result.
		this.activities = null;

		if (this.rootObject != null)
		{
			JSONObject responseObject = null;

			// When wrapping is on, the reply is looked for under
			// "retrievePortFolioActivityResponse". If that object is absent, the root object is
			// read directly.
			if (Constants.USE_OPERATION_ROOT_OBJECT)
			{
				responseObject = this.rootObject.optJSONObject("retrievePortFolioActivityResponse");
			}

			if (responseObject == null)
			{
				responseObject = this.rootObject;
			}

			if (responseObject != null)
			{
				this.processResult(responseObject);

				// Retrieve Operations Information from JSON Response
				JSONArray operationsArray = responseObject.optJSONArray("operations");
				// The items come from the "operations" key, even though the result is called
				// activities.
				this.activities = this.portfolioActivityFromJson(operationsArray);
			}
		}
	}
	//endregion

	private PortfolioActivityList portfolioActivityFromJson(JSONArray operationsArray)
	{
		PortfolioActivityList result;

		if (operationsArray != null)
		{
			result = new PortfolioActivityList();

			for (int i = 0, size = operationsArray.length(); i < size; i++)
			{
				// Array entries that are not JSON objects are skipped, so the list can be shorter
				// than the array.
				JSONObject operationObject = operationsArray.optJSONObject(i);

				if (operationObject != null)
				{
					// "date" is read with optDate. The four amounts are read with optDouble, and
					// the parser alone decides what a missing key gives.
					PortfolioActivity activity = new PortfolioActivity(
						JSONParser.optDate(operationObject, "date"),
						JSONParser.optString(operationObject, "activityType"),
						JSONParser.optDouble(operationObject, "equity"),
						JSONParser.optDouble(operationObject, "availableBalance"),
						JSONParser.optDouble(operationObject, "quantity"),
						JSONParser.optDouble(operationObject, "unitPrice")
					);

					result.addActivity(activity);
				}
			}
		} else
		{
			// A missing array gives null, whereas an empty array gives an empty
			// PortfolioActivityList. Callers can tell the two apart.
			result = null;
		}

		return result;
	}
}
