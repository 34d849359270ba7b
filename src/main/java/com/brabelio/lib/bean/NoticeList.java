/*
 * Wraps the notices passed to onSuccess; the list is stored as passed, not copied.
 */
package com.brabelio.lib.bean;

import java.util.List;

public class NoticeList {
    private final List<Notice> list;

    public NoticeList(List<Notice> list) {
        this.list = list;
    }

    public List<Notice> getList() {
        return list;
    }
}
