/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, whose native library
 * does not load off an Android device. It holds only the members this project calls and hands
 * them on to android.database.sqlite.SQLiteDatabase. It does not encrypt.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    /** Only ever passed as null here; kept so that callers name SQLCipher's type. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    /** SQLCipher loads its native library here; Android's own SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }
}
