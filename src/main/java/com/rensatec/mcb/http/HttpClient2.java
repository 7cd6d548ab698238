/*
 * Sends tracking requests as HTTP POSTs and reads their answers, keeping one session cookie across
 * calls. sendRequest registers each connection in a shared list so abort() can close it from
 * another thread, writes the body, reads the status and body text, keeps the name=value part of
 * any Set-Cookie header, and passes the answer to the optional handler. Failures before an answer
 * is read become NetworkException, while an answered non-2xx status is a plain IOException, so
 * callers can tell "not sent" from "rejected". The cookie is read and replaced under cookieLock by
 * every call.
 */
package com.rensatec.mcb.http;

import com.rensatec.mcb.handler.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Posts tracking requests over HTTP(S). With debugging on, the server's certificate is not checked
 * (the tagger passes its trustAllCertificates setting here).
 */
public class HttpClient2 {

    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final boolean debugging;
    /**
     * Seeded with the current time in milliseconds and raised by one per call; a seed of 1000
     * gives "1001", then "1002".
     */
    private final AtomicLong nextRequestId = new AtomicLong(System.currentTimeMillis());
    /**
     * Connections of the requests in flight, closed by abort().
     */
    private final Vector<HttpURLConnection> connections = new Vector<HttpURLConnection>();
    private final Object cookieLock = new Object();
    /**
     * Only the name=value part of the last Set-Cookie header seen; null means no Cookie header is
     * sent.
     */
    private String cookie;

    public HttpClient2(boolean debugging) {
        this.debugging = debugging;
    }

    /**
     * A new id for each call, unique within this client.
     */
    public String generateRequestId() {
        // incrementAndGet keeps ids distinct when several threads ask at once.
        return Long.toString(nextRequestId.incrementAndGet());
    }

    /**
     * URL-encodes the value as UTF-8 form data; null gives an empty string.
     */
    public static String urlEncode(String value) {
        String result = "";
        if (value != null) {
            try {
                result = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this fallback to the raw
                // value is not reached in practice.
                result = value;
            }
        }
        return result;
    }

    /**
     * POSTs the body to the url and reads the answer, handing it to the handler when there is one.
     *
     * @throws NetworkException when the server can't be reached or the connection breaks
     * @throws IOException when the server answers with an HTTP error status
     */
    public void sendRequest(String url, boolean clearCookies, String contentType, String body,
                            String charset, ResponseHandler responseHandler, String requestId) throws IOException {
        // Clearing before the connection opens means this request itself goes out without a Cookie
        // header.
        if (clearCookies) {
            synchronized (cookieLock) {
                cookie = null;
            }
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            // A malformed url or a failure to open counts as the server being unreachable.
            throw new NetworkException("Can't open " + url, e);
        }
        // Added before any I/O so abort() can close it while it blocks; the finally block removes
        // it on every path.
        connections.add(connection);
        try {
            if (debugging && connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setSSLSocketFactory(getPermissiveSocketFactory());
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            // A connect or read that exceeds 30 s throws inside the inner try below and so ends as
            // a NetworkException.
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            synchronized (cookieLock) {
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
            }
            // A null body sends zero bytes, and a null charset means UTF-8 both for these bytes
            // and for decoding the answer.
            byte[] bytes = (body != null ? body : "").getBytes(charset != null ? charset : "UTF-8");
            // The exact length is declared up front, so the body is streamed with a Content-Length
            // header.
            connection.setFixedLengthStreamingMode(bytes.length);

            int statusCode;
            String responseBody;
            try {
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
                statusCode = connection.getResponseCode();
                // For status 400 and above the text comes from the error stream, which may be
                // null; read then yields "".
                InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                responseBody = read(in, charset);
            } catch (IOException e) {
                // Any failure while writing or reading lands here, including a connection closed
                // by abort().
                throw new NetworkException("Request to " + url + " failed", e);
            }

            // Only one Set-Cookie header is read, and attributes after the first semicolon are
            // dropped: "SID=abc; Path=/" stores "SID=abc".
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                int semicolon = setCookie.indexOf(';');
                synchronized (cookieLock) {
                    cookie = semicolon >= 0 ? setCookie.substring(0, semicolon) : setCookie;
                }
            }

            // The handler sees every answer, error statuses included, before the status check
            // below.
            if (responseHandler != null) {
                responseHandler.handleResponse(requestId, statusCode, responseBody);
            }
            // Any status outside 200–299, such as 302 or 500, throws after the handler has run.
            if (statusCode < 200 || statusCode >= 300) {
                throw new IOException("HTTP " + statusCode + " from " + url);
            }
        } finally {
            connections.remove(connection);
            connection.disconnect();
        }
    }

    /**
     * Closes the connection of every request in flight; each of them then ends with a
     * NetworkException.
     */
    public void abort() {
        // A snapshot array, so requests that finish and remove themselves during the loop don't
        // disturb it.
        Object[] open = connections.toArray();
        for (Object connection : open) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks and closes the stream even when reading fails.
     */
    private static String read(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) >= 0) {
                baos.write(buffer, 0, length);
            }
            return baos.toString(charset != null ? charset : "UTF-8");
        } finally {
            in.close();
        }
    }

    private static SSLSocketFactory getPermissiveSocketFactory() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } }, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IOException("Can't build the SSL context", e);
        }
    }
}
