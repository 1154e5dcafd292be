/*
 * Drives LoginActivity through its username and password fields and its login and register
 * buttons, against a cloud server started before each test and stopped after it. Server answers
 * come back by broadcast from background work, so the tests wait either for a request code through
 * NetAnswers or for a toast, running the main looper as they poll. Only then do they check the
 * saved preferences, the current user, the next started activity and whether the screen is
 * finishing.
 */
package com.ixnelin.h7.login.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private CloudServer server;
    private H7Application app;
    private NetAnswers answers;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        app = H7Application.getInstance();
        // Registered in setUp, before any click, so that an answer broadcast quickly is still
        // recorded.
        answers = new NetAnswers(app);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills both fields and clicks the given button, so one helper serves login and register; an
     * empty field is refused at once, but a server answer has to be awaited afterwards.
     */
    private void submit(String username, String psw, int button) {
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(psw);
        login.findViewById(button).performClick();
    }

    /**
     * Ends as soon as any toast exists, so ShadowToast.reset must come before it whenever an
     * earlier toast would otherwise end the wait at once.
     */
    private void awaitToast() throws Exception {
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void loginStoresTheUserRegistersPushAndOpensTheDeviceList() throws Exception {
        submit("alice", "alice123", R.id.btn_login);
        // Waiting on code 1, the code the login answer is broadcast under, runs the main looper
        // until that answer is delivered; the preference and current-user checks below rely on it.
        assertTrue(((ResultState) answers.await(1)).isSuccess());
        SharedPreferences sp = app.mSp;
        assertEquals("alice", sp.getString("sp_username", ""));
        assertEquals("alice123", sp.getString("sp_psw", ""));
        assertEquals("alice", app.getCurrentUser().getUsername());
        // code 0: the server's answer to appClient, a success once it has recorded the client id
        assertTrue(((ResultState) answers.await(0)).isSuccess());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("com.ixnelin.h7.devices.activitys.DeviceListActivity", next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefusedAndStays() throws Exception {
        submit("alice", "", R.id.btn_login);
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        // The empty-field toast came without a request, so it is read directly and then cleared so
        // it cannot end the next wait.
        ShadowToast.reset();

        submit("alice", "wrong", R.id.btn_login);
        awaitToast();
        assertEquals(login.getString(R.string.login_refused), ShadowToast.getTextOfLatestToast());
        // A refused login saves no password, so getString falls back to its empty default.
        assertEquals("", app.mSp.getString("sp_psw", ""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerAddsTheAccountAndLogsIn() throws Exception {
        submit("carol", "carol789", R.id.btn_register);
        // Code 2 is the code the register answer is broadcast under.
        assertTrue(((ResultState) answers.await(2)).isSuccess());
        assertEquals("carol", app.getCurrentUser().getUsername());
        assertTrue(login.isFinishing());

        // a second account under the same name is refused
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new activity is needed because the first one is finishing after the successful
        // register.
        submit("carol", "other", R.id.btn_register);
        awaitToast();
        assertEquals(login.getString(R.string.register_refused), ShadowToast.getTextOfLatestToast());
    }
}
