/*
 * Two static helpers: one creates an object from a class name by reflection, the other renders an
 * array as text.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;

import java.util.logging.Logger;

public class ReflectionUtils {
    public static final Logger LOGGER;

    static {
        LOGGER = Logger.getLogger(ReflectionUtils.class.getName());
    }

    /**
     * Uses the no-argument constructor. Any failure, such as an unknown class, no access or a
     * throwing constructor, is wrapped as code 101 with its cause.
     */
    public static Object newInstanceOf(String className) throws InitializationException {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new InitializationException(101, "Could not initialize object of class [" + className + "]: " + e.getMessage(), e);
        }
    }

    /**
     * A null array gives null; {"a", null} gives "{a, null}".
     */
    public static String arrayToString(Object[] array) {
        if (array == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        result.append("{");
        boolean first = true;
        for (Object element : array) {
            if (!first) {
                result.append(", ");
            }
            result.append(element);
            first = false;
        }
        result.append("}");
        return result.toString();
    }
}
