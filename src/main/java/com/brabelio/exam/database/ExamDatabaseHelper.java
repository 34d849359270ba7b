/*
 * Builds and migrates the schema of a SQLCipher database. onCreate makes thirteen tables and one
 * index in a single pass. onUpgrade runs a chain of version-range blocks, most of which drop a
 * table and create it again with the same statement onCreate uses, so that table's rows are
 * discarded rather than migrated. The version passed to the constructor is the target that
 * onUpgrade moves toward. Each table's CREATE text is repeated in several places, so a change to a
 * table's shape must be copied to every copy, or fresh and upgraded databases will end up
 * different.
 */
package com.brabelio.exam.database;

import android.content.Context;

import com.brabelio.lib.util.BaseSqlHelper;
import com.brabelio.lib.util.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds no state of its own; both overrides work only through the SQLiteDatabase handed to them.
 */
public class ExamDatabaseHelper extends BaseSqlHelper {

    /**
     * The version given here is what onUpgrade receives as newVersion when it exceeds the stored
     * one. Raising it without a matching block leaves the schema unchanged.
     */
    public ExamDatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs with no version checks, so every CREATE here must already have the shape the last
     * matching onUpgrade block leaves. None of the statements uses IF NOT EXISTS, so any table
     * that already exists makes its CREATE throw.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.log("examDatabase on create");
        // No onUpgrade block creates or rebuilds app_channel, app_common or app_soft_category, so
        // a change to their shape reaches only databases built here.
        db.execSQL("CREATE TABLE \"app_channel\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"name\"  TEXT,\"orderId\"  INTEGER,\"parentId\"  INTEGER,\"selected\" INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE \"app_common\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"name\"  TEXT,\"comment\"  TEXT,\"order\"  INTEGER);");
        // SQLite gives TEXT(512) and TEXT(1024) plain TEXT affinity and does not enforce the
        // lengths.
        db.execSQL("CREATE TABLE \"app_config\" (\"config_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"config_name\"  TEXT(512),\"config_value\"  TEXT(1024),\"config_default_value\"  TEXT(1024),\"config_type\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");
        // The same statement is repeated in the three app_question rebuilds in onUpgrade (the 33,
        // 402 and 409 blocks). A column added here must be added to each of them too.
        db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\"  TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT," +
                "\"version\"  INTEGER DEFAULT 0," +
                "\"view_times\"  INTEGER DEFAULT 0," +
                "\"wrong_times\"  INTEGER DEFAULT 0," +
                "\"right_times\"  INTEGER DEFAULT 0," +
                "\"user_hardness\"  INTEGER DEFAULT 0," +
                "\"last_view_time\"  INTEGER DEFAULT 0," +
                "\"all_right_times\"  INTEGER DEFAULT 0," +
                "\"all_error_times\"  INTEGER DEFAULT 0," +
                "\"all_error_rate\"  REAL DEFAULT 0," +
                "\"extra1\"  TEXT,\"extra2\"  TEXT," +
                "\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");
        // id has no AUTOINCREMENT, so callers must supply it, and inserting an id that already
        // exists fails on the primary key. status defaults to 1, while every other counter here
        // defaults to 0.
        db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0," +
                "\"newVersion\" INTEGER DEFAULT 0," +
                "\"status\" INTEGER DEFAULT 1," +
                "\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
        // Like app_category, ids are supplied by the caller rather than generated.
        db.execSQL("CREATE TABLE \"app_qtype\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"count\"  INTEGER,PRIMARY KEY (\"id\"));");
        // The index created next needs this table to exist, so the two statements must stay in
        // this order.
        db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,\"do_time\" INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
        // Dropping app_practice also drops this index, which is why onUpgrade recreates it in the
        // 410 block after every earlier block that drops the table.
        db.execSQL("CREATE INDEX \"i_app_practice\" ON app_practice (\"question_id\" COLLATE NOCASE ASC, \"right\" COLLATE NOCASE ASC, \"practice_type\" COLLATE NOCASE ASC)");
        db.execSQL("CREATE TABLE \"app_soft\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"soft_name\"  TEXT,\"soft_desc\"  TEXT,\"soft_download_url\"  TEXT,\"soft_category_id\"  INTEGER,\"soft_logo\"  TEXT,\"soft_picture\"  TEXT,\"soft_package_name\"  TEXT,\"soft_keywords\"  TEXT,\"soft_seq\"  INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE \"app_soft_category\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"category_name\"  TEXT,\"category_parent_id\"  INTEGER DEFAULT 0,\"category_seq\"  INTEGER DEFAULT 0,\"category_picture\"  TEXT);");
        db.execSQL("CREATE TABLE \"app_notice\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"notice_type\"  INTEGER DEFAULT 0,\"notice_title\"  TEXT,\"notice_sub_title\"  TEXT,\"notice_icon\"  TEXT,\"notice_content\"  TEXT,\"notice_url\"  TEXT,\"notice_params\"  TEXT,\"notice_date\"  INTEGER DEFAULT 0,\"notice_have_read\"  INTEGER DEFAULT 0,\"notice_sync\"  INTEGER DEFAULT 0,\"notice_sender_name\"  TEXT);");
        db.execSQL("CREATE TABLE \"app_note\" (\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\"appId\" INTEGER DEFAULT 0,\"questionId\" INTEGER DEFAULT 0,\"noteContent\" TEXT,\"noteCategory\" integer DEFAULT 0,\"updatedAt\" integer DEFAULT 0,\"createdAt\" integer DEFAULT 0,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
        // question_id is required but not unique, so the schema allows several rows for the same
        // question.
        db.execSQL("CREATE TABLE \"app_question_fav\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"question_id\"  INTEGER NOT NULL,\"fav\"  INTEGER DEFAULT 0,\"error_exercise\"  INTEGER DEFAULT 0,\"fav_time\"  INTEGER DEFAULT 0,\"err_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");
        // In onUpgrade this table is only ever created, never dropped, in the 411 block.
        db.execSQL("CREATE TABLE \"study_history\" (\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\"studyStartTime\" INTEGER DEFAULT 0,\"studyEndTime\" INTEGER DEFAULT 0,\"studySpendTime\" INTEGER DEFAULT 0,\"questionCatID\" INTEGER DEFAULT 0,\"rightCount\" INTEGER DEFAULT 0,\"errorCount\" INTEGER DEFAULT 0,\"rightQuestionIds\" TEXT,\"errorQuestionIds\" TEXT,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
    }

    /**
     * Every block tests a range of oldVersion and newVersion. Keep new blocks in ascending order,
     * so that a table rebuilt by a later block ends in the latest shape.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both versions before any block runs, so a failed upgrade can be matched to the
        // range it was attempting.
        LogUtil.log("examDatabase onUpgrade called oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // Every step shares this one try. The first statement that throws skips all later blocks,
        // and the exception is printed and thrown on, so the open fails, the upgrade's changes are
        // rolled back and the old version stays stored for the next open to retry.
        try {
            // The blocks are independent ifs, checked in order. A jump across several versions
            // runs every block whose range it crosses. From 30 to 412, for example, every block
            // from the oldVersion < 33 one onward runs, and app_category is dropped and recreated
            // four times. This first block adds app_notice for any version below 28.
            if (oldVersion < 28 && newVersion >= 28) {
                // This plain CREATE needs app_notice to be absent. If oldVersion is below 33, the
                // 33 block drops and recreates it again in the same run.
                db.execSQL("CREATE TABLE \"app_notice\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"notice_type\"  INTEGER DEFAULT 0,\"notice_title\"  TEXT,\"notice_sub_title\"  TEXT,\"notice_icon\"  TEXT,\"notice_content\"  TEXT,\"notice_url\"  TEXT,\"notice_params\"  TEXT,\"notice_date\"  INTEGER DEFAULT 0,\"notice_have_read\"  INTEGER DEFAULT 0,\"notice_sync\"  INTEGER DEFAULT 0,\"notice_sender_name\"  TEXT);");
            }
            // Same condition as oldVersion < 30. For example, from 27 to 33 this block creates
            // app_note, and the 33 block then drops it and creates it again.
            if (oldVersion <= 29 && newVersion >= 30) {
                db.execSQL("CREATE TABLE \"app_note\" (\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\"appId\" INTEGER DEFAULT 0,\"questionId\" INTEGER DEFAULT 0,\"noteContent\" TEXT,\"noteCategory\" integer DEFAULT 0,\"updatedAt\" integer DEFAULT 0,\"createdAt\" integer DEFAULT 0,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
            }
            // Depends only on the target and ignores oldVersion. From 30 to 31 only this block
            // runs, rebuilding app_category and app_practice. From 30 to 33 it is skipped, and the
            // 33 block rebuilds both tables anyway.
            if (newVersion == 31) {
                // drop table without IF EXISTS requires the table to be present. If it is missing,
                // the exception reaches the outer catch and the upgrade fails.
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
                // Dropping app_practice also drops i_app_practice. It is recreated only in the 410
                // block, so a target of 31 leaves this database without that index.
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,\"do_time\" INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
            }
            // Rebuilds six tables: app_category, app_practice, app_note, app_notice, app_qtype and
            // app_question. All their rows are lost, including any that earlier blocks in the same
            // run just created.
            if (oldVersion < 33 && newVersion >= 33) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,\"do_time\" INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
                db.execSQL("drop table app_note");
                db.execSQL("CREATE TABLE \"app_note\" (\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\"appId\" INTEGER DEFAULT 0,\"questionId\" INTEGER DEFAULT 0,\"noteContent\" TEXT,\"noteCategory\" integer DEFAULT 0,\"updatedAt\" integer DEFAULT 0,\"createdAt\" integer DEFAULT 0,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
                db.execSQL("drop table app_notice");
                db.execSQL("CREATE TABLE \"app_notice\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"notice_type\"  INTEGER DEFAULT 0,\"notice_title\"  TEXT,\"notice_sub_title\"  TEXT,\"notice_icon\"  TEXT,\"notice_content\"  TEXT,\"notice_url\"  TEXT,\"notice_params\"  TEXT,\"notice_date\"  INTEGER DEFAULT 0,\"notice_have_read\"  INTEGER DEFAULT 0,\"notice_sync\"  INTEGER DEFAULT 0,\"notice_sender_name\"  TEXT);");
                db.execSQL("drop table app_qtype");
                db.execSQL("CREATE TABLE \"app_qtype\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"count\"  INTEGER,PRIMARY KEY (\"id\"));");
                // After this drop, app_question is empty until something else fills it again.
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\"  TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"view_times\"  INTEGER DEFAULT 0," +
                        "\"wrong_times\"  INTEGER DEFAULT 0," +
                        "\"right_times\"  INTEGER DEFAULT 0," +
                        "\"user_hardness\"  INTEGER DEFAULT 0," +
                        "\"last_view_time\"  INTEGER DEFAULT 0," +
                        "\"all_right_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_rate\"  REAL DEFAULT 0," +
                        "\"extra1\"  TEXT,\"extra2\"  TEXT," +
                        "\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");
            }
            // Both tables are dropped before either is recreated. app_config rows, including
            // config_value, are not kept.
            if (oldVersion < 35 && newVersion >= 35) {
                db.execSQL("drop table app_soft");
                db.execSQL("drop table app_config");
                db.execSQL("CREATE TABLE \"app_soft\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"soft_name\"  TEXT,\"soft_desc\"  TEXT,\"soft_download_url\"  TEXT,\"soft_category_id\"  INTEGER,\"soft_logo\"  TEXT,\"soft_picture\"  TEXT,\"soft_package_name\"  TEXT,\"soft_keywords\"  TEXT,\"soft_seq\"  INTEGER DEFAULT 0);");
                db.execSQL("CREATE TABLE \"app_config\" (\"config_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"config_name\"  TEXT(512),\"config_value\"  TEXT(1024),\"config_default_value\"  TEXT(1024),\"config_type\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");
            }
            // Same condition as oldVersion < 39 && newVersion >= 39. From 38 to 40, this block and
            // the next both run, so app_category is rebuilt twice. From 39 to 40, only the next
            // one runs.
            if (oldVersion <= 38 && newVersion >= 39) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
            }
            // Runs for any oldVersion up to 39 whose target passes 39, including every jump
            // started from below 39.
            if (oldVersion <= 39 && newVersion > 39) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
            }
            // From 403 on this block is skipped, which is why the 410 block first drops any
            // i_app_practice it finds before recreating it.
            if (oldVersion <= 402 && newVersion > 402) {
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,\"do_time\" INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
                // Created without a preceding drop, so app_question_fav must not exist at any
                // oldVersion up to 402; otherwise this CREATE throws and the upgrade fails.
                db.execSQL("CREATE TABLE \"app_question_fav\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"question_id\"  INTEGER NOT NULL,\"fav\"  INTEGER DEFAULT 0,\"error_exercise\"  INTEGER DEFAULT 0,\"fav_time\"  INTEGER DEFAULT 0,\"err_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\"  TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"view_times\"  INTEGER DEFAULT 0," +
                        "\"wrong_times\"  INTEGER DEFAULT 0," +
                        "\"right_times\"  INTEGER DEFAULT 0," +
                        "\"user_hardness\"  INTEGER DEFAULT 0," +
                        "\"last_view_time\"  INTEGER DEFAULT 0," +
                        "\"all_right_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_rate\"  REAL DEFAULT 0," +
                        "\"extra1\"  TEXT,\"extra2\"  TEXT," +
                        "\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");
            }
            // From 405 to 412, for example, this block, the 410 block and the 411 block run, in
            // that order.
            if (oldVersion <= 409 && newVersion > 409) {
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\"  TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"view_times\"  INTEGER DEFAULT 0," +
                        "\"wrong_times\"  INTEGER DEFAULT 0," +
                        "\"right_times\"  INTEGER DEFAULT 0," +
                        "\"user_hardness\"  INTEGER DEFAULT 0," +
                        "\"last_view_time\"  INTEGER DEFAULT 0," +
                        "\"all_right_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_rate\"  REAL DEFAULT 0," +
                        "\"extra1\"  TEXT,\"extra2\"  TEXT," +
                        "\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");
            }
            // Runs on every upgrade that starts at 410 or below and targets above 410. It
            // therefore sees app_practice in either state: freshly rebuilt by an earlier block, or
            // untouched since an older run.
            if (oldVersion <= 410 && newVersion > 410) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
                // Dropping app_practice in an earlier block also removes its index, so the index
                // is rebuilt here after those drops. From 403 on nothing dropped it, so any index
                // still present is dropped first, or the CREATE would throw and skip the 411 block.
                db.execSQL("DROP INDEX IF EXISTS \"i_app_practice\"");
                // Needs app_practice to exist. Every path that dropped it recreated it in the same
                // block.
                db.execSQL("CREATE INDEX \"i_app_practice\" ON app_practice (\"question_id\" COLLATE NOCASE ASC, \"right\" COLLATE NOCASE ASC, \"practice_type\" COLLATE NOCASE ASC)");
            }
            if (oldVersion <= 411 && newVersion > 411) {
                // A plain CREATE, so study_history must be absent whenever oldVersion is 411 or
                // lower. A failure here is caught only by the outer catch, which ends the upgrade.
                db.execSQL("CREATE TABLE \"study_history\" (\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\"studyStartTime\" INTEGER DEFAULT 0,\"studyEndTime\" INTEGER DEFAULT 0,\"studySpendTime\" INTEGER DEFAULT 0,\"questionCatID\" INTEGER DEFAULT 0,\"rightCount\" INTEGER DEFAULT 0,\"errorCount\" INTEGER DEFAULT 0,\"rightQuestionIds\" TEXT,\"errorQuestionIds\" TEXT,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
                // SQLite rejects this ALTER when app_practice already has residence_time, and
                // every CREATE for app_practice in this file includes that column. Such a failure
                // is caught here on its own, so it does not fail the upgrade.
                try {
                    // This is the only statement here that alters a table instead of rebuilding
                    // it, so existing app_practice rows keep their data.
                    db.execSQL("ALTER TABLE 'app_practice' ADD  'residence_time' INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing after printing lets the open itself fail instead of continuing with a
            // partly upgraded schema.
            throw e;
        }

    }
}
