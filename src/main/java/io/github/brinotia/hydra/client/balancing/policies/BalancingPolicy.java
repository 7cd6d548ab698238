/*
 * Contract for ordering the client's server set.
 */
package io.github.brinotia.hydra.client.balancing.policies;

import java.util.LinkedHashSet;

/**
 * Interface for balancingPolicy
 */

public interface BalancingPolicy {
    /**
     * Returns the servers in the order to use; DelegatedPolicy returns its input as is.
     */
    LinkedHashSet<String> balance(LinkedHashSet<String> servers);
}
