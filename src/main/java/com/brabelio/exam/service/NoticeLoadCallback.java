/*
 * Stores a fetched notice list, then shows each notice. Every notification uses the service's
 * single id, so each one replaces the previous and the last stays visible. Start and error events
 * are ignored.
 */
package com.brabelio.exam.service;

import com.brabelio.lib.api.task.NoticeListTask;
import com.brabelio.lib.bean.Notice;
import com.brabelio.lib.bean.NoticeList;
import com.brabelio.lib.dao.NoticeDao;

class NoticeLoadCallback implements NoticeListTask.Listener {
    final NoticeService noticeService;

    NoticeLoadCallback(NoticeService noticeService) {
        this.noticeService = noticeService;
    }

    @Override
    public void onSuccess(NoticeList noticeList) {
        NoticeDao.saveNotices(noticeList.getList());
        for (Notice n : noticeList.getList()) {
            noticeService.showNotice(n);
        }
    }

    @Override
    public void onStart(String msg) {
    }

    @Override
    public void onError(String msg) {
    }
}
