/*
 * Test helper: runs the app's AsyncTasks on a real background pool while counting them, so a test
 * (or StartApp) can wait until every request the screen sent has come back and been shown.
 */
package com.ixnelin.h7;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Background {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private Background() {
    }

    /** From now on (until Robolectric resets it after the test) AsyncTasks are counted. */
    public static void track() {
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            RUNNING.incrementAndGet();
            POOL.execute(() -> {
                try {
                    command.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until no task is running and their results are handled (at most 15 s). */
    public static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (RUNNING.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (RUNNING.get() == 0) {
                    return;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("background tasks still running after 15 s");
            }
            Thread.sleep(20);
        }
    }
}
