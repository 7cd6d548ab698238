/*
 * Logging contract that tags each line or throwable with an arbitrary object.
 */
package com.rensatec.sumidero.logging;

public interface Logger {
    
    public void logLine(Object obj, String message);
    
    public void logThrowable(Object obj, Throwable x);
}
