/*
 * Shared helpers for the Robolectric tests. ContentServerRule starts the local content server on
 * stubs/data before each test and writes its address into app_config, so the app's requests during
 * the test reach it. waitFor drains the main looper until a condition holds. assertCancelled
 * checks a java.util.Timer by trying to schedule on it.
 */
package com.brabelio.exam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabelio.lib.core.AppContext;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * What the tests and the start share: the content server stand-in, waiting for the app's work, and
 * checking that a timer stopped.
 */
public final class TestSupport {

    /**
     * A relative path, so it resolves against the working directory the tests run from. That
     * directory must contain stubs/data.
     */
    public static final File STUB_DATA = new File("stubs/data");

    private TestSupport() {
    }

    /** Runs the stand-in on a free port with stubs/data around each test, the app pointed at it. */
    public static class ContentServerRule extends ExternalResource {
        public HttpServer server;

        @Override
        protected void before() throws Exception {
            server = ContentServer.start(STUB_DATA, 0);
            AppContext.getDatabase().execSQL("INSERT INTO app_config (config_name, config_value) VALUES (?, ?)",
                    new Object[]{"api_url", "http://localhost:" + server.getAddress().getPort()});
        }

        @Override
        protected void after() {
            // ExternalResource calls after() even when the test fails, so a server never outlives
            // its test. The argument 0 stops it without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Runs the main looper until condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 10000 ms. Robolectric's main looper runs posted tasks only
        // when idled, so each round first runs whatever the app's background work has posted, then
        // asks the condition.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Fails unless timer was cancelled, as then it refuses new tasks. */
    public static void assertCancelled(Timer timer) {
        try {
            // A cancelled java.util.Timer throws IllegalStateException from schedule, which the
            // empty catch accepts. fail throws AssertionError, which that catch does not swallow,
            // so a live timer fails the test.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException expected) {
        }
    }
}
