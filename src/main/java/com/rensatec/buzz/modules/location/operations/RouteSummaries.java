/*
 * Collects route summaries from SAX events and builds the request that asks for them. Each
 * "DrivingSummary" or "WalkingSummary" element is parsed by a fresh RouteSummary that receives
 * every event until its closing tag. It is then stored under its own getType() value, replacing
 * any earlier summary of that type. getParameters and getRequest are static and do not depend on
 * parsing.
 */
package com.rensatec.buzz.modules.location.operations;

import com.rensatec.buzz.Constants;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Beans for route summaries.
 */
public class RouteSummaries extends BaseResult
{
	public static String OPERATION_ID = "CSAPI.RouteSummaries";

	public static final String BY_CAR = "Driving";

	public static final String ON_FOOT = "Walking";

	/**
	 * Maps a summary type to its RouteSummary; getSummary returns null for a type that was not
	 * received.
	 */
	protected Hashtable summaries;

	/**
	 * The summary being parsed, or null outside the two summary elements, where events are
	 * ignored.
	 */
	private RouteSummary summary;

	public RouteSummaries()
	{
		super();
		this.notificationToPost = OPERATION_ID;
		this.summaries = new Hashtable();
	}

	public RouteSummary getSummary(String type)
	{
		return (RouteSummary)this.summaries.get(type);
	}

	public void startDocument()
	{
		// Clears the results of a previous parse so the same instance can be reused.
		this.summaries.clear();
		this.summary = null;
	}

	public void startElement(String namespaceURI, String localName, String qname, Attributes attrs) throws SAXException
	{
		if (this.summary!=null)
		{
			this.summary.startElement(namespaceURI,localName,qname,attrs);
		}
		else
		{
			if ("DrivingSummary".equals(localName))
			{
				this.summary = new RouteSummary();
				this.summary.startDocument();
				this.summary.startElement(namespaceURI,localName,qname,attrs);
			}
			else if ("WalkingSummary".equals(localName))
			{
				this.summary = new RouteSummary();
				this.summary.startDocument();
				this.summary.startElement(namespaceURI,localName,qname,attrs);
			}
		}
	}


	public void characters(char ch[], int start, int length) throws SAXException
	{
		if (this.summary!=null)
		{
			this.summary.characters(ch,start,length);
		}
	}

	public void endElement(String namespaceURI, String localName, String qname) throws SAXException
	{
		if (this.summary!=null)
		{
			this.summary.endElement(namespaceURI,localName,qname);
			if ("DrivingSummary".equals(localName))
			{
				// The nested handler's own parse is closed through endDocument before it is
				// stored.
				this.summary.endDocument();
				this.summaries.put(this.summary.getType(),this.summary);
				this.summary = null;
			}
			else if ("WalkingSummary".equals(localName))
			{
				this.summary.endDocument();
				this.summaries.put(this.summary.getType(),this.summary);
				this.summary = null;
			}
		}
	}


	/**
	 * Creates a request for the operation.
	 *
	 * @param token The identifier of the user.
	 * @param origin The origin coordinates of the routes.
	 * @param destination The destination coordinates of the routes.
	 *
	 * @return The prepared request.
	 */
	public static XmlHttpClient.RequestInformation getRequest(String token,GeographicCoordinates origin,GeographicCoordinates destination)
	{
		// The request carries only the parameter string built by getParameters.
		return new BaseRequest(RouteSummaries.getParameters(token,origin,destination));
	}

	/**
	 * Builds an ampersand-joined query string with every value URL-encoded. It holds the origin
	 * and destination coordinates as Float.toString text, a fixed language, the credentials from
	 * Constants, platform, interface and app versions, the user token and a fixed country. origin
	 * and destination must be non-null, because their getters are called directly.
	 */
	public static String getParameters(String token,GeographicCoordinates origin,GeographicCoordinates destination)
	{
		return
			"startLatitude="+XmlHttpClient.encode(Float.toString(origin.getLatitudeDegrees()))+"&"+
			"startLongitude="+XmlHttpClient.encode(Float.toString(origin.getLongitudeDegrees()))+"&"+
			"endLatitude="+XmlHttpClient.encode(Float.toString(destination.getLatitudeDegrees()))+"&"+
			"endLongitude="+XmlHttpClient.encode(Float.toString(destination.getLongitudeDegrees()))+"&"+
			"language="+XmlHttpClient.encode("es_ES")+"&"+
			"key="+XmlHttpClient.encode(Constants.APP_KEY)+"&"+
			"applicationId="+XmlHttpClient.encode(Constants.APP_ID)+"&"+
			"platform="+XmlHttpClient.encode("Android")+"&"+
			"interface_version="+XmlHttpClient.encode("1.0")+"&"+
			"app_version="+XmlHttpClient.encode("5.0")+"&"+
			"user="+XmlHttpClient.encode(token)+"&"+
			"country="+XmlHttpClient.encode("VE");
	}
}
