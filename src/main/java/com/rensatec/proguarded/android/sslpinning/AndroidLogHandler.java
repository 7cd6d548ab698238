/*
 * Routes java.util.logging output to Android's logcat. installHandler takes the platform's own
 * handler off the JUL root logger, puts the given handler in its place and sets the logging
 * levels. publish maps each record's level to an Android priority, then writes the message and any
 * stack trace under a tag built from the logger name.
 */
package com.rensatec.proguarded.android.sslpinning;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Publishes {@link java.util.logging.LogRecord}s to the {@link android.util.Log}.
 */
public final class AndroidLogHandler extends Handler {

    public static void installHandler(Handler handler, String logLabel, Level level) {
        final LogManager logManager = LogManager.getLogManager();

        // find the JUL root logger
        Logger rootLogger = logManager.getLogger("");

        for (Handler h : rootLogger.getHandlers()) {
            // The handler is installed and the levels are changed only when the platform handler
            // is found by its class name; if it is absent, the root logger stays as it was.
            if (h.getClass().getCanonicalName().equals("com.android.internal.logging.AndroidHandler")) {
                rootLogger.removeHandler(h);
                rootLogger.addHandler(handler);
                // With the root at ALL, loggers that have no level of their own pass every record,
                // while the next line limits the logLabel logger to the requested level.
                rootLogger.setLevel(Level.ALL);
                Logger.getLogger(logLabel).setLevel(level);
            }
        }
    }

    @Override
    public final void close() {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void publish(LogRecord r) {
        if (super.isLoggable(r)) {
            String loggerName = r.getLoggerName();
            // The tag keeps only the last 30 characters, so the end of a long dotted logger name
            // survives.
            if (loggerName.length() > 30) {
                loggerName = loggerName.substring(loggerName.length() - 30);
            }

            // A RuntimeException thrown while writing is caught and dropped, so a logging failure
            // never reaches the code that logged.
            try {
                final int level = r.getLevel().intValue();
                int logLevel;
                // The standard levels are SEVERE 1000, WARNING 900 and INFO 800, so FINE (500)
                // maps to DEBUG and WARNING maps to WARN.
                if (level >= 1000) {
                    logLevel = Log.ERROR;       // >= SEVERE
                } else if (level >= 900) {
                    logLevel = Log.WARN;        // >= WARNING
                } else if (level >= 800) {
                    logLevel = Log.INFO;        // >= INFO
                } else {
                    logLevel = Log.DEBUG;       // < INFO
                }
                Log.println(logLevel, loggerName, r.getMessage());
                if (r.getThrown() != null) {
                    Log.println(logLevel, loggerName, Log.getStackTraceString(r.getThrown()));
                }
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

}
