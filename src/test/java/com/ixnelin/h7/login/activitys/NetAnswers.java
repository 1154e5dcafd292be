package com.ixnelin.h7.login.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixnelin.h7.common.bean.BaseBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: keeps the last server answer NetUtils.executGet broadcasts for each request code, and
 * runs the main looper until background work has come back.
 */
public class NetAnswers extends BroadcastReceiver {

    private final Map<Integer, Serializable> answers = new HashMap<>();

    public NetAnswers(Context context) {
        context.registerReceiver(this, new IntentFilter("brocast_data_callback"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        answers.put(intent.getIntExtra("extra_code", -1), intent.getSerializableExtra("extra_model"));
    }

    /** The answer to the request with this code, once it has come. */
    public BaseBean await(final int code) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.containsKey(code);
            }
        });
        return (BaseBean) answers.get(code);
    }

    /** Runs the main looper until done holds, for at most 30 s (the machine may be busy). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
