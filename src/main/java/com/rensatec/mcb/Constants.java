package com.rensatec.mcb;

import java.net.URI;

public class Constants {

    /**
     * The tracking server: the base URL in the system property "buzz.server.url", split into the
     * scheme and the authority that MCBManager.buildUrl joins. setMATServerSchemeName and
     * setMATServerAuthority override them.
     */
    private static final URI SERVER = URI.create(System.getProperty("buzz.server.url", "https://localhost:8585"));

    public static final int PRODUCTION_ENVIRONMENT = 0;
    public static final int ENVIRONMENT = PRODUCTION_ENVIRONMENT;

    /**
     * One entry per environment.
     */
    public static final String[] TARGET_PROTOCOLS = { SERVER.getScheme() + "://" };
    public static final String[] TARGET_SERVERS = { SERVER.getRawAuthority() };
    public static final String[] TARGET_ROOTS = { "/mcb" };
    /**
     * Indexed as environment, operation: 0 details, 1 position, 2 method.
     */
    public static final String[][] TARGET_OPERATION = {
            { "/details", "/position", "/method" }
    };

    /**
     * Not final: MCBManager.setTrace changes it at runtime for every manager.
     */
    public static boolean TRACE_ALLOWED = false;
}
