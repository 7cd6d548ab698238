/*
 * Sends JSON request bodies and reuses JSONParser for responses. The nested request type keeps the
 * raw text and passes encoded content with the JSON content type to the shared request base.
 */
package com.cybenor.blocks.xhclient;

import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONObject;

public class JsonHttpOperation extends JSONParser {
	
	public static class JsonRequestInformation extends XmlHttpClient.RequestInformation {
		
		private String body;
		
		public JsonRequestInformation( String body ) {
			// The content type passed here reads "application/json; charset=UTF-8".
			super( getContent( body, PREFERRED_CONTENT_CHARSET ), JSON_BODY_CONTENT_TYPE );
			this.body = body;
		}
		
		public static String generateBody( JSONObject rootElem ) {
			StringBuilder sb = new StringBuilder();

			// The generated body starts with a CRLF, followed by the object's JSON text.
			sb.append( "\r\n" );
			
			sb.append( rootElem.toString() );

			return sb.toString();
		}
		
		@Override
		public String getContentAsText() {
			return body;
		}
		
		
	}
	
	// FOR HTTP REQUESTS
	public static final String PREFERRED_CONTENT_CHARSET = "UTF-8";
	public static final String JSON_CONTENT_TYPE = "application/json";
	public static final String JSON_ACCEPTED_CONTENT_TYPES = JSON_CONTENT_TYPE;
	protected static final String JSON_BODY_CONTENT_TYPE = JSON_CONTENT_TYPE + ";" + " charset=" + PREFERRED_CONTENT_CHARSET;

	
	public JsonHttpOperation() {
		super();
	}
	
	public JsonHttpOperation( String notificationToPost ) {
		super( notificationToPost );
	}
	
}
