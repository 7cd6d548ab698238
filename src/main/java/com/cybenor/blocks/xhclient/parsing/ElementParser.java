/*
 * Builds a tree of Element objects as a SAX handler, guided by an ElementDescription. For each
 * recognised element it creates one child ElementParser and forwards events to it until that
 * element closes. Each parser counts the tags open beneath it in depthLevel. Only tags and text at
 * depth zero are handled locally; deeper events go to currentParser, or are skipped along with
 * their whole subtree when the element is unrecognised or marked nil.
 */
package com.cybenor.blocks.xhclient.parsing;

import com.cybenor.blocks.logging.LoggingSupport;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ElementParser extends BaseHandler {

	private static final String TAG = "ElementParser";
	/**
	 * XML Schema instance namespace, used to read the nil attribute.
	 */
	private static final String SCHEMA_NS = "http://www.w3.org/2001/XMLSchema-instance";

	protected Element element;
	protected ElementDescription elementDescription;
	private LoggingSupport logger;
	protected ElementParser currentParser;
	/**
	 * Start tags seen minus end tags since startFragment; zero means the parser is directly inside
	 * its own element.
	 */
	private int depthLevel;

	public ElementParser() {
		this(null, null);
	}

	public ElementParser(ElementDescription elementDescription) {
		this(elementDescription, new Element(elementDescription, null));
	}

	public ElementParser(ElementDescription elementDescription, Element element) {
		super();
		setup(elementDescription, element);
	}

	public void reset() {
		// Builds a fresh root element so that a reused parser does not append to the previous
		// tree.
		if (elementDescription != null)
			setup(elementDescription, new Element(elementDescription, null));
		else
			setup(null, null);
	}

	private void setup(ElementDescription elementDescription, Element element) {
		this.elementDescription = elementDescription;
		this.element = element;
		resetCurrentParser();
	}

	private void resetCurrentParser() {
		currentParser = null;
		depthLevel = 0;
	}

	public void setLogger(LoggingSupport logger) {
		this.logger = logger;
	}

	protected void logLine(String msg) {
		if (logger != null)
			logger.logLine(TAG, msg);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		startFragment();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	protected void startFragment() {
		resetCurrentParser();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (currentParser != null)
			currentParser.startElement(uri, localName, qName, attributes);
		else if (depthLevel == 0) {
			String nilValue;
			if (attributes != null)
				nilValue = attributes.getValue(SCHEMA_NS, "nil");
			else
				nilValue = null;
			// An element whose nil attribute is "true", compared case-insensitively, gets no
			// Element, and its content is skipped.
			boolean isNil = nilValue != null ? nilValue.toLowerCase(Locale.getDefault()).equals("true") : false;
			if (!isNil && elementDescription != null) {
				String ns = (uri != null ? uri.trim() : null);
				String name = (localName != null ? localName.trim() : null);
				ElementDescription ed = elementDescription.getElementDescription(ns, name);
				if (ed != null) {
					Element element = new Element(ed, attributes);
					element.setLogger(logger);
					ElementParser parser = new ElementParser(ed, element);
					if (this.element != null)
						this.element.addElement(element);
					currentParser = parser;
					// The child starts at depth zero and never receives its own start tag, so text
					// directly inside it is appended to its element.
					currentParser.startFragment();
				} //end if
			} //end if
		} //end if
		// Counted even when delegating, so the matching end tag can tell when the child's element
		// has closed.
		depthLevel++;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentParser != null)
			currentParser.characters(ch, start, length);
		else if (depthLevel == 0 && element != null && ch != null && start >= 0 && length > 0) {
			String content = new String(ch, start, length);
			element.appendText(content);
		} //end if
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trace: start a gives depth 1 and creates the child; start b gives depth 2 and is
		// forwarded; end b gives depth 1 and is forwarded; end a gives depth 0, clears
		// currentParser, and is not forwarded.
		depthLevel--;
		if (depthLevel == 0)
			currentParser = null;
		if (currentParser != null)
			currentParser.endElement(uri, localName, qName);
	}

}
