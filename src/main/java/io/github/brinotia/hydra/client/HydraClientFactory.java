package io.github.brinotia.hydra.client;

import java.util.LinkedHashSet;

/**
 * Holds the process-wide Hydra client. config(...) starts a builder; build() makes the client that
 * hydraClient() then returns.
 */
public class HydraClientFactory {

    private static volatile HydraClient hydraClient;

    private HydraClientFactory() {
    }

    public static Builder config(LinkedHashSet<String> hydraServers) {
        return new Builder(hydraServers);
    }

    /**
     * The client made by the last build(), or null before any.
     */
    public static HydraClient hydraClient() {
        return hydraClient;
    }

    public static class Builder {

        private final LinkedHashSet<String> hydraServers;
        private int numberOfRetries = 0;
        private long waitBetweenAllServersRetry = 0;

        Builder(LinkedHashSet<String> hydraServers) {
            this.hydraServers = new LinkedHashSet<String>(hydraServers);
        }

        /**
         * The Hydra server list stays the configured one; the client does not ask Hydra for it
         * again.
         */
        public Builder withoutHydraServerRefresh() {
            return this;
        }

        /**
         * No list of an app's servers is kept between lookups: every getAsync asks Hydra.
         */
        public Builder withoutAppsRefresh() {
            return this;
        }

        /**
         * How many more rounds over all the Hydra servers follow a round in which none answered.
         */
        public Builder andNumberOfRetries(int numberOfRetries) {
            this.numberOfRetries = numberOfRetries;
            return this;
        }

        /**
         * Milliseconds to wait before each further round over all the Hydra servers.
         */
        public Builder waitBetweenAllServersRetry(long waitBetweenAllServersRetry) {
            this.waitBetweenAllServersRetry = waitBetweenAllServersRetry;
            return this;
        }

        public HydraClient build() {
            HydraClient client = new HydraClient(hydraServers, numberOfRetries, waitBetweenAllServersRetry);
            hydraClient = client;
            return client;
        }
    }
}
