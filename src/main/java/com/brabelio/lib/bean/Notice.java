/*
 * Immutable value of one notice, built by NoticeDao from the database and by NoticeListTask from
 * the server's JSON; notice_date sets the order of the list and the after parameter of the next
 * fetch.
 */
package com.brabelio.lib.bean;

/**
 * One row of app_notice. notice_date is in seconds.
 */
public class Notice {
    private final String notice_title;
    private final String notice_sub_title;
    private final long notice_date;

    public Notice(String notice_title, String notice_sub_title, long notice_date) {
        this.notice_title = notice_title;
        this.notice_sub_title = notice_sub_title;
        this.notice_date = notice_date;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_sub_title() {
        return notice_sub_title;
    }

    public long getNotice_date() {
        return notice_date;
    }
}
