/*
 * Runs NoticeService against the local content server. On creation it fetches notices, stores them
 * through NoticeDao and posts one notification. That notification's content intent opens
 * NoticeListActivity, which lists the same notices. Further tests cover a notice dated 0, a server
 * that is down, and the timer being cancelled on destroy.
 */
package com.brabelio.exam.service;

import static com.brabelio.exam.TestSupport.assertCancelled;
import static com.brabelio.exam.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brabelio.exam.R;
import com.brabelio.exam.TestSupport;
import com.brabelio.exam.activity.NoticeListActivity;
import com.brabelio.lib.bean.Notice;
import com.brabelio.lib.dao.NoticeDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

    @Rule
    public final TestSupport.ContentServerRule contentServer = new TestSupport.ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * ShadowNotificationManager keeps every notification posted, so the tests can count and
     * inspect them.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Notifications carry a RemoteViews layout. It is inflated with apply() so a TextView inside
     * can be read by id.
     */
    private String text(Notification notification, int id) {
        View view = notification.contentView.apply(app, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tickStoresAndShowsNewNoticesThatTheListThenShows() throws Exception {
        Robolectric.setupService(NoticeService.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() > 0;
            }
        });
        List<Notice> stored = NoticeDao.getNotices();
        assertEquals(2, stored.size());
        // The notification describes the notice at index 0 of NoticeDao.getNotices().
        Notice last = stored.get(0);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals(last.getNotice_title(), text(shown, R.id.notice_title));
        // The subtitle prefixes the stored count: with two notices it reads "[2条]" followed by
        // that notice's subtitle.
        assertEquals("[2条]" + last.getNotice_sub_title(), text(shown, R.id.notice_sub_title));
        // notice_date is in seconds. The 1000L makes the product a long, so 1700000000 becomes
        // 1700000000000 ms instead of overflowing int. "ah:mm" is the am/pm marker, then the
        // 12-hour hour and minutes with no space.
        assertEquals(new SimpleDateFormat("ah:mm").format(new Date(last.getNotice_date() * 1000L)),
                text(shown, R.id.notice_time));

        // The activity is built from the intent saved in the notification's PendingIntent, so this
        // checks where tapping the notification leads.
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // The activity's list is the first child of the content root.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // text1 and text2 are the ids of Android's built-in two-line item rows.
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(last.getNotice_title(), ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(last.getNotice_sub_title(), ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void noticeDatedZeroShowsBlankTime() throws Exception {
        // showNotice is called directly with notice_date 0. The time must come out empty instead
        // of a formatted epoch time.
        Robolectric.setupService(NoticeService.class).showNotice(new Notice("标题", "副标题", 0));
        assertEquals("", text(notifications.getAllNotifications().get(0), R.id.notice_time));
    }

    @Test
    public void failedServerStoresAndShowsNothing() throws Exception {
        // With the server stopped, the fetch fails to connect. No success condition exists to wait
        // for, so the loop gives the background work a fixed 50 × 20 ms, idling the looper each
        // round, before checking that nothing was stored or shown.
        contentServer.server.stop(0);
        Robolectric.setupService(NoticeService.class);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(NoticeDao.getNotices().isEmpty());
        assertEquals(0, notifications.size());
    }

    @Test
    public void destroyCancelsTheTimer() {
        // Same check as in CloudServiceTest: onDestroy must cancel the timer field.
        assertCancelled(Robolectric.buildService(NoticeService.class).create().destroy().get().timer);
    }
}
