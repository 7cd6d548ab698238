package com.rensatec.buzz.startup;

import standin.bank.BankServer;

/**
 * The stand-in bank server for the job tests: one per test JVM, started on a free port of this
 * machine, its address put in buzz.server.url before the app's Constants read it (they read it
 * once, and Robolectric keeps the app's classes across test classes).
 */
public final class StandInServer {

    private static BankServer server;

    private StandInServer() {
    }

    public static synchronized BankServer get() throws Exception {
        if (server == null) {
            server = BankServer.start(0);
            System.setProperty("buzz.server.url", server.getUrl());
        }
        return server;
    }
}
