package com.rensatec.mcb;

/**
 * Runs on the manager's handler thread when sending a request failed with any error other than a
 * NetworkException, and reports that error to the manager.
 */
class PostErrorTask implements Runnable {

    final MCBManager manager;
    final String requestId;
    final Throwable error;

    PostErrorTask(MCBManager manager, String requestId, Throwable error) {
        this.manager = manager;
        this.requestId = requestId;
        this.error = error;
    }

    @Override
    public void run() {
        manager.reportError(requestId, error);
    }

}
