package com.rensatec.mcb;

/**
 * Runs on the manager's handler thread when a request could not reach the server (a
 * NetworkException), and tells the manager that the request was not sent.
 */
class PostResultTask implements Runnable {

    final MCBManager manager;
    final String requestId;

    PostResultTask(MCBManager manager, String requestId) {
        this.manager = manager;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        manager.onRequestNotSent(requestId);
    }

}
