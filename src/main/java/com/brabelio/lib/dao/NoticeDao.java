/*
 * Stores and lists notices in app_notice through the shared database; the list supplies the newest
 * date to NoticeListTask and the rows to NoticeListActivity.
 */
package com.brabelio.lib.dao;

import android.database.Cursor;

import com.brabelio.lib.bean.Notice;
import com.brabelio.lib.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes app_notice.
 */
public class NoticeDao {

    /**
     * Each notice is a separate insert, with no transaction and no duplicate check, so saving the
     * same notices twice stores them twice.
     */
    public static void saveNotices(List<Notice> notices) {
        for (Notice n : notices) {
            AppContext.getDatabase().execSQL(
                    "INSERT INTO app_notice (notice_title, notice_sub_title, notice_date) VALUES (?, ?, ?)",
                    new Object[]{n.getNotice_title(), n.getNotice_sub_title(), n.getNotice_date()});
        }
    }

    /**
     * Every stored notice, the newest first.
     */
    public static List<Notice> getNotices() {
        // id DESC settles ties between notices of the same date, putting the higher id first.
        Cursor cursor = AppContext.getDatabase().rawQuery(
                "SELECT notice_title, notice_sub_title, notice_date FROM app_notice ORDER BY notice_date DESC, id DESC",
                null);
        List<Notice> notices = new ArrayList<Notice>();
        try {
            while (cursor.moveToNext()) {
                notices.add(new Notice(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return notices;
    }
}
