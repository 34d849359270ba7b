package com.brabelio.exam.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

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

    @Test
    public void appOpensNewDatabaseWithWholeSchema() {
        assertEquals(new TreeSet<String>(Arrays.asList("app_category", "app_channel", "app_common", "app_config",
                        "app_note", "app_notice", "app_practice", "app_qtype", "app_question", "app_question_fav",
                        "app_soft", "app_soft_category", "i_app_practice", "study_history")),
                schema(AppContext.getDatabase()));
    }

    @Test
    public void version410UpgradeEndsWithNewInstallSchema() {
        SQLiteDatabase old = new ExamDatabaseHelper(RuntimeEnvironment.getApplication(), "old.db", null, 410)
                .getWritableDatabase("");
        old.execSQL("DROP TABLE study_history");
        old.close();
        SQLiteDatabase upgraded = new ExamDatabaseHelper(RuntimeEnvironment.getApplication(), "old.db", null,
                ExamApplication.DATABASE_VERSION).getWritableDatabase("");
        Set<String> names = schema(upgraded);
        assertTrue(names.contains("study_history"));
        assertEquals(schema(AppContext.getDatabase()), names);
    }
}
