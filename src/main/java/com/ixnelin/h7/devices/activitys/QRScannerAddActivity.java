package com.ixnelin.h7.devices.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.ResultPoint;
import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.LocalDeviceUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.HashMap;
import java.util.List;

/**
 * The QR scanner, a capture screen of the zxing library. Started through IntentIntegrator (the
 * waybill and box rows of the BLE detail), it hands the code back as the library's own capture
 * screen does. Started with "extra_is_add" from the add sheet, which closes behind it, it adds the
 * scanned id itself, as DeviceAddActivity adds a typed one: an id starting with "B" opens
 * BleAddActivity to find that logger, any other id is bound through requestDevice.
 */
public class QRScannerAddActivity extends BaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void init() {
        setContentView(R.layout.activity_qr_scanner);
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), null);
        if (getIntent().getBooleanExtra("extra_is_add", false)) {
            barcodeScannerView.decodeSingle(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {
                    addDevice(result.getText());
                }

                @Override
                public void possibleResultPoints(List<ResultPoint> resultPoints) {
                }
            });
        } else {
            capture.decode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private void addDevice(String deviceId) {
        LogUtil.logE(TAG + "  " + deviceId);
        if (deviceId.startsWith("B")) {
            Intent intent = new Intent(mContext, BleAddActivity.class);
            intent.putExtra("extra_device_id", deviceId);
            startActivity(intent);
            finish();
        } else {
            new AddDeviceTask(deviceId).execute();
        }
    }

    /**
     * Binds the scanned id to the user (set,get authority, no type); an anonymous user also keeps
     * it on the phone. The scanner closes either way.
     */
    class AddDeviceTask extends AsyncTask<Void, Void, Boolean> {

        private String deviceId;

        AddDeviceTask(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> map = NetUtils.getParamsMap(mApp.getCurrentUser());
            map.put("deviceNumber", deviceId);
            map.put("authority", "set,get");
            map.remove("type");
            ResultState state = NetUtils.get(WebUrlConfig.URL_ADD_DEVICE, map, ResultState.class);
            return state != null && state.isSuccess();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            hideLoading();
            if (success) {
                if (mApp.getCurrentUser() == null) {
                    LocalDeviceUtils.addDeviceNumber(deviceId);
                }
            } else {
                DialogUtils.showLongToast(mContext, getString(R.string.add_device_failed) + "," + getString(R.string.invalid_id) + deviceId);
            }
            finish();
        }
    }
}
