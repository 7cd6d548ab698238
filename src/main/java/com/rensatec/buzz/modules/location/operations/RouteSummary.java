/*
 * Collects the text of Type, Distance and Time elements from a SAX parse into the type, distance
 * and duration fields, which the getters expose after parsing. startElement picks a target by
 * setting currentValue, characters feeds each chunk of text into that target's field, and
 * endElement clears the target so text outside those elements is dropped.
 */
package com.rensatec.buzz.modules.location.operations;

import com.rensatec.buzz.commons.tools.Tools;
import com.cybenor.blocks.xhclient.parsing.BaseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Retrieves the route summary (type, distance and duration) from the response.
 *
 */
public class RouteSummary extends BaseHandler {

    /**
     * Target code for incoming text: -1 is type, -2 is distance, -3 is duration and -100 is none.
     */
    private int currentValue;

    protected String type;

    protected String distance;

    protected String duration;

    public String getType() {
        return type;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public void startDocument() {
        // Clears the results so a reused handler does not mix in values from an earlier document.
        type = null;
        distance = null;
        duration = null;
        currentValue = -1;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        if ("Type".equals(localName)) {
            currentValue = -1;
        } else if ("Distance".equals(localName)) {
            currentValue = -2;
        } else if ("Time".equals(localName)) {
            currentValue = -3;
        } else {
            // Any other element, including one nested inside Type, Distance or Time, stops capture
            // until the next matching start tag.
            currentValue = -100;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        String value = null;

        // A chunk of length zero leaves value null, which is still passed to Tools.append.
        if (ch != null && start >= 0 && length > 0) {
            value = new String(ch, start, length);
        }

        switch (currentValue) {
            case -1:
                type = Tools.append(type, value);
                break;

            case -2:
                distance = Tools.append(distance, value);
                break;

            case -3:
                duration = Tools.append(duration, value);
                break;

            default:
                break;

        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        currentValue = -100;

    }

}
