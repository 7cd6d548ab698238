/*
 * Holds one geocoded address, built either from an Android Address or by SAX parsing of one
 * GeocodedAddress element, and builds the request parameters for a latitude/longitude pair.
 * Parsing is a small state machine. startElement sets currentValue to a negative code that names
 * the text field to collect, characters appends chunks to that field, and endElement turns the
 * collected text into numbers. Latitude and Longitude each parse their Degrees and Radians into a
 * two-element array. Position then combines the degree values into coordinates, and GeoFeatures
 * combines RoutingAvailable and Distance into features. getFullAddress joins the two address lines
 * lazily and keeps the result.
 */
package com.rensatec.buzz.modules.location.operations;

import android.location.Address;

import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.tools.Tools;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * GeocodedAddress.
 */
public class GeocodedAddress extends BaseResult {

    public static String OPERATION_ID = "CSAPI.GeocodedAddress";

    /**
     * Code of the field that characters appends to: -1 to -7 select address1, address2,
     * description, degrees, radians, routing and distance, and -100 discards text.
     */
    private int currentValue;
    private String address1;
    private String address2;
    private String description;
	private String degrees;
	private String radians;
    /**
     * Two-element arrays holding {degrees, radians}, filled when a Latitude or Longitude element
     * closes; only index 0 reaches the coordinates.
     */
    private float latitude[];
	private float longitude[];
	private GeographicCoordinates coordinates;
	private String  routing;
	private String  distance;
	private GeographicFeatures features;

	/**
	 * Computed by the first getFullAddress call that finds a non-blank line, then returned as is.
	 */
	private String fullAddress;

    /**
     * Constructor.
     */
    public GeocodedAddress() {
    	notificationToPost = OPERATION_ID;
    }

    /**
     * Constructor.
     * @param address
     */
    public GeocodedAddress(final Address address) {
        this();
        // Address.getAddressLine returns null when the address has no line at that index, so these
        // fields can be null.
        address1 = address.getAddressLine(0);
        address2 = address.getAddressLine(1);
        description = address.getFeatureName();

        // Android keeps coordinates as doubles; they are narrowed to float for
        // GeographicCoordinates.set.
        final float latitude = (float) address.getLatitude();
        final float longitude = (float) address.getLongitude();

        coordinates = new GeographicCoordinates();
        coordinates.set(latitude, longitude);

        // An Address has no routing or distance values, so features stays null.
        features = null;
    }

    /**
     * @return the address1
     */
    public String getAddress1() {
        return address1;
    }

    /**
     * @return the address2
     */
    public String getAddress2() {
        return address2;
    }

	/**
	 * @return the full address
	 */
	public String getFullAddress() {
		// Each line is trimmed, and blank lines are dropped. For example, "  A " and "B" give "A,
		// B", and "A" with a blank second line gives "A". If both lines are missing, the result
		// stays null and is worked out again on the next call.
		if (fullAddress == null) {
			String address1 = null;
			String address2 = null;
			if (this.address1 != null) {
				if (this.address1.trim().length() > 0) {
					address1 = this.address1.trim();
				}
			}
			if (this.address2 != null) {
				if (this.address2.trim().length() > 0) {
					address2 = this.address2.trim();
				}
			}
			if ((address1 != null) && (address2 != null)) {
				fullAddress = address1 + ", " + address2;
			} else {
				if (address1 != null) {
					fullAddress = address1;
				} else if (address2 != null) {
					fullAddress = address2;
				}
			}
		}
		return fullAddress;
	}

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the distance
     */
    public String getDistance() {
        return distance;
    }

    /**
     * @return the coordinates
     */
    public GeographicCoordinates getCoordinates() {
        return coordinates;
    }

    /**
     * @return the features
     */
    public GeographicFeatures getFeatures() {
        return features;
    }

