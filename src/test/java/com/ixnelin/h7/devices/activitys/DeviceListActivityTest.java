/*
 * Exercises DeviceListActivity end to end against a CloudServer, with a user signed in or not
 * through the app's shared preferences. When signed in, the list shows loggers saved under
 * sp_ble_devices plus the username first, then the devices the server returns. With no user it
 * shows the numbers kept by LocalDeviceUtils, or a placeholder when there are none. The click,
 * type and launch helpers let background work settle and idle the main looper before the rows are
 * read. addByTyping walks the add icon, the add sheet and manual entry, building each screen from
 * the intent the one before it recorded.
 */
package com.ixnelin.h7.devices.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnelin.h7.Background;
import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;
import com.ixnelin.h7.Touch;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.common.adapter.DeviceAdapter;
import com.ixnelin.h7.detail.activitys.BleDeviceDetailActivity;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.setting.activitys.SettingActivity;
import com.ixnelin.h7.utils.LocalDeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private CloudServer server;
    private H7Application app;
    /**
     * Kept so a test can pause and resume the same activity after launch.
     */
    private ActivityController<DeviceListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        Background.track();
        app = (H7Application) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheStoredLoggersThenTheUsersDevicesWithCounts() throws Exception {
        // Signing in is only a matter of writing the credentials into preferences before launch.
        signIn("alice", "alice123");
        storeLogger("alice");
        DeviceListActivity list = launch();

        // The stored logger B100001234 comes first, then A20001 and A20002 from the server.
        assertEquals(asList("B100001234", "A20001", "A20002"), rows(list));
        assertTrue(rowAt(list, 0) instanceof BleDevice);
        // The all tab counts all 3 rows, logger included; normal 2 and warn 1 split those three,
        // and invalid is 0.
        assertEquals(app.getString(R.string.all) + "  3", text(list, R.id.tv_all));
        assertEquals(app.getString(R.string.normal) + "  2", text(list, R.id.tv_normal));
        assertEquals(app.getString(R.string.warn) + "  1", text(list, R.id.tv_warn));
        assertEquals(app.getString(R.string.invalid) + "  0", text(list, R.id.tv_invalid));
        assertEquals(View.GONE, list.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void withNoUserTheLocalNumbersAreListedAndWithNoneThePlaceholder() throws Exception {
        // No user and nothing stored: the placeholder shows, the refresh view is hidden, and the
        // all tab has no count appended.
        DeviceListActivity list = launch();
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_no_data).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.xrefreshview_devices).getVisibility());
        assertEquals(app.getString(R.string.all), text(list, R.id.tv_all));

        LocalDeviceUtils.addDeviceNumber("A20003");
        // Relaunched so the new activity reads the number just stored.
        list = launch();
        assertEquals(asList("A20003"), rows(list));
        // A number kept only on the phone counts as invalid.
        assertEquals(app.getString(R.string.invalid) + "  1", text(list, R.id.tv_invalid));
    }

    @Test
    public void tabsAndSearchFilterTheList() throws Exception {
        signIn("alice", "alice123");
        DeviceListActivity list = launch();

        click(list, R.id.tv_warn);
        // Each tab both filters the rows and takes the selected state from the others.
        assertEquals(asList("A20002"), rows(list));
        assertTrue(list.findViewById(R.id.tv_warn).isSelected());
        assertFalse(list.findViewById(R.id.tv_all).isSelected());
        click(list, R.id.tv_normal);
        assertEquals(asList("A20001"), rows(list));
        click(list, R.id.tv_all);
        assertEquals(asList("A20001", "A20002"), rows(list));

        // The search matches names as well as numbers, ignoring case: "FRIDGE" finds A20002, named
        // Pharmacy fridge, and "a20001" finds A20001.
        type(list, "FRIDGE");
        assertEquals(asList("A20002"), rows(list));
        // With text in the box this icon clears it, and the full list comes back.
        click(list, R.id.im_search_or_delete);
        assertEquals("", ((EditText) list.findViewById(R.id.et_search)).getText().toString());
        assertEquals(asList("A20001", "A20002"), rows(list));
        type(list, "a20001");
        assertEquals(asList("A20001"), rows(list));
        // A status label typed in the box works as its tab.
        type(list, app.getString(R.string.warn));
        assertEquals(asList("A20002"), rows(list));
        assertTrue(list.findViewById(R.id.tv_warn).isSelected());
        assertFalse(list.findViewById(R.id.tv_all).isSelected());
    }

    @Test
    public void aReloadUnderATypedKeywordRecountsTheTabs() throws Exception {
        signIn("alice", "alice123");
        DeviceListActivity list = launch();
        // With "a2" typed, a logger is stored and the list pulled to refresh. The rows stay
        // filtered to A20001 and A20002, since B100001234 does not match. The tabs still count all
        // 3, logger included.
        type(list, "a2");
        storeLogger("alice");
        Touch.dragUp(list.findViewById(R.id.xrefreshview_devices), -300);
        Background.settle();
        assertEquals(asList("A20001", "A20002"), rows(list));
        assertEquals(app.getString(R.string.all) + "  3", text(list, R.id.tv_all));
        assertEquals(app.getString(R.string.normal) + "  2", text(list, R.id.tv_normal));
    }

    @Test
    public void aTapOpensTheDetailScreenOfItsKindAndBackTwiceIsNeeded() throws Exception {
        signIn("alice", "alice123");
        storeLogger("alice");
        DeviceListActivity list = launch();
        ShadowActivity shadow = shadowOf(list);
        ListView lv = (ListView) list.findViewById(R.id.lv_devices);

        // Row 0 is the stored logger and row 2 the second server device; each kind opens its own
        // detail screen with the row's object in extra_device.
        shadowOf(lv).performItemClick(0);
        Intent ble = shadow.getNextStartedActivity();
        assertEquals(BleDeviceDetailActivity.class.getName(), ble.getComponent().getClassName());
        assertEquals("B100001234", ((BleDevice) ble.getSerializableExtra("extra_device")).getDeviceNumber());
        shadowOf(lv).performItemClick(2);
        Intent cloud = shadow.getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), cloud.getComponent().getClassName());
        ResultGetDevice device = (ResultGetDevice) cloud.getSerializableExtra("extra_device");
        assertEquals("A20002", device.getDeviceNumber());
        assertEquals("Pharmacy fridge", device.getName());

        click(list, R.id.im_user_setting);
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // One press only warns; a second one more than a second later warns again.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        // 1100 ms passes, just over one second, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Both presses are consumed, as onKeyDown returns true, and neither finishes the screen.
        assertFalse(list.isFinishing());
    }

    @Test
    public void aTypedIdIsBoundAndShowsAfterPullToRefresh() throws Exception {
        signIn("alice", "alice123");
        DeviceListActivity list = launch();
        assertEquals(asList("A20001", "A20002"), rows(list));

        addByTyping(list, "A20004");

        // The new id is checked only after a pull-to-refresh reloads the list from the server.
        Touch.dragUp(list.findViewById(R.id.xrefreshview_devices), -300);
        Background.settle();
        assertEquals(asList("A20001", "A20002", "A20004"), rows(list));
    }

    @Test
    public void withNoUserATypedIdIsKeptOnThePhoneAndListed() throws Exception {
        DeviceListActivity list = launch();

        addByTyping(list, "A20003");

        assertEquals(asList("A20003"), LocalDeviceUtils.getDevice());
        // Pausing and resuming the same activity reloads the list from the phone's store, with no
        // relaunch.
        controller.pause().resume();
        Background.settle();
        assertEquals(asList("A20003"), rows(list));
        assertEquals(View.GONE, list.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void aServerRowWithADecimalBatteryAndBadHumidityShowsInAPlaceholdersView() throws Exception {
        DeviceListActivity list = launch();
        ViewGroup lv = (ViewGroup) list.findViewById(R.id.lv_devices);
        // A placeholder row shows a spinner over hidden content.
        BleDevice placeholder = new BleDevice(); // as BleAddActivity's rescan seeds its list
        placeholder.isShowPb = true;
        // Unquoted keys and single quotes parse, since Gson's fromJson reads leniently; the
        // battery is a decimal and the humidity data is empty.
        ResultGetDevice device = new Gson().fromJson("{deviceNumber:'A20009',name:'Odd',isOffline:'0',"
                + "humidity:{data:'',min:'30',max:'70'},battery:{data:'85.5'}}", ResultGetDevice.class);
        DeviceAdapter adapter = new DeviceAdapter(list, Arrays.asList(placeholder, device));

        // The placeholder's view is given as convertView for the real device. The recycled row
        // must show its content again, hide the spinner, and keep the empty humidity block hidden.
        View row = adapter.getView(1, adapter.getView(0, null, lv), lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_content).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pb_device_search).getVisibility());
        assertEquals("Odd", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ll_humidity).getVisibility());
    }

    /** The list's add icon, the sheet's manual entry, the typed id and its confirm, as a user does. */
    private void addByTyping(DeviceListActivity list, String id) throws Exception {
        click(list, R.id.im_add_device);
        Intent sheetIntent = shadowOf(list).getNextStartedActivity();
        // The sheet is built from the intent the list recorded, since Robolectric starts no
        // activity by itself.
        DeviceAddActivity sheet = Robolectric.buildActivity(DeviceAddActivity.class, sheetIntent).setup().get();
        click(sheet, R.id.ll_man_input);
        ShadowActivity.IntentForResult input = shadowOf(sheet).getNextStartedActivityForResult();
        // Manual entry is asked for with request code 0, which receiveResult hands back below.
        assertEquals(0, input.requestCode);
        ManInputAddActivity man = Robolectric.buildActivity(ManInputAddActivity.class, input.intent).setup().get();
        ((EditText) man.findViewById(R.id.et_device_id)).setText(id);
        click(man, R.id.tv_add_device);

        // Hands man's result code and intent to the sheet, as onActivityResult would receive them.
        shadowOf(sheet).receiveResult(input.intent, shadowOf(man).getResultCode(), shadowOf(man).getResultIntent());
        Background.settle();
        // Settle lets the binding or local save end; the idle then lets the sheet finish.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(sheet.isFinishing());
    }

    private void signIn(String username, String psw) {
        // commit writes the values synchronously, so they are in place before the activity reads
        // them.
        app.mSp.edit().putString("sp_username", username).putString("sp_psw", psw).commit();
    }

    /** A logger as the scan reads it (B1, id 1234, 5.00 °C within 2..8), saved as its detail screen saves it. */
    private void storeLogger(String username) {
        byte[] record = {2, 1, 6, 5, 9, 'M', '6', '0', '0', 19, (byte) 0xff, 0, 0, 'B', '1', 0, 0, 4, (byte) 0xd2,
                3, 80, 0, 5, 0, 8, 0, 2, 0};
        BleDevice logger = BleDevice.parseDevice(record);
        // Saved under "sp_ble_devices" plus the username, for example sp_ble_devicesalice, as a
        // JSON list holding this one logger.
        logger.setMac("00:11:22:33:44:66");
        app.mSp.edit().putString("sp_ble_devices" + username, new Gson().toJson(Collections.singletonList(logger))).commit();
    }

    private DeviceListActivity launch() throws Exception {
        controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // setup runs create, start and resume; settle then waits for the first load to fill the
        // list.
        Background.settle();
        return controller.get();
    }

    private static void click(android.app.Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Settling first lets background results post to the main looper before it is idled.
        Background.settle();
        // The search box's debounce and ButterKnife's click guard run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    private static void type(DeviceListActivity list, String text) {
        ((EditText) list.findViewById(R.id.et_search)).setText(text);
        // The same 300 ms as click, so the debounced search has run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    private static ResultGetDevice rowAt(DeviceListActivity list, int i) {
        // Logger rows also pass this cast, as the instanceof BleDevice check on this result shows.
        return (ResultGetDevice) ((ListView) list.findViewById(R.id.lv_devices)).getAdapter().getItem(i);
    }

    private static List<String> rows(DeviceListActivity list) {
        List<String> numbers = new ArrayList<>();
        ListView lv = (ListView) list.findViewById(R.id.lv_devices);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Collects each row's number in adapter order, so the assertions check order as well
            // as content.
            numbers.add(rowAt(list, i).getDeviceNumber());
        }
        return numbers;
    }

    private static List<String> asList(String... numbers) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, numbers);
        return list;
    }

    private static String text(DeviceListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }
}
