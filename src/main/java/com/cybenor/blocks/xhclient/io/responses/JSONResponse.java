package com.cybenor.blocks.xhclient.io.responses;

import com.cybenor.blocks.xhclient.io.errors.ParsingException;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The {@code JSONResponse} class is the base class you typically need to use to process the 
 * JSON data received from a server response. The {@code JSONResponse} class is a specialized version of the
 * generic {@link HttpResponse} class that knows how to process JSON data.</p>
 */
public class JSONResponse extends HttpResponse {
    /** The charset of the server response. */
    protected String charset;

    /** The value of the most recent parsed JSON data, if this {@code JSONResponse} instance received a
     * server response whose content type is supported by this  {@code JSONResponse} class.
     */
    private Object parsedData;

    /** A flag that keeps track of whether we've parsed any JSON data or not. */
    protected boolean hasParsedData = false;

    /** The JSON parser that is to process the server response, if one was provided when creating
     * this {@code JSONResponse} instance.
     */
    protected JSONParser responseParser;

    /**
     * The constructor of the {@code JSONResponse} class just stores the arguments, executes
     * the superclass constructor and initializes any
     * internal state.
     *
     * @param responseParser The JSON parser instance that will process the server response.
     */
    public JSONResponse(JSONParser responseParser) {
        // Without a notification name, the notification is null.
        this(null, responseParser);
    }

    /**
     * The constructor of the {@code JSONResponse} class just stores the arguments, executes
     * the superclass constructor and initializes any
     * internal state.
     *
     * @param notificationToPost The notification that is posted after the content of the server
     * response is processed.
     * @param parser The JSON parser instance that will process the server response.
     */
    public JSONResponse(String notificationToPost, JSONParser parser) {
        super(notificationToPost);

        hasParsedData = false;
        responseParser = parser;
    }

    /**
     * Get the JSON parser object associated with this response.
     * 
     * @return The JSON parser for this {@code JSONResponse} instance.
     */
    public JSONParser getJSONParser() {
        return responseParser;
    }

    @Override
    public void clearError() {
        super.clearError();

        if (responseParser != null) {
            responseParser.clearError();
        }
    }

    @Override
    public void setError(Object error, String errorMessage) {
        super.setError(error, errorMessage);
        
        if (responseParser != null) {
            responseParser.setError((error != null ? error.toString() : "Error"), errorMessage);
        }
    }

    @Override
    public void setCancelled() {
        super.setCancelled();

        if (responseParser != null) {
            responseParser.setCancelled();
        }
    }

    /**
     * Get a parsed data object based on the JSON data available in this {@code JSONResponse} if any, or
     * {@code null} if no content was parsed.
     *
     * @return The top-most JSON data object in this response, a {@code JSONObject} or a {@code JSONArray}.
     */
    public Object getParsedData() {
        return parsedData;
    }

    /**
     * This method returns a flag that indicates if this {@code JSONResponse} object processed content
     * from the server and found a parseable object, a {@code JSONObject} or a {@code JSONArray}.
     *
     * @return {@code true} if this object received a correct {@code JSONObject} or {@code JSONArray},
     * {@code false}
     * otherwise.
     */
    public boolean hasParsedData() {
        return hasParsedData;
    }

    @Override
    public byte[] processContent(InputStream content, String contentType, String contentEncoding) throws IOException {
        // Routing depends on supportsContentType(), so a subclass overriding it changes which
        // content goes to the JSON parser.
        if (supportsContentType(contentType)) {
            return doProcessContent(content, contentType, contentEncoding);
        } else {
            return doProcessUnsupportedContent(content, contentType, contentEncoding);
        }
    }

