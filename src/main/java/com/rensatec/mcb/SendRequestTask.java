/*
 * Sends one tracking request on a worker thread through the manager's shared HTTP client, then
 * reports the outcome to the manager. Success goes to onSent, a NetworkException to postResult and
 * any other throwable to postError; each of these posts to the manager's handler, so the report is
 * not handled on this worker thread.
 */
package com.rensatec.mcb;

import com.rensatec.mcb.handler.ResponseHandler;
import com.rensatec.mcb.http.NetworkException;
import com.rensatec.mcb.util.LogUtils;

class SendRequestTask implements Runnable {

    final ResponseHandler responseHandler;
    final String query;
    final String url;
    final String requestId;
    final MCBManager manager;

    SendRequestTask(MCBManager manager, String url, String query,
                    ResponseHandler responseHandler, String requestId) {
        this.manager = manager;
        this.url = url;
        this.query = query;
        this.responseHandler = responseHandler;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            manager.httpClient.sendRequest(url, false,
                    "application/x-www-form-urlencoded; charset=utf-8",
                    query, "utf-8", responseHandler, requestId);
            // Reached only when sendRequest returns without throwing.
            manager.onSent(requestId);
        } catch(Throwable e) {
            // Every throwable is logged before it is classified.
            LogUtils.logError("MCBManager", e);
            //a NetworkException only posts the result; any other
            //exception is posted as an error
            if (!(e instanceof NetworkException)) {
                manager.postError(requestId, e);
            } else {
                manager.postResult(requestId);
            }
        }

    }

}
