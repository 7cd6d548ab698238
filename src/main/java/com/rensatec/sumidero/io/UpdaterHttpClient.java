/*
 * Implements HttpClient by sending the data as a JSON request through an XmlHttpClient subclass.
 * The constructor builds the logger first and hands it to that subclass, and a single trace flag
 * drives both the logger's output and some client options. Each post becomes a JsonHttpOperation
 * for the URL, with the data wrapped in a JsonRequestInformation and the caller's listener passed
 * through as callback.
 */
package com.rensatec.sumidero.io;

import android.content.Context;
import android.util.Log;

import com.cybenor.blocks.logging.LoggingSupport;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

public class UpdaterHttpClient implements HttpClient {
    
    private Updater updater;
    private UpdaterHttpClientLogger logger;
    
    public UpdaterHttpClient(Context context, boolean trace) {
        logger = new UpdaterHttpClientLogger(trace);
        updater = new Updater(context, logger, trace);
    }
    
    @Override
    public void asyncPost(final String url, final String data, final NotificationCenter.NotificationListener listener) {
        // The OperationInformation returned by invokeJsonPost is discarded here.
        if (updater != null) {
            updater.invokeJsonPost(url, data, listener);
        }
    }    
    
    public static class Updater extends XmlHttpClient {
        
        public Updater(Context context, UpdaterHttpClientLogger logger, boolean trace) {
            // trace is forwarded to three of the base constructor's parameters; the other
            // arguments are fixed.
            super(context, logger, false, false, null, trace, trace, false, trace);
        }
        
        public OperationInformation invokeJsonPost(String url, String paramsPlainJson, NotificationCenter.NotificationListener callback) {            
            JsonHttpOperation.JsonRequestInformation request = new JsonHttpOperation.JsonRequestInformation(paramsPlainJson);            
            JsonHttpOperation operation = new JsonHttpOperation(url);
            return this.invokeOperation("unnamed", url, 2, false, request , operation, null, callback);
        }
        
    }
    
    public static class UpdaterHttpClientLogger implements LoggingSupport {
        
        private boolean trace;
        
        public UpdaterHttpClientLogger(boolean trace) {
            this.trace = trace;
        }
        
        
        @Override
        public void logLine(String tag, String line) {
            logLineObject(tag, line);
        }

        @Override
        public void logThrowable(String tag, Throwable throwable) {
            // Throwables are written as their full stack trace text at debug level.
            logLineObject(tag, Log.getStackTraceString(throwable));
        }        
        
        /**
         * Nothing is logged unless trace is true; a String tag is used as is, any other object is
         * tagged with its class name, and output goes to Log.d.
         */
        public void logLineObject(Object obj, String line) {
            if (trace) {
        	if (obj instanceof String) {
        	    Log.d((String)obj, line);
        	} else {        	
        	    Log.d(obj.getClass().getName(), line);
        	}
            }
        }
    }
}
