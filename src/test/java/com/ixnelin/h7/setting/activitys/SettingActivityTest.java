/*
 * Exercises the settings screen as opened from the device list: its rows start their screens,
 * logout clears the saved password and current user and unregisters the push client on the server,
 * and the update check either shows the change log, downloads the package and offers it for
 * install, or toasts when the installed version is already the latest. A cloud server runs for
 * each test, and waits go through NetAnswers.idleUntil so answers from background threads and
 * dialogs shown later are seen.
 */
package com.ixnelin.h7.setting.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;
import com.ixnelin.h7.common.views.UpdateDialog;
import com.ixnelin.h7.common.views.WarnDialog;
import com.ixnelin.h7.login.activitys.LoginActivity;
import com.ixnelin.h7.login.activitys.NetAnswers;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.utils.Constanst;
import com.ixnelin.h7.utils.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private CloudServer server;
    private H7Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        app = H7Application.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens Settings as the device list does. */
    private SettingActivity open() {
        // The from extra names the device list, as that screen sends it; every test opens Settings
        // this way.
        Intent intent = new Intent(app, SettingActivity.class).putExtra("from", "DeviceListActivity");
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static void click(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take the next click
    }

    /** The latest dialog once it is of this type and is showing (or, with closed, has closed again). */
    private static Dialog awaitDialog(final Class<? extends Dialog> type, final boolean closed) throws Exception {
        // The closed flag chooses which side of isShowing ends the wait: false waits for a showing
        // dialog of the type, true for one that has been dismissed again.
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing() != closed;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingActivity s = open();
        // With no user saved, the name row shows the not-logged-in text and the logout button
        // reads as login.
        assertEquals(s.getString(R.string.no_login), ((TextView) s.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(s.getString(R.string.login), ((Button) s.findViewById(R.id.btn_logout)).getText().toString());
        int[] rows = {R.id.item_system_setting, R.id.item_msg, R.id.item_about};
        Class<?>[] screens = {SystemSettingActivity.class, MessageCenterActivity.class, AboutActivity.class};
        // Rows and screens are paired by index; each click's started activity is taken off the
        // queue in turn and must be the matching screen.
        for (int i = 0; i < rows.length; i++) {
            click(s.findViewById(rows[i]));
            assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version row shows the label followed by the installed version name, which this test
        // expects to be 1.0.
        assertEquals(about.getString(R.string.about_version) + "1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about.findViewById(R.id.im_back));
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoutUnregistersPushAndClearsThePassword() throws Exception {
        // A saved user and password, and a client id recorded on the server beforehand, give
        // logout something to remove.
        app.mSp.edit().putString("sp_username", "alice").putString("sp_psw", "alice123").commit();
        HashMap<String, Object> params = NetUtils.getParamsMap("alice", null);
        params.put("clientType", "app");
        params.put("clientId", JPushInterface.getRegistrationID(app));
        params.put("extras", "0");
        assertTrue(NetUtils.get("appClient", params, ResultState.class).isSuccess());
        // Created after that registration, so the code 0 answer awaited below can only come from
        // the logout click.
        NetAnswers answers = new NetAnswers(app);

        SettingActivity s = open();
        assertEquals("alice", ((TextView) s.findViewById(R.id.tv_username)).getText().toString());
        click(s.findViewById(R.id.btn_logout));
        // appClientLogout answers success only when it removed a recorded client id
        assertTrue(((ResultState) answers.await(0)).isSuccess());
        // A second logout with the same parameters fails, which shows the click removed the client
        // id on the server.
        assertFalse(NetUtils.get("appClientLogout", params, ResultState.class).isSuccess());
        assertEquals("", app.mSp.getString("sp_psw", ""));
        // The username is kept while the password is cleared.
        assertEquals("alice", app.mSp.getString("sp_username", ""));
        assertEquals(null, app.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void updateCheckShowsTheChangeLogAndDownloadsThePackage() throws Exception {
        SettingActivity s = open();
        click(s.findViewById(R.id.item_check_update));
        // The dialog's tips text is the change log that comes with the newer version.
        WarnDialog warn = (WarnDialog) awaitDialog(WarnDialog.class, false);
        assertEquals("Faster device list; print fixes.", ((TextView) warn.findViewById(R.id.tv_tips)).getText().toString());
        click(warn.findViewById(R.id.btn_ok));

        awaitDialog(UpdateDialog.class, true); // the download dialog closes when the download ends
        // The install intent views the downloaded file with the package archive type, at
        // update.apk in the temp dir.
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Constanst.TEMP_DIR, "update.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("H7 1.1 package (stand-in)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void updateCheckComparesVersionsPartByPart() throws Exception {
        // Setting versionName on the package info makes the activity compare 1.0.5 against the
        // server's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.5";
        SettingActivity s = open();
        click(s.findViewById(R.id.item_check_update));
        // Either a toast or a warn dialog ends the wait, so a wrong outcome fails on the assert
        // instead of timing out.
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof WarnDialog;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarnDialog); // 1.1 is newer than 1.0.5
    }

    @Test
    public void updateCheckSaysNewestWhenTheVersionIsTheLatest() throws Exception {
        // Equal versions give a toast of the newest label, a colon and the version, and no warn
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        SettingActivity s = open();
        click(s.findViewById(R.id.item_check_update));
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(s.getString(R.string.been_newest) + ":1.1", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof WarnDialog);
    }
}
