/*
 * Lists nearby BLE devices whose advertised name contains "m600" and opens the detail screen for
 * the one tapped. A registered IBleCallBack receives each scan result, parses its scan record into
 * a BleDevice and adds it to mDevices, which backs the DeviceAdapter; updateLabel then refreshes
 * the count and the list on the UI thread. When started with an "extra_device_id" extra, the
 * screen runs in rescan mode: the list is seeded with a placeholder holding only that device
 * number, and only an advert with the same number replaces it. Scanning starts in onResume when
 * Bluetooth is on, stops in onPause, and the button toggles it.
 */
package com.ixnelin.h7.devices.activitys;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.BleHelper;
import com.ixnelin.h7.ble.CONNECTION_STATE;
import com.ixnelin.h7.ble.IBleCallBack;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.common.adapter.DeviceAdapter;
import com.ixnelin.h7.detail.activitys.BleDeviceDetailActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.LogUtil;

import java.util.ArrayList;

/*
 *@描述：添加ble设备
 */

public class BleAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.tv_device_num)
    TextView tvDeviceNum;
    @BindView(R.id.lv_devices)
    ListView lvDevices;
    @BindView(R.id.btn_ctl)
    Button btnCtl;

    //当前的页面是否是重新扫描设备进来
    boolean isScanAddDevice;
    //是否正在扫描
    private boolean isScanning;
    private DeviceAdapter mAdapter;
    /**
     * Shared by the adapter and the scan callback; its entries are BleDevice instances, which are
     * cast back when read.
     */
    private ArrayList<ResultGetDevice> mDevices;

    BleHelper mBleHelper;

    @Override
    protected void init() {
        setContentView(R.layout.activity_device_add_ble);
        ButterKnife.bind(this);
        mDevices = new ArrayList<>();

        // A non-empty id switches the screen to rescan mode. The placeholder has no name or MAC,
        // so onItemClick ignores it until a matching scan result replaces it.
        String deviceId = getIntent().getStringExtra("extra_device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            //重新扫描
            BleDevice device = new BleDevice();
            device.setDeviceNumber(deviceId);
            mDevices.add(device);
            isScanAddDevice = true;
        }

        mAdapter = new DeviceAdapter(this, mDevices);
        lvDevices.setAdapter(mAdapter);
        lvDevices.setOnItemClickListener(this);

        tvDeviceNum.setText(getString(R.string.search_device_num) + "0");

        mBleHelper = BleHelper.getInstance(mContext);
        // The callback stays registered until onDestroy.
        mBleHelper.registListener(bleCallBack);
        if (isScanAddDevice) {
            startScan();
        }
    }

    /**
     * Posted to the UI thread because it is called from the scan callback. The count shown is the
     * full list size, which in rescan mode is the single matched entry.
     */
    private void updateLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lvDevices.setVisibility(View.VISIBLE);
                tvDeviceNum.setText(getString(R.string.search_device_num) + mDevices.size());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without Bluetooth no scan is started here; a dialog is shown instead.
        if (!AppUtils.isBluetoothEnabled()){
            showBleOpenDialog();
        }else{
            startScan();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        stopScan(false);
    }

    /**
     * Normal mode clears earlier results before scanning. Rescan mode keeps the placeholder and
     * turns on its isShowPb flag in place of the loading overlay.
     */
    private void startScan(){
        setScanStatus();
        if(!isScanAddDevice){
            mDevices.clear();
        }else{
            if(mDevices.size() > 0){
                ((BleDevice)mDevices.get(0)).isShowPb = true;
            }
        }
        // The count is reset to 0 even in rescan mode, where the list still holds the placeholder;
        // the next updateLabel corrects it.
        tvDeviceNum.setText(getString(R.string.search_device_num) + "0");
        mAdapter.notifyDataSetChanged();
        mBleHelper.scanBleDevice();
    }
    private void setScanStatus() {
        isScanning = true;
        if(!isScanAddDevice){
            // Rescan mode shows no loading overlay; the first entry's isShowPb flag marks progress
            // instead.
            showLoading(true);
        }
        btnCtl.setText(R.string.stop);
    }

    private void setStopScanStatus() {
        // The size check guards the cast and the get on an empty list.
        if(isScanAddDevice && mDevices.size() > 0){
            ((BleDevice)mDevices.get(0)).isShowPb = false;
        }
        isScanning = false;
        hideLoading();
        btnCtl.setText(R.string.scan);
    }
    /**
     * isWaitFinish is passed straight to BleHelper.stopScan: it is false on pause and true from
     * the button.
     */
    private void stopScan(boolean isWaitFinish){
        setStopScanStatus();
        mBleHelper.stopScan(isWaitFinish);
        mAdapter.notifyDataSetChanged();
    }

    IBleCallBack bleCallBack = new IBleCallBack() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Adverts with no name, or whose lowercased name lacks "m600", are dropped. For
            // example, "M600-A" passes and "X100" does not.
            if(device.getName() == null || !device.getName().toLowerCase().contains("m600")){
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Builds a hex dump of the record for the log line below; for example, bytes 0x02 0x01
            // give "2 1 ".
            for(byte b : scanRecord){
                sb.append(String.format("%x ", b));
            }
            // Records of 28 bytes or fewer are skipped before BleDevice.parseDevice reads them.
            if(scanRecord.length <= 28) return;
            BleDevice bleDevice = BleDevice.parseDevice(scanRecord);
            bleDevice.setName(device.getName());
            bleDevice.setMac(device.getAddress());

            LogUtil.logE("名称："+ device.getName() + "    扫描到数据：" + sb.toString());
            LogUtil.logE("设备：" + bleDevice);

            // In rescan mode only an advert whose device number equals the first entry's is kept.
            // It replaces that entry, so the list stays at one item.
            if(isScanAddDevice){
                //重新扫描的设备
                if(mDevices.size() > 0 && ((BleDevice)mDevices.get(0)).getDeviceNumber().equals(bleDevice.getDeviceNumber())){
                    mDevices.remove(0);
                }else{
                    return;
                }
                mDevices.add(bleDevice);
            }else{
                // A device that is already listed, by BleDevice equality, is put back at its old
                // index, so repeat adverts refresh its data without reordering the list; new
                // devices are appended.
                if(mDevices.contains(bleDevice)){
                    int position = mDevices.indexOf(bleDevice);
                    mDevices.remove(bleDevice);
                    mDevices.add(position, bleDevice);
                }else{
                    mDevices.add(bleDevice);
                }
            }
            updateLabel();
        }

        @Override
        public void handleLeData(byte[] data) {

        }

        @Override
        public void onBleStateChanged(CONNECTION_STATE state) {
            // The helper can end a scan on its own, so the button, loading state and the rescan
            // entry's progress indicator are reset here as well as in stopScan.
            if(state == CONNECTION_STATE.STOP_SCAN){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStopScanStatus();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBleHelper.unRegistListener(bleCallBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDevices directly because the adapter was built on the same list.
        BleDevice device = (BleDevice) mDevices.get(position);
        if(device.getName() == null || device.getMac() == null){
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mContext, BleDeviceDetailActivity.class);
        intent.putExtra("extra_device", device);
        startActivity(intent);
        // The screen finishes after opening the detail view, so going back does not return to this
        // list.
        finish();
    }

    @OnClick({R.id.btn_ctl, R.id.im_back})
    public void onClick(View v) {
        if(v.getId() == R.id.btn_ctl){
            // isScanning is also cleared when the helper reports STOP_SCAN, so after the helper
            // ends a scan, the next click starts a new one.
            if (isScanning) {
                stopScan(true);
            } else {
                startScan();
            }
        }else if(v.getId() == R.id.im_back){
            finish();
        }
    }
}
