/*
 * Drives the whole app inside Robolectric in one method. It seeds the categories, replays the
 * services the app started, waits for notices, opens the download screen and presses its button,
 * waits for the result, opens the notice list from the notification's intent and renders a
 * question. Each screen's text is printed and its PNG written under target/screens. The steps must
 * keep this order, since the notice list and the question read data that the earlier steps stored,
 * and the download and notice work end on other threads, so the run waits with waitFor instead of
 * reading results at once.
 */
package com.brabelio.exam;

import static com.brabelio.exam.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brabelio.exam.activity.DecompressionActivity;
import com.brabelio.exam.activity.NoticeListActivity;
import com.brabelio.exam.service.DownloadService;
import com.brabelio.exam.view.QuestionItemView;
import com.brabelio.lib.bean.Question;
import com.brabelio.lib.core.AppContext;
import com.brabelio.lib.dao.NoticeDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The start: runs the app in Robolectric as its host, against the content server stand-in and the
 * data in stubs/, and prints what its screens and notifications show. Not one of the tests:
 * run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final TestSupport.ContentServerRule contentServer = new TestSupport.ContentServerRule();
    /**
     * Robolectric has run the application's onCreate before start begins, which is why the
     * database is already open and the service starts are already queued when they are used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The host's part: the content server, and the categories that the wider app would sync.
        System.out.println("content server stand-in: http://localhost:"
                + contentServer.server.getAddress().getPort());
        // The categories come from stubs/categories.json as an array of objects with id and name;
        // each is inserted at the top level with parentId 0, where CategoryDao.getCategories(0)
        // finds it.
        JSONArray categories = new JSONArray(new String(
                Files.readAllBytes(new File(TestSupport.STUB_DATA, "categories.json").toPath()), "UTF-8"));
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            AppContext.getDatabase().execSQL("INSERT INTO app_category (id, name, parentId) VALUES (?, ?, 0)",
                    new Object[]{category.getInt("id"), category.getString("name")});
        }

        // Runs the services that the app started, as Android would.
        ShadowApplication host = shadowOf(app);
        // getNextStartedService takes one queued start per call and returns null once none remain,
        // so each service the app started is built, created and given one start command with flags
        // 0 and start id 1.
        for (Intent started; (started = host.getNextStartedService()) != null; ) {
            System.out.println("service started: " + started.getComponent().getShortClassName());
            // The class is loaded by the intent's component name, which is why the unchecked cast
            // is needed.
            Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started)
                    .create().startCommand(0, 1);
        }
        // Returns once app_notice holds at least one notice, so the notifications printed next
        // come after the fetch.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !NoticeDao.getNotices().isEmpty();
            }
        });
        // The last notification posted is kept, and its content intent is replayed later to open
        // the notice list as a tap would.
        Notification notice = printNotifications();

        // The service is set up directly and its binder registered for bindService, so the
        // screen's connection receives the binder that DecompressionActivity casts to
        // DownloadBinder.
        DownloadService download = Robolectric.setupService(DownloadService.class);
        host.setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                download.onBind(null));
        // The launch intent names the app's launcher activity, so the screen starts as it would
        // from the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DecompressionActivity screen = Robolectric.buildActivity(DecompressionActivity.class, launch).setup().get();
        // Robolectric delivers the connection as a task posted to the main thread; clicking before
        // idling would find binder still null and do nothing.
        shadowOf(Looper.getMainLooper()).idle(); // the screen's bindService connects
        System.out.println("pressing the download button");
        screen.findViewById(R.id.download_btn).performClick();
        final TextView messages = screen.findViewById(R.id.messages);
        // Waits for either the final completion message or any text containing the failure word,
        // which QuestionDownloadTask's error messages contain, so a failed download also ends the
        // wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = messages.getText().toString();
                return text.contains("全部解压完成") || text.contains("失败");
            }
        });
        System.out.println("DecompressionActivity shows:\n" + messages.getText());
        printNotifications();
        screenshot(screen.getWindow().getDecorView(), "decompression.png");

        // The PendingIntent is unwrapped to the Intent it was made from, so the list opens with
        // exactly what a tap would deliver.
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class,
                shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
        // NoticeListActivity sets a bare ListView as its content, so the list is the first child
        // of the content frame, and each item printed is one row's title and sub_title map.
        ListAdapter rows = ((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        System.out.println("NoticeListActivity lists:");
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + rows.getItem(i));
        }
        screenshot(list.getWindow().getDecorView(), "notice_list.png");

        // The download screen serves as context, so the question view is inflated with that
        // activity's theme.
        showQuestion(screen);
    }

    /** The first downloaded question in a QuestionItemView, answered with its first option. */
    private void showQuestion(Context context) throws Exception {
        // ORDER BY id LIMIT 1 picks the row with the lowest id; if the download stored nothing,
        // moveToFirst returns false and the reads that follow throw, ending the run there.
        Cursor row = AppContext.getDatabase().rawQuery(
                "SELECT typeId, subject, answers, questionAnswer, analysis FROM app_question ORDER BY id LIMIT 1", null);
        row.moveToFirst();
        Question question = new Question(row.getInt(0), row.getString(1), row.getString(2), row.getString(3),
                row.getString(4));
        row.close();
        QuestionItemView view = new QuestionItemView(context);
        view.setQuestion(question);
        view.setOnStatusChangeListener(new QuestionItemView.StatusChangeListener() {
            @Override
            public void onAnswerSubmitted(Question q, String inputAnswer) {
                System.out.println("QuestionItemView submitted " + inputAnswer + ", the answer is " + q.getQuestionAnswer());
            }

            @Override
            public void onMessage(String message) {
                System.out.println("QuestionItemView message: " + message);
            }

            @Override
            public void onWarning(String warningMsg) {
                System.out.println("QuestionItemView warning: " + warningMsg);
            }
        });
        System.out.println("QuestionItemView shows: " + ((TextView) view.findViewById(R.id.question_content)).getText());
        ViewGroup options = view.findViewById(R.id.radio_group);
        // performClick goes through the option's own click listener, as a tap would.
        options.getChildAt(0).performClick();
        // A view that was never attached to a window has zero width and height, and createBitmap
        // rejects a zero size, so the view is measured and laid out at exactly 480 by 480 pixels
        // first.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 480);
        screenshot(view, "question.png");
    }

    /**
     * Inflates each posted notification's content view and prints the text of those notice views
     * it has, so a layout lacking some of these ids just shows fewer fields. Returns the last
     * notification in getAllNotifications order, or null when there is none.
     */
    private Notification printNotifications() {
        Notification last = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            StringBuilder texts = new StringBuilder("notification:");
            View view = n.contentView.apply(app, null);
            for (int id : new int[]{R.id.notice_title, R.id.notice_sub_title, R.id.notice_time}) {
                TextView text = view.findViewById(id);
                if (text != null) {
                    texts.append(" [").append(text.getText()).append(']');
                }
            }
            System.out.println(texts);
            last = n;
        }
        return last;
    }

    private static void screenshot(View view, String name) throws Exception {
        // The bitmap takes the view's current size, so the view must already be laid out; PNG is
        // lossless, and the quality argument of 100 does not change it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // mkdirs creates target/screens on the first screenshot, and later calls find it already
        // there.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to " + file.getPath());
    }
}
