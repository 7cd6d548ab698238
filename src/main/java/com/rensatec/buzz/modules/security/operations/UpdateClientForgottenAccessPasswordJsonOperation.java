/*
 * Sends a forgotten-access-password request carrying an identification type code, a password and
 * card PAN, PIN and CVV, optionally with an id. The two constructors differ only in requiresId,
 * which decides whether setupRequest writes the id key. setup() fills the notification id, method
 * code, URL for key 71 and JSON body in that order, after the base setup. processResponse unwraps
 * the reply when Constants.USE_OPERATION_ROOT_OBJECT applies and passes it to processResult.
 * Unlike the password-change operations beside it, this class extends the plain JSON base.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClientForgottenAccessPasswordJsonOperation extends BaseJsonOperation {

	private static final String TAG = "UpdateClientForgottenAccessPasswordJsonOperation";
	
	// Constantes.
	public static String OPERATION_ID = "BBVA.Buzz.UpdateClientForgottenAccessPasswordJsonOperation";
	
	/**
	 * Set only by the constructors: true when an id was supplied, false in the id-less variant,
	 * where id stays null.
	 */
	private boolean requiresId;

	private String identificationTypeCode;
	private String id;
	private String password;
	private String cardPan;
	private String cardPin;
	private String cardCvv;

	public UpdateClientForgottenAccessPasswordJsonOperation(ToolBox toolbox,
			String identificationTypeCode, String id, String password,
			String cardPan, String cardPin, String cardCvv) {
		super(toolbox);
		
		requiresId = true;
		
		this.identificationTypeCode = identificationTypeCode;
		this.id = id;
		this.password = password;
		this.cardPan = cardPan;
		this.cardPin = cardPin;
		this.cardCvv = cardCvv;
	}
	
	public UpdateClientForgottenAccessPasswordJsonOperation(ToolBox toolbox,
			String identificationTypeCode, String password, String cardPan,
			String cardPin, String cardCvv) {
		super(toolbox);

		requiresId = false;
		
		this.identificationTypeCode = identificationTypeCode;
		this.id = null;
		this.password = password;
		this.cardPan = cardPan;
		this.cardPin = cardPin;
		this.cardCvv = cardCvv;
	}

	@Override
	public String getProcess() {
		return getString(R.string.client_access);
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
		method = 3;
	}
	
	private void setupURL() {
		url = setupBaseUrl(71);
		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest() {
		try {
			JSONObject root = new JSONObject();
			// parameters is the root itself unless the wrapper flag nests it under
			// updateClientForgottenAccessPasswordRequest.
			JSONObject parameters = root;
			
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				parameters = new JSONObject();
				root.put("updateClientForgottenAccessPasswordRequest", parameters);
			}

			putString(parameters, "identificationTypeCode", identificationTypeCode, true);
			// With the id-less constructor the id key is left out of the body entirely rather than
			// sent empty.
			if (requiresId) {
				putString(parameters, "id", id, true);
			}
			putString(parameters, "password", password, true);
			
			// Card data is nested, giving a body shaped like
			// {"identificationTypeCode":…,"password":…,"card":{"pan":…,"pin":…,"cvv":…}} when the
			// wrapper is off.
			JSONObject cardObject = new JSONObject();
			putString(cardObject, "pan", cardPan, true);
			putString(cardObject, "pin", cardPin, true);
			putString(cardObject, "cvv", cardCvv, true);
			putObject(parameters, "card", cardObject, true);
			
			String body = JsonHttpOperation.JsonRequestInformation.generateBody(root);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			// Any JSONException is only logged, so this method then leaves request unset.
			Tools.logThrowable(TAG, e);
		}
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		if (rootObject != null) {
			JSONObject root = null;
			
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				root = rootObject.optJSONObject("updateClientForgottenAccessPasswordResponse");
			}
			
			// Uses the top-level object whenever the wrapper is disabled or absent from the reply.
			root = (root != null) ? root : rootObject;

			if (root != null) {
				processResult(root);
			}
		}
	}

}
