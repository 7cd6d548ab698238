/*
 * Adds a note to one card movement through a JSON request, and keeps the note the server echoes
 * back. setup() sets the notification id and then builds the method value, the URL with the card
 * and movement ids, and a body that holds only the note text. processResponse() takes the wrapped
 * or bare response object, passes it to processResult() and builds a Note from its "id" and "note"
 * fields, which getNote() returns.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Note;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCardMovementNoteJsonOperation extends BaseLoggedJsonOperation {
	/**
	 * Operation unique identifier.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.CreateCardMovementNoteJsonOperation";

	/**
	 * Tag for logging purposes.
	 */
	private static final String TAG = "CreateCardMovementNoteJsonOperation";

	/**
	 * Response note.
	 */
	private Note responseNote;

	private String cardId;

	private String movementId;

	/**
	 * The text being sent. It is written to the body as "note".
	 */
	private String note;

	public CreateCardMovementNoteJsonOperation(ToolBox toolbox, String cardId,
			String movementId, String note) {
		super(toolbox);
		this.cardId = cardId;
		this.movementId = movementId;
		this.note = note;
	}

	@Override
	public String getProcess() {
		// The process label is the card string resource.
		return getString(R.string.card);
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
		// The value 3 is stored in the inherited method field.
		method = 3;
	}

	private void setupURL() {
		String targetUrl;

		// Key 146 selects the base URL. The "{cardId}" and "{movementId}" tokens are then passed
		// to replaceUrlToken with the stored ids.
		targetUrl = setupBaseUrl(146);
		targetUrl = Updater.replaceUrlToken(targetUrl, "{cardId}", cardId);
		targetUrl = Updater.replaceUrlToken(targetUrl, "{movementId}", movementId);
		this.url = targetUrl;

		Tools.logLine(TAG, "Target URL: " + this.url);
	}

	private void setupRequest() {
		try {
			JSONObject params;
			JSONObject rootObject = new JSONObject();

			// With the flag set, the body is {"createCardMovementNoteRequest": {"note": ...}}.
			// Otherwise it is {"note": ...}.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				params = new JSONObject();
				rootObject
						.put("createCardMovementNoteRequest",
								params);
				
			} else {
				params = rootObject;
			}

			putString(params, "note", this.note, true);

			String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			request = new JsonHttpOperation.JsonRequestInformation(body);

		} catch (JSONException e) {
			Tools.logThrowable(TAG, e);

		}
	}

	/**
	 * Processes the json response. Lets children retrieve the parsed object.
	 * 
	 * @throws JSONException
	 */
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		// Can only process the result if the response was parsed.
		if (rootObject != null) {
			JSONObject result = null;

			// If the root object always exists, then try to get the result.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				// optJSONObject gives null when the wrapper is absent, and rootObject is then used
				// in its place.
				result = rootObject
						.optJSONObject("createCardMovementNoteResponse");
			}

			// If the result is not null, then process it.
			if (result == null) {
				result = rootObject;
			}
			if (result != null) {
				processResult(result);
				// Built only after processResult() has run, using the reply's "id" and "note"
				// values.
				responseNote = new Note(JSONParser.optString(result, "id"),
                                        JSONParser.optString(result, "note"));
			}
		}
	}

    /**
     * Returns the server's note, not the text passed to the constructor. It is null until a parsed
     * response has been processed.
     */
    public Note getNote() { return responseNote; }
}
