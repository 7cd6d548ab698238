/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.rensatec.sumidero.errors;

public class SumideroNotInitializedException extends RuntimeException {
    
	private static final long serialVersionUID = -1000846724634451475L;

	public SumideroNotInitializedException(String message) {
        super(message);
    }
}
