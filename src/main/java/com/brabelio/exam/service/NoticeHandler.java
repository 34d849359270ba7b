/*
 * Turns message 1 from the timer task into a notice load by calling loadNotices on the thread of
 * this handler's looper. Other codes are ignored.
 */
package com.brabelio.exam.service;

import android.os.Handler;
import android.os.Message;

/**
 * handler
 *
 */
class NoticeHandler extends Handler {

    final NoticeService noticeService;
    NoticeHandler(NoticeService noticeService) {
        this.noticeService=noticeService;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            noticeService.loadNotices();
        }
        super.handleMessage(msg);
    }

}
