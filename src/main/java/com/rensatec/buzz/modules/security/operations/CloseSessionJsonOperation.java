/*
 * Closes the session: setup stores the notification id, request method, target URL and a request
 * with no content, and when the call finishes the updater's cookies are cleared. Content of an
 * unsupported type is only logged and yields no bytes.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * <p>Operation that calls to WS to close the current session.</p>
 */
public class CloseSessionJsonOperation extends BaseJsonOperation{
	/** Log TAG */
	private static final String TAG = "CloseSessionJsonOperation";
	
	/** OperationID */
	public static String OPERATION_ID = "BBVA.Buzz.CloseSessionJsonOperation";
	
	// CONSTRUCTORS
	/**
	 * Creates a new operation to close session
	 * @param toolBox
	 */
	public CloseSessionJsonOperation(ToolBox toolBox){
		super(toolBox);
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.exit);
	}
	
	@Override
	public void setup(){
		super.setup();
		notificationToPost = OPERATION_ID;
		// The method, URL and request are all set after the base setup has run.
		setupMethod();
		setupURL();
		setupRequest();
	}
	
	private void setupMethod(){
		method = 1;
	}
	
	private void setupURL(){
		url = setupBaseUrl(3);
		
		Tools.logLine(TAG,"Target URL: "+url);
	}
	
	private void setupRequest(){
		// Both request arguments are null, so this operation supplies no request content of its
		// own.
		request = new XmlHttpClient.RequestInformation(null, null);
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
	}
	
	@Override
	public void processFinishedOperation(XmlHttpClient.RequestInformation request, boolean isUserCancelled){
		// Base finishing runs first, then cookies are cleared whether or not the user cancelled;
		// the clear is skipped only when toolbox or its updater is null.
		super.processFinishedOperation(request,isUserCancelled);
		
		// Clear authentication cookies
		
		if (toolbox != null) {
			Updater updater = toolbox.getUpdater();
			if (updater != null){
				updater.clearCookies();
			}
		}
	}
	
	@Override
	public byte[] processUnsupportedContent(InputStream stream, 
			String contentType, String contentEncoding)throws IOException{
		
		Tools.logLine(TAG,"Content type unsupported (ignored): "+contentType);
		
		return null;
	}
}
