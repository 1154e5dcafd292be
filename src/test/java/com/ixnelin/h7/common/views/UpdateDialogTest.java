/*
 * Runs UpdateDialog against a real local HTTP server and against a closed port. The dialog
 * downloads on its own while the test runs the main looper until it closes, then checks the
 * progress bar, the installer intent, the saved file and how often the listener heard a cancel.
 */
package com.ixnelin.h7.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.utils.Constanst;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /**
     * Counts onCancelUpdate calls; JUnit makes a new instance per test, so each test starts at
     * zero.
     */
    private int cancels;

    private final BaseActivity.UpdateListener listener = new BaseActivity.UpdateListener() {
        @Override
        public void onUpdate(boolean hasUpdate) {
        }

        @Override
        public void onCancelUpdate() {
            cancels++;
        }
    };

    /**
     * Runs the main looper and sleeps 20 ms in turns, at most 500 times, giving the download about
     * 10 s of real time; fails if the dialog is still open after that.
     */
    private static void runUntilClosed(UpdateDialog d) throws InterruptedException {
        for (int i = 0; i < 500 && d.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(d.isShowing());
    }

    @Test
    public void downloadsTheApkThenOpensTheInstaller() throws Exception {
        // 25000 zero bytes, sent with a fixed content length of 25000.
        final byte[] apk = new byte[25000];
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/h7.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, apk.length);
                OutputStream os = ex.getResponseBody();
                os.write(apk);
                os.close();
            }
        });
        server.start();
        try {
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            UpdateDialog d = new UpdateDialog(a, "http://localhost:" + server.getAddress().getPort() + "/h7.apk", listener);
            d.show();
            runUntilClosed(d);
            assertEquals(100, d.pb.getProgress());
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The saved file must hold every byte the server sent.
            assertEquals(apk.length, new File(Constanst.TEMP_DIR, "update.apk").length());
            assertEquals(0, cancels);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerToastsAndCancels() throws Exception {
        // Binding and then closing a socket yields a port that nothing listens on, so the
        // connection fails.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close(); // nothing listens on the port any more
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialog d = new UpdateDialog(a, "http://localhost:" + port + "/h7.apk", listener);
        d.show();
        runUntilClosed(d);
        assertEquals(a.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // One cancel reaches the listener along with the failure toast.
        assertEquals(1, cancels);
    }
}
