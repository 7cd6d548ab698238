package com.rensatec.mcb;

import java.net.URI;

/**
 * Where the tracing (MCB) requests go when the manager is given no scheme, server or root path of
 * its own, and whether the library logs. The server is the one named by the system property
 * {@code buzz.server.url} (the bank's servers), read once when this class is first used. Tables
 * are indexed by environment (0 production, 1 pre-production, 2 integration); operations are
 * 0 app details, 1 device position, 2 invoked method.
 */
public class Constants {

    private static final URI SERVER = URI.create(System.getProperty("buzz.server.url", "http://localhost:8585").trim());

    /** Scheme followed by "://". */
    public static final String[] TARGET_PROTOCOLS = {
            SERVER.getScheme() + "://", SERVER.getScheme() + "://", SERVER.getScheme() + "://"
    };

    /** Host and port. */
    public static final String[] TARGET_SERVERS = {
            SERVER.getRawAuthority(), SERVER.getRawAuthority(), SERVER.getRawAuthority()
    };

    public static final String[] TARGET_ROOTS = {
            "/mcb", "/mcb", "/mcb"
    };

    private static final String[] OPERATIONS = {
            "/details", "/position", "/method"
    };

    public static final String[][] TARGET_OPERATION = {
            OPERATIONS, OPERATIONS, OPERATIONS
    };

    /** Whether the library logs; set through MCBManager.setTrace. */
    public static boolean TRACE_ALLOWED = false;
}
