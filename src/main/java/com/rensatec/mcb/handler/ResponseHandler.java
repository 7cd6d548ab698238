package com.rensatec.mcb.handler;

/**
 * Receives the answer of a tracking request: the HTTP status code and the body text.
 */
public interface ResponseHandler {

    void handleResponse(String requestId, int statusCode, String body);

}
