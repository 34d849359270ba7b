/*
 * super only records the name and version and opens nothing, so loading the libraries after it
 * still comes before any open; subclasses supply onCreate and onUpgrade.
 */
package com.brabelio.lib.util;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base of the app's SQLCipher database helpers. SQLCipher's native library is loaded before the
 * first database is opened.
 */
public abstract class BaseSqlHelper extends SQLiteOpenHelper {

    public BaseSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        SQLiteDatabase.loadLibs(context);
    }
}
