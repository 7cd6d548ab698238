/*
 * Unchecked exception, so throwing methods need not declare it.
 */
package io.github.brinotia.hydra.client.exceptions;

public class NoneServersAccessible extends RuntimeException {

    private static final long serialVersionUID = -3479567507706712615L;

}
