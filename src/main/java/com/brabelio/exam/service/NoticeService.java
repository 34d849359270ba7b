/*
 * Fetches notices at regular intervals and shows them as status-bar notifications. onCreate
 * schedules NoticeTimerTask on a Timer. Each run posts message 1 to NoticeHandler, which calls
 * loadNotices on the handler's thread. The NoticeListTask callback saves the list and calls
 * showNotice for each notice. The broadcast receiver registered alongside only logs, and onDestroy
 * stops the timer, unregisters the receiver and clears the notifications.
 */
package com.brabelio.exam.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.brabelio.exam.R;
import com.brabelio.exam.activity.NoticeListActivity;
import com.brabelio.lib.api.task.NoticeListTask;
import com.brabelio.lib.bean.Notice;
import com.brabelio.lib.core.AppContext;
import com.brabelio.lib.dao.ConfigDao;
import com.brabelio.lib.dao.NoticeDao;
import com.brabelio.lib.util.LogUtil;
import com.brabelio.lib.util.NumberUtil;
import com.brabelio.lib.util.PreferenceUtil;
import com.brabelio.lib.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通知服务
 *
 */
public class NoticeService extends Service {

    private static String TAG = "NoticeService";
    private MsgReceiver msgReceiver;// 自定义的广播接收器
    private NotificationManager notificationManager;  //系统通知管理器
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Period of the timer in milliseconds; onCreate overrides it with the configured value.
     */
    private int interval = 10 * 60 * 1000; //默认每10分钟
    /**
     * handler
     */
    Handler handler = new NoticeHandler(this);
    Timer timer = new Timer();
    TimerTask timerTask = new NoticeTimerTask(this);
    private final IBinder binder = new NoticeBinder();
    private AppContext appContext;
    private int notificationId = 1;

    public NoticeService() {
    }

    public class NoticeBinder extends Binder {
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
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        LogUtil.info(TAG + "->onCreate");
        appContext = (AppContext) this.getApplication();
        // 动态注册广播接收器
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brabelio.exam.service.NOTICE_SERVICE"); // 这里设置要拦截的Action
        registerReceiver(msgReceiver, intentFilter);

        // The configured value falls back to the current interval. Any value of 30000 ms or less
        // becomes 600000, so a setting of 5000 gives polls every ten minutes.
        interval = NumberUtil.parseInt(ConfigDao.getValue("notification_inteval"), interval);
        if (interval <= 30000) {//30s
            interval = 600000;//10分钟
        }
        // Delay 0 makes the first run immediate; after that it repeats with a fixed delay of
        // interval.
        timer.schedule(timerTask, 0, interval);
        notificationId = PreferenceUtil.getInt(appContext, "notification_id", 0);
        if (notificationId == 0) {
            // Draws an id in 0 to 9999 and stores it under the key shared with the other services.
            // A drawn 0 is stored but treated as unset on the next start.
            notificationId = (int) (Math.random() * 10000);
            PreferenceUtil.putInt(appContext, "notification_id", notificationId);
        }
    }

    @Override
    public void onDestroy() {

        LogUtil.debug(TAG + "->onDestroy");
        super.onDestroy();
        timer.cancel();
        try {
            unregisterReceiver(msgReceiver);
            // If unregistering throws, cancelAll is skipped. notificationManager is set only by
            // showNotice, so cancelAll can also throw if no notice was ever shown.
            cancelNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Submits one asynchronous list request whose callback saves and displays the result. Each
     * timer tick makes a new request.
     */
    final void loadNotices() {
        NoticeListTask task = new NoticeListTask(appContext);
        task.setListener(new NoticeLoadCallback(this));
        task.submit();
    }

    @SuppressLint("SimpleDateFormat")
    final void showNotice(Notice n) {
        // The manager and a new Notification are set on each call, and with the shared id each
        // call replaces the last notice shown.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        // 设置通知在状态栏显示的图标
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "总题库";
        // 通知产生的时间，会在通知信息里显示
        notification.when = System.currentTimeMillis();
        String countPrefix = "";
        List<Notice> notices = NoticeDao.getNotices();
        if (notices != null && notices.size() > 0) {
            // Counts all stored notices, which already include this batch because onSuccess saves
            // before showing, e.g. 3 stored gives [3条].
            countPrefix = "[" + notices.size() + "条]";
        }
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
        remoteViews.setTextViewText(R.id.notice_title, n.getNotice_title());
        remoteViews.setTextViewText(R.id.notice_sub_title, countPrefix + n.getNotice_sub_title());
        remoteViews.setImageViewResource(R.id.notice_icon, ResourceUtil.getDrawableId(appContext, "logo"));
        String notice_time = "";
        if (n.getNotice_date() > 0) {
            // The pattern ah:mm puts the am/pm marker before a 12-hour time with no leading zero
            // on the hour.
            SimpleDateFormat sdf = new SimpleDateFormat("ah:mm");
            // notice_date is in seconds, and multiplying by the long 1000L gives milliseconds in
            // long arithmetic. A date of 0 or less leaves the time blank.
            notice_time = sdf.format(new Date(n.getNotice_date() * 1000L));
        }
        remoteViews.setTextViewText(R.id.notice_time, notice_time);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(this, NoticeListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with no flags. A tap opens NoticeListActivity, reusing it if it is on
        // top, and auto-cancel then dismisses the notification.
        PendingIntent pit = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentView = remoteViews;
        notification.contentIntent = pit;
        notification.defaults = Notification.DEFAULT_SOUND;
        //发送通知请求
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 取消通知
     */
    private void cancelNotifications() {
        notificationManager.cancelAll();
    }
}
