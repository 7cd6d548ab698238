/*
 * Plain value holder for whether routing is available and for a distance. set stores both
 * together, and until then they default to false and 0.
 */
package com.rensatec.buzz.modules.location.operations;

/**
 * GeographicFeatures.
 */
public class GeographicFeatures {
	private boolean routing = false;
	private float distance = 0;

    /**
     * @param routing
     * @param distance
     */
    public void set(final boolean routing, final float distance) {
    	this.routing = routing;
    	this.distance = distance;
    }

    /**
     * @return the routingAvailability
     */
    public boolean getRoutingAvailability() {
        return routing;
    }

    /**
     * @return the distance
     */
    public float getDistance() {
        return distance;
    }
}
