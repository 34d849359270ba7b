/*
 * Timer task that, on every run on the Timer's thread, sends message code 1 to the service's
 * handler field, moving the tick onto that handler's Looper thread.
 */
package com.brabelio.exam.service;

import android.os.Message;

import java.util.TimerTask;

class CloudTimerTask extends TimerTask {

    final CloudService cloudService;

    CloudTimerTask(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        cloudService.handler.sendMessage(message);
    }

}
