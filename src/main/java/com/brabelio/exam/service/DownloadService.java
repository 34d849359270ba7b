/*
 * Downloads the question data one category at a time in a bound service and reports progress to a
 * listener and in a status-bar notification. A client binds, sets a StatusListener and calls
 * startDownload through the binder. The service takes the category list and starts one
 * QuestionDownloadTask; the DownloadCallback attached to that task updates the package-private
 * fields and starts the next category. The downloading flag keeps only one task running at a time.
 */
package com.brabelio.exam.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.brabelio.exam.R;
import com.brabelio.exam.activity.DecompressionActivity;
import com.brabelio.lib.api.task.QuestionDownloadTask;
import com.brabelio.lib.bean.Category;
import com.brabelio.lib.core.AppContext;
import com.brabelio.lib.dao.CategoryDao;
import com.brabelio.lib.util.LogUtil;
import com.brabelio.lib.util.PreferenceUtil;
import com.brabelio.lib.util.ResourceUtil;

import java.util.List;

/**
 * 下载服务
 *
 */
public class DownloadService extends Service {

    private static String TAG = "DownloadService";
    /**
     * Categories still to download. The callback removes each one when it completes, so after a
     * full run the list is empty.
     */
    List<Category> categories;
    AppContext appContext;
    /**
     * Categories finished in the current run; together with the list size it gives the progress
     * share.
     */
    int downloadedCount = 0;
    /**
     * 下载进行时，不再下载其它下栽
     */
    boolean downloading = false;
    private final IBinder binder = new DownloadBinder();
    private int notificationId = 1;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Set by the bound client. Every use checks it for null, so downloads run without one.
     */
    StatusListener listener;

    public interface StatusListener {
        void onMessage(String msg);
    }

    public DownloadService() {
    }

    public class DownloadBinder extends Binder {
        public void startDownload() {
            LogUtil.debug("start to download");
            DownloadService.this.startDownload();
        }

        public void setListener(StatusListener listener) {
            DownloadService.this.listener = listener;
        }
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
        // The key is the same one the other services use, so an id stored by one of them is reused
        // here.
        notificationId = PreferenceUtil.getInt(appContext, "notification_id", 0);
        if (notificationId == 0) {
            notificationId = (int) (Math.random() * 10000);
            PreferenceUtil.putInt(appContext, "notification_id", notificationId);
        }
    }

    private void startDownload() {
        if (downloading) {
            if (listener != null) {
                listener.onMessage("正在下载...");
            }
            return;
        }
        //检查是否已全量下栽过
        boolean allDown = PreferenceUtil.getBoolean(appContext, "download_all_questions", false);
        // A non-null list with the all-done flag means this instance has already run. After a
        // complete run the list is empty but not null, so this branch answers.
        if (categories != null && allDown) {
            if (listener != null) {
                listener.onMessage("若要重新下载，请先点击 清除题目缓存 ，再重新下载最新数据。");
            }
            return;
        }

        // A run that stopped on an error goes on with the categories it had left, the failed one
        // first. A null or empty list ends here without any message.
        if (categories == null || categories.isEmpty()) {
            categories = CategoryDao.getCategories(0);
        }
        if (categories != null && categories.size() > 0) {
            // This else is reached only when the list was null before and has just been loaded
            // with the all-done flag set, e.g. in a new service instance after a full download.
            if (!allDown) {
                // The count starts at 0 on each run, so a resumed run's percentages cover only the
                // categories still left.
                downloadedCount = 0;
                downloadCategory(categories.get(0));
            } else {
                if (listener != null) {
                    listener.onMessage("无需重复下载");
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        LogUtil.debug(TAG + "->onDestroy");
        super.onDestroy();
        try {
            // notificationManager is assigned only in showNotification, so the catch also covers a
            // service that never showed progress.
            cancelNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    final void downloadCategory(Category category) {
        // The check and the set happen under one lock so that two callers cannot both start a
        // task. The task itself is built and submitted outside the lock.
        synchronized (this) {
            if(downloading){
                return;
            }
            downloading = true;
        }
        QuestionDownloadTask task = new QuestionDownloadTask(appContext, category.getId());
        task.setListener(new DownloadCallback(this, category));
        task.submit();
    }

    /**
     * 取消通知
     */
    private void cancelNotifications() {
        notificationManager.cancelAll();
    }

    public void updateProgress(int progress, String message) {
        if (notification == null) {
            // The notification and its manager are created on the first progress update.
            showNotification();
        }
        notification.contentView.setProgressBar(R.id.pBar, 100, progress, false);
        notification.contentView.setTextViewText(R.id.notice_time, progress + "%");
        notification.contentView.setTextViewText(R.id.notice_title, message);
        // Only the final update plays a sound, e.g. 100 plays it and 30 stays silent.
        if (progress == 100) {
            notification.defaults = Notification.DEFAULT_SOUND;
        } else {
            notification.defaults = 0;
        }
        // Posting with the same id replaces the earlier notification instead of adding a new one.
        notificationManager.notify(notificationId, notification);
    }

    @SuppressLint("SimpleDateFormat")
    private void showNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();

        // 设置通知在状态栏显示的图标
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "总题库";
        // 通知产生的时间，会在通知信息里显示
        notification.when = System.currentTimeMillis();

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item_progress);
        // updateProgress overwrites this title right after the notification is created.
        remoteViews.setTextViewText(R.id.notice_title, "正在下载最新数据");
        remoteViews.setImageViewResource(R.id.notice_icon, ResourceUtil.getDrawableId(appContext, "logo"));
        // Auto-cancel removes the notification when it is tapped. The tap opens
        // DecompressionActivity and reuses it if it is already on top.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(this, DecompressionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pit = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentView = remoteViews;
        notification.contentIntent = pit;

        notification.defaults = Notification.DEFAULT_SOUND;
        //发送通知请求
        notificationManager.notify(notificationId, notification);
    }

}
