package com.cybenor.blocks.xhclient.io.responses;

import android.util.Base64;

import com.cybenor.blocks.logging.LoggingSupport;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The {@code JSONParserResponse} class is a specialized version of a {@link JSONResponse} class that
 * uses a {@link JSONParser} instance to process its content.</p>
 */
public class JSONParserResponse extends JSONResponse {
    private static final String TAG = "JSONParserResponse";

    /**
     * Create a new JSONParserResponse with a given {@code JSONParser} that will process this response.
     * The response is registered with the {@code JSONParser}.
     *
     * @param parser The JSONParser instance that will process the received JSON server response.
     */
    public JSONParserResponse(JSONParser parser) {
        // The notification name comes from the parser. A null parser gives a null notification and
        // no parser.
        super(parser != null ? parser.getNotificationToPost() : null, parser);

        if (parser != null) {
            // The parser is only linked back to this response; it is not reset here.
            parser.setResponse(this);
        }
    }

    /**
     * Return the JSON parser object associated with the specified parameter. The parameter might
     * be a {@code JSONParser} instance, an {@code OperationInformation} object, a {@link HttpResponse}
     * instance, or a subclass of any of these.
     *
     * @param op The parameter for which to return a {@code JSONParser} object.
     * @return A {@code JSONParser} instance associated with {@code op}, or {@code null}
     * if it couldn't find a {@code JSONParser} associated with {@code op}.
     */
    public static JSONParser getJSONParser(Object op) {
        // Resolution order: a parser passed directly wins; otherwise the server response of an
        // OperationInformation, or the HttpResponse itself, is examined. Any other object,
        // including null, yields null.
        JSONParser parser = null;
        
        if (op instanceof JSONParser) {
            parser = (JSONParser) op;
        } else {
            HttpResponse response = null;
            
            if (op instanceof XmlHttpClient.OperationInformation) {
                XmlHttpClient.OperationInformation info = (XmlHttpClient.OperationInformation) op;
                
                response = info.getServerResponse();
            } else if (op instanceof HttpResponse) {
                response = (HttpResponse) op;
            }
            
            // Only one level of MultiResponse is unwrapped, and a null chosen response yields
            // null.
            if (response instanceof MultiResponse) {
                MultiResponse mresponse = (MultiResponse) response;
                
                response = mresponse.getResponse();
            }
            
            if (response instanceof JSONParserResponse) {
                JSONParserResponse smResponse = (JSONParserResponse) response;
                
                parser = smResponse.getJSONParser();
            }
        }
        
        return parser;
    }

    @Override
    public void traceReceivedResponse(LoggingSupport logger, boolean dumpBase64Content) {
        String charset = getCharset();
        byte[] content = getContent();
        
        try {
            // A null charset falls back to UTF-8 for logging only. The stored charset is not
            // changed.
            if (charset == null) {
                charset = "UTF-8";
                logger.logLine(TAG, "Missing charset, using = " + charset);
            } else {
                logger.logLine(TAG, "Charset received = " + charset);
            }
            
            String response;
            
            if (content != null) {
                response = new String(content, charset);
            } else {
                response = "";
            }
            
            // The text is never null here because null content was replaced by "".
            logger.logLine(TAG, "Response size = " + response.length());
            logger.logLine(TAG, "Response contents = \n");
            
            traceResponse(logger, response);

            if (dumpBase64Content && (content != null)) {
                logger.logLine(TAG, "Response contents (Base64) = \n");

                String responseBase64 = Base64.encodeToString(content, Base64.DEFAULT);

                traceResponse(logger, responseBase64);
            }
        } catch (UnsupportedEncodingException e) {
            logger.logThrowable(TAG, e);
        }
    }

    @Override
    public void traceProcessedResponse(LoggingSupport logger) {
        // Only a JSONObject or a JSONArray is traced. When nothing was parsed, for example with no
        // parser or unsupported content, nothing is logged.
        Object jsonObject = getParsedData();
        
        if (jsonObject instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) jsonObject;
            String response = null;
            
            try {
                // Pretty-printed with an indent of 2. If that fails, the text stays null and is
                // traced as "[empty]".
                response = jsonObj.toString(2);
            } catch (JSONException e) {
                logger.logThrowable(TAG, e);
            }
            
            logger.logLine(TAG, "Processed response = \n");
            traceResponse(logger, response);
        } else if (jsonObject instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jsonObject;
            String response = null;
            
            try {
                response = jsonArray.toString(2);
            } catch (JSONException e) {
                logger.logThrowable(TAG, e);
            }
            
            logger.logLine(TAG, "Processed response = \n");
            traceResponse(logger, response);
        }
    }    

    private void traceResponse(LoggingSupport logger, String response) {
        int responseSize = (response != null ? response.length() : 0);
        
        if (responseSize > 0) {
            // Long text is logged as several lines of at most 3072 characters each. For example,
            // 7000 characters are logged as 3072, 3072 and 856.
            int chunkSize = 3 * 1024;
            
            for(int k=0; k<responseSize; k+=chunkSize) {
                int end = (k + chunkSize);
                
                if (end > responseSize) {
                    end = responseSize;
                }
                
                logger.logLine(TAG, response.substring(k, end));
            }
        } else {
            logger.logLine(TAG, "[empty]");
        }
    }

    @Override
    public void processFinishedOperation(XmlHttpClient.OperationInformation operationInfo, boolean success) {
        JSONParser parser = getJSONParser(this);
        
        if (parser != null) {
            // Only the request is passed to the parser. The superclass is not called, so the
            // invocation times on this response keep their previous values.
            parser.processFinishedOperation(operationInfo.getRequest(), success);
        }
    }    
}
