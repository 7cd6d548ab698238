/*
 * Connects a SAX-based response to a DocumentParser: the constructor links the two, and the error,
 * clear-error and cancel calls are repeated on the parser so both report the same state. The
 * static lookup finds the parser behind a parser, an operation's information or a response,
 * unwrapping one MultiResponse level. Content of an unsupported type is handed to the parser.
 * Tracing logs either the raw bytes, decoded with the response charset or UTF-8, or the parser's
 * root element, split into 3072-character log lines. The finished-operation callback is passed on
 * to the parser with the operation's request.
 */
package com.cybenor.blocks.xhclient.io.responses;

import android.util.Base64;

import com.cybenor.blocks.logging.LoggingSupport;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>The {@code DocumentParserResponse} class is the base class you generally need to use to process
 * an XML document received as a server response. This class is just a specialized version of {@code SAXResponse}
 * that uses a {@code DocumentParser} instance to process its content.</p>
 */
public class DocumentParserResponse extends SAXResponse {
    private static final String TAG = "DocumentParserResponse";

    /**
     * The XML document parser used to process this response.
     */
    protected DocumentParser documentParser;

    public DocumentParserResponse(DocumentParser parser) {
        // A null parser gives the superclass a null notification and parser and leaves
        // documentParser null, so every forwarding method below does nothing and unsupported
        // content throws.
        super(parser != null ? parser.getNotificationToPost() : null, parser);
        if (parser != null) {
            documentParser = parser;
            // The parser is linked back to this response before reset runs, so the parser already
            // knows its response when it resets.
            parser.setResponse(this);
            parser.reset();
        }
    }

    /**
     * Return the document parser object for this response.
     */
    public DocumentParser getDocumentParser() {
        return documentParser;
    }

    @Override
    public void clearError() {
        super.clearError();

        if (documentParser != null) {
            documentParser.clearError();
        }
    }

    @Override
    public void setError(Object error, String errorMessage) {
        super.setError(error, errorMessage);
        
        if (documentParser != null) {
            // The parser receives a string form of the error; a null error object becomes the
            // literal "Error", while the message is passed unchanged.
            documentParser.setError((error != null ? error.toString() : "Error"), errorMessage);
        }       
    }

    @Override
    public void setCancelled() {
        super.setCancelled();

        if (documentParser != null) {
            documentParser.setCancelled();
        }
    }

    /**
     * Return the document parser associated with the specified object, that might be a
     * {@code DocumentParser} instance, an {@code OperationInformation} object, a {@code HttpResponse}
     * instance, or a subclass of any of these.
     * 
     * @param op The parameter for which to return a {@code DocumentParser} object.
     * @return A {@code DocumentParser} instance associated with {@code op}, or {@code null}
     * if it couldn't find a {@code DocumentParser} associated with {@code op}.
     */
    public static DocumentParser getDocumentParser(Object op) {
        DocumentParser parser = null;

        if (op instanceof DocumentParser) {
            parser = (DocumentParser) op;
        } else {
            HttpResponse response = null;

            if (op instanceof XmlHttpClient.OperationInformation) {
                XmlHttpClient.OperationInformation info = (XmlHttpClient.OperationInformation) op;

                response = info.getServerResponse();
            } else if (op instanceof HttpResponse) {
                response = (HttpResponse) op;
            }

            // A MultiResponse is unwrapped only one level, through the response it has currently
            // chosen. Before its processContent runs, that is its first non-null entry. After
            // processContent it is the entry that supports the content type, or null.
            if (response instanceof MultiResponse) {
                MultiResponse mresponse = (MultiResponse) response;

                response = mresponse.getResponse();
            }

            if (response instanceof DocumentParserResponse) {
                DocumentParserResponse dresponse = (DocumentParserResponse) response;

                parser = dresponse.getDocumentParser();
            }
        }

        return parser;
    }    

