package com.cybenor.blocks.xhclient.io.responses;

import com.cybenor.blocks.logging.LoggingSupport;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>The {@code MultiResponse} class is a special {@code HttpResponse} class that decides which response
 * to use based on the received HTTP contents type. This allows you to set up chained
 * {@code HttpResponse} instances to process one or many content types with a SINGLE {@code HttpResponse}
 * class.</p>
 * <p>If the content type received is not supported by any of the {@code HttpResponse} instances provided,
 * no response processes the content.</p>
 */
public class MultiResponse extends HttpResponse {
    /**
     * The array that describes the responses in the {@code MultiResponse}.
     */
    protected HttpResponse[] responses;

    /**
     * The response that this {@code MultiResponse} set for handling an HTTP response.
     */
    protected HttpResponse response;

    /**
     * The {@code MultiResponse} requires you to provide an array of target responses.
     * @param notificationToPost The notification to post when the server response was
     * fully received and processed.
     * @param responses The array of responses to choose from.
     */
    public MultiResponse(String notificationToPost, HttpResponse[] responses) {
        super(notificationToPost);

        this.responses = responses;
        // Until processContent() runs, the first non-null response acts as the chosen one. This
        // lets getResponse() and parser lookups work before any content arrives.
        this.response = getDefaultResponse();
    }

    /**
     * Clears the error state for the {@code MultiResponse} and all other responses contained
     * in it.
     */
    @Override
    public void clearError() {
        // Every contained response is cleared, not only the chosen one.
        super.clearError();

        if (responses != null) {
            int maxResponses = responses.length;

            for(int k=0; k<maxResponses; k++) {
                HttpResponse response = responses[k];

                if (response != null) {
                    response.clearError();
                }
            }
        }
    }

    /**
     * Sets the error specified by the arguments for this response wrapper, and for all associated
     * responses contained in it
     *
     * @param error The error object.
     * @param errorMessage The error message.
     */
    @Override
    public void setError(Object error, String errorMessage) {
        // The error is set on every contained response, not only the chosen one.
        super.setError(error, errorMessage);

        if (responses != null) {
            int maxResponses = responses.length;

            for(int k=0; k<maxResponses; k++) {
                HttpResponse response = responses[k];

                if (response != null) {
                    response.setError(error, errorMessage);
                }
            }
        }
    }

    /**
     * Determines if this response handles a particular content type, for the array of
     * registered responses for this {@code MultiResponse} instance.
     *
     * @param contentType The MIME type for the content provided by the user.
     *
     * @return {@code true} if this class supports {@code contentType}, {@code false} otherwise.
     */
    @Override
    public boolean supportsContentType(String contentType) {
        HttpResponse response = responseSupportingContentType(contentType);

        return (response != null);
    }

    /**
     * Find the registered response that handles a particular content type, for the array of
     * registered responses for this {@code MultiResponse} instance, and return it.
     *
     * @param contentType The MIME type for the content provided by the user.
     *
     * @return The response configured to process {@code contentType}, or {@code null}
     * if none was found.
     */
    protected HttpResponse responseSupportingContentType(String contentType) {
        HttpResponse result = null;

        if (responses != null) {
            int maxResponses = responses.length;

            // The first matching response wins, so array order sets priority. A plain HttpResponse
            // accepts every type and shadows anything after it.
            for(int k=0; (k<maxResponses) && (result == null); k++) {
                HttpResponse response = responses[k];

                if ((response != null) && response.supportsContentType(contentType)) {
                    result = response;
                }
            }
        }

        return result;
    }

    /**
     * Find the first non-null registered response for this {@code MultiResponse} instance, and return it.
     *
     * @return The first non-null response, or {@code null} if none was found.
     */
    protected HttpResponse getDefaultResponse() {
        HttpResponse result = null;

        if (responses != null) {
            int maxResponses = responses.length;

            for(int k=0; (k<maxResponses) && (result == null); k++) {
                HttpResponse response = responses[k];

                if (response != null) {
                    result = response;
                }
            }
        }

        return result;
    }

    /**
     * Process the server response, choosing the response to use based on the content type received.
     * If a response supports the content type received, its
     * {@link HttpResponse#processContent(InputStream, String, String)} is invoked.
     *
     * @return The processed content, or {@code null} if no response supports the content type.
     * @see HttpResponse#processContent(InputStream, String, String)
     */
    @Override
    public byte[] processContent(InputStream response, String contentType, String charset) throws IOException {
        // The chosen response is replaced on every call. With an unsupported type it becomes null,
        // and tracing and finish handling then do nothing.
        this.response = responseSupportingContentType(contentType);

        // The content is stored in the chosen response, not here, so getContent() on this instance
        // stays null.
        return (this.response != null) ? this.response.processContent(response, contentType, charset) : null;
    }

    /**
     * Returns the internal {@code HttpResponse} object that was chosen by this {@code MultiResponse} instance.
     * @return The chosen response, or {@code null} if none was chosen.
     */
    public HttpResponse getResponse() {
        return response;
    }

    @Override
    public void traceReceivedResponse(LoggingSupport logger, boolean dumpBase64Content) {
        if (response != null) {
            response.traceReceivedResponse(logger, dumpBase64Content);
        }
    }

    @Override
    public void traceProcessedResponse(LoggingSupport logger) {
        if (response != null) {
            response.traceProcessedResponse(logger);
        }
    }

    @Override
    public void processFinishedOperation(XmlHttpClient.OperationInformation operationInfo, boolean success) {
        if (response != null) {
            // Only the chosen response is notified. This instance's own invocation times are not
            // recorded.
            response.processFinishedOperation(operationInfo, success);
        }
    }    
}
