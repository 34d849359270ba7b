/*
 * Runs DownloadService against the local content server. Categories go into app_category, and the
 * service's binder is wired either to DecompressionActivity or to a listener that collects
 * messages. The first test checks the messages shown, the questions imported into app_question,
 * the progress notification and the download_all_questions preference. The second shows that a
 * category the server does not have ends the run before later categories.
 */
package com.brabelio.exam.service;

import static com.brabelio.exam.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabelio.exam.R;
import com.brabelio.exam.TestSupport;
import com.brabelio.exam.activity.DecompressionActivity;
import com.brabelio.lib.core.AppContext;
import com.brabelio.lib.util.PreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * The rule runs before each test, so the server is up and api_url is set before any category
     * is inserted or any service is created.
     */
    @Rule
    public final TestSupport.ContentServerRule contentServer = new TestSupport.ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> messages = new ArrayList<String>();

    /**
     * parentId is always 0. Sort sets the order: in the second test, category 99 with sort 0 is
     * taken before category 1 with sort 1.
     */
    private static void addCategory(int id, String name, int sort) {
        AppContext.getDatabase().execSQL("INSERT INTO app_category (id, name, parentId, sort) VALUES (?, ?, 0, ?)",
                new Object[]{id, name, sort});
    }

    private static int questionCount() {
        Cursor cursor = AppContext.getDatabase().rawQuery("SELECT count(*) FROM app_question", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Calls onBind directly instead of going through Android binding. The listener appends each
     * status message to messages in arrival order.
     */
    private DownloadService.DownloadBinder bind(DownloadService service) {
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(null);
        binder.setListener(new DownloadService.StatusListener() {
            @Override
            public void onMessage(String msg) {
                messages.add(msg);
            }
        });
        return binder;
    }

    @Test
    public void screenDownloadsEveryCategoryOnce() throws Exception {
        addCategory(1, "会计基础", 0);
        addCategory(2, "财经法规", 0);
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Registers this instance's binder with the shadow application. When DecompressionActivity
        // binds to DownloadService it then gets this service, and the wait below can watch
        // service.listener for the moment the activity has attached.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        DecompressionActivity screen = Robolectric.buildActivity(DecompressionActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.listener != null;
            }
        });
        View button = screen.findViewById(R.id.download_btn);
        // Two clicks, yet the expected text lists each category once, so the second click must not
        // start a second run.
        button.performClick();
        button.performClick();
        final TextView shown = screen.findViewById(R.id.messages);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getText().toString().contains("全部解压完成");
            }
        });
        // Progress counts finished categories over all categories: after 1 of 2 it reads 50.00%,
        // after 2 of 2 100.00%.
        assertEquals("正在下载...\n分类[会计基础]开始解压\n分类[会计基础]下载解压完成[50.00%]\n"
                        + "分类[财经法规]开始解压\n分类[财经法规]下载解压完成[100.00%]\n"
                        + "全部解压完成,数据存放于手机内存（SD卡)中以节省流量。\n",
                shown.getText().toString());
        // Five rows in total, imported from the two categories' question files.
        assertEquals(5, questionCount());
        // The notification's RemoteViews are inflated with apply() so the progress bar and its
        // text can be read.
        View progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentView.apply(app, null);
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pBar)).getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.notice_time)).getText().toString());
        assertTrue(PreferenceUtil.getBoolean(app, "download_all_questions", false));

        // A fresh instance still sees the preference set above. Its first startDownload answers
        // "无需重复下载", and a second call answers with a message starting "若要重新下载".
        DownloadService.DownloadBinder again = bind(Robolectric.setupService(DownloadService.class));
        again.startDownload();
        again.startDownload();
        assertEquals("无需重复下载", messages.get(0));
        assertTrue(messages.get(1).startsWith("若要重新下载"));
    }

    @Test
    public void categoryTheServerLacksEndsTheChain() throws Exception {
        addCategory(99, "缺失", 0);
        addCategory(1, "会计基础", 1);
        bind(Robolectric.setupService(DownloadService.class)).startDownload();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !messages.isEmpty();
            }
        });
        // The wait stops at the first message. The extra 200 ms and looper drain give any later
        // message about category 1 time to arrive, so a count of one proves the run stopped.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        // The message itself is the assertion text, so a mismatch shows what was actually
        // received.
        assertTrue(messages.get(0), messages.get(0).startsWith("分类[99]下载失败:服务器返回 404"));
        assertEquals(0, questionCount());
        assertFalse(PreferenceUtil.getBoolean(app, "download_all_questions", false));
    }
}
