/*
 * Checks ExamDatabaseHelper's schema handling. A fresh database from AppContext must hold exactly
 * the expected tables and indexes. Databases first created at an older version and then stripped
 * of tables must come back, after upgrading to DATABASE_VERSION, with the same schema. An upgrade
 * that throws must leave the stored version at its old value.
 */
package com.brabelio.exam.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.brabelio.exam.ExamApplication;
import com.brabelio.lib.core.AppContext;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ExamDatabaseHelperTest {

    /**
     * Names every table and index in sqlite_master, skipping SQLite's own objects
     * (sqlite_sequence, autoindexes) and android_metadata, which Android's open helper adds. A
     * TreeSet keeps the names sorted, so assertEquals compares contents regardless of query order.
     */
    private static Set<String> schema(SQLiteDatabase db) {
        Set<String> names = new TreeSet<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table', 'index')"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private static SQLiteDatabase open(String name, int version) {
        // Each call builds a new helper on the named file. A file that does not exist runs
        // onCreate and is stamped with the given version. An existing file at a lower version runs
        // onUpgrade(old, new). The SQLiteOpenHelper shown here ignores the "" password.
        return new ExamDatabaseHelper(RuntimeEnvironment.getApplication(), name, null, version).getWritableDatabase("");
    }

    @Test
    public void appOpensNewDatabaseWithWholeSchema() {
        // Fourteen names: thirteen tables plus the index i_app_practice.
        assertEquals(new TreeSet<String>(Arrays.asList("app_category", "app_channel", "app_common", "app_config",
                        "app_note", "app_notice", "app_practice", "app_qtype", "app_question", "app_question_fav",
                        "app_soft", "app_soft_category", "i_app_practice", "study_history")),
                schema(AppContext.getDatabase()));
    }

    @Test
    public void version410UpgradeEndsWithNewInstallSchema() {
        // The brand-new file at 410 gets onCreate's schema and version 410. Dropping study_history
        // leaves a table that only onUpgrade(410, DATABASE_VERSION) can restore on the reopen
        // below.
        SQLiteDatabase old = open("old.db", 410);
        old.execSQL("DROP TABLE study_history");
        old.close();
        Set<String> names = schema(open("old.db", ExamApplication.DATABASE_VERSION));
        assertTrue(names.contains("study_history"));
        assertEquals(schema(AppContext.getDatabase()), names);
    }

    @Test
    public void version20UpgradeAddsTheNoticeTable() {
        SQLiteDatabase old = open("v20.db", 20);
        // The upgrade from 20 must recreate all four dropped tables for the schema to match the
        // fresh one.
        for (String table : new String[]{"app_notice", "app_note", "app_question_fav", "study_history"}) {
            old.execSQL("DROP TABLE " + table);
        }
        old.close();
        assertEquals(schema(AppContext.getDatabase()), schema(open("v20.db", ExamApplication.DATABASE_VERSION)));
    }

    @Test
    public void failedUpgradeKeepsTheOldVersionForTheNextOpen() {
        // app_question_fav is there already, so the 402 block's CREATE throws.
        open("v402.db", 402).close();
        // Android's SQLiteOpenHelper runs onUpgrade inside a transaction and writes the new
        // version only if it completes. The thrown SQLiteException therefore rolls the upgrade
        // back.
        try {
            open("v402.db", ExamApplication.DATABASE_VERSION);
            fail("the upgrade should fail");
        } catch (SQLiteException expected) {
        }
        Cursor cursor = open("v402.db", 402).rawQuery("PRAGMA user_version", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(402, cursor.getInt(0));
    }
}
