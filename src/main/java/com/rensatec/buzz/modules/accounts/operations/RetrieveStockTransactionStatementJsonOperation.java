/*
 * Downloads the statement document of one stock transaction as JSON-wrapped text in a requested
 * format and encoding, which default to jpg and base64. setup() sets the notification name, the
 * method, a URL taken from setupBaseUrl(168) with the transaction id substituted and format and
 * encoding appended as query parameters, and an empty request, in that order. processResponse
 * takes the content string from the wrapper or root object and stores it, after
 * Tools.sanitizeBase64String, as the statement. The static getMimeType maps a format back to a
 * MIME type for whoever displays or saves the statement.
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

public class RetrieveStockTransactionStatementJsonOperation extends BaseLoggedJsonOperation {

	private static final String TAG = "RetrieveStockTransactionStatementJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveStockTransactionStatementJsonOperation";
	
	/**
	 * A single static list shared by every instance. It is rebuilt under a lock each time a URL is
	 * set up.
	 */
	private static final  XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
	
	// Format Data
	
	public static final String JPEG_FORMAT = "jpg";
	public static final String PDF_FORMAT = "pdf";
	
	public static final String BASE64_ENCODING = "base64";
	
	
	// //////////////////////////////////////////////////////////////////////////
	// Data Members 
	// //////////////////////////////////////////////////////////////////////////
	
	// Request Data
	
	private String stockTransactionId;
	private String format;
	private String encoding;
	
	// Response Data
	
	private String statement;
	
	// //////////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////////

	public RetrieveStockTransactionStatementJsonOperation(ToolBox toolbox, String stockTransactionId) {
		// Defaults to a base64-encoded JPEG statement.
		this(toolbox, stockTransactionId, JPEG_FORMAT, BASE64_ENCODING);
	}
	
	public RetrieveStockTransactionStatementJsonOperation(ToolBox toolbox, String stockTransactionId, String format, String encoding) {
		super(toolbox);
        this.stockTransactionId = stockTransactionId;	
        this.format = format;
        this.encoding = encoding;
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.direct_debits);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Operation Setup
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void setup() {
		super.setup();
		
		notificationToPost = OPERATION_ID;
		
		setupMethod();
		setupURL();
		setupRequest();
	}
	
	private void setupMethod() {
		method = 1;
	}
	
	private void setupURL() {
		String targetURL = setupBaseUrl(168);
		url = Updater.replaceUrlToken(targetURL, "{stockTransactionId}", stockTransactionId);

		StringBuilder sb = new StringBuilder();
		sb.append(url);

		// The lock keeps two operations building URLs at once from mixing parameters; clear()
		// drops the parameters of the previous instance.
		synchronized (PARAMETERS_GENERATOR) {
			PARAMETERS_GENERATOR.clear();
			
			addString(PARAMETERS_GENERATOR, "format", format, true);
			addString(PARAMETERS_GENERATOR, "encoding", encoding, true);

			// The '?' separator is appended only when at least one parameter ended up in the list.
			if (PARAMETERS_GENERATOR.size() > 0) {
				sb.append('?');

				String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
				
				sb.append(parameters);
			}
		}

		url = sb.toString();
		
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {		
		request = new XmlHttpClient.RequestInformation(null, null);
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Response Processing
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		// Reset before parsing so a failed or empty response does not expose an earlier statement.
		statement = null;
			
		if (rootObject != null) {
			JSONObject responseObject = null;
				
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				// When wrapping is enabled, the payload is looked for under
				// retrieveStockTransactionStatementResponse, with the root as fallback below.
				responseObject = rootObject.optJSONObject("retrieveStockTransactionStatementResponse");
			}
				
			if (responseObject == null) {
					responseObject = rootObject;
			}
				
			if (responseObject != null) {
				processResult(responseObject);
				
				// The document arrives as text in the content field and is sanitized before
				// storage, so statement holds text in the requested encoding rather than raw
				// bytes.
				String content = JSONParser.optString(responseObject, "content");
				statement = Tools.sanitizeBase64String(content);
			}
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Operation Data Accesor Methods
	// /////////////////////////////////////////////////////////////////////////

	public String getStockTransactionId() {
		return stockTransactionId;
	}
	
	public String getStatement() {
		return statement;
	}
	
	public String getFormat() {
		return format;
	}
	
	/**
	 * Only the two format constants are recognised; any other value, including null, returns null,
	 * because equals is called on the constant.
	 */
	public static String getMimeType(String format) {
		String result = null;
		
		if (JPEG_FORMAT.equals(format)) {
			result = "image/jpeg";
		} else if (PDF_FORMAT.equals(format)) {
			result = "application/pdf";
		}
		
		return result;
	}
	
}
