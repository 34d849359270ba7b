/*
 * Runs on the Timer's own thread and only hands message 1 to the service's handler, so the loading
 * starts on the handler's thread.
 */
package com.brabelio.exam.service;

import android.os.Message;

import java.util.TimerTask;

class NoticeTimerTask extends TimerTask {

    final NoticeService noticeService;

    NoticeTimerTask(NoticeService noticeService) {
        this.noticeService = noticeService;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        noticeService.handler.sendMessage(message);
    }

}
