/*
 * Runs on the Looper of the thread that creates it, so ticks sent from the Timer's thread are
 * handled there; it keeps the service that owns it but reads nothing from it.
 */
package com.brabelio.exam.service;

import android.os.Handler;
import android.os.Message;

import com.brabelio.lib.util.LogUtil;

/**
 * handler
 *
 */
class CloudHandler extends Handler {

    final CloudService cloudService;
    CloudHandler(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    @Override
    public void handleMessage(Message msg) {
        // 1 is the code CloudTimerTask sends. CloudService holds no work for a tick, so it is only
        // logged.
        if (msg.what == 1) {
            LogUtil.debug("CloudService->tick");
        }
        super.handleMessage(msg);
    }

}
