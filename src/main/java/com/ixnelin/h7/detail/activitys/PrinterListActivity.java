/*
 * Lists the paired Bluetooth devices so the user can pick the printer. The chosen device's address
 * goes back to PrintActivity under EXTRA_DEVICE_ADDRESS with RESULT_OK; PrintActivity connects to
 * it. Leaving with back returns RESULT_CANCELED.
 */
package com.ixnelin.h7.detail.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrinterListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final List<String> mAddresses = new ArrayList<>();

    @Override
    protected void init() {
        setContentView(R.layout.activity_printer_list);
        setResult(Activity.RESULT_CANCELED);

        List<String> items = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off or missing there is no list of paired devices.
        Set<BluetoothDevice> paired = adapter != null ? adapter.getBondedDevices() : null;
        if (paired != null) {
            for (BluetoothDevice device : paired) {
                items.add(device.getName() + "\n" + device.getAddress());
                mAddresses.add(device.getAddress());
            }
        }
        ListView lvPrinters = (ListView) findViewById(R.id.lv_printers);
        lvPrinters.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        lvPrinters.setOnItemClickListener(this);
        findViewById(R.id.tv_no_printer).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
