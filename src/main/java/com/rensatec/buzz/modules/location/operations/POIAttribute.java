package com.rensatec.buzz.modules.location.operations;

import com.rensatec.buzz.commons.tools.Tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Bean for a point of interest attribute.
 * 
 */
public class POIAttribute extends BaseResult
{

    private String     name;
    private String     value;
    /**
     * -1 collects the name, -2 the value, -100 ignores text.
     */
    private int        currentValue;

    /**
     * Default constructor
     */
    public POIAttribute()
    {
        super();
    }

    /**
     * Sets the specified values.
     * 
     * @param name
     * @param value
     */
    public void set(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the attribute name.
     * 
     * @return The attribute name.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Returns the attribute value.
     * 
     * @return The attribute value.
     */
    public String getValue()
    {
        return this.value;
    }
    
    /**
     * Resets all values held by this instance and prepares it to start parsing a document.
     */
    @Override
    public void startDocument()
    {
        this.name = null;
        this.value = null;
        // Starting at -1 means text arriving before any recognised element is appended to the
        // name.
        this.currentValue = -1;
    }

    /**
     * Switches on the new tag found to decide how to continue parsing the XML
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qname, Attributes attrs) throws SAXException
    {
        if ("Name".equals(localName))
        {
            this.currentValue = -1;
        }
        else if ("Value".equals(localName))
        {
            this.currentValue = -2;
        }
        else
        {
            this.currentValue = -100;
        }
    }

    /**
     * Keeps the values found for the elements with the current value
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        String value = null;
        if (ch != null && start >= 0 && length > 0)
        {
            value = new String(ch, start, length);
        }
        switch (this.currentValue)
        {
            case -1:
                this.name = Tools.append(this.name, value);
                break;
            case -2:
                this.value = Tools.append(this.value, value);
                break;
        }
    }

    /**
     * Sets the current value to none after its element was parsed
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qname) throws SAXException
    {
        // Any closing tag stops capture, so text between Name and Value is not mixed into either.
        this.currentValue = -100;
    }

    /**
     * Serializes the attribute to the specified output stream.
     * @param dos The output stream to write to.
     * @throws IOException
     */
    public void serialize(DataOutputStream dos) throws IOException
    {
    	// Format: a presence flag, then writeUTF for each field, name before value. writeUTF
    	// throws when the encoded text exceeds 65535 bytes.
    	boolean notnull = this.name!=null;
    	dos.writeBoolean(notnull);
    	if (notnull)
    	{
    		dos.writeUTF(this.name);
    	}
    	notnull = this.value!=null;
    	dos.writeBoolean(notnull);
    	if (notnull)
    	{
    		dos.writeUTF(this.value);
    	}
    }

    /**
     * Deserializes the attribute from the specified input stream.
     * @param dis The input stream to read from.
     * @throws IOException
     */
    public void deserialize(DataInputStream dis) throws IOException
    {
    	// Java evaluates arguments left to right, so the name flag and text are read before the
    	// value, matching serialize.
    	this.set(dis.readBoolean()?dis.readUTF():null,dis.readBoolean()?dis.readUTF():null);
    }

}
