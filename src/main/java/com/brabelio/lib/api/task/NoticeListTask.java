/*
 * run reports onStart, asks the server only for notices dated after the newest stored one, parses
 * the "list" array of the JSON object into Notice beans and passes them to onSuccess. Any failure,
 * in the request or in the parsing, goes to onError with the exception's message. Nothing is
 * written to the database here, and every listener call is posted to the main thread.
 */
package com.brabelio.lib.api.task;

import com.brabelio.lib.bean.Notice;
import com.brabelio.lib.bean.NoticeList;
import com.brabelio.lib.core.AppContext;
import com.brabelio.lib.dao.NoticeDao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the notices newer than the newest one stored.
 */
public class NoticeListTask extends ApiTask {

    public interface Listener {
        void onSuccess(NoticeList noticeList);

        void onStart(String msg);

        void onError(String msg);
    }

    private Listener listener;

    public NoticeListTask(AppContext appContext) {
        super(appContext);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void run() {
        post(new Runnable() {
            @Override
            public void run() {
                // The listener must be set before submit, since every posted call uses it
                // directly.
                listener.onStart("正在获取通知");
            }
        });
        try {
            List<Notice> stored = NoticeDao.getNotices();
            // getNotices is newest first, so element 0 holds the largest notice_date: a newest
            // stored date of 500 sends after=500, and an empty table sends after=0.
            long after = stored.isEmpty() ? 0 : stored.get(0).getNotice_date();
            JSONArray array = new JSONObject(new String(get("/notice/list?after=" + after), "UTF-8"))
                    .getJSONArray("list");
            final List<Notice> notices = new ArrayList<Notice>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // notice_title and notice_date are required, and a missing one throws
                // JSONException, which fails the whole fetch; a missing sub-title becomes the
                // empty string.
                notices.add(new Notice(o.getString("notice_title"), o.optString("notice_sub_title"),
                        o.getLong("notice_date")));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(new NoticeList(notices));
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("获取通知失败:" + e.getMessage());
                }
            });
        }
    }
}
