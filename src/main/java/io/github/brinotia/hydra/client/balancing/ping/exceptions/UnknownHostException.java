/*
 * Checked exception, so callers must catch it or declare it.
 */
package io.github.brinotia.hydra.client.balancing.ping.exceptions;

public class UnknownHostException extends Exception {

    private static final long serialVersionUID = -6673616224808767166L;

}
