/*
 * Sends a request that deletes one note attached to a card movement and reads the reply. The
 * constructor stores the card, movement and note ids. setup, which must run first, sets the
 * notification name and method, fills the {cardId}, {movementId} and {noteId} placeholders of the
 * base URL, and creates an empty request. processResponse selects the wrapped or bare reply object
 * and hands it to processResult.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCardMovementNoteJsonOperation extends BaseLoggedJsonOperation
{
    private static final String TAG = "DeleteCardMovementNoteJsonOperation";
    /**
     * Copied into notificationToPost during setup.
     */
    public static String OPERATION_ID = "BBVA.Buzz.DeleteCardMovementNoteJsonOperation";


    private String cardId;
    private String movementId;
    private String noteId;

	public DeleteCardMovementNoteJsonOperation(ToolBox toolbox, String cardId, String movementId, String noteId)
	{
		super(toolbox);
		
		this.cardId = cardId;
		this.movementId = movementId;
		this.noteId = noteId;
	}

    @Override
    public String getProcess() {
        return getString(R.string.cards);
    }

    @Override
	public void setup() 
	{
		super.setup();
		
		notificationToPost = OPERATION_ID;

        setupMethod();
        setupURL();
        setupRequest();
	}
	
	private void setupMethod()
	{
		method = 4;
	}

	private void setupURL()
    {
        // The three ids are substituted one after another into the returned base URL before it is
        // stored in the inherited url field.
        String targetURL = setupBaseUrl(149);

        targetURL = Updater.replaceUrlToken(targetURL, "{cardId}", cardId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", movementId);
        targetURL = Updater.replaceUrlToken(targetURL, "{noteId}", noteId);

		
		url = targetURL;
		

		Tools.logLine(TAG, "Target URL: "+url);
	}
	
	private void setupRequest()
	{
        request =  new XmlHttpClient.RequestInformation(null,null);
	}
	
	@Override
	protected void processResponse() throws JSONException
	{
		super.processResponse();
		
		if (rootObject != null)
		{
			JSONObject responseObject = null;
			
			// A missing or non-object deleteCardMovementNoteResponse key makes optJSONObject
			// return null, so the root object itself is processed instead.
			if (Constants.USE_OPERATION_ROOT_OBJECT) responseObject = rootObject.optJSONObject("deleteCardMovementNoteResponse");
			if (responseObject == null) responseObject = rootObject;

			if (responseObject != null)
			{
				processResult(responseObject);
			}
		}
	}
}
