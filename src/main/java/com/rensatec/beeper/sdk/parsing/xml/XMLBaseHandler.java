package com.rensatec.beeper.sdk.parsing.xml;

import com.rensatec.beeper.sdk.parsing.BaseHandler;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for handlers filled from XML. Parser sets it as the SAX content handler, so the subclasses
 * receive the document events; each names the notification tied to its response.
 */
public abstract class XMLBaseHandler extends DefaultHandler implements BaseHandler {

}
