package com.rensatec.sumidero.logging;

import android.util.Log;

/**
 * Writes to the Android log only when trace is on. A tag that is not a String is replaced by its
 * class name.
 */
public class SumideroLogger implements Logger {

    private boolean trace;

    public SumideroLogger(boolean trace) {
        this.trace = trace;
    }

    @Override
    public void logLine(Object obj, String message) {
        if (trace) {
            Log.d(tagFor(obj), message);
        }
    }

    @Override
    public void logThrowable(Object obj, Throwable x) {
        if (trace) {
            Log.d(tagFor(obj), Log.getStackTraceString(x));
        }
    }

    private static String tagFor(Object obj) {
        return (obj instanceof String) ? (String) obj : obj.getClass().getName();
    }
}
