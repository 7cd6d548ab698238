/*
 * Requests points of interest in JSON, selected by a filter string, and turns the response's
 * "pois" array into POI objects. Instances come only from newInstanceForFuc, which builds the
 * filter. setup then assigns the notification, method, URL with its query parameters, and request.
 * processResponse fills poiList after the inherited response handling has run and exposed
 * rootObject. Callers read the result through getPoiList and the requested value through getFuc.
 */
package com.rensatec.buzz.modules.location.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation to receive the points of interest.
 * 
 */
public class RetrievePOIsJsonOperation extends BaseLoggedJsonOperation
{
    private static final String  TAG                   = "RetrievePOIsJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz.RetrievePOIsJsonOperation";

    /**
     * A single builder shared by all instances; setupRequestParameters clears and refills it under
     * a lock.
     */
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR =
        new XmlHttpClient.ParametersRequestInformation.ParameterList();

    private String                  filter               = null;
    private String                  fuc                  = null;

    private ArrayList<POI>  poiList;

    /**
     * Creates a new operation instance.
     * 
     * @param toolbox The tool box to use internally.
     * @param filter The filter of the operation.
     */
    private RetrievePOIsJsonOperation(ToolBox toolbox, String filter)
    {
        super(toolbox);
        this.filter = filter;
    }

    /**
     * Creates a new operation instance searching for POIs with the specified fuc.
     * 
     * @param toolbox The tool box to use internally.
     * @param fuc The fuc the POI must have.
     * @return A new operation instance.
     */
    public static RetrievePOIsJsonOperation newInstanceForFuc(ToolBox toolbox, String fuc)
    {
        // Builds "merchant.*.*.fuc.=." followed by the trimmed fuc, left-padded with zeros to nine
        // characters. "12345" needs 4 zeros and gives "merchant.*.*.fuc.=.000012345". A value of
        // nine or more characters is appended unchanged. A null fuc leaves the filter ending at
        // "=." and makes getFuc return null.
        final StringBuilder filterBuilder = new StringBuilder();

        filterBuilder.append("merchant.*.*.fuc.=.");
        if (fuc != null)
        {
            fuc = fuc.trim();
            final int length = fuc.length();
            final int padding = 9 - length;
            if (padding > 0)
            {
                for (int i = 0; i < padding; i++)
                {
                    filterBuilder.append('0');
                }
            }
            filterBuilder.append(fuc);
        }
        final String filter = filterBuilder.toString();
        final RetrievePOIsJsonOperation operation = new RetrievePOIsJsonOperation(toolbox,filter);
        // The stored fuc is the trimmed value, without the zero padding.
        operation.fuc = fuc;

        return operation;
    }

    @Override
    public String getProcess()
    {
        return getString(R.string.atms_and_branches);
    }

    @Override
    public void setup()
    {
        // super.setup runs before the fields below are assigned, and setupURL depends on filter
        // already having been set by the constructor.
        super.setup();
        notificationToPost = OPERATION_ID;
        setupMethod();
        setupURL();
        setupRequest();
    }

    private void setupMethod()
    {
        this.method = 1;
    }

    private void setupURL()
    {
        final String baseURL = super.setupCsapiBaseUrl(1006);
        final StringBuilder builder = new StringBuilder();
        builder.append(baseURL);
        final String params = setupRequestParameters();
        // The '?' separator is added only when the parameter string is non-empty.
        if (!TextUtils.isEmpty(params))
        {
            builder.append('?').append(params);
        }
        this.url = builder.toString();
    }

    private void setupRequest()
    {
        this.request = new XmlHttpClient.RequestInformation(null,null);
    }

    private String setupRequestParameters()
    {
        String result;
        // The lock keeps two operations building URLs at the same time from clearing or mixing
        // each other's entries in the shared static list.
        synchronized (PARAMETERS_GENERATOR)
        {
            PARAMETERS_GENERATOR.clear();
            addString(PARAMETERS_GENERATOR, "app_id", "YOUR_APP_ID", true);
            addString(PARAMETERS_GENERATOR, "app_key", "YOUR_APP_KEY", true);
            addString(PARAMETERS_GENERATOR, "filter", this.filter, true);
            result = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
        }
        return result;
    }

    protected void processResponse() throws JSONException
    {
        super.processResponse();
        // Cleared first so that a response without a root object makes getPoiList return null
        // rather than an earlier result.
        this.poiList = null;
        final JSONObject jso = super.rootObject;
        if (jso!=null)
        {
        	processCsapiResult(jso);
            final JSONArray poiArray = jso.optJSONArray("pois");
            // A missing "pois" array gives null, while an empty one gives an empty list.
            this.poiList = poiListFromJSON(poiArray);
        }
    }

    private ArrayList<POI> poiListFromJSON(JSONArray poiArray)
    {
        ArrayList<POI> list = null;
        if (poiArray!=null)
        {
        	list = new ArrayList<POI>();
	        final int length = poiArray.length();
	        for (int i=0;i<length;i++)
	        {
	            final JSONObject poiObject = poiArray.optJSONObject(i);
	            // Entries that are not JSON objects are skipped.
	            if (poiObject!=null)
	            {
	            	String latitudeText = null;
	            	String longitudeText = null;
            		String accuracyText = null;
	                final JSONObject coordinatesObject = poiObject.optJSONObject("coordinates");
	                // Without a "coordinates" object, all three texts stay null and are passed to
	                // POI.set as they are.
	                if (coordinatesObject!=null)
	                {
	                    latitudeText = JSONParser.optString(coordinatesObject,"lat");
	                    longitudeText = JSONParser.optString(coordinatesObject,"lng");
	                    accuracyText = JSONParser.optString(coordinatesObject,"accuracy");
	                }
	                final Hashtable attributes = new Hashtable();
	                final JSONObject attributesObject = poiObject.optJSONObject("attributes");
		            if (attributesObject!=null)
		            {
		                final Iterator keys = attributesObject.keys();
		                while (keys.hasNext())
		                {
		                    final Object keyObject = keys.next();
		                    if (keyObject!=null)
		                    {
		                        final String name = keyObject.toString();
		                        final String value = JSONParser.optString(attributesObject,name);
		                        // Hashtable rejects null keys and values, so attributes without a
		                        // string value are left out.
		                        if (name!=null && value!=null)
		                        {
		                            attributes.put(name,value);
		                        }
		                    }
		                }
		            }
		            final POI poi = new POI();
		            // The seven-argument set parses latitude, longitude and accuracy and logs any
		            // NumberFormatException instead of failing the whole list.
		            poi.set(
		        		JSONParser.optString(poiObject,"id"),
			            JSONParser.optString(poiObject,"category"),
			            attributes,
			            latitudeText,
			            longitudeText,
						accuracyText,
						JSONParser.optString(poiObject,"country")
		            );
	                list.add(poi);
	            }
	        }
        }
        return list;
    }

    public String getFuc()
    {
        return this.fuc;
    }

    public ArrayList<POI> getPoiList()
    {
        return this.poiList;
    }
}
