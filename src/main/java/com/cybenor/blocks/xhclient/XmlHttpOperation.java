/*
 * Builds XML request bodies and parses responses through DocumentParser. generateBody writes an
 * XML declaration and then the root element's XML, and the nested request type sends that text as
 * UTF-8 with the application/xml content type.
 */
package com.cybenor.blocks.xhclient;

import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.Element;

import org.xml.sax.SAXException;

public class XmlHttpOperation extends DocumentParser {
	
	public static class XmlRequestInformation extends XmlHttpClient.RequestInformation {
		
		private String body;
		
		public XmlRequestInformation( String body ) {
			// Keeps the unencoded body so getContentAsText can return it without decoding.
			super( getContent( body, XML_BODY_CONTENT_CHARSET ), XML_BODY_CONTENT_TYPE );
			this.body = body;
		}
		
		public static String generateBody( Element rootElem ) {
			StringBuilder sb = new StringBuilder();

			XmlHttpOperation.appendXMLDeclaration( sb, PREFERRED_CONTENT_CHARSET );
			
			rootElem.generateXML( sb, 0 );

			return sb.toString();
		}
		
		@Override
		public String getContentAsText() {
			return body;
		}
		
		
	}
	
	// FOR HTTP REQUESTS
	public static final String PREFERRED_CONTENT_CHARSET = "UTF-8";
	public static final String XML_BODY_CONTENT_TYPE = "application/xml";
	public static final String XML_CONTENT_TYPE = XML_BODY_CONTENT_TYPE;
	/**
	 * Yields "application/xml, text/xml", which lists both types for acceptance.
	 */
	public static final String XML_ACCEPTED_CONTENT_TYPES = XML_CONTENT_TYPE + ", text/xml";
	public static final String XML_BODY_CONTENT_CHARSET = "UTF-8";
	
	public XmlHttpOperation() {
		super();
	}
	
	public XmlHttpOperation( DocumentDescription document ) {
		super( document );
	}
	
	
	@Override
	public void endDocument() throws SAXException {
		// Only delegates, so parsing ends exactly as in DocumentParser.
		super.endDocument();
	}
	
	/**
	 * With UTF-8 this writes <?xml version="1.0" encoding="UTF-8" standalone="yes"?> followed by a
	 * newline, ahead of the root element.
	 */
	protected static void appendXMLDeclaration( StringBuilder out, String encoding ) {
		out.append( "<?xml version=\"1.0\" encoding=\"" );
		out.append( encoding );
		out.append( "\" standalone=\"yes\"?>\n" );		
	}
}
