/*
 * run fetches the category's package, reports onStart once it has arrived, gunzips it and parses
 * it into Question beans, reports them through onQuestionList, then replaces the category's rows
 * in one transaction and reports onComplete. A failure at any step ends in onError naming the
 * category, and no later callback follows it.
 */
package com.brabelio.lib.api.task;

import com.brabelio.lib.bean.Question;
import com.brabelio.lib.bean.QuestionList;
import com.brabelio.lib.core.AppContext;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Downloads one category's question package (gzip-compressed JSON), unpacks it and stores its
 * questions in app_question in place of those the category had.
 */
public class QuestionDownloadTask extends ApiTask {

    public interface Listener {
        void onQuestionList(QuestionList questionList, int count, int pagecount);

        void onStart(String msg);

        void onError(String msg);

        void onComplete();
    }

    private final int categoryId;
    private Listener listener;

    public QuestionDownloadTask(AppContext appContext, int categoryId) {
        super(appContext);
        this.categoryId = categoryId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void run() {
        try {
            // A failed request throws before onStart is posted, so for a server or network error
            // the listener sees only onError.
            byte[] pack = get("/question/download?categoryId=" + categoryId);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart("开始解压");
                }
            });
            // The unpacked body must be a JSON array of objects; typeId and subject are required,
            // and the other fields become the empty string when missing.
            JSONArray array = new JSONArray(new String(
                    readAll(new GZIPInputStream(new ByteArrayInputStream(pack))), "UTF-8"));
            final List<Question> questions = new ArrayList<Question>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                questions.add(new Question(o.getInt("typeId"), o.getString("subject"),
                        o.optString("answers"), o.optString("questionAnswer"), o.optString("analysis")));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // This is posted before the rows are saved, so the list can arrive while the
                    // old rows are still stored, and a failed save then posts onError after it.
                    // count is the number of questions, and the page count is always 1.
                    listener.onQuestionList(new QuestionList(questions), questions.size(), 1);
                }
            });
            save(questions);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("分类[" + categoryId + "]下载失败:" + e.getMessage());
                }
            });
        }
    }

    private void save(List<Question> questions) {
        SQLiteDatabase db = AppContext.getDatabase();
        // The delete and the inserts share one transaction: if any statement throws,
        // endTransaction runs without setTransactionSuccessful and rolls back, so the category
        // keeps its old questions.
        db.beginTransaction();
        try {
            // Every inserted row takes categoryId as its catId, so the next download of the same
            // category deletes exactly these rows.
            db.execSQL("DELETE FROM app_question WHERE catId = ?", new Object[]{categoryId});
            for (Question q : questions) {
                db.execSQL("INSERT INTO app_question (catId, typeId, subject, answers, questionAnswer, analysis)"
                                + " VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{categoryId, q.getTypeId(), q.getSubject(), q.getAnswers(),
                                q.getQuestionAnswer(), q.getAnalysis()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
