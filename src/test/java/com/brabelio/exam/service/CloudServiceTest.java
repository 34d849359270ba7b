/*
 * Checks CloudService's timer. After creation, its first tick must log "CloudService->tick" under
 * tag "brabelio", which the test sees once the main looper has run it. Destroying the service must
 * cancel the timer field.
 */
package com.brabelio.exam.service;

import static com.brabelio.exam.TestSupport.assertCancelled;
import static com.brabelio.exam.TestSupport.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {

    @Test
    public void firstTickReachesHandlerOnMainThread() throws Exception {
        Robolectric.setupService(CloudService.class);
        // The main looper runs only on the test's thread, which is Robolectric's main thread.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ShadowLog records android.util.Log calls. Only an exact match on the message
                // counts.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("brabelio")) {
                    if (item.msg.equals("CloudService->tick")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void destroyCancelsTheTimer() {
        // create() runs onCreate and destroy() runs onDestroy. get() returns the same instance, so
        // its timer field is the one onDestroy should have cancelled.
        assertCancelled(Robolectric.buildService(CloudService.class).create().destroy().get().timer);
    }
}
