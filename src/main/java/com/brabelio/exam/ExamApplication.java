/*
 * Sets up the app when its process starts: after the base setup it opens the exam database at
 * DATABASE_VERSION and hands it to AppContext, where the DAOs reach it, and then starts the notice
 * and cloud services.
 */
package com.brabelio.exam;

import android.content.Intent;

import com.brabelio.exam.database.ExamDatabaseHelper;
import com.brabelio.exam.service.CloudService;
import com.brabelio.exam.service.NoticeService;
import com.brabelio.lib.core.AppContext;

/**
 * Opens the exam database and starts the background services.
 */
public class ExamApplication extends AppContext {

    /** The newest version that ExamDatabaseHelper.onUpgrade knows. */
    public static final int DATABASE_VERSION = 412;

    @Override
    public void onCreate() {
        super.onCreate();
        // The stand-in for SQLCipher ignores the password, and so does SQLCipher for "", which
        // leaves the database unencrypted.
        setDatabase(new ExamDatabaseHelper(this, "exam.db", null, DATABASE_VERSION).getWritableDatabase(""));
        // The database is set before either service starts, so code they run can already reach it
        // through AppContext.getDatabase.
        startService(new Intent(this, NoticeService.class));
        startService(new Intent(this, CloudService.class));
    }
}
