/*
 * Parses a whole document against a DocumentDescription and, once parsing ends, exposes the first
 * top-level element as the root. It also carries per-request state: the response, error code and
 * message, and a cancel flag. With a description, the container element built by ElementParser is
 * kept as documentElement, and endDocument takes its first child as rootElement. With the
 * no-argument constructor both stay null. reset must run before reuse so that documentElement
 * follows the freshly built container.
 */
package com.cybenor.blocks.xhclient.parsing;

import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class DocumentParser extends ElementParser {

	protected DocumentParserResponse response;
	protected String notificationToPost;
	protected boolean hasError = false;
	protected boolean isCancelled = false;
	protected String error;
	protected String errorMessage;
	protected Element rootElement;
	protected Element documentElement = null;

	public DocumentParser() {
		super();
	}

	public DocumentParser(DocumentDescription documentDescription) {
		super(documentDescription);
		// Keeps a handle on the nameless container element whose children are the parsed roots.
		documentElement = element;
	}

	public void reset() {
		super.reset();
		// setup replaced element with a new instance, so the handle is refreshed here; without
		// this, endDocument would read the previous document's tree. Error and cancel state are
		// left untouched; clearError resets the error fields separately.
		documentElement = element;
	}

	public DocumentParserResponse getResponse() {
		return response;
	}

	public void setResponse(DocumentParserResponse response) {
		this.response = response;
	}

	public String getNotificationToPost() {
		return notificationToPost;
	}

	public boolean hasError() {
		return hasError;
	}

	/**
	 * False when no response has been attached yet.
	 */
	public boolean isResponseError() {
		return response != null ? response.hasError() : false;
	}

	public String getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Element getRootElement() {
		return rootElement;
	}

	public void endDocument() throws SAXException {
		super.endDocument();
		if (documentElement != null)
			rootElement = documentElement.getFirstElement();
	}

	public void clearError() {
		hasError = false;
		error = null;
		errorMessage = null;
	}

	public void setError(String error, String errorMessage) {
		hasError = true;
		this.error = error;
		this.errorMessage = errorMessage;
	}

	public void setCancelled() {
		isCancelled = true;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void processFinishedOperation(XmlHttpClient.RequestInformation request, boolean hasSucceeded) {}

	/**
	 * Default behaviour rejects every content type by throwing, and names the type in the message.
	 */
	public byte[] processUnsupportedContent(InputStream content, String contentType, String encoding) throws IOException {
		throw new IOException("unsupported content type: " + contentType);
	}

	public String getToken() {
		return (response != null ? response.getToken() : null);
	}

}
