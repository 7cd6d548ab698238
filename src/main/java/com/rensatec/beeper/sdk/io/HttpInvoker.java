package com.rensatec.beeper.sdk.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.rensatec.beeper.sdk.BBVAPushConstants;
import com.rensatec.beeper.sdk.parsing.BaseHandler;
import com.rensatec.beeper.sdk.parsing.Parser;
import com.rensatec.beeper.sdk.parsing.ParsingException;
import com.rensatec.beeper.sdk.parsing.responses.JSONStatusEnabledResponse;
import com.rensatec.beeper.sdk.tools.ToolBox;
import com.cybenor.blocks.xhclient.io.errors.ConnectionCancelledException;
import com.rensatec.buzz.commons.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpInvoker {

    // ******************************************************************************************
    // Constants
    // ******************************************************************************************

    private static final String TAG = "HttpInvoker";
    /**
     * Passed to the client as http.protocol.max-redirects in the constructor, capping how many
     * redirects one request follows.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Fallback charset for asset files, and for turning a failed body into text when no charset
     * was found.
     */
    private static final String DEFAULT_INPUT_CHARSET = "UTF-8";
    /**
     * Charset that every invoke call uses to encode a POST or PUT payload.
     */
    private static final String CHARSET = "utf-8";
    /**
     * Method codes read by the switch in open; any other value makes open return a null request.
     */
    public final static int GET_METHOD = 1;
    public final static int POST_METHOD = 2;
    public final static int PUT_METHOD = 3;
    public final static int DELETE_METHOD = 4;


    // ******************************************************************************************
    // Members
    // ******************************************************************************************

    private ToolBox toolbox;
    private Parser parser;
    /**
     * Maps a caller's token to the request running under it; filled in open, read by abort, and
     * emptied in retrieve's finally block.
     */
    private Hashtable<String, HttpRequestBase> tokenConnections;
    /**
     * Tokens that abort has cancelled; retrieve checks for the token here before removing it, to
     * decide whether to throw ConnectionCancelledException.
     */
    private Hashtable<String, HttpRequestBase> tokenCancellations;
    /**
     * Every request built by open and not yet closed, including those without a token, so
     * abortConnections can reach all of them.
     */
    private Vector<HttpRequestBase> connections;
    private DefaultHttpClient httpClient;
    private Random random;
    /**
     * Decoded body of the latest response that read could not finish; set only on failure, so it
     * keeps its value across later successful calls.
     */
    private String lastFailedResponse = null;
    /**
     * Shared by every request on this instance; open empties it when a caller passes clearCookies.
     */
    private BasicCookieStore cookieStore;

    // ******************************************************************************************
    // Constructors
    // ******************************************************************************************

    public HttpInvoker(ToolBox toolbox) {
        super();
        this.toolbox = toolbox;
        // If any step in this block throws, the error is only logged and httpClient, cookieStore
        // or parser may stay null, while the tracking fields below are still created.
        try {
            HttpParams params = new BasicHttpParams();

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The thread-safe manager lets several threads execute requests on the one client at
            // the same time.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, params);

            httpClient.getParams().setParameter("http.protocol.max-redirects", MAX_REDIRECTS);

            // stateless connection cookie store
            cookieStore = new BasicCookieStore();
            httpClient.setCookieStore(cookieStore);

            // initialize the parser
            this.parser = new Parser();

        } catch (Throwable t) {
            Log.e(TAG, "", t);
        }
        // Seeded from the clock; the source of the strings returned by token().
        random = new Random(System.currentTimeMillis());
        tokenConnections = new Hashtable<String, HttpRequestBase>();
        tokenCancellations = new Hashtable<String, HttpRequestBase>();

        // Initialize the connections Vector
        connections = new Vector<HttpRequestBase>();
    }

    /**
     * Callers pass the returned string both to a request method and, from another thread, to
     * abort, to cancel that request.
     */
    public String token() {
        return Long.toString(random.nextLong());
    }

    public String getLastFailedResponse() {
        return lastFailedResponse;
    }

    // ******************************************************************************************
    // Methods
    // ******************************************************************************************

    private String getTargetUrl(String relativeUrl) {

        StringBuffer buffer = new StringBuffer();
        boolean absoluteUrl = (relativeUrl.indexOf("://") > 0);
        // The environment index picks the column in both constant tables: a relative "devices"
        // becomes TARGET_SERVERS[0][env] + ROOT_PATHS[0][env] + "devices".
        int serverEnvironment = toolbox.getSession().getServerEnvironment();

        // assemble url: no protocol in url?
        if (!absoluteUrl) {
            // add the target server + the api path
            String targetServer = BBVAPushConstants.TARGET_SERVERS[0][serverEnvironment];
            buffer.append(targetServer);
            String rootPath = BBVAPushConstants.ROOT_PATHS[0][serverEnvironment];
            buffer.append(rootPath);
        }

        // now append the rest of the url
        buffer.append(relativeUrl);

        // return the result
        return buffer.toString();
    }

    public void get(String relativeUrl, boolean clearCookies, BaseHandler handler, String token, HashMap<String, String> headers) throws IOException, ParsingException, ConnectionCancelledException {
        invoke(GET_METHOD, relativeUrl, clearCookies, null, null, handler, token, headers);
    }

    public void delete(String relativeUrl, boolean clearCookies, BaseHandler handler, String token, HashMap<String, String> headers) throws IOException, ParsingException, ConnectionCancelledException {
        invoke(DELETE_METHOD, relativeUrl, clearCookies, null, null, handler, token, headers);
    }

    public void post(String relativeUrl, boolean clearCookies, String contentType, String payload, BaseHandler handler, String token, HashMap<String, String> headers) throws IOException, ParsingException, ConnectionCancelledException {
        invoke(POST_METHOD, relativeUrl, clearCookies, contentType, payload, handler, token, headers);
    }

    public void put(String relativeUrl, boolean clearCookies, String contentType, String payload, BaseHandler handler, String token, HashMap<String, String> headers) throws IOException, ParsingException, ConnectionCancelledException {
        invoke(PUT_METHOD, relativeUrl, clearCookies, contentType, payload, handler, token, headers);
    }

    /**
     * Invoke encodes payloads as utf-8 and passes no user agent, so a User-Agent header can only
     * come from the headers map.
     */
    protected void invoke(int method, String relativeUrl, boolean clearCookies, String contentType, String payload, BaseHandler handler, String token, HashMap<String, String> headers) throws IOException, ParsingException, ConnectionCancelledException {

        String url = getTargetUrl(relativeUrl);
        String charset = CHARSET;
        retrieve(method, url, clearCookies, contentType, charset, payload, handler, null, token, headers);
    }

    private void retrieve(int method, String url, boolean clearCookies, String contentType, String tcharset, String payload, BaseHandler handler, String userAgent, String token, HashMap<String, String> headers) throws IOException, ParsingException, ConnectionCancelledException {

        boolean canceled = false;
        HttpRequestBase request = null;
        // A null URL returns without touching the handler or the tracking tables.
        if (url == null) {
            return;
        } else if (url.startsWith("assets://")) {
            // pick out json file text from Assets
            if (headers != null) {
                // In the asset branch headers are only logged by name; nothing is sent anywhere.
                Set<String> keys = headers.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = headers.get(key);
                    if (key != null && value != null) {
                        Tools.logLine(TAG, "Header: " + key);
                    }
                }
            }
            // wait before reading the asset
            try {
                // Waits two seconds before reading; an interruption ends the wait early and is
                // ignored. This branch never registers the token, so abort has no effect on asset
                // reads.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            String path = url.substring("assets://".length());
            InputStream is = open(path);
            String charset = DEFAULT_INPUT_CHARSET;
            read(is, charset, handler);
        } else {
            try {
                // Open an HTTP connection
                request = open(method, url, clearCookies, contentType, tcharset, payload, userAgent, token, headers);

                // Send the request; we get the response received
                HttpResponse httpResponse = httpClient.execute(request);

                // Get the status response header
                int httpCode = httpResponse.getStatusLine().getStatusCode();
                // The raw status code reaches status-aware handlers before the body is read, so
                // the handler already has it while parsing.
                if (handler instanceof JSONStatusEnabledResponse) {
                    JSONStatusEnabledResponse JSONStatusHandler = (JSONStatusEnabledResponse) handler;
                    JSONStatusHandler.setHttpCode(httpCode);
                }
                HttpEntity entity = httpResponse.getEntity();

                // A response with no entity leaves the handler untouched.
                if (entity != null) {
                    // determine the response charset from the content type
                    String charset = entity.getContentType() != null ? getCharset(entity.getContentType().getValue()) : null;
                    // getCharset yields null when the Content-Type has no parameter, and read then
                    // falls back to the XML declaration or to byte-stream parsing.
                    InputStream is = entity.getContent();

                    // Read from the HTTP input stream
                    read(is, charset, handler);
                }

            } catch (Throwable t) {

                // Any failure, including IOException, ParsingException or an abort from another
                // thread, is logged here rather than rethrown, and status-aware handlers see code
                // 0.
                if (handler instanceof JSONStatusEnabledResponse) {
                    JSONStatusEnabledResponse JSONStatusHandler = (JSONStatusEnabledResponse) handler;
                    JSONStatusHandler.setHttpCode(0);
                }

                Tools.logThrowable(TAG, t);

            } finally {

                // Cancellation is read before the token leaves both tables; removing it first
                // would lose the mark set by abort, and keeping it would make a later request
                // reusing the token look cancelled.
                if (token != null) {
                    // Was the transaction canceled?
                    canceled = tokenCancellations.containsKey(token);

                    // We are done with this connection, remove it from the list of active connections
                    tokenConnections.remove(token);
                    tokenCancellations.remove(token);
                }

                // Close the connection
                closeConnection(request);

                // if the request was canceled, throw up an exception
                if (canceled) {
                    // Thrown only after cleanup, so the request has already left the tracking list
                    // and been aborted.
                    throw new ConnectionCancelledException();
                }
            }
        }
    }

    /**
     * Builds the request for the method code and registers it in connections, and under the token
     * when one is given, before it runs, so abort can reach it while execute blocks.
     */
    private HttpRequestBase open(int method, String url, boolean clearCookies, String contentType, String charset, String payload, String userAgent, String token, HashMap<String, String> headers) throws IOException {

        HttpRequestBase request = null;

        // Clearing happens before the request exists and empties the store that every request on
        // this client uses.
        if (clearCookies) {
            cookieStore.clear();
        }

        switch (method) {
            case DELETE_METHOD:
                HttpDelete httpDelete = new HttpDelete(url);
                addConnection(httpDelete);

                if (token != null) {
                    // Put this connection in the tokenConnections list
                    tokenConnections.put(token, httpDelete);
                }
                if (userAgent != null) {
                    httpDelete.setHeader("User-Agent", userAgent);
                }
                request = httpDelete;

                break;

            // PUT and POST carry the payload as a string entity encoded in the given charset and
            // labelled with contentType.
            case PUT_METHOD:
                HttpPut httpPut = new HttpPut(url);
                addConnection(httpPut);

                if (token != null) {
                    // Put this connection in the tokenConnections list
                    tokenConnections.put(token, httpPut);
                }
                if (userAgent != null) {
                    httpPut.setHeader("User-Agent", userAgent);
                }

                // Set the content type and payload
                StringEntity putEntity = new StringEntity(payload, charset);
                putEntity.setContentType(contentType);
                httpPut.setEntity(putEntity);
                request = httpPut;

                break;

            case POST_METHOD:
                HttpPost httpPost = new HttpPost(url);
                addConnection(httpPost);

                if (token != null) {
                    // Put this connection in the tokenConnections list
                    tokenConnections.put(token, httpPost);
                }
                if (userAgent != null) {
                    httpPost.setHeader("User-Agent", userAgent);
                }

                // Set the content type and payload
                StringEntity postEntity = new StringEntity(payload, charset);
                postEntity.setContentType(contentType);
                httpPost.setEntity(postEntity);
                request = httpPost;

                break;

            case GET_METHOD:
                HttpGet httpGet = new HttpGet(url);
                addConnection(httpGet);

                if (token != null) {
                    // Put this connection in the tokenConnections list
                    tokenConnections.put(token, httpGet);
                }
                if (userAgent != null) {
                    httpGet.setHeader("User-Agent", userAgent);
                }
                request = httpGet;

                break;
        }

        // Add any headers to the request
        if (request != null) {
            // Caller headers are applied after the method-specific ones and setHeader replaces an
            // earlier value, so a User-Agent in the map wins; entries with a null key or value are
            // skipped.
            if (headers != null) {
                Set<String> keys = headers.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = headers.get(key);
                    if (key != null && value != null) {
                        Tools.logLine(TAG, "Adding header: " + key);
                        request.setHeader(key, value);
                    }
                }
            }
        }

        return request;
    }

    /**
     * Opens an asset in buffered mode; a missing file throws IOException straight out of retrieve,
     * since the asset branch has no catch.
     */
    private InputStream open(String path) throws IOException {
        Context context = toolbox.getApplication();
        return context.getAssets().open(path, AssetManager.ACCESS_BUFFER);
    }

    /**
     * Buffers the whole body before parsing, so the stream is closed before the parser runs and
     * the raw bytes stay available to record if parsing fails.
     */
    private void read(InputStream response, String responseCharset, BaseHandler handler) throws IOException, ParsingException {
        boolean succeeded = false;
        Reader inputReader = null;
        boolean wasReader = false;
        String result = null;
        byte[] bytes = (byte[]) null;

        try {
            // Read the entire response into a byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 only at end of stream; a zero-length read just loops again.
            while ((length = response.read(buffer)) >= 0) {
                baos.write(buffer, 0, length);
            }
            bytes = baos.toByteArray();

            // If a response charset wasn't defined, get it from the parsed byte array
            if (responseCharset == null) {
                // try to get the encoding header from the XML
                responseCharset = getCharsetFromXMLContent(bytes);
            }

            // Close the response now that we have all the bytes
            response.close();
            response = null;

            // With no handler the body is read and discarded but the call still counts as a
            // success.
            if (handler != null) {
                // With a known charset the bytes are decoded to text for the Reader overload of
                // parse; with none, the raw bytes go to the stream overload.
                if (responseCharset != null) {
                    if (!wasReader) {
                        result = new String(bytes, responseCharset);
                        inputReader = new StringReader(result);
                    }
                    parse(inputReader, handler);
                } else {
                    InputStream inputStream = new ByteArrayInputStream(bytes);
                    parse(inputStream, handler);
                }
            }

            succeeded = true;

        } finally {
            // On any exception the body is decoded, with UTF-8 when no charset was found, and
            // stored for getLastFailedResponse while the exception goes on to the caller.
            if (!succeeded) {
                if (result == null && bytes != null) {
                    if (responseCharset == null) responseCharset = DEFAULT_INPUT_CHARSET;
                    result = new String(bytes, responseCharset);
                }
                lastFailedResponse = result;
            }

            if (inputReader != null) {
                try {
                    inputReader.close();
                    inputReader = null;
                } catch (Throwable t) {
                }
            }

            // Still non-null only when reading failed before the close above.
            if (response != null) {
                try {
                    response.close();
                    response = null;
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Uses the one-argument URLDecoder.decode, which decodes with the platform default charset; a
     * null input returns null, and so does input that makes decoding throw.
     */
    public static String decode(String s) {
        String decoded = s;
        if (s != null) {
            decoded = null;
            try {
                decoded = URLDecoder.decode(s);
            } catch (Exception e) {
            }
        }
        return decoded;
    }

    /**
     * URLEncoder form-encodes a space as '+', which is then turned into %20 for use in URL paths:
     * "a b&c" becomes "a%20b%26c", while a literal '+' is already %2B and stays unchanged.
     */
    public static String encode(String s) {
        String encoded = s;
        if (s != null) {
            encoded = null;
            try {
                encoded = URLEncoder.encode(s, "UTF-8");
            } catch (Exception e) {
            }
        }
        return Tools.replaceAll(encoded, "+", "%20");
    }

    /**
     * Marks the token as cancelled before aborting its request, so when the blocked execute or
     * read in retrieve fails, retrieve's finally block sees the mark and throws
     * ConnectionCancelledException. Unknown or finished tokens are ignored.
     */
    public void abort(String token) {
        // If the token was passed in, check the tokenConnections Hashtable
        if (token != null) {
            HttpRequestBase connection = tokenConnections.get(token);

            // If the connection is in our list, mark it as cancelled and close it
            if (connection != null) {
                tokenCancellations.put(token, connection);
                closeConnection(connection);
            }
        }
    }

    /**
     * First cancels every token-tracked request so that its caller gets
     * ConnectionCancelledException, then aborts what is left in connections, such as requests
     * without a token, whose callers only see a logged failure.
     */
    public void abortConnections() {
        try {
            Enumeration<String> tokenEnum = tokenConnections.keys();
            while (tokenEnum.hasMoreElements()) {
                String token = tokenEnum.nextElement();
                abort(token);
            }
        } catch (Throwable t) {
            // ignore
            Tools.logThrowable(TAG, t);
        }

        try {
            // iterate backwards, closeConnection removes the element from the list
            int c = connections.size();
            for (int i = c - 1; i >= 0; --i) {
                HttpRequestBase connection = connections.elementAt(i);
                if (connection != null) {
                    closeConnection(connection);
                }
            }
        } catch (Throwable t) {
            // ignore
            Tools.logThrowable(TAG, t);
        }
    }

    /**
     * A request is listed at most once; the lock is the same one closeConnection takes, so the
     * contains check and the add happen together.
     */
    protected void addConnection(HttpRequestBase connection) {
        if (connection != null) {
            synchronized (connections) {
                if (!connections.contains(connection)) {
                    connections.addElement(connection);
                }
            }
        }
    }

    /**
     * Removes the request from tracking, then aborts it, ignoring any error from abort. A null
     * request is accepted, which covers retrieve's finally block when open threw.
     */
    protected void closeConnection(HttpRequestBase connection) {
        if (connection != null) {
            synchronized (connections) {
                if (connections.contains(connection)) {
                    connections.removeElement(connection);
                }
            }
            try {
                connection.abort();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Takes everything after the first '=' that follows the first ';', trimmed: "application/json;
     * charset=UTF-8" gives "UTF-8". A type with no ';' or no later '=' gives null.
     */
    private String getCharset(String contentType) {
        String charset = null;
        if (contentType != null) {
            int semi = contentType.indexOf(";");
            if (semi >= 0) {
                int equal = contentType.indexOf("=", semi);
                if (equal >= 0) charset = contentType.substring(equal + 1).trim();
            }
        }
        return charset;
    }

    /**
     * Finds an encoding named in a leading XML declaration, or returns null. The bytes are decoded
     * as UTF-8 and lowercased first, so <?xml version="1.0" encoding="ISO-8859-1"?> gives
     * iso-8859-1. Only double quotes are recognised, and content not starting with <?xml, such as
     * JSON, gives null.
     */
    @SuppressLint("DefaultLocale")
    private String getCharsetFromXMLContent(byte[] xmlBytes) {
        String charset = null;
        try {

            String contents = new String(xmlBytes, "UTF-8").toLowerCase(Locale.ENGLISH);
            if (contents.startsWith("<?xml")) {
                int endTagOffset = contents.indexOf("?>");
                int encodingOffset = contents.indexOf("encoding");
                // The encoding attribute must appear inside the XML declaration
                if (encodingOffset > 0 && encodingOffset < endTagOffset) {
                    // Searching for quotes after encoding value to determine charset
                    int quoteOffset1 = contents.indexOf('"', encodingOffset);
                    if (quoteOffset1 > encodingOffset && quoteOffset1 < endTagOffset) {
                        int quoteOffset2 = contents.indexOf('"', quoteOffset1 + 1);
                        // The closing quote must leave at least one character between the quotes
                        // and still fall before ?>, so an empty value yields null.
                        if (quoteOffset2 > quoteOffset1 + 1 && quoteOffset2 < endTagOffset) {
                            charset = contents.substring(quoteOffset1 + 1, quoteOffset2);
                        }
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            Tools.logThrowable(TAG, e);
        }
        return charset;
    }

    /**
     * One Parser serves every request on this instance, so parsing is serialised on it and a slow
     * parse holds up parsing on other threads.
     */
    private void parse(Reader reader, BaseHandler handler) throws IOException, ParsingException {
        synchronized (parser) {
            parser.parse(reader, handler);
        }
    }

    private void parse(InputStream stream, BaseHandler handler) throws IOException, ParsingException {
        synchronized (parser) {
            parser.parse(stream, handler);
        }
    }

}
