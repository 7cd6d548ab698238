/*
 * Collects points of interest from a SAX stream. Each "Poi" element is parsed by a fresh POI that
 * receives every event until its closing tag. The POI is then kept only if its unique tag has not
 * been seen before. poiUniqueTags grows in step with pois for this de-duplication, while
 * parsedPOICount counts every closed "Poi", duplicates included. reSort orders the kept list by
 * the text of the "distance" attribute, not by the POI's float distance field.
 */
package com.rensatec.buzz.modules.location.operations;

import com.cybenor.blocks.xhclient.parsing.BaseHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * List of points of interest.
 */
public class POIList extends BaseHandler
{
	protected Vector<POI> pois;
	protected Vector<String> poiUniqueTags;

	private int parsedPOICount;
	
    /**
     * Compares the parsed "distance" attribute numerically. A missing or unparseable value sorts
     * ahead of a numeric one; null counts as unparseable because parseDouble throws on it and
     * Throwable is caught. Two non-numeric values compare equal.
     */
    private class SortByDistance implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            int result = 0;

            final POI poi1 = (POI)o1;
            final String distanceText1 = poi1.getAttribute("distance");
            final POI poi2 = (POI)o2;
            final String distanceText2 = poi2.getAttribute("distance");

            double d1 = Double.NaN,d2 = Double.NaN;
            try
            {
                d1 = Double.parseDouble(distanceText1);
                try
                {
                    d2 = Double.parseDouble(distanceText2);
                    result = Double.compare(d1,d2);
                }
                catch (Throwable t)
                {
                    result = 1;	// If 2 is not a number and 1 is a number, 2 goes first.
                }
            }
            catch (Throwable t)
            {
                try
                {
                    d2 = Double.parseDouble(distanceText2);
                    result = -1; // If 1 is not a number and 2 is a number, 1 goes first.
                }
                catch (Throwable t2)
                {
                    result = 0; // Texts are not numbers.
                }
            }

            return result;
        }
    }

	/**
	 * The POI currently being parsed, or null between "Poi" elements; while non-null, every event
	 * is routed to it.
	 */
	private POI poi;

	public POIList()
	{
		super();
		this.pois = new Vector<POI>();
		this.poiUniqueTags = new Vector<String>();
	}

	public Vector<POI> getPOIs()
	{
		return this.pois;
	}

	public int getParsedPOICount()
	{
		return this.parsedPOICount;
	}

	/**
	 * Linear search that returns the first POI with that id, or null for a null id or no match.
	 */
	public POI getPOI(String id)
	{
		POI foundPOI = null;
		if (id!=null)
		{
			final int size = this.pois!=null?this.pois.size():0;
			for (int i=0;i<size && foundPOI==null;i++)
			{
				final POI currentPOI = this.pois.elementAt(i);
				if (currentPOI!=null && id.equals(currentPOI.getID()))
				{
					foundPOI = currentPOI;
				}
			}
		}
		return foundPOI;
	}

	public void clearPOIs()
	{
		this.pois.removeAllElements();
		this.poiUniqueTags.removeAllElements();
		this.poi = null;
		this.parsedPOICount = 0;
	}

	public void reSort()
	{
        Collections.sort(pois,new SortByDistance());
	}

	public void startDocument()
	{
		this.clearPOIs();
	}

	public void startElement(String namespaceURI, String localName, String qname, Attributes attrs)
			throws SAXException
	{
		if (this.poi!=null)
		{
			this.poi.startElement(namespaceURI,localName,qname,attrs);
		}
		else
		{
			// Elements outside any "Poi" are ignored, and characters drops their text.
			if ("Poi".equals(localName))
			{
				this.poi = new POI();
				this.poi.startDocument();
				this.poi.startElement(namespaceURI,localName,qname,attrs);
			}
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (this.poi!=null)
		{
			this.poi.characters(ch,start,length);
		}
	}

	public void endElement(String namespaceURI, String localName, String qname)
			throws SAXException
	{
		if (this.poi!=null)
		{
			this.poi.endElement(namespaceURI,localName,qname);
			if ("Poi".equals(localName))
			{
				this.poi.endDocument();
				final String uniqueTag = this.poi.getUniqueTag();
				// Example: two "Poi" elements with category "ATM" and id "5" yield one entry in
				// pois but a parsedPOICount of 2.
				if (!this.poiUniqueTags.contains(uniqueTag))
				{
					this.poiUniqueTags.addElement(uniqueTag);
					this.pois.addElement(this.poi);
				}
				this.parsedPOICount++;
				this.poi = null;
			}
		}
	}
	
}
