/*
 * Declares the contract for an HTTP client: one-time setup with a user agent, retry strategy and
 * resources, and DELETE, GET, HEAD, POST and PUT calls that report through an HttpResponse
 * callback and take a token. It also covers cancelling by token or all at once, per-URL cache
 * control, timeouts, and two calls that return a downloaded File or a URI's content as a String.
 */
package com.cybenor.blocks.xhclient.io;

import com.cybenor.blocks.xhclient.io.errors.ConnectionCancelledException;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public interface HttpClient {
    void setup(String userAgent, String[] retryStrategy, String[] resources);
    void clearCookies();

    void delete(String uri, boolean useCache, HttpResponse httpCallback, HashMap<String, String> httpArgs, String token) throws Exception;
    void get(String uri, boolean useCache, HttpResponse httpCallback, HashMap<String, String> httpArgs, String token) throws Exception;
    void head(String uri, boolean useCache, HttpResponse httpCallback, HashMap<String, String> httpArgs, String token) throws Exception;
    /**
     * post and put take the same arguments as the other request methods, plus a content type and
     * the raw body bytes.
     */
    void post(String uri, boolean useCache, String contentType, byte[] content, HttpResponse httpCallback, HashMap<String, String> httpArgs, String token) throws Exception;
    void put(String uri, boolean useCache, String contentType, byte[] content, HttpResponse httpCallback, HashMap<String, String> httpArgs, String token) throws Exception;

    void abort(String token);
    void abortConnections();

    void addCacheableURL(String uri);
    void useCachedContentsOnFailedURL(String uri);

    String getLastFailedResponse();

    String token();

    void setConnectionTimeout(int connectionTimeoutMs, int socketTimeoutMs);
    void setConnectionProperty(String contentType);

    File downloadResource(String uri, String eTag, String offlineFolder) throws IOException, ConnectionCancelledException;
    String getContentFromURI(String uri) throws IOException;
}
