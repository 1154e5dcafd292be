/*
 * Presents a sheet of ways to add a device, slid up from the bottom, and routes the user's choice.
 * QR scanning and Bluetooth hand off to other screens and close this one, while manual input
 * returns an ID through onActivityResult. That ID is either sent on to the Bluetooth flow or
 * registered with the server on a background task, which then closes the sheet. Every exit goes
 * through the overridden finish, so the sheet always slides out before the activity really ends.
 */
package com.ixnelin.h7.devices.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.LocalDeviceUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;

import java.util.HashMap;

public class DeviceAddActivity extends BaseActivity {

    @BindView(R.id.rl_content)
    RelativeLayout rlContent;

    @Override
    protected void init() {
        setContentView(R.layout.activity_device_add);
        // Must run after setContentView so rl_content can be found; both the entry animation here
        // and finish depend on rlContent being bound.
        ButterKnife.bind(this);
        //添加动画
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        rlContent.startAnimation(anim);
    }

    @OnClick({R.id.ll_qr_code, R.id.ll_man_input, R.id.ll_ble, R.id.im_back})
    public void onClick(View view) {
        // Reset on every tap; only the QR branch sets it back to true.
        isScanAdd = false;
        switch (view.getId()) {
            case R.id.ll_qr_code:
                //二维码
                scanCustomScanner();
                break;
            case R.id.ll_man_input:
                //手动输入
                startActivityForResult(new Intent(mContext, ManInputAddActivity.class), 0);
                break;
            case R.id.ll_ble:
                //蓝牙
                startActivity(BleAddActivity.class);
                // The sheet closes after handing over to the Bluetooth screen, so nothing comes
                // back to it.
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    boolean isScanAdd;// 用于判断是否为扫一扫添加

    /**
     * 启动自定义扫描界面
     */
        public void scanCustomScanner() {
            isScanAdd = true;
            Intent intent = new Intent(mContext,QRScannerAddActivity.class);
            intent.putExtra("extra_is_add",true);
            startActivity(intent);
            // The scanner is started as a plain activity, not for a result, so its outcome never
            // reaches onActivityResult here.
            finish();
        }
    @Override
    public void finish() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DeviceAddActivity.super.finish();
                // Replaces the default window exit transition with activity_fast_out after the
                // content has already slid away.
                overridePendingTransition(0, R.anim.activity_fast_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlContent.startAnimation(anim);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null unless the request code is the integrator's own, so the
        // manual input result (request code 0) falls through to the intent extra.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String deviceId = null;
        if (result != null) {
            deviceId = result.getContents();
            LogUtil.logE(TAG + "  " + deviceId);
        } else if (data != null) {
            deviceId = data.getStringExtra("extra_device_id");
        }
        // With no ID (no data, or no extra_device_id), the sheet just closes.
        if (deviceId == null) {
            finish();
        } else if (deviceId.startsWith("B")) {
            Intent intent = new Intent(mContext, BleAddActivity.class);
            intent.putExtra("extra_device_id", deviceId);
            startActivity(intent);
            finish();
        } else {
            addDevice(deviceId);
        }

    }

    /**
     * 添加设备
     *
     * @param deviceId
     */
    private void addDevice(String deviceId) {
        new AddDeviceTask(deviceId).execute();

    }
    /**
     * Runs the network request off the main thread and handles the outcome back on it; as an inner
     * class it holds the activity and finishes it when done.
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

            // Starts from the common request parameters for the current user, adds the device
            // number and the set,get authority, and drops the type entry before calling
            // requestDevice.
            HashMap<String, Object> map = NetUtils.getParamsMap(mApp.getCurrentUser());
            map.put("deviceNumber", deviceId);
            map.put("authority", "set,get");
            map.remove("type");
            boolean result = false;
            ResultState state = NetUtils.get(WebUrlConfig.URL_ADD_DEVICE, map, ResultState.class);
            // A null state, meaning no usable response, counts as failure just like an
            // unsuccessful one.
            if (state != null && state.isSuccess()) {
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            hideLoading();

            if (success) {
                // The number is also recorded locally only when there is no user.
                if(mApp.getCurrentUser() == null){
                    LocalDeviceUtils.addDeviceNumber(deviceId);
                    LogUtil.logTemp(TAG+"  匿名用户，设备添加到本地："+deviceId);
                }
            } else {
                DialogUtils.showLongToast(mContext, getString(R.string.add_device_failed) + "," + getString(R.string.invalid_id) + deviceId);
            }
            // Closes the sheet whether the request succeeded or failed, after any toast has been
            // shown.
            DeviceAddActivity.this.finish();
        }

    }
}
