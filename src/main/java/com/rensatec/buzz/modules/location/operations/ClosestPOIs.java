/*
 * Builds the query string for the closest points-of-interest request and parses its XML reply.
 * getParameters reads the network type from a static ConnectivityManager that the constructor
 * stores, so before any ClosestPOIs is constructed the connection value stays empty. During
 * parsing, a Result or PoiList element outside any other picks a child handler. That handler then
 * receives every SAX event up to its matching end tag and is stored in result or pois. The
 * accessors read those parsed objects and fall back to zero or null when no PoiList was seen.
 */
package com.rensatec.buzz.modules.location.operations;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.tools.Tools;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.BaseHandler;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Clase que representa la operacion de <b>CSAPI.ClosestPOIs</b>.
 *
 */
public class ClosestPOIs extends BaseResult {

	/** Connectivity Manager. */
	private static ConnectivityManager connectivityManager;
	/**
	 * The constructor copies this into notificationToPost.
	 */
	public static String OPERATION_ID = "CSAPI.ClosestPOIs";

	/**
	 * Child handler that receives forwarded SAX events while a Result or PoiList element is open;
	 * it is null between them.
	 */
	private BaseHandler current;
	private String token;
	private int startAt;
	private POIList pois;

	/**
	 * Constructor.
	 */
	public ClosestPOIs(final ConnectivityManager connectivityManager,
			final String token, final int startAt) {
		super();
		// Stored in a static field, so every instance and the static getParameters share the
		// manager passed to the most recent constructor.
		ClosestPOIs.connectivityManager = connectivityManager;
		notificationToPost = OPERATION_ID;
		this.token = token;
		this.startAt = startAt;
	}

	/**
	 * @return the token
	 */
	@Override
	public String getToken() {
		return token;
	}

	/**
	 * @return the startAt
	 */
	public int getStartAt() {
		return startAt;
	}

	/**
	 * @return the parsedPOICount
	 */
	public int getParsedPOICount() {
		// Stays zero when no PoiList element has been parsed.
		int result = 0;

		if (pois != null) {
			result = pois.getParsedPOICount();
		}
		return result;
	}

	/**
	 * @return the closest POIs
	 */
	public POIList getClosestPOIs() {
		return pois;
	}

	/**
	 * @return the closestPOI
	 */
	public POI getClosestPOI() {
		// The closest POI is the first list element; the result is null when pois, its vector, or
		// the vector's contents are missing.
		POI result = null;

		if (pois != null) {
			final Vector<POI> poiList = pois.getPOIs();
			if (poiList != null) {
				if (poiList.size() > 0) {
					result = poiList.elementAt(0);
				} else {
					result = null;
				}
			} else {
				result = null;
			}
		}
		return result;
	}

	@Override
	public void startDocument() {
		// Clears pois and the active child so a reused instance starts its next parse without
		// them.
		pois = null;
		current = null;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) throws SAXException {
		// While a child handler is active, every element goes to it, including a nested Result or
		// PoiList tag, and no new child is started.
		if (current != null) {
			current.startElement(uri, localName, qName, attributes);
		} else {
			// Elements outside a Result or PoiList are ignored.
			if ("Result".equals(localName)) {
				current = new ResultNode();
				current.startDocument();
				current.startElement(uri, localName, qName, attributes);
			} else if ("PoiList".equals(localName)) {
				current = new POIList();
				current.startDocument();
				current.startElement(uri, localName, qName, attributes);
			}
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		if (current != null) {
			current.characters(ch, start, length);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName)
			throws SAXException {
		// The end tag is forwarded before the name check, so the child sees its own closing
		// element before it is finished and stored.
		if (current != null) {
			current.endElement(uri, localName, qName);
			if ("Result".equals(localName)) {
				current.endDocument();
				// current was created as a ResultNode when an element with this name opened at the
				// top level.
				result = (ResultNode) current;
				current = null;
			} else if ("PoiList".equals(localName)) {
				current.endDocument();
				pois = (POIList) current;
				current = null;
			}
		}
	}

	/**
	 * Metodo para obtener information request.
	 *
	 * @param uuid
	 * @param latitude
	 * @param longitude
	 * @param filter
	 * @param startAt
	 * @return
	 */
	public static XmlHttpClient.RequestInformation getRequest(final String uuid, final String latitude,
			final String longitude, final String filter, final int startAt) {
		// Wraps the encoded query string from getParameters in a BaseRequest.
		return new BaseRequest(getParameters(uuid, latitude, longitude, filter, startAt));
	}

	/**
	 * Metodo para obtener parametros.
	 *
	 * @param uuid
	 * @param latitude
	 * @param longitude
	 * @param filter
	 * @param startAt
	 * @return
	 */
	public static String getParameters(final String uuid, final String latitude,
			final String longitude, final String filter, final int startAt) {
		final StringBuilder parameters = new StringBuilder();

		final String osVersion = Build.VERSION.RELEASE;
		final String model = Tools.getModel();
		// Stays empty when no manager was stored or no network is active.
		String connection = "";

		if (connectivityManager != null) {
			final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				connection = activeNetworkInfo.getTypeName();
			}
		}

		parameters.append("latitude=");
		parameters.append(XmlHttpClient.encode(latitude));
		parameters.append("&longitude=");
		parameters.append(XmlHttpClient.encode(longitude));
		parameters.append("&filter=");
		parameters.append(XmlHttpClient.encode(filter));

		// radius and limit are always sent with empty values.
		parameters.append("&radius=&limit=");

		parameters.append("&startAt=");
		// A positive startAt is written as its decimal text, so startAt 20 gives startAt=20, while
		// zero or a negative value gives an empty startAt=.
		if (startAt > 0) {
			parameters.append(XmlHttpClient.encode(Integer.toString(startAt)));
		}

		parameters.append("&interface_version=");
		parameters.append(XmlHttpClient.encode("1.0"));
		parameters.append("&app_key=");
		parameters.append(XmlHttpClient.encode(Constants.APP_KEY));
		parameters.append("&app_id=");
		parameters.append(XmlHttpClient.encode(Constants.APP_ID));
		parameters.append("&platform=");
		parameters.append(XmlHttpClient.encode("Android"));
		parameters.append("&appVersion=");
		parameters.append(XmlHttpClient.encode("5.0"));
		parameters.append("&uid=");
		parameters.append(XmlHttpClient.encode(uuid));
		parameters.append("&country=");
		parameters.append(XmlHttpClient.encode("VE"));
		parameters.append("&interface_version=");
		parameters.append(XmlHttpClient.encode("1.0"));
		parameters.append("&device=");
		parameters.append(XmlHttpClient.encode(model));
		parameters.append("&os_version=");
		parameters.append(XmlHttpClient.encode(osVersion));
		parameters.append("&connection=");
		// The connection value maps to three forms: empty when there is no active network, wifi
		// when the type name matches wifi ignoring case, and 3g for any other type name.
		if (connection.length() == 0) {
			parameters.append(""); // No hay conexion.
		} else {
			if (connection.equalsIgnoreCase("wifi")) {
				parameters.append(XmlHttpClient.encode("wifi"));
			} else {
				parameters.append(XmlHttpClient.encode("3g"));
			}
		}

		return parameters.toString();
	}

}
