/*
 * Subclasses implement run, which submit executes on a shared thread pool, and use post to hand
 * listener calls back through a Handler on the app's main Looper. get builds the URL from the
 * configured base and a path, reads the whole body through readAll, and throws IOException for any
 * status other than 200, so a subclass can treat every exception as failure.
 */
package com.brabelio.lib.api.task;

import android.os.Handler;

import com.brabelio.lib.core.AppContext;
import com.brabelio.lib.dao.ConfigDao;
import com.brabelio.lib.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the content server, made off the main thread, whose results go to the main
 * thread. The server's address is the app_config value "api_url", by default the content server
 * on this machine.
 */
abstract class ApiTask {

    static final String DEFAULT_API_URL = "http://localhost:8765";
    /**
     * Shared by all tasks; a cached pool starts a new thread whenever none is idle, so tasks
     * submitted together do not wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler;

    ApiTask(AppContext appContext) {
        mainHandler = new Handler(appContext.getMainLooper());
    }

    public void submit() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiTask.this.run();
            }
        });
    }

    /** Runs off the main thread. */
    abstract void run();

    final void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The body of the server's answer to path, which must be 200 OK.
     */
    static byte[] get(String path) throws IOException {
        String base = ConfigDao.getValue("api_url");
        // A null or empty api_url falls back to the default base. The path is appended unchanged,
        // so it must begin with a slash, as in "/notice/list?after=0".
        URL url = new URL((StringUtil.isEmpty(base) ? DEFAULT_API_URL : base) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("服务器返回 " + connection.getResponseCode());
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; with a non-empty buffer
        // it never returns 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
