package com.cybenor.blocks.xhclient.parsing;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Common base of the SAX handlers: a parser for a whole document, or one for a single element
 * that a parent handler feeds with the events of that element's subtree.
 */
public class BaseHandler extends DefaultHandler {

	public BaseHandler() {
		super();
	}

}
