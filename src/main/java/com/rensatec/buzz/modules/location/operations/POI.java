/*
 * Holds one point of interest: identifier, category, string attributes, coordinates with accuracy,
 * country and a distance. It is filled either through the set overloads or by acting as a SAX
 * handler on a "Poi" element. While parsing, the currentValue code picks which field receives
 * incoming text. Each nested "PoiAttribute" element is handed to a temporary POIAttribute, whose
 * name and value are stored in the attribute table when it closes. startDocument must run before
 * parsing, because it creates or clears the table that endElement writes to.
 */
package com.rensatec.buzz.modules.location.operations;

import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;
import com.cybenor.blocks.xhclient.parsing.BaseHandler;

import java.io.Serializable;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Bean for a point of interest.
 */
public class POI extends BaseHandler implements Serializable
{
	private static final long serialVersionUID = 4494640830935809663L;

	private String id;
	private String category;
	/**
	 * Raw Hashtable of attribute names to String values. getAttribute, setAttribute,
	 * getFullAddress and getUniqueTag all dereference it, so a set overload or startDocument must
	 * have assigned it first.
	 */
	private Hashtable attributes;
	/**
	 * transient because the nested handler exists only while an attribute element is being parsed,
	 * and serialization leaves it out.
	 */
	private transient POIAttribute currentAttribute;
	
	private float latitude;
	private float longitude;
	private String latitudeText;
	private String longitudeText;
	private int accuracy;
	private String accuracyText;
	private String country;
	private float distance;
	/**
	 * Parsing state: -1 id, -2 category, -3 latitude, -4 longitude, -5 country; -100 or any other
	 * value means incoming text is ignored.
	 */
	private int currentValue;
	private String fullAddress;
	private String uniqueTag;
	
	public POI()
	{
		super();
	}

	/**
	 * Parses both coordinate texts. When one fails, the failure is logged and the previous float
	 * stays, which is 0 on a fresh instance. Accuracy is reset to null and 0, so isAccurate
	 * returns false for a POI set this way.
	 */
	public void set(String id,String category,Hashtable attributes,String latitude,String longitude)
	{
		this.id = id;
		this.category = category;
		this.attributes = attributes;
		this.latitudeText = latitude;
		this.longitudeText = longitude;
		try
		{
			this.latitude = Float.parseFloat(this.latitudeText);
		}
		catch (NumberFormatException nfe)
		{
			Tools.logThrowable(this,nfe);
		}
		try
		{
			this.longitude = Float.parseFloat(this.longitudeText);
		}
		catch (NumberFormatException nfe)
		{
			Tools.logThrowable(this,nfe);
		}
		this.accuracyText = null;
		this.accuracy = 0;
	}

