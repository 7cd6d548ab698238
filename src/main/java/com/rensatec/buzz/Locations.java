package com.rensatec.buzz;

/**
 * <p>
 * Contains all location keys used by the application.
 * </p>
 */
public class Locations {

    /**
     * Each key's value is identical to its field name.
     */
    public final static String GlobalPosition = "GlobalPosition";
	public final static String Provitexto = "Provitexto";
}
