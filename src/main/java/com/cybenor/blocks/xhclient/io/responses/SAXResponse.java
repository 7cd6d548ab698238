/*
 * Reads an HTTP response body into bytes through the inherited processContent and, for XML content
 * types, feeds those bytes to a caller-supplied SAX DefaultHandler, which then holds the parsed
 * result. doProcessContent picks a charset in this order: contentEncoding, then the XML
 * declaration, then the Content-Type charset parameter. With a charset it parses through a
 * decoding Reader; without one it hands the raw bytes to SAX. All instances share one lazily
 * built, namespace-aware XMLReader with external entities switched off, so every parse runs under
 * a lock on the class. Content types that are not XML go to doProcessUnsupportedContent, which by
 * default throws an IOException.
 */
package com.cybenor.blocks.xhclient.io.responses;

import com.cybenor.blocks.xhclient.io.errors.ParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SAXResponse extends HttpResponse{

	/**
	 * Shared by every instance and created on first parse; setContentHandler followed by parse
	 * must not interleave with another thread's pair, hence the class-level locks around every
	 * use.
	 */
	private static XMLReader xmlReader;

	/**
	 * Set only after a parse returns without exception; stays false when no handler was given,
	 * when the reader could not be built, or when parsing threw.
	 */
	protected boolean hasParsedData;
	protected DefaultHandler responseParser;
	/**
	 * Starts as the charset parameter of Content-Type, then is replaced by the charset actually
	 * used for decoding once doProcessContent resolves one; null when no source gave a name.
	 */
	protected String charset;
	
	public SAXResponse(DefaultHandler responseParser) {
		this(null, responseParser);
	}
	
	public SAXResponse(String notificationToPost, DefaultHandler responseParser) {
		super(notificationToPost);
		hasParsedData = false; /* init */
		this.responseParser = responseParser;
	}


    /**
     * Prefix match, case-sensitive, so "text/xml; charset=utf-8" passes while "Text/XML" and a
     * null type do not.
     */
    public boolean supportsContentType(String contentType) {
        boolean result = false;
        if (contentType != null) {
            if (contentType.startsWith("application/xml")) {
                result = true;
            } else if (contentType.startsWith("text/xml")) {
                result = true;
            }
        }
        return result;
    }
    
	public boolean hasParsedData() {
		return hasParsedData;
	}

	/**
	 * The type check comes before any byte is read, so the default unsupported path throws without
	 * touching the stream.
	 */
	public byte[] processContent(InputStream stream, String contentType, String contentEncoding) throws IOException {
		byte[] processedContent;
		if (supportsContentType(contentType)) {
			processedContent = doProcessContent(stream, contentType, contentEncoding);
		} else {
			processedContent = doProcessUnsupportedContent(stream, contentType, contentEncoding);
		}
		return processedContent;
	}

    protected byte[] doProcessContent(InputStream stream, String contentType, String contentEncoding) throws IOException {

        // The inherited read fills content, and parsing then works from this in-memory copy rather
        // than from the network stream.
        content = super.processContent(stream, contentType, contentEncoding);
        charset = getCharset(contentType, contentEncoding);

        // Without a handler the response is just raw bytes, and charset keeps the Content-Type
        // value.
        if (responseParser == null) {
            return content;
        }

        /*  
            Charset can be obtained (if it exists) from HTTP headers.
            If not available, it can be obtained from the content 
            body (i.e. the sent content will register an xml version).
            Default XML charset is UTF-8.
        */

        String parsingCharset = contentEncoding;
        // contentEncoding is tried first as a charset name, and a blank value counts as absent.
        if (parsingCharset != null) parsingCharset = parsingCharset.trim();

        if (parsingCharset == null || parsingCharset.length() == 0) {
            /* Try to find a xml declaration in the content body */
            parsingCharset = getCharsetFromXMLContent(content);
        }
        // Last fallback is the Content-Type parameter, for example "utf-8" taken from "text/xml;
        // charset=utf-8".
        if (parsingCharset == null || parsingCharset.trim().length() == 0) parsingCharset = charset;
        if (parsingCharset != null) parsingCharset = parsingCharset.trim();

        // A resolved name decodes the bytes before SAX sees them, so it wins over any encoding the
        // XML declaration states. An unknown name makes the InputStreamReader constructor throw
        // UnsupportedEncodingException, an IOException, before parsing starts.
        if (parsingCharset != null && parsingCharset.length() > 0) {
            charset = parsingCharset;
			InputStream parsingStream        = null;
			InputStreamReader parsingReader  = null;
            try {

				parsingStream          = new ByteArrayInputStream(this.content);
				parsingReader          = new InputStreamReader(parsingStream, parsingCharset);

				try {
					this.parseContent(parsingReader);
				} catch (org.xml.sax.SAXException e) {
                    // SAX errors leave this method as a ParsingException that carries only the
                    // message.
                    throw new ParsingException(e.getMessage());
				}

            } finally {
				if (parsingStream != null) {
					try { parsingStream.close(); } catch (IOException e) { ; }
				}
				if (parsingReader != null) {
					try { parsingReader.close(); } catch (IOException e) { ; }
				}
            } 

		} else {
			// No source gave a charset, so the raw bytes go to SAX, which detects the encoding
			// itself.
			InputStream parsingStream = null;
            try {

                parsingStream = new ByteArrayInputStream(this.content);

				try { 
					this.parseContent(parsingStream);
				} catch (org.xml.sax.SAXException e) {
                    throw new ParsingException(e.getMessage());
				}

            } finally {
				if (parsingStream != null) {
					try { parsingStream.close(); } catch (IOException e) { ; }
				}
            } 
        }
        
        return content;
    } 

    protected byte[] doProcessUnsupportedContent(InputStream stream, String contentType, String contentEncoding) 
        throws IOException 
    {
        throw new IOException("unsupported content type: " + contentType);
    }

	public String getCharset() {
		return charset;
	}

	/**
	 * Example: a body starting <?xml version='1.0' encoding="ISO-8859-1"?> yields "iso-8859-1". A
	 * body without a declaration, without "?>" or without a quoted value yields null.
	 */
	private String getCharsetFromXMLContent(byte[] data) {
		String charset = null;
		if (data != null) {
			try {
				// The bytes are decoded as UTF-8 only to locate ASCII markup, and because the
				// whole text is lowercased the returned name is lowercase too; UTF-8 is always
				// available in Java, so the catch below is not reached.
				String text = new String(data, "UTF-8").toLowerCase(Locale.ENGLISH);
				if (text.startsWith("<?xml")) {
					int max = text.indexOf("?>");
					int pos = text.indexOf("encoding");
					// "encoding" cannot sit at index 0 after "<?xml", so pos > 0 just means it was
					// found; a missing "?>" gives max -1, which fails pos < max.
					if (pos > 0 && pos < max) {

						int startQuote = text.indexOf('\'', pos);
						int startDoubleQuote = text.indexOf('\"', pos);

						int start;
						int startChar;

						// Whichever quote kind appears first after "encoding" opens the value, so
						// encoding="utf-8" picks the double quote even when a single quote occurs
						// later in the body.
						if (startQuote >= 0 && startDoubleQuote >= 0) {
							if (startQuote < startDoubleQuote) {
								start = startQuote;
								startChar = '\'';
							} else {
								start = startDoubleQuote;
								startChar = '\"';
							} 
						} else if (startQuote >= 0) {
							start = startQuote;
							startChar = '\'';
						} else if (startDoubleQuote >= 0) {
							start = startDoubleQuote;
							startChar = '\"';
						} else {
							start = -1;
							startChar = '\"';
						}

						// Both quotes must lie inside the declaration, and end > start rejects an
						// empty value such as encoding="".
						if (start > pos && start < max) {
							start++;

							int end = text.indexOf(startChar, start);
							if (end > start && end < max) {
								charset = text.substring(start, end);
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				;
			}
		}

		return charset;
	}

	protected void parseContent(InputStream parsingStream) throws SAXException, IOException {
		// The lock is on the class, not the instance, because the reader and its content handler
		// are shared by all instances.
		synchronized(SAXResponse.class) {
			this.ensureXmlReader();
			// If the reader could not be built the call returns quietly and hasParsedData stays
			// false.
			if (xmlReader != null) {
				InputSource input = new InputSource(parsingStream);
				xmlReader.setContentHandler(this.responseParser);
				xmlReader.parse(input);
				hasParsedData = true;
			}
		}
	}
	
	/**
	 * Same as the stream overload, but the characters arrive already decoded, so the encoding
	 * named in the declaration is not applied.
	 */
	protected void parseContent(Reader reader) throws SAXException, IOException {
		synchronized(SAXResponse.class) {
			this.ensureXmlReader();
			if (xmlReader != null) {
				InputSource input = new InputSource(reader);
				xmlReader.setContentHandler(this.responseParser);
				xmlReader.parse(input);
				hasParsedData = true;
			}
		}
	}

	private void ensureXmlReader() {
		synchronized(SAXResponse.class) {
			// A failed attempt leaves null, so the next parse tries to build the reader again.
			if (xmlReader == null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// The element parsers match each element by its local name, which SAX reports only when
					// namespace aware.
					factory.setNamespaceAware(true);
					// Features must be set before newSAXParser, because the factory applies them
					// only to parsers it creates afterwards.
					disableExternalEntities(factory);
					SAXParser parser = factory.newSAXParser();
					xmlReader = parser.getXMLReader();
				} catch (Throwable t) {
					// Any Throwable, Errors included, is swallowed, and callers see only a null
					// reader.
					; /* No xml could be parsed */
				}
			}
		}
	}

	/* Each feature is optional; parsers that do not know it keep working */
	private static void disableExternalEntities(SAXParserFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Throwable t) {
			;
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Throwable t) {
			;
		}
	}
 
	public DefaultHandler getParsedData() {
		return this.responseParser;
	}

	/**
	 * Takes everything after the first '=' that follows the first ';', trimmed. "text/xml;
	 * charset=UTF-8" gives "UTF-8", "text/xml; charset=\"utf-8\"" keeps the quotes, and a type
	 * with no ';' or no '=' gives null.
	 */
	public static String getCharset(String contentType, String contentEncoding) {

		String charset = null;

		if (contentType != null) {

			int pos = contentType.indexOf(";");
			if (pos >= 0) {
				pos = contentType.indexOf("=", pos);
				if (pos >= 0) {
					charset = contentType.substring(pos + 1).trim();
				}
			}
		}

		return charset;
	}

}
