package com.rensatec.mcb;

import java.util.Vector;

/**
 * The names of the app methods that may be traced. A method not in the list is not traced, and
 * with a null list no method is traced.
 */
public class MCBConfiguration {

    private Vector methods;

    public MCBConfiguration(Vector methods) {
        this.methods = methods;
    }

    /**
     * @return true if the given method is in the list of traced methods
     */
    public boolean checkTracingOfMethod(String method) {
        return methods != null && methods.contains(method);
    }

}
