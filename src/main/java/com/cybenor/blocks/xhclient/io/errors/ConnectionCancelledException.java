package com.cybenor.blocks.xhclient.io.errors;

/**
 * This class represents a connection cancelled exception.
 *
 */
public class ConnectionCancelledException extends Exception {
};
