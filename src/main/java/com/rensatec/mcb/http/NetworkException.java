package com.rensatec.mcb.http;

import java.io.IOException;

/**
 * The request could not reach the server: the connection failed or broke before an answer came.
 */
public class NetworkException extends IOException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

}
