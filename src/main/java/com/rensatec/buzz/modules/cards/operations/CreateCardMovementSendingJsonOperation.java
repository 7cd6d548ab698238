package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a card movement to be sent by email, by SMS or by both.
 */
public class CreateCardMovementSendingJsonOperation extends BaseLoggedJsonOperation {
	/**
	 * Operation unique identifier.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.CreateCardMovementSendingJsonOperation";

	/**
	 * Identifier used for logging.
	 */
	private static final String TAG = "CreateCardMovementSendingJsonOperation";

	/**
	 * Card unique identifier.
	 */
	private String cardId;

	/**
	 * Movement unique identifier.
	 */
	private String movementId;

	/**
	 * Boolean field.
	 */
	private Boolean sendEmail;

	/**
	 * Boolean field.
	 */
	private Boolean sendSms;

    /**
     * Constructor.
     *
     * @param toolbox
     * @param cardId
     * @param movementId
     * @param sendEmail
     * @param sendSms
     */
    public CreateCardMovementSendingJsonOperation(ToolBox toolbox, String cardId,
            String movementId, Boolean sendEmail, Boolean sendSms) {
		super(toolbox);

		this.cardId = cardId;
		this.movementId = movementId;
		// Either flag may be null. Both are passed to putBoolean with false as the last argument,
		// unlike the other operations here.
		this.sendEmail = sendEmail;
		this.sendSms = sendSms;
	}

	/**
	 * Sets up the operation.
	 */
	@Override
	public void setup() {
		super.setup();

		notificationToPost = OPERATION_ID;

		// Generate the op.url.
		String targetUrl;

		// The method, the URL and the body are all fixed in setup(), so later field changes are
		// ignored.
		method = 2;
		targetUrl = setupBaseUrl(82);
		// Both ids are substituted into the placeholders of the endpoint template.
		targetUrl = Updater.replaceUrlToken(targetUrl, "{cardId}", cardId);
		targetUrl = Updater.replaceUrlToken(targetUrl, "{movementId}", movementId);
		url = targetUrl;
		request = createRequest();
	}

	private XmlHttpClient.RequestInformation createRequest() {
		XmlHttpClient.RequestInformation request = null;

		try {
			JSONObject params;
			JSONObject rootObject = new JSONObject();

			// With the root-object flag on, the flags sit under createCardMovementSendingRequest.
			// Otherwise they sit at the top level.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				params = new JSONObject();
				rootObject
						.put("createCardMovementSendingRequest",
								params);
				
			} else {
				params = rootObject;
			}

			putBoolean(params, "sendEmail", this.sendEmail, false);
			putBoolean(params, "sendSms", this.sendSms, false);

			String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			request = new JsonHttpOperation.JsonRequestInformation(body);

		} catch (JSONException e) {
			// A JSONException is only logged, and null is returned, so no request is set.
			Tools.logThrowable(TAG, e);

		}

		return request;
	}

	@Override
	public String getProcess() {
		return getString(R.string.accounts);
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		// Can only process the result if the response was parsed.
		if (rootObject != null) {
			JSONObject result = null;

			// If the root object always exists, then try to get the result.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				result = rootObject
						.optJSONObject("createCardMovementSendingResponse");
			}

			// If the result is not null, then process it.
			if (result == null) {
				result = rootObject;
			}
			if (result != null) {
				processResult(result);
			}
		}
	}
}
