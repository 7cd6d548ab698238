package io.github.brinotia.hydra.client.balancing.policies;

import java.util.LinkedHashSet;

/**
 * Class that delegates to Hydra server load balancing
 */

public class DelegatedPolicy implements BalancingPolicy {
    public LinkedHashSet<String> balance(LinkedHashSet<String> servers){
        // Returns the caller's own set unchanged, not a copy, so the server's order stands.
        return servers;
    }
}
