/*
 * Runs a bound service that, once created, starts a repeating timer, registers a broadcast
 * receiver and settles on a notification id; on destroy it stops the timer, unregisters the
 * receiver and clears its notifications. The timer drives the task built from this service,
 * running it at once and then every interval milliseconds. The receiver only logs what it gets.
 * The notification id is kept in preferences under the same key that the download and notice
 * services read.
 */
package com.brabelio.exam.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.brabelio.lib.core.AppContext;
import com.brabelio.lib.dao.ConfigDao;
import com.brabelio.lib.util.LogUtil;
import com.brabelio.lib.util.NumberUtil;
import com.brabelio.lib.util.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 云服务
 *
 */
public class CloudService extends Service {

    private static String TAG = "CloudService";
    private MsgReceiver msgReceiver;// 自定义的广播接收器
    private NotificationManager notificationManager;  //系统通知管理器
    /**
     * Milliseconds between timer runs; onCreate replaces it with the configured value.
     */
    private int interval = 5 * 60 * 1000; //默认每5分钟
    /**
     * handler
     */
    Handler handler = new CloudHandler(this);
    Timer timer = new Timer();
    TimerTask timerTask = new CloudTimerTask(this);
    private final IBinder binder = new CloudBinder();
    private AppContext appContext;
    private int notificationId = 1;

    public CloudService() {
    }

    public class CloudBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debug(TAG + "->onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtil.debug(TAG + "->onStartCommand");
        // START_NOT_STICKY lets the system leave the service stopped after killing it, instead of
        // recreating it with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        LogUtil.info(TAG + "->onCreate");
        appContext = (AppContext) this.getApplication();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 动态注册广播接收器
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brabelio.exam.service.NOTICE_SERVICE"); // 这里设置要拦截的Action
        registerReceiver(msgReceiver, intentFilter);

        // The current interval is passed as the fallback. Any result of 30000 ms or less is
        // replaced, so a configured 20000 becomes 600000 (ten minutes).
        interval = NumberUtil.parseInt(ConfigDao.getValue("notification_inteval"), interval);
        if (interval <= 30000) {//30s
            interval = 600000;//10分钟
        }
        // Delay 0 runs the task at once; after that it repeats with a fixed delay of interval.
        timer.schedule(timerTask, 0, interval);
        notificationId = PreferenceUtil.getInt(appContext, "notification_id", 0);
        if (notificationId == 0) {
            // Math.random() is below 1, so the id falls in 0 to 9999, e.g. 0.4321 gives 4321. A
            // draw of 0 is stored but counts as unset on the next start.
            notificationId = (int) (Math.random() * 10000);
            PreferenceUtil.putInt(appContext, "notification_id", notificationId);
        }
    }

    @Override
    public void onDestroy() {

        LogUtil.debug(TAG + "->onDestroy");
        super.onDestroy();
        timer.cancel();
        // If unregistering throws, the notifications are not cancelled and the exception is only
        // printed.
        try {
            unregisterReceiver(msgReceiver);
            cancelNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消通知
     */
    private void cancelNotifications() {
        notificationManager.cancelAll();
    }

    /**
     * 自定义广播接收器
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(TAG + "->MsgReceiver 收到以广播");
        }
    }
}
