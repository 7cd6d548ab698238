/*
 * Downloads the statement document of one account internal transfer, by default as a base64 JPEG.
 * setupURL fills the id into the URL template and appends a query string built from format and
 * encoding in a static parameter list that every instance shares. processResponse takes the
 * content field of the reply and stores it in statement after passing it through
 * Tools.sanitizeBase64String. The static getMimeType maps the two known format constants to MIME
 * types for whoever displays or saves the document.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAccountInternalTransferStatementJsonOperation extends BaseLoggedJsonOperation
{
	private static final String TAG = "RetrieveAccountInternalTransferStatementJsonOperation";

	/** Operation id */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountInternalTransferStatementJsonOperation";

	/*************************************************************
	 * OPERATION PARAMETERS
	 *************************************************************/

	private String accountInternalTransferId;

	/**
	 * Sent as query parameters; the short constructor uses JPEG_FORMAT and BASE64_ENCODING.
	 */
	private String format;
	private String encoding;


	/*************************************************************
	 * OPERATION RESPONSE
	 *************************************************************/

	private String statement;

	
	/*************************************************************
	 * AUXILIAR VARIABLES
	 *************************************************************/

	private static final XmlHttpClient.ParametersRequestInformation.ParameterList
			PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
	
	/*************************************************************
	 * CONSTANTS
	 *************************************************************/

	public static final String JPEG_FORMAT = "jpg";
	public static final String PDF_FORMAT = "pdf";
	
	public static final String BASE64_ENCODING = "base64";
	

	public RetrieveAccountInternalTransferStatementJsonOperation(ToolBox toolbox, String accountInternalTransferId)
	{
		// Defaults to a base64-encoded JPEG statement.
		this(toolbox, accountInternalTransferId, JPEG_FORMAT, BASE64_ENCODING);
	}
	
	public RetrieveAccountInternalTransferStatementJsonOperation(ToolBox toolbox, String accountInternalTransferId, String format, String encoding)
	{
		super(toolbox);
		
		this.accountInternalTransferId = accountInternalTransferId;
		
		this.format = format;
		this.encoding = encoding;
	}

	@Override
	public String getProcess() {
		return getString(R.string.direct_debits);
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

	/**
	 * Operation METHOD
	 */

	private void setupMethod()
	{
		method = 1;
	}

	/**
	 * Operation URL
	 */

	private void setupURL()
	{
		final String specificTargetURL = setupBaseUrl(163);
		// After the id is filled in, the query string is appended to the resulting URL.
		url = Updater.replaceUrlToken(specificTargetURL, "{accountInternalTransferId}", accountInternalTransferId);

		final StringBuilder sb = new StringBuilder();
		sb.append(url);

        // PARAMETERS_GENERATOR is static and shared by every instance, so it is locked while being
        // cleared, filled and turned into text. This keeps two operations set up at the same time
        // from mixing their parameters. Clearing it first drops the values left by the previous
        // operation.
        synchronized (PARAMETERS_GENERATOR) {
			PARAMETERS_GENERATOR.clear();

            addString(PARAMETERS_GENERATOR, "format", format, true);
            addString(PARAMETERS_GENERATOR, "encoding", encoding, true);

            // Generate parameters
            if (PARAMETERS_GENERATOR.size() > 0) {
                // The '?' is written only when at least one parameter was added, so an empty list
                // leaves the URL without a trailing question mark.
                sb.append('?');

                final String parametersList = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                sb.append(parametersList);
            }
        }

        url = sb.toString();

		Tools.logLine(TAG, "Target URL: " + url);		
	}


	/**
	 * Operation REQUEST
	 */

	private void setupRequest()
	{
		request = new XmlHttpClient.RequestInformation(null, null);
	}


	@Override
	protected void processResponse() throws JSONException 
	{
		// statement is reset before parsing, so it stays null when the reply has no root object.
		super.processResponse();

		// Reset response data
		statement = null;
		
		if (rootObject != null)
		{
			JSONObject jsonObject = null;

			// The retrieveAccountInternalTransferStatementResponse wrapper is used when the flag
			// is on and the key exists; otherwise the root itself is used.
			if (Constants.USE_OPERATION_ROOT_OBJECT)
				jsonObject = rootObject.optJSONObject("retrieveAccountInternalTransferStatementResponse");

			if (jsonObject == null)
				jsonObject = rootObject;

			if (jsonObject != null)
			{
				processResult(jsonObject);
				
				final String content = JSONParser.optString(jsonObject, "content");
				
				// The content field is stored only after Tools.sanitizeBase64String has processed
				// it.
				statement = Tools.sanitizeBase64String(content);
			}

		}
	}


	/**************************************************
	 * Account internal transfer statement
	 **************************************************/

	public String getAccountInternalTransferId() {
		return accountInternalTransferId;
	}
	
	public String getStatement()
	{
		return(statement);
	}
	
	public String getFormat()
	{
		return(format);
	}
	
	/**
	 * Compares the constant against the argument, so a null format gives null instead of throwing.
	 * For example, pdf gives application/pdf, jpg gives image/jpeg, and png gives null.
	 */
	public static String getMimeType(String format)
	{
		String mimeType = null;
		
		if (JPEG_FORMAT.equals(format))
		{
			mimeType = "image/jpeg";
		}
		else if (PDF_FORMAT.equals(format))
		{
			mimeType = "application/pdf";
		}

		return(mimeType);
	}
	
}
