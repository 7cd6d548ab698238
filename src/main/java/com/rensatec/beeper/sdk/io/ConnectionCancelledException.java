package com.rensatec.beeper.sdk.io;

/**
 * This class represents a connection cancelled exception.
 *
 */
public class ConnectionCancelledException extends Exception {
};
