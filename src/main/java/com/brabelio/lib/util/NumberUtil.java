/*
 * Turns a setting's text into an int without throwing.
 */
package com.brabelio.lib.util;

public class NumberUtil {

    /**
     * The number in value, or fallback when value is null or not a whole number.
     */
    public static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42, while "4.2" or a number
            // beyond the int range gives the fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
