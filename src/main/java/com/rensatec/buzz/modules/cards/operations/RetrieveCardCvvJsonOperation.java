/*
 * Requests the security codes of one card and keeps them for callers to read. setup fills the
 * inherited method and request and substitutes cardId into the {cardId} placeholder of the base
 * URL. processResponse selects the reply object, lets the inherited processResult handle it, and
 * then copies the cvv, csc3 and csc4 strings into fields. The three getters return those fields,
 * which stay null until a reply object has been processed.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardCvvJsonOperation extends BaseLoggedJsonOperation
{

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardCvvJsonOperation";

	private String csc3;
	private String csc4;
	private String cvv;

	private String cardId;


	public RetrieveCardCvvJsonOperation(ToolBox toolBox, String cardId)
	{

        super(toolBox);


        this.cardId = cardId;
	}
	

	
	@Override
	public void setup() 
	{

        super.setup();


        notificationToPost = OPERATION_ID;
		method = 1;


        String targetUrl = setupBaseUrl(137);


        url = Updater.replaceUrlToken(targetUrl, "{cardId}", cardId);


        request = createRequest();

	}

    private XmlHttpClient.RequestInformation createRequest() {

        return new XmlHttpClient.RequestInformation(null,null);

    }

    @Override
    public String getProcess() {
        return getString(R.string.cards);
    }

    public String getCvv() {
        return cvv;
    }

    public String getCsc3() {
        return csc3;
    }

    public String getCsc4() {
        return csc4;
    }
    @Override

	protected void processResponse() throws JSONException
	{
        super.processResponse();

		if (rootObject != null)
		{
			JSONObject responseObject = null;
			
			// Falls back to the root object when the wrapper key is absent or the flag is off.
			if (Constants.USE_OPERATION_ROOT_OBJECT) responseObject = rootObject.optJSONObject("retrieveCardCvvResponse");
			if (responseObject == null) responseObject = rootObject;

			if (responseObject != null)
			{
				processResult(responseObject);


                // The codes are read only after processResult and only when a reply object exists.
                // Otherwise the fields keep their previous values.
                cvv = JSONParser.optString(responseObject, "cvv");
                csc3 = JSONParser.optString(responseObject, "csc3");
                csc4 = JSONParser.optString(responseObject, "csc4");

			}
		}
	}
}
