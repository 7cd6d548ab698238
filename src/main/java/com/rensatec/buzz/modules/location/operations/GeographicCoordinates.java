/*
 * Holds a latitude/longitude pair in degrees, set either directly or by SAX parsing of Latitude
 * and Longitude elements. Each axis has its own flag, and isValid is true only when both are set.
 * startDocument clears both flags, so a parse must supply both values. During parsing, each
 * element's text builds up in a string and becomes a float when the element closes.
 */
package com.rensatec.buzz.modules.location.operations;

import com.rensatec.buzz.commons.tools.Tools;
import com.cybenor.blocks.xhclient.parsing.BaseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * GeographicCoordinates.
 */
public class GeographicCoordinates extends BaseHandler {
    /**
     * Raw text collected for each axis during parsing, before conversion.
     */
    private String latitude;
    private String longitude;
	private boolean isLatitudeSet = false;
	private boolean isLongitudeSet = false;
	private float latitudeDegrees;
	private float longitudeDegrees;
	private int  currentValue;

    /**
     * Constructor.
     */
    public GeographicCoordinates() {
        // The no-argument form leaves both flags false, so isValid stays false until set is called
        // or parsing fills both axes.
        super();
        latitudeDegrees = 0;
        longitudeDegrees = 0;
    }

    /**
     * Constructor.
     *
     * @param latitude
     * @param longitude
     */
    public GeographicCoordinates(final float latitude, final float longitude) {
    	super();
        latitudeDegrees = latitude;
        longitudeDegrees = longitude;
    	isLatitudeSet = true;
    	isLongitudeSet = true;
    }

    /**
     * @param latitude
     * @param longitude
     */
    public void set(final float latitude, final float longitude) {
        // Marks both axes as set whatever the values, so 0,0 counts as valid.
        latitudeDegrees = latitude;
        longitudeDegrees = longitude;
    	isLatitudeSet = true;
    	isLongitudeSet = true;
    }

    /**
     * @return
     */
    public boolean isValid() {
    	return isLatitudeSet && isLongitudeSet;
    }

    /**
     * @return the latitude
     */
    public float getLatitudeDegrees() {
        return latitudeDegrees;
    }

    /**
     * @return the longitude
     */
    public float getLongitudeDegrees() {
        return longitudeDegrees;
    }

    @Override
    public void startDocument() {
        latitude = null;
        longitude = null;
        // Starts at -1, so any text before the first element start is appended to latitude.
        currentValue = -1;
    	isLatitudeSet = false;
    	isLongitudeSet = false;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        if ("Latitude".equals(localName)) {
            currentValue = -1;
        } else if ("Longitude".equals(localName)) {
            currentValue = -2;
        } else {
            currentValue = -100;
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
        String value = null;

        // A null or empty chunk passes null to Tools.append.
        if ((ch != null) && (start >= 0) && (length > 0)) {
            value = new String(ch, start, length);
        }

        switch (currentValue) {
            case -1:
                latitude = Tools.append(latitude, value);
                break;

            case -2:
            	longitude = Tools.append(longitude, value);
                break;

            default:
                break;
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        if ("Latitude".equals(localName)) {
        	// Float.parseFloat accepts surrounding whitespace but throws on missing or non-numeric
        	// text, and that exception leaves this method. The flag is set only after a successful
        	// parse.
        	latitudeDegrees = Float.parseFloat(latitude);
        	isLatitudeSet = true;
        } else if ("Longitude".equals(localName)) {
        	longitudeDegrees = Float.parseFloat(longitude);
        	isLongitudeSet = true;
        }
        // Stops text collection until the next element opens.
        currentValue = -100;
    }

}
