/*
 * Sends a request that deletes one file attached to a card movement and reads the server's reply.
 * The constructor only stores the three identifiers. setup must run before the request is sent: it
 * fills the inherited notification name, method, URL and request fields. processResponse then
 * picks the reply object and passes it to the inherited result handling.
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

public class DeleteCardMovementAssociatedFileJsonOperation extends BaseLoggedJsonOperation
{
    private static final String TAG = "DeleteCardMovementAssociatedFileJsonOperation";
    /**
     * Assigned to notificationToPost in setup, so this string identifies the notification for this
     * operation.
     */
    public static String OPERATION_ID = "BBVA.Buzz.DeleteCardMovementAssociatedFileJsonOperation";


    private String cardId;
    private String movementId;
    private String fileId;

	public DeleteCardMovementAssociatedFileJsonOperation(ToolBox toolbox, String cardId, String movementId, String fileId)
	{
		super(toolbox);
		
		this.cardId = cardId;
		this.movementId = movementId;
		this.fileId = fileId;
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
        // Each placeholder is replaced on the string returned by the previous call, so the three
        // substitutions build on one another in order.
        String targetURL = setupBaseUrl(153);

        targetURL = Updater.replaceUrlToken(targetURL, "{cardId}", cardId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", movementId);
        targetURL = Updater.replaceUrlToken(targetURL, "{fileId}", fileId);

		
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
			
			// When the flag is set, the reply is expected under a named wrapper key. If that key
			// is absent or is not an object, optJSONObject returns null and the whole root is used
			// instead, so both reply shapes are accepted.
			if (Constants.USE_OPERATION_ROOT_OBJECT) responseObject = rootObject.optJSONObject("deleteCardMovementAssociatedFileResponse");
			if (responseObject == null) responseObject = rootObject;

			if (responseObject != null)
			{
				processResult(responseObject);
			}
		}
	}

    /**
     * Lets callers see which file this operation targeted, for example after the notification for
     * the operation is received.
     */
    public String getFileId() {
        return fileId;
    }
}
