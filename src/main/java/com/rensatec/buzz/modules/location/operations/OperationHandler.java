/*
 * Splits an operation response into its Result and Data sections and routes SAX events to match.
 * Events inside Result go to its own ResultNode, and events inside Data go to the wrapped
 * DocumentParser. It copies that parser's notification name so both post under the same name. The
 * Result and Data tags themselves are never forwarded, so the child handlers see only the elements
 * nested inside them.
 */
package com.rensatec.buzz.modules.location.operations;

import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * OperationHandler.
 */
public class OperationHandler extends DocumentParser {
    /**
     * Section code: 0 outside both sections, 1 inside Result, 2 inside Data.
     */
    private int currentValue;
    private ResultNode resultNode;
	private DocumentParser dataHandler;

    /**
     * Constructor.
     * @param dataHandler
     */
    public OperationHandler(final DocumentParser dataHandler) {
        super();
        currentValue = 0;
        resultNode = null;
        this.dataHandler = dataHandler;
        // dataHandler is dereferenced here, so it must be non-null when the handler is
        // constructed.
        notificationToPost = dataHandler.getNotificationToPost();
        // Created in the constructor and never reassigned, so getResultNode does not return null.
        resultNode = new ResultNode();
    }

    /**
     * @return the dataHandler
     */
    public DocumentParser getDataHandler() {
        return dataHandler;
    }

    /**
     * @return the resultNode
     */
    public ResultNode getResultNode() {
        return resultNode;
    }

    /* (non-Javadoc).
     * @see com.cybenor.blocks.xhclient.parsing.DocumentParser#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        // At state 0, only a Result or Data element switches sections; any other top-level element
        // is ignored.
        if (currentValue == 0) {
            if ("Result".equals(localName)) {
                currentValue = 1;
            } else if ("Data" .equals(localName)) {
                currentValue = 2;
            }
        } else {
            switch (currentValue) {
                case 1:
                    if (resultNode != null) {
                        resultNode.startElement(uri, localName, qName, attributes);
                    }
                    break;

                case 2:
                    if (dataHandler != null) {
                        dataHandler.startElement(uri, localName, qName, attributes);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /* (non-Javadoc).
     * @see com.cybenor.blocks.xhclient.parsing.DocumentParser#characters(char[], int, int)
     */
    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
        // Text outside both sections is dropped.
        if (currentValue > 0) {
            switch (currentValue) {
                case 1:
                    if (resultNode != null) {
                        resultNode.characters(ch, start, length);
                    }
                    break;

                case 2:
                    if (dataHandler != null) {
                        dataHandler.characters(ch, start, length);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /* (non-Javadoc).
     * @see com.cybenor.blocks.xhclient.parsing.DocumentParser#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        if (currentValue > 0) {
            // Any closing Result or Data tag returns to state 0 without being forwarded, whichever
            // section is open; every other end tag goes to the active section's handler.
            if ("Result".equals(localName)) {
                currentValue = 0;
            } else if ("Data" .equals(localName)) {
                currentValue = 0;
            } else {
                switch (currentValue) {
                    case 1:
                        if (resultNode != null) {
                            resultNode.endElement(uri, localName, qName);
                        }
                        break;

                    case 2:
                        if (dataHandler != null) {
                            dataHandler.endElement(uri, localName, qName);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
