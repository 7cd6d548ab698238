/*
 * Sends a new alias for one annuity and reads the product name back from the reply. setup() sets
 * the notification id and method, puts the annuity id into the URL and builds a JSON body that
 * carries the alias. The body is wrapped in "updateAnnuityAliasRequest" when Constants asks for
 * operation root objects. processResponse() reads "name" from the matching wrapper or from the
 * root object. getAlias() returns the alias given to the constructor, not a value from the reply.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An operation that changes the alias of an annuity.
 */
public class UpdateAnnuityAliasJsonOperation
	extends BaseLoggedJsonOperation
{
	//region Constants
	@SuppressWarnings("UnusedDeclaration")
	private static final String TAG = "UpdateAnnuityAliasJsonOperation";
	public static String OPERATION_ID = "BBVA.Buzz.UpdateAnnuityAliasJsonOperation";
	//endregion

	//region Variables
	private String annuityId;
	private String alias;
	/**
	 * Set only by processResponse, from the reply's "name" field. It stays null until then.
	 */
	private String name;
	//endregion

	//region Life Cycle
	public UpdateAnnuityAliasJsonOperation(ToolBox toolbox, String annuityId, String alias)
	{
		super(toolbox);

		this.annuityId = annuityId;
		this.alias = alias;
	}
	//endregion

	//region Accessors
	@Override
	public String getProcess()
	{
		return getString(R.string.savings_and_investments);
	}

	/**
	 * Gets the new alias.
	 *
	 * @return The new alias.
	 */
	public String getAlias()
	{
		return alias;
	}

	/**
	 * Gets the name of the product.
	 *
	 * @return The name of the product.
	 */
	public String getName()
	{
		return name;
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
		// This operation uses a different method code from the retrieve operations, which use 1.
		this.method = 3;
	}

	private void setupURL()
	{
		String targetURL = this.setupBaseUrl(86);

		this.url = Updater.replaceUrlToken(targetURL, "{annuityId}", this.annuityId);

		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest()
	{
		try
		{
			JSONObject rootObject = new JSONObject();
			JSONObject requestObject;

			// The same flag controls the wrapping of both the request and the reply, so the two
			// match.
			if (Constants.USE_OPERATION_ROOT_OBJECT)
			{
				requestObject = new JSONObject();

				rootObject.put("updateAnnuityAliasRequest", requestObject);
			} else
			{
				requestObject = rootObject;
			}

			// Generate Object
			this.putString(requestObject, "alias", this.alias, true);

			String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);

			// If building the body throws JSONException, the exception is only logged and
			// this.request is not assigned here.
			this.request = new JsonHttpOperation.JsonRequestInformation(content);
		} catch (JSONException e)
		{
			Tools.logThrowable(TAG, e);
		}
	}

	/**
	 * {"updateAnnuityAliasResponse": {
	 * "name": "string",
	 * "result":
	 * {"errorCode":"string",
	 * "resultCode":"hexError",
	 * "errorMessage":"string"
	 * }
	 * }
	 * }
	 */
	@Override
	protected void processResponse()
		throws JSONException
	{
		super.processResponse();

		if (this.rootObject != null)
		{
			JSONObject responseObject = null;

			if (Constants.USE_OPERATION_ROOT_OBJECT)
			{
				responseObject = this.rootObject.optJSONObject("updateAnnuityAliasResponse");
			}

			if (responseObject == null)
			{
				responseObject = this.rootObject;
			}

			if (responseObject != null)
			{
				this.processResult(responseObject);

				// Read only after processResult has handled the reply's result block.
				this.name = JSONParser.optString(responseObject, "name");
			}
		}
	}
	//endregion
}
