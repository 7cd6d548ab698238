/*
 * Fixed platform label and field length limits used when Sumidero builds notification JSON.
 */
package com.rensatec.sumidero;

public class Constants {

    public static final String SUMIDERO_PLATFORM_PREFIX = "Android";

    public static int PATH_MAX_LENGTH = 255;
    public static int AGGEGATION_DETAILS_MAX_LENGTH = 144;
    public static int FULL_DETAILS_MAX_LENGTH = 144;
}
