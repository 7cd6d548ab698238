/*
 * SAX handler that reads an error status from an XML reply. An err-s element marks the response as
 * failed, and the text of cod, msg and tit elements becomes errorCode, errorMessage and
 * errorTitle. currentValue tracks which of these elements is open, and characters routes text to
 * the matching field. startDocument clears all state, so one instance can parse repeatedly.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import com.rensatec.buzz.commons.tools.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusEnabledResponse extends ParseableObject {

	/**
	 * The values 1, 2 and 3 select errorCode, errorMessage and errorTitle in characters; -100
	 * means text is ignored.
	 */
	private int currentValue;
	
	protected String errorCode = null;
	protected String errorTitle = null;
	protected String errorMessage = null;
	
	protected boolean error = false;
	
	
	protected boolean loginError = false;
	
	
	public String getErrorCode() {
		return errorCode;
	}


	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	public String getErrorTitle() {
		return errorTitle;
	}


	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}


	public String getErrorMessage() {
		return errorMessage;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public boolean isError() {
		return error;
	}


	public void setError(boolean error) {
		this.error = error;
	}


	public boolean isLoginError() {
		return loginError;
	}


	public void setLoginError(boolean loginError) {
		this.loginError = loginError;
	}
	
	public void updateFrom(StatusEnabledResponse aStatusEnabledResponse) {
		if (aStatusEnabledResponse != null) {
			this.error = aStatusEnabledResponse.error;
			this.loginError = aStatusEnabledResponse.loginError;
			this.errorCode = aStatusEnabledResponse.errorCode;
			this.errorTitle = aStatusEnabledResponse.errorTitle;
			this.errorMessage = aStatusEnabledResponse.errorMessage;
		}
	}

	@Override
	public void startDocument() {
		
		this.currentValue = -100;
		
		this.errorCode = null;
		this.errorTitle = null;
		this.errorMessage = null;
		
		this.error = false;
		// Parsing resets loginError but never sets it; only setLoginError or updateFrom make it
		// true.
		this.loginError = false;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A namespace-unaware parser may leave localName empty, so qName is used instead.
		// Lowercasing makes matching case-insensitive, so <COD> counts as cod.
		String name = localName != null && localName.length() > 0 ? localName : qName;
		String lname = name != null ? name.toLowerCase() : null;
		if ("err-s".equals(lname)) {
			this.error = true;
		} else if ("cod".equals(lname)) {
			this.currentValue = 1;
		} else if ("msg".equals(lname)) {
			this.currentValue = 2;
		} else if ("tit".equals(lname)) {
			this.currentValue = 3;
		} else {
			this.currentValue = -100;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (this.currentValue > 0) {
			String value = null;
			if (ch != null && start >= 0 && length > 0) {
				value = new String(ch, start, length);
			}
			// SAX may split one element's text over several calls, so each chunk is passed to
			// Tools.append together with the value collected so far.
			switch (this.currentValue) {
				case 1 :
					this.errorCode = Tools.append(this.errorCode, value);
					break;
				case 2 :
					this.errorMessage = Tools.append(this.errorMessage, value);	
					break;
				case 3 :
					this.errorTitle = Tools.append(this.errorTitle, value);
					break;	
			}
		}		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing here keeps text after a closing tag, such as whitespace, out of the fields.
		// Text inside a child element of cod is also excluded, because startElement already
		// cleared the selection.
		this.currentValue = -100;
	}

}
