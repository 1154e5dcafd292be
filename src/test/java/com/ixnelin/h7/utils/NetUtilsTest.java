/*
 * Calls NetUtils against a cloud server started for each test and checks the server's rules as the
 * app sees them: login and registration, device lists for a user or for listed device numbers,
 * binding a device and changing its settings, sample queries over a time range, push client
 * registration and logout, and the update check with its download. Most calls go through the
 * synchronous NetUtils.get; the push helper uses executGet and waits for its broadcast. Helpers
 * build the parameter maps as the app's screens do.
 */
package com.ixnelin.h7.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelin.h7.common.bean.ResultUpdate;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.server.CloudServer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetUtils against the cloud server stand-in, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    /**
     * Milliseconds in an hour as a long, so products such as 400 * 24 * HOUR, about 3.5e10, are
     * computed in long and do not overflow int.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * The format the query sends startTime and endTime in; sample times come back with slashes and
     * are parsed with another format below.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null reply counts as failure, so a refusal without a body fails the check instead of
     * throwing.
     */
    private static boolean state(String url, HashMap<String, Object> params) {
        ResultState state = NetUtils.get(url, params, ResultState.class);
        return state != null && state.isSuccess();
    }

    /** The device list as DeviceListActivity reads it; null when the reply is not a list. */
    private static List<ResultGetDevice> devices(HashMap<String, Object> params) {
        try {
            return new Gson().fromJson(NetUtils.get("getDeviceInfor", params, false),
                    new TypeToken<ArrayList<ResultGetDevice>>() {
                    }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Linear search by device number; null when no device has it.
     */
    private static ResultGetDevice find(List<ResultGetDevice> list, String number) {
        for (ResultGetDevice device : list)
            if (device.getDeviceNumber().equals(number))
                return device;
        return null;
    }

    private ResultDeviceData data(String user, String psw, String number, String maddress, long start, long end) {
        HashMap<String, Object> params = NetUtils.getParamsMap(user, psw);
        params.put("deviceNumber", number);
        params.put("startTime", format.format(new Date(start)));
        params.put("endTime", format.format(new Date(end)));
        params.put("maddress", maddress);
        return NetUtils.get("getData", params, ResultDeviceData.class);
    }

    @Test
    public void loginAndRegister() {
        // Order matters: carol is unknown before addUser, known after it, and a second addUser
        // under the same name fails even with another password.
        assertTrue(state("checkUser", NetUtils.getParamsMap("alice", "alice123")));
        assertFalse(state("checkUser", NetUtils.getParamsMap("alice", "wrong")));
        assertFalse(state("checkUser", NetUtils.getParamsMap("carol", "pw1")));
        assertTrue(state("addUser", NetUtils.getParamsMap("carol", "pw1")));
        assertTrue(state("checkUser", NetUtils.getParamsMap("carol", "pw1")));
        assertFalse(state("addUser", NetUtils.getParamsMap("carol", "other")));
    }

    @Test
    public void deviceListOfUserAnonymousAndWrongPassword() {
        List<ResultGetDevice> list = devices(NetUtils.getParamsMap("alice", "alice123"));
        assertEquals(2, list.size());
        assertTrue(find(list, "A20001").isNormal());
        assertTrue(find(list, "A20002").isWarning());
        ResultGetDevice.RsBean humidity = find(list, "A20001").getHumidity();
        assertEquals("55.5", humidity.getData());
        assertEquals("湿度", humidity.getBname());

        // Without a user, the devices are looked up by the listed numbers; of the two asked for,
        // one comes back.
        HashMap<String, Object> anonymous = NetUtils.getParamsMap(null, null);
        anonymous.put("deviceNumber", "A20003,A99999");
        list = devices(anonymous);
        assertEquals(1, list.size());
        assertTrue(list.get(0).isOther());
        assertEquals(2, list.get(0).getTemperature().size());

        assertEquals(null, devices(NetUtils.getParamsMap("alice", "wrong")));
    }

    @Test
    public void requestDeviceBindsItToTheUser() {
        HashMap<String, Object> map = NetUtils.getParamsMap("alice", "alice123");
        map.put("deviceNumber", "A20004");
        map.put("authority", "set,get");
        // Any type entry getParamsMap put in the map is removed before the bind request.
        map.remove("type");
        assertTrue(state("requestDevice", map));
        assertNotNull(find(devices(NetUtils.getParamsMap("alice", "alice123")), "A20004"));

        // The same map is reused: an unknown number is refused, then a wrong password with a known
        // number is refused.
        map.put("deviceNumber", "A99999");
        assertFalse(state("requestDevice", map));
        map.put("password", "wrong");
        map.put("deviceNumber", "A20004");
        assertFalse(state("requestDevice", map));
    }

    /** The settings upload as DetailFragment sends it. */
    private static boolean set(String user, String psw, String number, String period, String maddress, String min, String max) {
        HashMap<String, Object> params = NetUtils.getParamsMap(user, psw);
        params.put("uploadPeriod", period);
        params.put("deviceNumber", number);
        params.put("maddress", maddress);
        params.put("min", min);
        params.put("max", max);
        return state("setDeviceInfor", params);
    }

    @Test
    public void setDeviceInforChangesTheNextList() {
        // A period of 20 with limits 2 to 4 is saved and returned in the next list, where the
        // device now reads as warning.
        assertTrue(set("alice", "alice123", "A20001", "20", "01", "2", "4"));
        ResultGetDevice device = find(devices(NetUtils.getParamsMap("alice", "alice123")), "A20001");
        assertEquals("20", device.getUploadPeriod());
        assertEquals("4", device.getTemperature().get(0).getMax());
        assertTrue(device.isWarning());

        // A min above the max (5 over 4) and a period of 61 are both refused.
        assertFalse(set("alice", "alice123", "A20001", "20", "01", "5", "4"));
        assertFalse(set("alice", "alice123", "A20001", "61", "01", "2", "4"));
        // bob may only read his device
        assertFalse(set("bob", "bob456", "A20003", "30", "01", "-25", "-5"));
    }

    @Test
    public void getDataReturnsTheSamplesInTheRange() throws Exception {
        long now = System.currentTimeMillis();
        ResultDeviceData result = data("alice", "alice123", "A20001", "01,02", now - 24 * HOUR, now);
        // samples every 3 hours, the last 5 minutes old: 8 per sensor in the last day
        assertEquals(16, result.getHs().size());
        SimpleDateFormat slashes = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long previous = 0;
        for (ResultDeviceData.HsBean hs : result.getHs()) {
            long time = slashes.parse(hs.getDateTime()).getTime();
            // Each time lies within the asked day, with 1 s allowed before the start because the
            // formatted start drops its milliseconds, and times never go backwards.
            assertTrue(time >= now - 24 * HOUR - 1000 && time <= now && time >= previous);
            previous = time;
        }
        // Index 15 is the last of the 16 samples; with both addresses asked for, the last entry
        // belongs to 02.
        ResultDeviceData.HsBean last = result.getHs().get(15);
        assertEquals("55.5", last.getVal());
        assertEquals("02", last.getMaddress());
        assertEquals("70", last.getMax());
        // Asking for address 01 alone halves the count to 8.
        assertEquals(8, data("alice", "alice123", "A20001", "01", now - 24 * HOUR, now).getHs().size());
    }

    @Test
    public void getDataRefusals() {
        long now = System.currentTimeMillis();
        // Every refusal comes back as an empty sample list rather than null: a range far in the
        // past, a start after the end, an unknown device, a device not in alice's list, a wrong
        // password and an unknown address.
        assertTrue(data("alice", "alice123", "A20001", "01", now - 400 * 24 * HOUR, now - 300 * 24 * HOUR).getHs().isEmpty());
        assertTrue(data("alice", "alice123", "A20001", "01", now, now - 24 * HOUR).getHs().isEmpty());
        assertTrue(data("alice", "alice123", "A99999", "01", now - 24 * HOUR, now).getHs().isEmpty());
        assertTrue(data("alice", "alice123", "A20003", "01", now - 24 * HOUR, now).getHs().isEmpty());
        assertTrue(data("alice", "wrong", "A20001", "01", now - 24 * HOUR, now).getHs().isEmpty());
        assertTrue(data("alice", "alice123", "A20001", "09", now - 24 * HOUR, now).getHs().isEmpty());
    }

    /** appClient / appClientLogout as BaseActivity sends them, answered by broadcast code 0. */
    private static ResultState push(String url, String user, String clientId) throws Exception {
        // Registers a receiver for the broadcast executGet sends, runs the request under code 0,
        // then polls up to 500 rounds of 10 ms, idling the main looper each round so the broadcast
        // is delivered; the receiver is removed before the checks so later calls get their own.
        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(NetUtils.BROCAST_DATA_CALLBACK));
        HashMap<String, Object> params = NetUtils.getParamsMap(user, null);
        params.put("clientType", "app");
        params.put("clientId", clientId);
        params.put("extras", "language:en,os:Android,clientversion:1.0");
        NetUtils.executGet(context, 0, url, params, ResultState.class);
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        context.unregisterReceiver(receiver);
        // If no broadcast came in time, got.get(0) throws and the test fails there.
        assertEquals(0, got.get(0).getIntExtra(NetUtils.BROCAST_EXTRA_CODE, -1));
        return (ResultState) got.get(0).getSerializableExtra(NetUtils.BROCAST_EXTRA_MODEL);
    }

    @Test
    public void pushClientRegisterAndLogout() throws Exception {
        // An unknown user cannot register; the first logout removes reg-1 and the second finds
        // nothing left to remove.
        assertTrue(push("appClient", "alice", "reg-1").isSuccess());
        assertFalse(push("appClient", "nobody", "reg-1").isSuccess());
        assertTrue(push("appClientLogout", "alice", "reg-1").isSuccess());
        assertFalse(push("appClientLogout", "alice", "reg-1").isSuccess());
    }

    @Test
    public void checkUpdateAndDownloadThePackage() throws Exception {
        // The update check takes no parameters, so the map is null.
        final ResultUpdate update = NetUtils.get("checkAppLatestVersion", null, ResultUpdate.class);
        assertEquals("1.1", update.getVersion());
        assertEquals("https://server.example/api/v1.6/apk/h7-1.1.apk", update.getDownloadAddress());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        final List<Integer> progress = new ArrayList<>();
        NetUtils.downloadFile(update.getDownloadAddress(), "update.apk", dir.getPath(), new NetUtils.IProgressListener() {
            @Override
            public void onProgressChanged(int persent) {
                progress.add(persent);
            }
        });
        // The progress list is read right after downloadFile returns, so the reports, ending at
        // 100, arrive before it returns.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(new File(dir, "update.apk").length() > 0);

        progress.clear();
        NetUtils.downloadFile("https://server.example/api/v1.6/apk/other.apk", "x.apk", dir.getPath(), new NetUtils.IProgressListener() {
            @Override
            public void onProgressChanged(int persent) {
                progress.add(persent);
            }
        });
        // An address the server does not serve reports -1 as the first progress value instead of
        // throwing.
        assertEquals(-1, (int) progress.get(0));

        final File notAFolder = new File(dir, "not-a-folder");
        assertTrue(notAFolder.createNewFile()); // no folder can be made under it
        // The target directory would sit under a plain file, so it cannot be made, and
        // downloadFile throws IOException.
        assertThrows(IOException.class, new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                NetUtils.downloadFile(update.getDownloadAddress(), "x.apk", new File(notAFolder, "apk").getPath(), null);
            }
        });
    }
}
