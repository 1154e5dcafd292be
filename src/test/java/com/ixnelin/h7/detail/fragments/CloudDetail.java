package com.ixnelin.h7.detail.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.common.bean.User;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.detail.views.picker.WheelView;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.utils.NetUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test rule: the stand-in cloud server for each test, a signed-in user, and the detail screen
 * opened on one of the user's devices as the device list opens it.
 */
public class CloudDetail extends ExternalResource {

    CloudServer server;

    @Override
    protected void before() throws Exception {
        server = CloudServer.start(0);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs the user in and loads their device list as DeviceListActivity does. */
    ResultGetDevice device(String username, String password, String number) {
        User user = new User();
        user.setUsername(username);
        user.setPsw(password);
        ((H7Application) RuntimeEnvironment.getApplication()).setUser(user);
        String json = NetUtils.get("getDeviceInfor", NetUtils.getParamsMap(user), false);
        ArrayList<ResultGetDevice> devices = new Gson().fromJson(json,
                new TypeToken<ArrayList<ResultGetDevice>>() {
                }.getType());
        for (ResultGetDevice device : devices)
            if (device.getDeviceNumber().equals(number))
                return device;
        throw new AssertionError("no device " + number);
    }

    DeviceDetailActivity open(String username, String password, String number) {
        return open(device(username, password, number));
    }

    /** The screen last opened; leaving it takes it through pause, stop and destroy. */
    ActivityController<DeviceDetailActivity> screen;

    DeviceDetailActivity open(ResultGetDevice device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra("extra_device", device);
        screen = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background requests answer), at most 30 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.call())
            throw new AssertionError("timed out");
    }

    /**
     * Clicks a view and runs the main looper, which also lets ButterKnife take the next click (it
     * drops clicks until a posted task runs).
     */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** A tap (down and up in place) at a point of the view. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The wheels of the picker dialog on top, from left to right. */
    static List<WheelView> wheels() {
        List<WheelView> wheels = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        return wheels;
    }

    private static void collect(View view, List<WheelView> wheels) {
        if (view instanceof WheelView)
            wheels.add((WheelView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), wheels);
    }

    /** Clicks a view of the dialog on top. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }
}
