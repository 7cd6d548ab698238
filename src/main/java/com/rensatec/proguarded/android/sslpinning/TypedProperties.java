package com.rensatec.proguarded.android.sslpinning;

import java.util.Properties;

/**
 * Extended Properties class to add typed accessors.
 */
public class TypedProperties extends Properties {

    /**
     * Return an integer property from the properties collection.
     * If the property is not set or an error occurs, return the provided default value.
     *
     * @param name         Property name
     * @param defaultValue Default value to return
     * @return Property value or default
     */
    public final int getInt(final String name, final int defaultValue) {

        // The default stands when the key is absent or its text is not a valid int, for example
        // "12a" or "3000000000", which is out of range.
        int result = defaultValue;

        try {

            String prop = getProperty(name);

            // A null value means the key is set neither here nor in any defaults table, so no
            // parsing is attempted.
            if (prop != null) {
                try {
                    result = Integer.parseInt(prop);
                } catch (NumberFormatException nfe) {
                    // keep default
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Return an long property from the properties collection.
     * If the property is not set or an error occurs, return a default value 86000.
     *
     * @param name Property name
     * @return Property value or default
     */
    public final long getLong(final String name) {

        // The fixed fallback is 86000 when the key is absent or unparseable. Callers that multiply
        // by 1000 get 86000000 ms.
        long result = 86000;

        try {

            String prop = getProperty(name);

            if (prop != null) {
                try {
                    result = Long.parseLong(prop);
                } catch (NumberFormatException nfe) {
                    // keep default
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Return an Boolean property from the properties collection..
     * If the property is not set or an error occurs, return the provided default value.
     *
     * @param name         Property name
     * @param defaultValue Default value to return
     * @return Property value or default
     */
    public final Boolean getBoolean(final String name, final Boolean defaultValue) {

        Boolean result = defaultValue;

        try {

            String prop = getProperty(name);

            if (prop != null) {
                // Any text other than "true" in any letter case gives FALSE, so a mistyped value
                // does not fall back to defaultValue.
                result = new Boolean(prop);
            }
        } catch (Exception e) {

        }

        return result;
    }
}
