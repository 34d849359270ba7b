/*
 * Keeps the app's database in a static field that the subclass sets when it opens it in onCreate;
 * until then getDatabase returns null to every DAO.
 */
package com.brabelio.lib.core;

import android.app.Application;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The application. It keeps the database that the app opens when it starts, where the DAOs reach
 * it.
 */
public class AppContext extends Application {

    private static SQLiteDatabase database;

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    protected static void setDatabase(SQLiteDatabase db) {
        database = db;
    }
}
