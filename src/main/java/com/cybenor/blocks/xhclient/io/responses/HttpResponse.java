package com.cybenor.blocks.xhclient.io.responses;

import com.cybenor.blocks.logging.LoggingSupport;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>The {@code HttpResponse} class is the base class you need to subclass to provide the processing of
 * responses to successful XmlHttpClient server HTTP requests.</p>
 * <p>XmlHttpClient requests can specify a subclass of {@code HttpResponse}: on a successful HTTP server
 * request, the {@link #processContent(InputStream, String, String) processContent} method of this class
 * is invoked to process the data received, which generally means the contents received have to be parsed
 * in some way.</p>
 * <p>In addition to content processing, the HttpResponse provides access to the name and value of the
 * response headers, and the HTTP status code associated with the response.</p>
 */
public class HttpResponse {
    /**
     * The notification string this response will use for its notification.
     */
    protected String notificationToPost;

    /**
     * The byte array for the content received by this {@code HttpResponse} instance.
     */
    protected byte[] content;

    /**
     * The MIME type of this {@code HttpResponse} content, if provided.
     */
    protected String contentType;

    /**
     * The content encoding for this {@code HttpResponse} content, if provided.
     */
    protected String contentEncoding;

    /**
     * A flag to keep track of the status of this {@code HttpResponse} instance: {@code true}, if this
     * instance received content from the server during a process, or {@code false} otherwise.
     */
    protected boolean hasContent = false;

    /**
     * A flag that is {@code true} if an error occurred during the processing of this {@code HttpResponse}
     * instance, {@code false} otherwise.
     */
    protected boolean hasError = false;

    /**
     * A flag that is {@code true} if the operation for this {@code HttpResponse} instance was cancelled,
     * {@code false} otherwise.
     */
    protected boolean isCancelled = false;

    /**
     * An optional error that is generated if an error occurred during the processing of this {@code HttpResponse}
     * instance.
     */
    protected Object error;

    /**
     * An optional error message that is generated if an error occurred during the processing of this
     * {@code HttpResponse} instance.
     */
    protected String errorMessage;

    /**
     * The HTTP status code of the response in which this {@code HttpResponse} was received.
     */
    protected int statusCode;

    /**
     * A flag that indicates if this {@code HttpResponse} wants to have its
     * {@link #processContent processContent} method called, for the case in which the response returned
     * a NOT MODIFIED status result.
     */
    protected boolean processRequiredIfNotModified;


    /**
     * A flag that indicates that the server reported the NOT MODIFIED status for this {@code HttpResponse}.
     */
    protected boolean contentNotModified;

    /**
     * The container for all the HTTP response headers for this {@code HttpResponse}.
     */
    protected ArrayList<HttpHeader> responseHeaders;

    /**
     * The {@code token} object is an optional caller-provided object that is passed around to keep track
     * of the HTTP response in event-based scenarios.
     */
    protected String token;

    /**
     * The timestamp (in ms) for the time when the HTTP invocation was initiated.
     */
    private long invocationStartTime;

    /**
     * The timestamp (in ms) for the time when the HTTP invocation was completed, properly or not.
     */
    private long invocationEndTime;

    /**
     * This subclass of {@code Object} provides a backing model object for a response header. Provide
     * a Java object mapping to the response headers received by the {@code HttpResponse} class.
     */
    public static class HttpHeader {
        /**
         * Headers have no setters, so a header's name and value never change after creation.
         */
        private String name;
        private String value;

        /**
          * Constructor taking the name and value for this header.
          * @param name The response header name.
          * @param value The response header value.
          */
        private HttpHeader(String name, String value) {
            // The constructor is private, so only HttpResponse can create headers, through
            // addResponseHeader(). Name and value may be null.
            this.name = name;
            this.value = value;
        }

        /**
         * Get the name of this response header.
         * @return The response header name.
         */
        public String getName() {
            return name;
        }

        /**
         * Get the value of this response header.
         * @return The response header value.
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Constructor with the name of the notification to post when the response is finished processing
     * a server response.
     *
     * @param notificationToPost The notification to post.
     */
    public HttpResponse(String notificationToPost) {
        this.notificationToPost = notificationToPost;

        hasContent = false;
        content = null;
        hasError = false;
        isCancelled = false;
        error = null;
        // errorMessage starts as "", but clearError() sets it to null. Callers should handle both.
        errorMessage = "";
        statusCode = 0;
        // By default, content is processed even for NOT MODIFIED responses.
        processRequiredIfNotModified = true;
        contentNotModified = false;
        responseHeaders = new ArrayList<HttpHeader>();
    }

    /**
     * Retrieve the token for this response.
     */
    public String getToken() {
        return token;
    }

    /**
     * Set the token for this response. Tokens are useful for notification purposes, for which you
     * can associate each {@code HttpResponse} instance with a particular token.
     * 
     * @param token The token of this response.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Return a flag that is {@code true} if this {@code HttpResponse} class supports a particular
     * content MIME type, {@code false} otherwise.
     * 
     * @param contentType The MIME type for the content provided by the user.
     * 
     * @return {@code true} if this class supports {@code contentType}, {@code false} otherwise.
     */
    public boolean supportsContentType(String contentType) {
        // The base class accepts every content type. MultiResponse takes the first response that
        // accepts a type, so a plain HttpResponse in its array matches everything after it.
        return true;
    }

    /**
     * Return a flag that indicates if this {@code HttpResponse} object received content
     * from the server.
     *
     * @return {@code true} if this object received content from the server, {@code false} otherwise.
     */
    public boolean hasContent() {
        return hasContent;
    }

    /**
     * <p>Process the response body available in the given stream and store the result for later
     * retrieval.</p>
     * <p>This implementation reads the whole stream into a byte array and closes the stream.
     * Subclasses override this method to process the content received from the server, for instance
     * by parsing it.</p>
     *
     * @param responseContent The response contents for the HTTP response in binary format.
     * @param contentType The type of the {@code responseContent} parameter.
     * @param charset The content encoding for {@code responseContent}.
     * @return The content read.
     */
    public byte[] processContent(InputStream responseContent, String contentType, String charset) throws IOException {
        // With a null stream, content and hasContent keep their previous values, but contentType
        // and contentEncoding are still overwritten.
        if (responseContent != null) {
            ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
            // The whole body is buffered in memory in 1024-byte reads. For example, a 2500-byte
            // body is read as 1024, 1024 and 452 bytes, then read() returns -1 and the loop stops.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            while((bytesRead = responseContent.read(buffer)) >= 0) {
                resultStream.write(buffer, 0, bytesRead);
            }

            content = resultStream.toByteArray();

            // A failure to close is ignored because the bytes have already been captured in
            // content.
            try {
                responseContent.close();
            } catch (Throwable t) {
                // Intentionally do nothing...
            }

            // Set even when the body is empty, in which case content is a zero-length array rather
            // than null.
            hasContent = true;
        }

        this.contentType = contentType;
        this.contentEncoding = charset;
        
        return content;
    }

    /**
     * Get the contents of the response for the HTTP request that originated this instance. The returned
     * contents are accessible if this {@code HttpResponse} received any.
     *
     * @return The contents received from the server.
     */
    public byte[] getContent() {
        return content;
    }

     /**
     * Return the MIME type provided by the server for the content of this response. This method
     * returns {@code null} if the MIME type wasn't provided.
     * 
     * @return The content type of this response, or {@code null} if it wasn't provided.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Return the content encoding string optionally provided by the server for the content of this
     * response.
     *
     * @return The content encoding, or {@code null} if it wasn't specified.
     */
    public String getContentEncoding() {
        return contentEncoding;
    }

    /**
     * Clears the error, for cases where the user code handles errors differently than this {@code HttpResponse}
     * thinks an error occurred.
     */
    public void clearError() {
        this.error = null;
        this.errorMessage = null;
        this.hasError = false;
    }

    /**
     * Sets the Error status for this response wrapper.
     * @param error The error object.
     * @param message The error message.
     */
    public void setError(Object error, String message) {
        // hasError becomes true even when both error and message are null.
        this.error = error;
        this.errorMessage = message;
        this.hasError = true;
    }

    /**
     * Indicates if the response wrapper has received an error.
     * @return {@code true} if an error was set on this wrapper, {@code false} otherwise.
     */
    public boolean hasError() {
        return hasError;
    }

    /**
     * Get the underlying error object, if there was an error on the response - hasError() should return
     * {@code true} for this method to return a meaningful error.
     *
     * @return The error object for the request.
     * @see #getErrorMessage()
     */
    public Object getError() {
        return this.error;
    }

    /**
     * Retrieves the error message for an XMLHTTP server request.
     * @return The error message for the request.
     * @see #getError()
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Retrieves the notification name that is posted when the response for a XmlHttpClient server
     * request is finished processing.
     *
     * @return The notification to post.
     */
    public String getNotificationToPost() {
        return notificationToPost;
    }

    /**
     * Sets the state of this response to cancelled.
     */
    public void setCancelled() {
        // Nothing in this class clears the cancelled state once it is set.
        isCancelled = true;
    }

    /**
    * A flag that indicates if this {@code HttpResponse} was cancelled.
    *
    * @return {@code true} if this instance was cancelled, {@code false} otherwise.
    * @see #setCancelled()
    */
    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * A flag that indicates if this {@code HttpResponse} instance wants its content processed even if the
     * response from the server returns a {@code 304 - NOT MODIFIED} status.
     *
     * @return {@code true} if this response will be notified in {@code processContent} for
     * {@code 304 - NOT MODIFIED} responses, {@code false} otherwise.
     */
    public boolean isProcessRequiredIfNotModified() {
        return processRequiredIfNotModified;
    }

    /**
     * Indicate if this {@code HttpResponse} should process content when receiving a
     * {@code 304 - NOT MODIFIED} response from the server.
     */
    public void setParsingRequiredIfNotModified(boolean processIfRequestedButNotModified) {
        // This sets the same flag that isProcessRequiredIfNotModified() returns, despite the
        // different method name.
        processRequiredIfNotModified = processIfRequestedButNotModified;
    }

    /**
     * A flag that returns {@code true} if the server reported NOT MODIFIED for this response.
     *
     * @return {@code true} if the server returned a NOT MODIFIED status code for the request,
     * {@code false} otherwise.
     */
    public boolean isContentNotModified() {
        return contentNotModified;
    }

    /**
     * Sets the content not modified state for this response.
     *
     * @param value The content not modified state.
     */
    public void setContentNotModified(boolean value) {
        contentNotModified = value;
    }

    /**
     * <p>Traces the server response contents employing the logging support provided by
     * {@link com.cybenor.blocks.logging.LoggingSupport}. Subclasses can override this method to dump
     * the contents the server responded with.</p>
     * <p>The default implementation of this method does nothing.</p>
     *
     * @param logger The logger instance to use for tracing the response.
     * @param dumpBase64Content A flag that indicates if the received response should be written to
     * the log in Base64 format, besides the textual representation.
     */
    public void traceReceivedResponse(LoggingSupport logger, boolean dumpBase64Content) {
    }

    /**
     * <p>Traces the processed server response employing the logging support provided by
     * {@link com.cybenor.blocks.logging.LoggingSupport}. Subclasses can override this method to dump
     * the processed response.</p>
     * <p>The default implementation of this method simply does nothing.</p>
     *
     * @param logger The logger instance to use for tracing the response.
     */
    public void traceProcessedResponse(LoggingSupport logger) {
    }

    /**
     * Process a finished XmlHttpClient operation, storing its invocation start and end times.
     *
     * @param operationInformation The information for the operation that finished.
     * @param success If the operation finished successfully.
     * @see com.cybenor.blocks.xhclient.XmlHttpClient.OperationInformation
     */
    public void processFinishedOperation(XmlHttpClient.OperationInformation operationInformation, boolean success) {
        // A null argument leaves both times unchanged, which is 0 until a non-null operation is
        // passed.
        if (operationInformation != null) {
            invocationStartTime = operationInformation.getInvocationStartTime();
            invocationEndTime = operationInformation.getInvocationEndTime();
        }
    }

    /**
     * Set the HTTP status code for the response sent by the server.
     *
     * @param statusCode The HTTP status code reported by the server.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Get the HTTP status code that the server sent in response to a server request.
     *
     * @return The HTTP status code reported by the server.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Add a response header with its name and value to this {@code HttpResponse} instance.
     * If a header with the same name exists in this {@code HttpResponse} instance, the new
     * header is <b>added</b> to the collection of response headers, instead of overriding the
     * existing header value.
     *
     * @param headerName The response header name.
     * @param headerValue The value for the header name in this response.
     */
    public void addResponseHeader(String headerName, String headerValue) {
        // Headers keep their insertion order, and duplicates are kept. getResponseHeader()
        // therefore returns the earliest header with a given name.
        HttpHeader header = new HttpHeader(headerName, headerValue);

        responseHeaders.add(header);
    }

    /**
     * Get the {@link HttpHeader} responses with a particular name, case insensitive.
     * The returned arraylist will be empty if this response doesn't have a header with the
     * provided {@code headerName} parameter, or if the {@code headerName} parameter is
     * {@code null}.
     *
     * @param headerName The name of the header to find.
     *
     * @return The headers with name {@code headerName} in this {@code HttpResponse},
     * or an empty {@code ArrayList} if no headers with that name where found.
     */
    public ArrayList<HttpHeader> getResponseHeaders(String headerName) {
        // A new list is returned on every call. Null entries and headers with a null name never
        // match.
        ArrayList<HttpHeader> result = new ArrayList<HttpHeader>();

        if (headerName != null) {
            int maxHeaders = responseHeaders.size();
            HttpHeader header;

            for(int k = 0; k<maxHeaders; k++) {
                header = responseHeaders.get(k);

                if (header != null) {
                    if (headerName.equalsIgnoreCase(header.getName())) {
                        result.add(header);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Get the header with a particular name in this response. The returned header will be
     * {@code null} if this response doesn't have a header with the provided {@code headerName} parameter.
     *
     * @param headerName The name of the header to find.
     *
     * @return The first header with name {@code headerName} (case-insensitive) in this {@code HttpResponse},
     * or {@code null} if a header with that name wasn't found.
     */
    public HttpHeader getResponseHeader(String headerName) {
        HttpHeader result = null;
        
        if (headerName != null) {
            int maxHeaders = responseHeaders.size();
            HttpHeader header;

            // The loop stops at the first case-insensitive match, so the earliest added header
            // wins.
            for(int k = 0; (k<maxHeaders) && (result == null); k++) {
                header = responseHeaders.get(k);

                if (header != null) {
                    if (headerName.equalsIgnoreCase(header.getName())) {
                        result = header;
                    }
                }
            }
        }

        return result;
    }


    /**
     * Get the response headers of this {@code HttpResponse} instance.
     *
     * @return The response headers received in the HTTP response.
     */
    public ArrayList<HttpHeader> getResponseHeaders() {
        // Callers get a copy of the list, so adding or removing entries does not affect this
        // response's headers.
        ArrayList<HttpHeader> result = new ArrayList<HttpHeader>();

        result.addAll(responseHeaders);

        return result;
    }

    /**
     * Get the time (in ms) when the HTTP invocation was initiated, as set by
     * {@code processFinishedOperation()}.
     *
     * @return The timestamp (in ms) for the moment the HTTP operation started processing.
     */
    public long getInvocationStartTime() {
        return invocationStartTime;
    }

    /**
     * Get the time (in ms) when the HTTP invocation was completed, properly or not, as set by
     * {@code processFinishedOperation()}.
     *
     * @return The timestamp (in ms) for the moment the HTTP operation finished processing.
     */
    public long getInvocationEndTime() {
        return invocationEndTime;
    }
}
