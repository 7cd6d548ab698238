/*
 * Static XML helpers for catalog handling: parsing a stream, reading attributes with defaults,
 * serializing an element to compact text, and checking a SHA256withRSA signature. verifySignature
 * relies on toXmlString to rebuild the exact text that was signed. Failures map to XmlException or
 * InitializationException codes.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;
import com.rensatec.sl.ar.android.sslpinning.exception.XmlException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XmlUtils {
    /**
     * hasAttribute separates a missing attribute from an empty one, because DOM getAttribute
     * returns "" for both. A present but empty attribute therefore returns "" and not the default.
     */
    public static String getAttributeOr(Element elem, String attrName, String defaultValue) {
        if (elem != null) {
            String value = elem.getAttribute(attrName);
            if (value != null && elem.hasAttribute(attrName)) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Missing, blank or non-integer values give 0. Only the emptiness check trims, so " 5" fails
     * to parse and also gives 0.
     */
    public static int getIntAttribute(Element elem, String attrName) {
        if (elem != null) {
            String value = elem.getAttribute(attrName);
            if (value != null && value.trim().length() > 0) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
            }
        }
        return 0;
    }

    /**
     * Missing or blank means true. Any other value goes to Boolean.parseBoolean, so "yes" gives
     * false.
     */
    public static boolean getBooleanAttribute(Element elem, String attrName) {
        if (elem != null) {
            String value = elem.getAttribute(attrName);
            if (value != null && value.trim().length() > 0) {
                return Boolean.parseBoolean(value);
            }
        }
        return true;
    }

    /**
     * Serializes the element without an XML declaration, then strips line breaks and whitespace
     * between tags. "<a>\n  <b/>\n</a>" becomes "<a><b/></a>", and this compact form is what
     * signatures are checked against.
     */
    public static String toXmlString(Element element) throws XmlException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            transformer.setOutputProperty("indent", "no");
            transformer.setOutputProperty("encoding", "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            return writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll(">\\s*<", "><");
        } catch (TransformerConfigurationException e) {
            throw new XmlException(135, "Error processing XML", e);
        } catch (IllegalArgumentException e2) {
            throw new XmlException(135, "Error processing XML", e2);
        } catch (TransformerFactoryConfigurationError e3) {
            throw new XmlException(135, "Error processing XML", e3);
        } catch (TransformerException e4) {
            throw new XmlException(135, "Error processing XML", e4);
        }
    }

    /**
     * Requires exactly one element named sigDataId anywhere under base: none or an empty one gives
     * 202, several gives 202. The signed text is the timestamp attribute, a colon, then base
     * serialized without that element; a timestamp "T" and body "<c/>" give "T:<c/>". A signature
     * mismatch returns false rather than throwing.
     */
    public static boolean verifySignature(Element base, String sigDataId, PublicKey key) throws InitializationException {
        try {
            NodeList sigDataBlocks = base.getElementsByTagName(sigDataId);
            if (sigDataBlocks == null || sigDataBlocks.getLength() == 0) {
                throw new InitializationException(202, "Site catalog signature not present");
            } else if (sigDataBlocks.getLength() != 1) {
                throw new InitializationException(202, "Multiple signatures present");
            } else {
                Element sigDataElement = (Element) sigDataBlocks.item(0);
                String timestamp = sigDataElement.getAttribute("timestamp");
                String signatureB64 = sigDataElement.getTextContent();
                if (signatureB64 == null || signatureB64.trim().length() == 0) {
                    throw new InitializationException(202, "Site catalog signature empty");
                }
                // Removes whitespace so that a line-wrapped Base64 signature still decodes.
                signatureB64 = signatureB64.replaceAll("\\s", "");
                // The signature covers the element serialized without its own signature block
                base.removeChild(sigDataElement);
                String catalogAsString = toXmlString(base);
                // The element is put back as the last child, which may not be where it was before.
                base.appendChild(sigDataElement);
                String signedString = timestamp + ":" + catalogAsString;
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initVerify(key);
                sig.update(signedString.getBytes());
                return sig.verify(Base642.decodeToBytes(signatureB64));
            }
        } catch (InvalidKeyException e) {
            throw new InitializationException(111, "Unable to verify the signature. Invalid key", e);
        } catch (DOMException e2) {
            throw new InitializationException(111, "Unable to verify the signature. DOM error.", e2);
        } catch (NoSuchAlgorithmException e3) {
            throw new InitializationException(111, "Unable to verify the signature. No such algorithm.", e3);
        } catch (SignatureException e4) {
            throw new InitializationException(111, "Unable to verify the signature. Invalid Signature.", e4);
        }
    }

    /**
     * A null expectedRootElement returns the document root. Otherwise the first element with that
     * name anywhere in the document is returned, or null if there is none. Configuration,
     * malformed-XML and read errors map to codes 134, 133 and 132.
     */
    public static Element parseXml(InputStream is, String expectedRootElement) throws XmlException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setIgnoringComments(true);
            // Reject DTDs to block external entities; parsers without this feature are left as they are
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            Document doc = dbf.newDocumentBuilder().parse(is);
            if (expectedRootElement == null) {
                return doc.getDocumentElement();
            }
            return (Element) doc.getElementsByTagName(expectedRootElement).item(0);
        } catch (ParserConfigurationException e) {
            throw new XmlException(134, "Error parsing XML file", e);
        } catch (SAXException e2) {
            throw new XmlException(133, "Error parsing XML file", e2);
        } catch (IOException e3) {
            throw new XmlException(132, "Error reading XML file", e3);
        }
    }
}
