/*
 * Converts text into values of the Java primitive types and their wrappers. One map from each
 * primitive to its wrapper backs all three methods. isPrimitive checks both sides of the map, and
 * getWrapperFromPrimitive maps the primitive side onto the wrapper side. parseString first turns
 * the type into its wrapper and then picks the matching valueOf call. The map is filled once in
 * the static block and only read after that.
 */
package com.obtalia.reloaded.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the simple value types that are read straight from text: the Java primitives and
 * their wrappers (void and Void included, which read as null).
 */
public class ClassUtils {

    /**
     * Covers all nine primitive classes, void included, so get never returns null for a type whose
     * isPrimitive is true.
     */
    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();

    static {
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(byte.class, Byte.class);
        WRAPPERS.put(char.class, Character.class);
        WRAPPERS.put(short.class, Short.class);
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(long.class, Long.class);
        WRAPPERS.put(float.class, Float.class);
        WRAPPERS.put(double.class, Double.class);
        WRAPPERS.put(void.class, Void.class);
    }

    /**
     * True for a primitive type or its wrapper class: the types parseString reads.
     */
    public static boolean isPrimitive(Class<?> clazz) {
        // The wrapper side is tested with containsValue, which scans the nine entries one by one.
        return clazz.isPrimitive() || WRAPPERS.containsValue(clazz);
    }

    /**
     * The wrapper class of a primitive type (int gives Integer); any other class is returned as is.
     */
    public static Class<?> getWrapperFromPrimitive(Class<?> clazz) {
        return clazz.isPrimitive() ? WRAPPERS.get(clazz) : clazz;
    }

    /**
     * Reads a value of the given primitive or wrapper type from text, returned boxed. Null text, and
     * the types void and Void, give null; text that is not such a value throws an
     * IllegalArgumentException (NumberFormatException for numbers).
     */
    public static Object parseString(Class<?> clazz, String value) {
        // Turning the type into its wrapper first means int and Integer, or char and Character,
        // take the same branch below.
        Class<?> type = getWrapperFromPrimitive(clazz);
        if (value == null || type == Void.class)
            return null;
        if (type == String.class)
            return value;
        // Numbers and booleans are read from trimmed text, so " 42 " gives 42. Byte.valueOf("200")
        // still throws, because 200 is above 127.
        String text = value.trim();
        // Boolean.valueOf gives true only for "true" in any letter case and false for any other
        // text, so this branch never throws.
        if (type == Boolean.class)
            return Boolean.valueOf(text);
        if (type == Integer.class)
            return Integer.valueOf(text);
        if (type == Long.class)
            return Long.valueOf(text);
        if (type == Short.class)
            return Short.valueOf(text);
        if (type == Byte.class)
            return Byte.valueOf(text);
        if (type == Double.class)
            return Double.valueOf(text);
        if (type == Float.class)
            return Float.valueOf(text);
        if (type == Character.class) {
            // The length test uses the untrimmed value, so "a" gives 'a' while " a" has length 2
            // and throws.
            if (value.length() != 1)
                throw new IllegalArgumentException("Not a single character: " + value);
            return value.charAt(0);
        }
        // Reached by any class that is neither in the map nor String, for example Object.
        throw new IllegalArgumentException("Not a primitive type: " + clazz.getName());
    }
}
