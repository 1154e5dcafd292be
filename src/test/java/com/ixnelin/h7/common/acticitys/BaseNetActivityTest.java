/*
 * Checks that BaseNetActivity hands a network answer to onHttpCallback while the screen is resumed
 * and drops it once the screen is paused.
 */
package com.ixnelin.h7.common.acticitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixnelin.h7.common.bean.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseNetActivityTest {

    /**
     * Records each code passed to onHttpCallback, in order, so a test can compare the whole list.
     */
    public static class Host extends BaseNetActivity {
        final List<Integer> codes = new ArrayList<>();

        @Override
        protected void init() {
        }

        @Override
        protected void onHttpCallback(int code, BaseBean result) {
            codes.add(code);
        }
    }

    @Test
    public void netCallbackReachesTheResumedScreenOnly() {
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        Host host = c.get();
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // no network: NetUtils answers at once with the request's code

        host.registPush("user1");
        // Runs anything posted to the main thread, so a callback arriving after the call returns
        // is counted too.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0]", host.codes.toString());

        c.pause();
        host.unRegistPush("user1");
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry: the answer to unRegistPush came after pause and was not passed on.
        assertEquals("[0]", host.codes.toString());
    }
}