	/**
	 * Takes coordinates as floats directly and leaves latitudeText, longitudeText, accuracy and
	 * country as they were.
	 */
	public void set(String id,String category,Hashtable attributes,float latitude,float longitude)
	{
		this.id = id;
		this.category = category;
		this.attributes = attributes;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Each of the three parses fails on its own. For example, "40.41", "-3.70", "high" sets both
	 * coordinates and leaves accuracy at its previous value.
	 */
	public void set(String id,String category,Hashtable attributes,String latitude,String longitude,String accuracy,String country)
	{
		this.id = id;
		this.category = category;
		this.attributes = attributes;
		this.latitudeText = latitude;
		this.longitudeText = longitude;
		this.country = country;
		this.accuracyText = accuracy;
		try
		{
			this.latitude = Float.parseFloat(this.latitudeText);
		}
		catch (NumberFormatException nfe)
		{
			Tools.logThrowable(this,nfe);
		}
		try
		{
			this.longitude = Float.parseFloat(this.longitudeText);
		}
		catch (NumberFormatException nfe)
		{
			Tools.logThrowable(this,nfe);
		}
		try
		{
			this.accuracy = Integer.parseInt(this.accuracyText);
		}
		catch (NumberFormatException nfe)
		{
			Tools.logThrowable(this,nfe);
		}
	}

	public void setCategory(String category)
	{
		this.category = category;
	}
	
	/**
	 * Joins the trimmed address1 and address2 attributes with ", " and treats blank values as
	 * missing; "  Main St " and "" give "Main St". A null result is recomputed on every call, but
	 * a non-null one is cached and ignores later attribute changes.
	 */
	public String getFullAddress()
	{
		if (this.fullAddress==null)
		{
			final String address1 = this.getAttribute("address1");
			final String l_address1 = (address1!=null?(address1.trim().length()>0?address1.trim():null):null);
			final String address2 = this.getAttribute("address2");
			final String l_address2 = (address2!=null?(address2.trim().length()>0?address2.trim():null):null);
			if (l_address1!=null && l_address2!=null)
			{
				this.fullAddress = l_address1+", "+l_address2;
			}
			else if (l_address1!=null)
			{
				this.fullAddress = l_address1;
			}
			else if (l_address2!=null)
			{
				this.fullAddress = l_address2;
			}
		}
		return this.fullAddress;
	}

	/**
	 * Builds a de-duplication key on the first call and caches it. The key is the category, then
	 * "|", then the id if it is non-empty; otherwise it is address1 "|" address2 "|". For category
	 * "ATM", id "17" gives "ATM|17", and no id with addresses "A" and "B" gives "ATM|A|B|". Later
	 * setCategory or setAttribute calls do not change the cached tag.
	 */
	public String getUniqueTag()
	{
		if (this.uniqueTag==null)
		{
			final StringBuilder tagBuilder = new StringBuilder();
			tagBuilder.append(this.category!=null?this.category:"").append("|");
			if (!TextUtils.isEmpty(this.id))
			{
				tagBuilder.append(this.id);
			}
			else
			{
				final String address1 = this.getAttribute("address1");
				tagBuilder.append(address1!=null?address1:"").append("|");
				final String address2 = this.getAttribute("address2");
				tagBuilder.append(address2!=null?address2:"").append("|");
			}
			this.uniqueTag = tagBuilder.toString();
		}
		return this.uniqueTag;
	}
	
	public String getID()
	{
		return this.id;
	}

	public String getCategory()
	{
		return this.category;
	}

	public Hashtable getAttributes()
	{
		return this.attributes;
	}
	
	public String getAttribute(String key)
	{
		return (String)this.attributes.get(key);
	}
	
	public void setAttribute(String key,String value)
	{
		this.attributes.put(key, value);
	}

	public float getLatitude()
	{
		return this.latitude;
	}

	public float getLongitude()
	{
		return this.longitude;
	}	

	public String getCountry()
	{
		return this.country;
	}

	public float getDistance()
	{
		return this.distance;
	}

    public int getAccuracy()
    {
        return this.accuracy;
    }
	
	/**
	 * Coordinates start as NaN and distance as Float.MAX_VALUE, so values never seen in the
	 * element stay distinct from real ones. The attribute table is cleared and reused rather than
	 * replaced.
	 */
	public void startDocument()
	{
		this.id = null;
		this.category = null;
        this.currentAttribute = null;
		this.latitudeText = null;
		this.latitude = Float.NaN;
		this.longitudeText = null;
		this.longitude = Float.NaN;
		this.accuracyText = null;
		this.accuracy = 0;
		this.distance = Float.MAX_VALUE;
		this.country = null;
		if (this.attributes==null)
		{
			this.attributes = new Hashtable();
		}
		else
		{
			this.attributes.clear();
		}
		// Starts in the id state, so any text that arrives before the first child element is
		// appended to id.
		this.currentValue = -1;
	}

    public void startElement(String namespaceURI, String localName, String qname, Attributes attrs)
        throws SAXException
    {
        // While a nested attribute is open, every element inside it belongs to that attribute and
        // is forwarded to it.
        if (this.currentAttribute!=null)
        {
        	this.currentAttribute.startElement(namespaceURI,localName,qname,attrs);
        }
        else
        {
        	if ("IdPoi".equals(localName))
	        {
	    		this.currentValue = -1;
	        }
        	else if ("Category".equals(localName))
	        {
	    		this.currentValue = -2;
	        }
	        else if ("Latitude".equals(localName))
	        {
	    		this.currentValue = -3;
	        }
	        else if ("Longitude".equals(localName))
	        {
	    		this.currentValue = -4;
	        }
	        else if ("Country".equals(localName))
	        {
	    		this.currentValue = -5;
	        }
        	else if ("PoiAttribute".equals(localName))
	        {
	    		// The new handler also receives the "PoiAttribute" start itself and then owns
	    		// every event until the matching end tag.
	    		this.currentAttribute = new POIAttribute();
	    		this.currentAttribute.startDocument();
	    		this.currentAttribute.startElement(namespaceURI,localName,qname,attrs);
	    		this.currentValue = -100;
	        }
        	else
        	{
        		// Unrecognised elements, including the outer "Poi", switch text capture off.
        		this.currentValue = -100;
        	}
        }
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        if (this.currentAttribute!=null)
        {
        	this.currentAttribute.characters(ch,start,length);
        }
        else
        {
	    	String value = null;
	    	if (ch!=null && start>=0 && length>0)
	    	{
				value = new String(ch,start,length);
			}
	        // Text is appended rather than assigned because a SAX parser may split one text node
	        // across several characters calls.
	        switch (this.currentValue)
	        {
	        case -1:
	        	this.id = Tools.append(this.id,value);
	        	break;
	        case -2:
	        	this.category = Tools.append(this.category,value);
	        	break;
	        case -3:
	        	this.latitudeText = Tools.append(this.latitudeText,value);
	        	break;
	        case -4:
	        	this.longitudeText = Tools.append(this.longitudeText,value);
	        	break;
	        case -5:
	        	this.country = Tools.append(this.country,value);
	        	break;
	        }
        }
    }

    public void endElement(String namespaceURI, String localName, String qname)
        throws SAXException
    {
        if (this.currentAttribute!=null)
        {
    		this.currentAttribute.endElement(namespaceURI,localName,qname);
	        // Only the closing "PoiAttribute" ends delegation; the closing tags of its children
	        // are just forwarded.
	        if ("PoiAttribute".equals(localName))
	        {
	        	if (this.currentAttribute!=null)
	    		{
		            final String attributeName = this.currentAttribute.getName();
		            final String attributeValue = this.currentAttribute.getValue();
		            // Hashtable rejects null keys and values, so incomplete attributes are
		            // dropped.
		            if (attributeName!=null && attributeValue!=null)
		            {
		                this.attributes.put(attributeName,attributeValue);
	                    // A "distance" attribute, matched case-insensitively, also fills the float
	                    // field; unparseable text sets the Float.MAX_VALUE sentinel.
	                    if ("distance".equalsIgnoreCase(attributeName))
	                    {
	                        try
	                        {
	                            this.distance = Float.parseFloat(attributeValue);
	                        }
	                        catch (NumberFormatException nfe)
	                        {
	                            this.distance = Float.MAX_VALUE;
	                        }
	                    }
		            }
	    		}
	        	this.currentAttribute = null;
	        }
        }
        else
        {
	        // Coordinates are parsed only at the closing tag, once every text chunk has been
	        // appended. A failure is logged and leaves the NaN set by startDocument.
	        if ("Latitude".equals(localName) && this.latitudeText!=null)
	        {
	        	try
	        	{
	        		this.latitude = Float.parseFloat(this.latitudeText);
	        	}
	        	catch (NumberFormatException nfe)
	        	{
	        		Tools.logThrowable(this,nfe);
	        	}
	        }
	        else if ("Longitude".equals(localName) && this.longitudeText!=null)
	        {
	        	try
	        	{
	        		this.longitude = Float.parseFloat(this.longitudeText);
	        	}
	        	catch (NumberFormatException nfe)
	        	{
	        		Tools.logThrowable(this,nfe);
	        	}
	        }
        }
        // Resetting here stops whitespace between sibling elements from being appended to the last
        // captured field.
        this.currentValue = -100;
    }

	/**
	 * Hash and equality depend only on id, together with the runtime class. Two POIs with the same
	 * id are equal whatever their coordinates or attributes, and two with null ids are equal to
	 * each other.
	 */
	@Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

	@Override
    public boolean equals(Object obj)
    {
        boolean result = true;
        if (this != obj)
        {
            if (obj == null)
            {
                result = false;
            }
            else if (getClass() != obj.getClass())
            {
                result = false;
            }
            else
            {
                final POI other = (POI)obj;
                if (this.id == null)
                {
                    if (other.id != null)
                    {
                        result = false;
                    }
                }
                else if (!this.id.equals(other.id))
                {
                    result = false;
                }
            }
        }
        return result;
    }

	/**
	 * True only when the POI is non-null, its coordinates are not both zero, and its accuracy is
	 * at least 3. For example, 40.4, -3.7 with accuracy 3 passes, while 0, 0 fails at any
	 * accuracy. NaN coordinates count as non-zero, so for them the accuracy test decides.
	 */
	public static boolean isAccurate(POI poi)
    {
		boolean result = false;
        if (poi!=null)
        {
            final float latitude = poi.getLatitude();
	    	final float longitude = poi.getLongitude();
	    	if (latitude!=0 || longitude!=0)
	    	{
	    		result = poi.getAccuracy()>=3?true:false;
	    	}
        }
        return result;
    }

}