    /**
     * Clears the collected text fields. currentValue starts at -1, so any text before the first
     * element start is appended to address1.
     */
    @Override
    public void startDocument() {
        address1 = null;
        address2 = null;
        description = null;

        degrees = null;
        radians = null;
        latitude = null;
        longitude = null;
        routing = null;
        distance = null;

        currentValue = -1;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        // Each recognised element only selects where text goes; unrecognised elements such as
        // Position or GeocodedAddress set -100, so their whitespace is dropped.
        if ("Address1".equals(localName)) {
            currentValue = -1;
        } else if ("Address2".equals(localName)) {
            currentValue = -2;
        } else if ("Description".equals(localName)) {
            currentValue = -3;
        } else if ("Degrees".equals(localName)) {
            currentValue = -4;
        } else if ("Radians".equals(localName)) {
            currentValue = -5;
        } else if ("RoutingAvailable".equals(localName)) {
        	currentValue = -6;
        } else if ("Distance".equals(localName)) {
        	currentValue = -7;
        } else if ("Latitude".equals(localName)) {
        	// degrees and radians are shared by Latitude and Longitude, so both are cleared when
        	// either opens; the nested Degrees and Radians elements then select their own codes.
        	currentValue = -100;
            degrees = null;
            radians = null;
            latitude = null;
        } else if ("Longitude".equals(localName)) {
        	currentValue = -100;
            degrees = null;
            radians = null;
            longitude = null;
        } else if ("GeoFeatures".equals(localName)) {
        	routing = null;
        	distance = null;
        	currentValue = -100;
        } else {
            currentValue = -100;
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
        String value = null;

        // A null, empty or negative-start chunk leaves value null, and that null is still passed
        // to Tools.append.
        if ((ch != null) && (start >= 0) && (length > 0)) {
            value = new String(ch, start, length);
        }

        switch (currentValue) {
            case -1:
                address1 = Tools.append(address1, value);
                break;

            case -2:
                address2 = Tools.append(address2, value);
                break;

            case -3:
                description = Tools.append(description, value);
                break;

            case -4:
                degrees = Tools.append(degrees, value);
                break;

            case -5:
                radians = Tools.append(radians, value);
                break;

            case -6:
                routing = Tools.append(routing, value);
                break;

            case -7:
                distance = Tools.append(distance, value);
                break;

            default:
                break;
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {

        // Parse failures, including missing text, because Float.parseFloat throws on null, are
        // logged and leave that component 0. For example, Degrees "10.5" with no Radians gives
        // {10.5, 0}.
        if ("Latitude".equals(localName)) {
        	float degrees = 0;
        	float radians = 0;

        	try {
        		degrees = Float.parseFloat(this.degrees);
        	} catch (final RuntimeException e) {
        		Tools.logThrowable(this, e);
			}
        	try {
        		radians = Float.parseFloat(this.radians);
        	} catch (final RuntimeException e) {
        		Tools.logThrowable(this, e);
			}
        	this.latitude = new float[] {degrees, radians};
        } else if ("Longitude".equals(localName)) {
        	float degrees = 0;
        	float radians = 0;

        	try {
        		degrees = Float.parseFloat(this.degrees);
        	} catch (final RuntimeException e) {
        		Tools.logThrowable(this, e);
			}
        	try {
        		radians = Float.parseFloat(this.radians);
        	} catch (final RuntimeException e) {
        		Tools.logThrowable(this, e);
			}
        	this.longitude = new float[] {degrees, radians};
        } else if ("Position".equals(localName)) {
        	coordinates = new GeographicCoordinates();

        	final float latitude = (this.latitude != null) ? this.latitude[0] : 0.0f;
        	final float longitude = (this.longitude != null) ? this.longitude[0] : 0.0f;

			coordinates.set(latitude, longitude);
        } else if ("GeoFeatures".equals(localName)) {
        	// Routing counts as available only for the exact text "true", so surrounding
        	// whitespace makes it false. distance falls back to 0 when it is missing or not a
        	// number.
        	final boolean hasRoutes = "true".equals(routing);
        	float distance = 0;
        	try {
        		distance = Float.parseFloat(this.distance);
        	} catch (final RuntimeException e) {
        		Tools.logThrowable(this, e);
			}
        	features = new GeographicFeatures();
        	features.set(hasRoutes, distance);
        }

        // Closing any element stops text collection until the next element opens, so text between
        // sibling elements is discarded.
        currentValue = -100;
    }

    /**
     * Metodo para obtener el request.
     *
     * @param uuid
     * @param latitude
     * @param longitude
     * @return
     */
    public static XmlHttpClient.RequestInformation getRequest(final String uuid, final String latitude,
            final String longitude) {
        // Wraps the encoded query string from getParameters in a BaseRequest.
        return new BaseRequest(getParameters(uuid, latitude, longitude));
    }

    /**
     * Metodo para obtener los parametros.
     *
     * @param uuid
     * @param latitude
     * @param longitude
     * @return
     */
    public static String getParameters(final String uuid, final String latitude,
            final String longitude) {
        // Every value passes through XmlHttpClient.encode. The key names here are key,
        // applicationId, app_version and user, not the app_key, app_id, appVersion and uid used by
        // ClosestPOIs.
        final StringBuilder parameters = new StringBuilder();

        parameters.append("latitude=");
        parameters.append(XmlHttpClient.encode(latitude));
        parameters.append("&longitude=");
        parameters.append(XmlHttpClient.encode(longitude));
        parameters.append("&key=");
        parameters.append(XmlHttpClient.encode(Constants.APP_KEY));
        parameters.append("&applicationId=");
        parameters.append(XmlHttpClient.encode(Constants.APP_ID));
        parameters.append("&platform=");
        parameters.append(XmlHttpClient.encode("Android"));
        parameters.append("&interface_version=");
        parameters.append(XmlHttpClient.encode("1.0"));
        parameters.append("&app_version=");
        parameters.append(XmlHttpClient.encode("5.0"));
        parameters.append("&user=");
        parameters.append(XmlHttpClient.encode(uuid));
        parameters.append("&country=");
        parameters.append(XmlHttpClient.encode("VE"));

        return parameters.toString();
    }

}
