/*
 * Parses an operation result from SAX events. The text of "Value" becomes the integer code, "Info"
 * becomes the message, and "HasMoreData" becomes the flag. currentValue selects the target field
 * and is positive only inside one of these three elements, so stray text is ignored. The constants
 * name the expected code values.
 */
package com.rensatec.buzz.modules.location.operations;

import com.rensatec.buzz.commons.tools.Tools;
import com.cybenor.blocks.xhclient.parsing.BaseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Object to contain the result of a operation.
 * 
 */
public class ResultNode extends BaseHandler
{
    public static final int OK_RESULT = 0;
    public static final int SUGGESTED_UPDATE = 1;
    public static final int MANDATORY_UPDATE = 2;
    public static final int ERROR_RESULT = -1;

    /**
     * -1 before any known element, 1 to 3 inside Value, Info and HasMoreData, and 0 after one of
     * them closes.
     */
    private int             currentValue = -1;
    private String          auxValue = "";
    private int             code = 0;
    private String          message = null;
    private boolean         hasMoreData = false;
    private String          auxHasMoreData = "";

    /**
     * Returns the result code.
     * 
     * @return The result code.
     */
    public int getCode()
    {
        return this.code;
    }

    /**
     * Returns the result message.
     * 
     * @return The result message.
     */
    public String getMessage()
    {
        return this.message;
    }

    /**
     * Tells whether there are more data not returned by the response.
     * 
     * @return True if there are more data not returned by the response.
     */
    public boolean hasMoreData()
    {
        return this.hasMoreData;
    }

    public void startElement(String namespaceURI, String localName, String qname, Attributes attrs) throws SAXException
    {
        if ("Value".equals(localName))
        {
            this.currentValue = 1;
        }
        else if ("Info".equals(localName))
        {
            this.currentValue = 2;
        }
        else if ("HasMoreData".equals(localName))
        {
            this.currentValue = 3;
        }
        // The code buffer is cleared at every start and end tag, so only text directly inside
        // "Value" with no child element is parsed.
        this.auxValue = "";
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text counts only between the opening and closing tags of a known element.
        if (this.currentValue > 0)
        {
            String value = null;
            if (ch != null && start >= 0 && length > 0)
            {
                value = new String(ch, start, length);
            }
            switch (this.currentValue)
            {
                case 1:
                    this.auxValue = Tools.append(this.auxValue,value);
                    break;
                case 2:
                    this.message = Tools.append(this.message,value);
                    break;
                case 3:
                    this.auxHasMoreData = Tools.append(this.auxHasMoreData,value);
                    break;
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qname)
        throws SAXException
    {
        if ("Value".equals(localName))
        {
        	try
        	{
        		// Example: text "2" gives MANDATORY_UPDATE, while empty or non-numeric text such
        		// as "ok" gives ERROR_RESULT.
        		this.code = Integer.parseInt(this.auxValue);
        	}
        	catch (NumberFormatException nfe)
        	{
        		this.code = ERROR_RESULT;
        	}
            this.currentValue = 0;
        }
        else if ("Info".equals(localName))
        {
            this.currentValue = 0;
        }
        else if ("HasMoreData".equals(localName))
        {
            // Boolean.parseBoolean is true only for "true" in any letter case; any other text, or
            // none, sets the flag to false.
            this.hasMoreData = Boolean.parseBoolean(this.auxHasMoreData);
            this.currentValue = 0;
        }
        this.auxValue = "";
    }

}