    @Override
    protected byte[] doProcessUnsupportedContent(InputStream content, String contentType, String charset) throws IOException {
        // The charset is stored before the null check, so tracing can still show it when the
        // exception below is thrown.
        this.charset = charset;

        if (documentParser == null) {
            throw new IOException("unsupported content type: " + contentType);
        }
        
        // The bytes the parser returns become this response's content and are what later tracing
        // decodes.
        this.content = documentParser.processUnsupportedContent(content, contentType, charset);
        return this.content;
    }

    @Override
    public void traceReceivedResponse(LoggingSupport logger, boolean dumpBase64Content) {
        String charset = getCharset();
        byte[] content = getContent();
        // getResponse returns null if the charset name is not supported, and the size is then
        // logged as 0.
        String response = getResponse(logger, charset, content);
        int responseLength = (response != null ? response.length() : 0);

        logger.logLine(TAG, "Response size = " + responseLength);

        if (responseLength > 0) {
            logger.logLine(TAG, "Response contents = \n");
            traceResponse(logger, response);
        }

        if (dumpBase64Content && (content != null)) {
            logger.logLine(TAG, "Response contents (Base64) = \n");

            // The Base64 dump encodes the raw bytes, so it still shows content that could not be
            // decoded with the charset.
            String responseBase64 = Base64.encodeToString(content, Base64.DEFAULT);

            traceResponse(logger, responseBase64);
        }
    }

    @Override
    public void traceProcessedResponse(LoggingSupport logger) {
        boolean traceResponseContents = true;

        // Called on this, the lookup returns documentParser, which may be null.
        DocumentParser dparser = DocumentParserResponse.getDocumentParser(this);
        if (dparser != null) {
            Element rootElem = dparser.getRootElement();
            if (rootElem != null) {
                String response = rootElem.toString();
                
                logger.logLine(TAG, "Processed response = \n");
                traceResponse(logger, response);
                
                // Once a root element is logged, the raw-content fallback below is skipped.
                traceResponseContents = false;
            }
        }
        
        if (traceResponseContents) {
            logger.logLine(TAG, "Missing document parser info, dumping response contents = \n");
            String charset = getCharset();
            byte[] content = getContent();
            String response = getResponse(logger, charset, content);
            int responseLength = (response != null ? response.length() : 0);

            logger.logLine(TAG, "Response size = " + responseLength);

            if (responseLength > 0) {
                logger.logLine(TAG, "Response contents = \n");
                traceResponse(logger, response);
            }
        }
    }

    private String getResponse(LoggingSupport logger, String charset, byte[] content) {
        String response = null;

        try {
            if (charset == null) {
                // Only the local copy is replaced; the stored charset stays null.
                charset = "UTF-8";
                logger.logLine(TAG, "Missing charset, using = " + charset);
            } else {
                logger.logLine(TAG, "Charset received = " + charset);
            }
            
            if (content != null) {
                response = new String(content, charset);
            } else {
                response = "";
            }
        } catch (UnsupportedEncodingException e) {
            // The failure is logged and null is returned instead of throwing.
            logger.logThrowable(TAG, e);
        }
        
        return response;
    }

    private void traceResponse(LoggingSupport logger, String response) {
        int responseSize = (response != null ? response.length() : 0);

        if (responseSize > 0) {
            // Long text is split into 3072-character lines; for example, 7000 characters are
            // logged as 0–3072, 3072–6144 and 6144–7000.
            int chunkSize = 3 * 1024;

            for(int k=0; k<responseSize; k+=chunkSize) {
                int end = (k + chunkSize);

                if (end > responseSize) {
                    end = responseSize;
                }

                logger.logLine(TAG, response.substring(k, end));
            }
        } else {
            // Null and empty text both log the "[empty]" marker.
            logger.logLine(TAG, "[empty]");
        }
    }

    @Override
    public void processFinishedOperation(XmlHttpClient.OperationInformation operationInfo, boolean success) {
        DocumentParser dparser = DocumentParserResponse.getDocumentParser(this);
        
        if (dparser != null) {
            // Only the request and the success flag reach the parser, not the whole operation
            // information.
            dparser.processFinishedOperation(operationInfo.getRequest(), success);
        }
    }
}
