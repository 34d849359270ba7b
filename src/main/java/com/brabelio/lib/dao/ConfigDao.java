/*
 * Looks up one setting by name in app_config on every call, with no caching, so a changed row
 * takes effect on the next read.
 */
package com.brabelio.lib.dao;

import android.database.Cursor;

import com.brabelio.lib.core.AppContext;

/**
 * Reads app_config.
 */
public class ConfigDao {

    /**
     * The config_value of the row with that config_name, or null when there is none.
     */
    public static String getValue(String name) {
        Cursor cursor = AppContext.getDatabase().rawQuery(
                "SELECT config_value FROM app_config WHERE config_name = ?", new String[]{name});
        try {
            // With several rows of the same name, whichever row the query yields first is
            // returned.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
