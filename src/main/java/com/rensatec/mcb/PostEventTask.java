package com.rensatec.mcb;

/**
 * Runs on the manager's handler thread once a request has been sent, and tells the manager that
 * the request is completed.
 */
class PostEventTask implements Runnable {

    final MCBManager manager;
    final String requestId;

    PostEventTask(MCBManager manager, String requestId) {
        this.manager = manager;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        manager.onRequestCompleted(requestId);
    }

}