    /**
     * Read the contents of the server response and, if a JSON parser was provided, parse them as a
     * {@code JSONArray} (when the first non-whitespace character is {@code '['}) or as a
     * {@code JSONObject}, and pass the result to the parser.
     *
     * @throws ParsingException If the content isn't valid JSON.
     */
    protected byte[] doProcessContent(InputStream content, String contentType, String contentEncoding) throws IOException {
        // The whole body is read and stored by the base implementation, which also records
        // contentType and contentEncoding.
        this.content = super.processContent(content, contentType, contentEncoding);
        charset = contentEncoding;

        // Fall back to UTF-8 when the server didn't provide a charset.
        String contentCharset = contentEncoding;

        if (contentCharset != null) {
            contentCharset = contentCharset.trim();
        }
        
        // A charset that is empty or whitespace-only after trimming also falls back to UTF-8. For
        // example, " utf-8 " becomes "utf-8", and "  " becomes "UTF-8".
        if ((contentCharset == null) || (contentCharset.length() == 0)) {
            contentCharset = "UTF-8";
        }
        
        charset = contentCharset;

        if (responseParser != null) {
            // An unknown charset name makes this throw UnsupportedEncodingException, an
            // IOException, before any parsing.
            String jsonText = (new String(this.content, charset));

            Character initialChar = getFirstNonWhitespaceCharacter(jsonText);
            // Only a leading '[' selects JSONArray. Any other text, including empty or
            // whitespace-only text, is parsed as a JSONObject.
            boolean isJSONArray = ((initialChar != null) && (initialChar.charValue() == '['));
            
            try {
                if (isJSONArray) {
                    parsedData = new JSONArray(jsonText);
                } else {
                    parsedData = new JSONObject(jsonText);
                }
                
                // processResponse() is inside the try block, so a JSONException raised while the
                // parser handles the data is also rethrown as ParsingException.
                responseParser.processResponse(parsedData);
            } catch (JSONException e) {
                throw new ParsingException(e.getMessage());
            }

            // Set only after processResponse() returns. If processResponse() fails, parsedData may
            // hold a value while hasParsedData stays false.
            hasParsedData = true;
        }

        return this.content;
    }



    /**
     * Uses Character.isWhitespace(). Returns null for null, empty or all-whitespace text.
     */
    private Character getFirstNonWhitespaceCharacter(String jsonData) {
        Character result = null;

        if (jsonData != null) {
            int jsonDataLength = jsonData.length();

            for(int k=0; (k<jsonDataLength) && (result == null); k++) {
                char chr = jsonData.charAt(k);

                if (!Character.isWhitespace(chr)) {
                    result = Character.valueOf(chr);
                }
            }
        }

        return result;
    }

    /**
     * Process content whose type isn't supported by this {@code JSONResponse}, by passing it to the
     * JSON parser.
     *
     * @throws IOException If no JSON parser was provided.
     */
    protected byte[] doProcessUnsupportedContent(InputStream content, String contentType, String contentEncoding) throws IOException {
        // The charset is stored as received, with no trimming or UTF-8 fallback, even when the
        // IOException is thrown.
        this.charset = contentEncoding;
        
        if (responseParser == null) {
            throw new IOException("unsupported content type: " + contentType);
        }
        
        // Unsupported content is handed to the parser as a raw stream, and parsedData is not set.
        this.content = responseParser.processUnsupportedContent(content, contentType, contentEncoding);
        
        return this.content;
    }

    /**
     * Check if this {@code JSONResponse} instance supports a content type, which must start with
     * {@code application/json}.
     *
     * @return {@code true} if this {@code JSONResponse} instance supports {@code contentType}, {@code false}
     * otherwise.
     */
    @Override
    public boolean supportsContentType(String contentType) {
        boolean result = false;

        if (contentType != null) {
            // The check is a case-sensitive prefix match. "application/json; charset=utf-8"
            // matches, but "Application/JSON" does not.
            result = contentType.startsWith("application/json");
        }

        return result;
    }

    /**
     * Get the charset used for this {@code JSONResponse} instance.
     *
     * @return The character set of the server response, or {@code null} if none was set.
     */
    public String getCharset() {
        return charset;
    }
}
