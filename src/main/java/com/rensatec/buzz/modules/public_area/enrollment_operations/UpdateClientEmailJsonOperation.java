package com.rensatec.buzz.modules.public_area.enrollment_operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON operation that sends a new email during enrollment and sets OPERATION_ID as the
 * notification to post.
 */
public class UpdateClientEmailJsonOperation extends BaseJsonOperation {

	public static String OPERATION_ID = "BBVA.Buzz.UpdateClientEmailJsonOperation";

	private static final String TAG = UpdateClientEmailJsonOperation.class.getSimpleName();

	private String email;

	/**
	 * Constructor
	 *
	 * @param toolbox the tool box
	 */
	public UpdateClientEmailJsonOperation(final ToolBox toolbox, String email) {
		super(toolbox);
		this.email = email;
	}

	@Override
	public String getProcess() {
		return getString(R.string.enrollment);
	}

	@Override
	public void setup() {
		super.setup();

		// Setup the operation ID
		notificationToPost = OPERATION_ID;

		// Setup the Http Method
		this.setupMethod();

		// Setup the URL
		this.setupURL();

		this.setupRequest();

	}

	/**
	 * Setup the Http Method
	 */
	private void setupMethod() {
		method = 3;
	}

	/**
	 * Setup the URL
	 */
	private void setupURL() {
		// Get the base URL plus the operation URL part
		this.url = this.setupBaseUrl(107);

		Tools.logLine(TAG, "Target URL: " + this.url);
	}

	/**
	 * Setup the request
	 */
	private void setupRequest() {
		// On a JSONException the error is only logged and this.request is not assigned here.
		try {
			// Get the root object
			JSONObject rootObject = new JSONObject();
			final JSONObject requestObject;
			// With USE_OPERATION_ROOT_OBJECT the body is
			// {"updateClientEmailRequest":{"email":...}}; otherwise it is {"email":...} at the top
			// level.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				requestObject = new JSONObject();
				rootObject.put("updateClientEmailRequest", requestObject);
			}else{
				requestObject = rootObject;
			}

			// Create the request
			putString(requestObject, "email", email, true);

			// Generate the request
			final String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			this.request = new JsonHttpOperation.JsonRequestInformation(body);

		} catch (JSONException e) {
			// Silent fail
			Tools.logThrowable(TAG, e);
		}
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if(rootObject!=null){
			final JSONObject responseObject;
			JSONObject wrappedResponse = null;
			// Falls back to the root object when wrapping is off or the
			// "updateClientEmailResponse" key is absent, so both response shapes reach
			// processResult.
			if(Constants.USE_OPERATION_ROOT_OBJECT) wrappedResponse = rootObject.optJSONObject("updateClientEmailResponse");
			responseObject = (wrappedResponse==null)?rootObject:wrappedResponse;
			if (responseObject != null) {
				processResult(responseObject);
			}
		}
	}
}
