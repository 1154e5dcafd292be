/*
 * Test helper: a finger on a view, in the view's own coordinates; the main looper runs after each
 * gesture so the view can act on it.
 */
package com.ixnelin.h7;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

public final class Touch {

    private Touch() {
    }

    /** A short tap at x, half way down the view. */
    public static void tap(View view, float x) {
        move(view, x, view.getHeight() / 2f, x, view.getHeight() / 2f, 50);
    }

    /** A slow drag from the middle of the view, up by dy (down when negative); then 2 s pass. */
    public static void dragUp(View view, float dy) {
        move(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f - dy, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void move(View view, float x0, float y0, float x1, float y1, long millis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x1 != x0 || y1 != y0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
