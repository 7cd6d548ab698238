/*
 * Collects the list of addresses returned for a free-text address query and builds that query's
 * parameters. Parsing delegates: when a GeocodedAddress element opens, a fresh GeocodedAddress
 * handler is started. That handler receives every SAX event until the matching end tag, and is
 * then appended to addresses. Elements outside a GeocodedAddress are ignored.
 */
package com.rensatec.buzz.modules.location.operations;

import com.rensatec.buzz.Constants;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * GeocodedAddresses.
 */
public class GeocodedAddresses extends BaseResult {

    public static String OPERATION_ID = "CSAPI.GeocodedAddresses";

    /**
     * Handler for the address being parsed; it is null between GeocodedAddress elements.
     */
    private GeocodedAddress address;
    /**
     * getGeocodedAddresses returns this same list object, so a caller holding it sees it emptied
     * when startDocument runs for a new parse.
     */
    protected ArrayList<GeocodedAddress> addresses = new ArrayList<GeocodedAddress>();

    /**
     * Constructor.
     */
    public GeocodedAddresses() {
    	notificationToPost = OPERATION_ID;
    }

    /**
     * @return the geocodedAddresses
     */
    public ArrayList<GeocodedAddress> getGeocodedAddresses() {
        return addresses;
    }

    @Override
    public void startDocument() {
        addresses.clear();
        address = null;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        // While an address is open, every element goes to it, including a nested GeocodedAddress,
        // and no new handler is started.
        if (address != null) {
        	address.startElement(uri, localName, qName, attributes);
        } else {
            if ("GeocodedAddress".equals(localName)) {
            	address = new GeocodedAddress();
            	address.startDocument();
            	// The opening tag is forwarded too. The child does not recognise GeocodedAddress,
            	// so its state becomes -100 and it collects no text until a known child element
            	// opens.
            	address.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
        if (address != null) {
        	address.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        if (address != null) {
        	// The end tag reaches the child before the add, so the child resets its text state
        	// before it is stored.
        	address.endElement(uri, localName, qName);
            if ("GeocodedAddress".equals(localName)) {
            	address.endDocument();
            	addresses.add(address);
            	address =  null;
            }
        }
    }

    /**
     * Metodo para obtener request.
     *
     * @param uuid
     * @param address
     * @return
     */
    public static XmlHttpClient.RequestInformation getRequest(final String uuid, final String address) {
        // Wraps the encoded query string from getParameters in a BaseRequest.
        return new BaseRequest(getParameters(uuid, address));
    }

    /**
     * Método para obtener parametros.
     *
     * @param uuid
     * @param address
     * @return
     */
    public static String getParameters(final String uuid, final String address) {
        // The free-text address is encoded first, followed by the fixed key, application id,
        // platform, version and country values and the encoded uuid.
        final StringBuilder parameters = new StringBuilder();
        parameters.append("address=");
        parameters.append(XmlHttpClient.encode(address));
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
