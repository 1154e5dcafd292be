package com.ixnelin.h7.detail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The location tab: the device's own position on the map, or the phone's when it reports none.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

    @Rule
    public final CloudDetail cloud = new CloudDetail();

    private static LocationFragment showLocation(DeviceDetailActivity activity) {
        CloudDetail.click(activity.findViewById(R.id.ll_location));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof LocationFragment)
                return (LocationFragment) fragment;
        throw new AssertionError("no location page");
    }

    @Test
    public void marksTheDevicesConvertedPositionAndLeavesTheAddressWhenGeocodingFails() {
        DeviceDetailActivity activity = cloud.open("alice", "alice123", "A20001");
        showLocation(activity);
        List<Marker> markers = ((MapView) activity.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        LatLng point = markers.get(0).getPosition();
        // GPS 22.543096, 114.057865 moved onto the map's coordinates: a few hundred metres off.
        assertNotEquals(22.543096, point.latitude, 1e-4);
        assertEquals(22.543096, point.latitude, 0.01);
        assertEquals(114.057865, point.longitude, 0.01);
        // AMap's servers can't be reached: no address and no time come.
        assertEquals(activity.getString(R.string.address_unknown), ((TextView) activity.findViewById(R.id.tv_address)).getText());
    }

    @Test
    public void withoutAPositionTheLocationClientRuns() throws Exception {
        ResultGetDevice device = cloud.device("alice", "alice123", "A20001");
        JsonObject json = new Gson().toJsonTree(device).getAsJsonObject();
        json.remove("lat");
        json.remove("lng");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra("extra_device", new Gson().fromJson(json, ResultGetDevice.class));
        DeviceDetailActivity activity = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        final LocationFragment fragment = showLocation(activity);
        // AMap starts its client on a thread of its own.
        CloudDetail.waitFor(() -> fragment.mlocationClient.isStarted());
        assertEquals(0, ((MapView) activity.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());

        // Back on the detail tab the page is taken down and the client with it.
        CloudDetail.click(activity.findViewById(R.id.ll_detail));
        assertNull(fragment.mlocationClient);
    }
}
