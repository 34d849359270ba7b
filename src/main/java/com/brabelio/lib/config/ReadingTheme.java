/*
 * Theme codes compared by value; ImageCheckBox.setTheme tells only NIGHT apart and treats every
 * other code as day.
 */
package com.brabelio.lib.config;

/**
 * Reading themes, numbered as the question views index their colours.
 */
public class ReadingTheme {
    public static final int DAY = 0;
    public static final int NOSTALGIC = 1;
    public static final int EYE_CARE = 2;
    public static final int FRESH = 3;
    public static final int SOFT = 4;
    public static final int NIGHT = 5;
}
