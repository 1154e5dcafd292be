/*
 * Shows one Bluetooth LE temperature recorder in three tabs and drives its exchange over the
 * shared BleHelper connection. On resume it connects to the device's MAC. A CONNECTED callback
 * saves the device, and one second later the config request starts a chain: config page 1 requests
 * goods info, the final goods-info page requests real-time temperature and, 500 ms later,
 * temperature detail. A full read reuses the temperature-detail reply, then gathers MSG_GET_TEM
 * records until MSG_END_DATA and stamps each with a time. Boolean flags record which replies
 * arrived, handler-posted runnables report stalls, and SendConfigTask writes back only the edited
 * fields that differ.
 */
package com.ixnelin.h7.detail.activitys;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.BleHelper;
import com.ixnelin.h7.ble.BlePackUtils;
import com.ixnelin.h7.ble.CONNECTION_STATE;
import com.ixnelin.h7.ble.IBleCallBack;
import com.ixnelin.h7.ble.bean.BleConfigBean;
import com.ixnelin.h7.ble.bean.BleDataBean;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.ble.bean.BlePack;
import com.ixnelin.h7.common.views.WarnDialog;
import com.ixnelin.h7.detail.fragments.BleDataFragment;
import com.ixnelin.h7.detail.fragments.BleDetailFragment;
import com.ixnelin.h7.detail.fragments.LocationFragment;
import com.ixnelin.h7.detail.views.NoScrollViewPager;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.HexUtil;
import com.ixnelin.h7.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fields and helpers used but not declared here, such as mDevice, mFragments, mHandler, mSp, mApp,
 * showLoading and hideLoading, come from the DeviceDetailActivity hierarchy.
 */
public class BleDeviceDetailActivity extends DeviceDetailActivity implements OnClickListener {

    @BindView(R.id.im_more)
    ImageView imMore;
    @BindView(R.id.ll_tab)
    LinearLayout llTab;
    @BindView(R.id.vp_pages)
    NoScrollViewPager vpPage;
    @BindView(R.id.ll_detail)
    LinearLayout llDetail;
    @BindView(R.id.ll_data)
    LinearLayout llData;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    BleDetailFragment mDetailFragment;
    BleDataFragment mDataFragment;
    LocationFragment mLocationFragment;
    /**
     * The same object as mDevice, cast. Incoming packets parse into its configBean and
     * temDetailBean, and SendConfigTask replaces it with a copy of mCopyDevice.
     */
    BleDevice mBleDevice;
    PopupWindow mPopMenu;
    BleHelper mBleHelper;
    /**
     * Created on first need in showReconnectDialog and reused afterwards.
     */
    WarnDialog dialog;//断连接提示
    /**
     * Set first in onDestroy so that a dialog dismissed during teardown does not offer a
     * reconnect.
     */
    boolean isDestroy;
    /**
     * Records gathered during a full read, in arrival order. getAllDeviceData swaps in a new empty
     * list, and an empty list makes selectData start a read.
     */
    ArrayList<BleDataBean> mAllDatas = new ArrayList<>();
    BleDevice mCopyDevice; //要复制的新设备
    /**
     * True from getAllDeviceData until the end packet, the timeout or a disconnect. While true,
     * MSG_GET_TEM packets are stored as records instead of live values, and onDismiss skips the
     * reconnect dialog.
     */
    private boolean isGetAllData;
    /**
     * Cleared in startGetConfig and set once config page 0x01 has been handled.
     */
    boolean isGetBaseConfig;


    public void setCopyDevice(BleDevice newDevice) {
        this.mCopyDevice = newDevice;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_device_detail);
        ButterKnife.bind(this);
        // The activity only works with a BleDevice extra; any other value or a missing extra ends
        // startup with an exception.
        mDevice = (ResultGetDevice) getIntent().getSerializableExtra("extra_device");
        if (mDevice == null || !(mDevice instanceof BleDevice)) {
            throw new RuntimeException("设备信息有误:" + mDevice);
        }
        mBleDevice = (BleDevice) mDevice;

        imMore.setVisibility(View.VISIBLE);

        mDataFragment = new BleDataFragment();
        mDetailFragment = new BleDetailFragment();
        mLocationFragment = new LocationFragment();

        // The order added here fixes the pager indexes 0, 1 and 2 that selectDetail, selectData
        // and selectLocation use.
        mFragments.add(mDetailFragment);
        mFragments.add(mDataFragment);
        mFragments.add(mLocationFragment);

        vpPage.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // With swiping turned off, page changes go through the select methods, which also keep the
        // tab highlight in step.
        vpPage.setScroll(false);

        // This runs before mBleHelper is assigned, which is why selectDetail asks
        // BleHelper.getInstance directly. mCopyDevice is still null at this point, so nothing is
        // pushed to the fragment.
        selectDetail();
        mBleHelper = BleHelper.getInstance(mContext);
        // The listener stays registered until onDestroy unregisters it from the shared helper
        // instance.
        mBleHelper.registListener(bleCallBack);

    }

    /**
     * Does nothing when Bluetooth is off or a connection already exists. A failed attempt comes
     * back through the loading dialog's dismissal in onDismiss.
     */
    private void connectDevice() {
        if (BleHelper.getInstance(mContext).isBluetoothOpen() && !BleHelper.getInstance(mContext).isConnected()) {
            mBleHelper.connectDevice(mBleDevice.getMac());
            showLoading(getString(R.string.connecting), true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        LogUtil.e(TAG, "是否在获取数据：" + isGetAllData);
        // A reconnect is offered only if the link is down, the activity is not being destroyed and
        // no full read is running.
        if (!mBleHelper.isConnected() && !isDestroy && !isGetAllData) {
            mBleHelper.stopScan(false);
            showReconnectDialog();
        }
    }

    private void showReconnectDialog() {

        // Returns early only when this dialog and the loading dialog are both showing. In every
        // other case the one dialog is shown again.
        if (dialog != null && dialog.isShowing() && isLoadingDialogShow()) {
            return;
        } else {
            if (dialog == null) {
                // The first listener retries connectDevice and the second closes the activity.
                dialog = new WarnDialog(mContext, getString(R.string.connect_failed), getString(R.string.connect_failed_tips), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        connectDevice();
                    }
                }, getString(R.string.retry), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
            dialog.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning with Bluetooth off asks to turn it on instead of
        // connecting.
        if (!AppUtils.isBluetoothEnabled()) {
            showBleOpenDialog();
        } else {
            connectDevice();
        }
    }

    /**
     * Stores every local BLE device as one JSON list under "sp_ble_devices" plus the username,
     * with an empty suffix when no user is logged in.
     */
    private void saveDevice() {
        //保存设备到本地
        List<BleDevice> localBleDevice = getLocalBleDevice();
        Gson gson = new Gson();
        // Membership uses BleDevice.equals, so an equal stored entry is replaced and this device
        // moves to the end of the list.
        if (localBleDevice.contains(mBleDevice)) {
            localBleDevice.remove(mBleDevice);
        }
        // Copies the warning thresholds and state from configBean to the top-level fields before
        // the device is serialized.
        mBleDevice.setTemMaxH(mBleDevice.configBean.warnTemMaxH);
        mBleDevice.setTemMaxL(mBleDevice.configBean.warnTemMaxL);
        mBleDevice.setTemMinH(mBleDevice.configBean.warnTemMinH);
        mBleDevice.setTemMinL(mBleDevice.configBean.warnTemMinL);
        mBleDevice.setState("" + mBleDevice.configBean.state);
        localBleDevice.add(mBleDevice);
        String json = gson.toJson(localBleDevice);
        String username = "";
        if (mApp.getCurrentUser() != null)
            username = mApp.getCurrentUser().getUsername();
        // commit() writes synchronously. This runs on connect, in onPause and after a config send.
        mSp.edit().putString("sp_ble_devices" + username, json).commit();
    }

    /**
     * Gives each record a timestamp from the recorder's start time plus its index times the record
     * interval. For example, with recordDuration 5 the step is 300000 ms, so record 3 is stamped
     * 15 minutes after the start.
     */
    private void endLoadAllData() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startMillis = format.parse(mBleDevice.temDetailBean.getRecordTime()).getTime();
            long durationMillis = mBleDevice.configBean.recordDuration * 60 * 1000;
            for (int i = 0; i < mAllDatas.size(); i++) {
                BleDataBean bleDataBean = mAllDatas.get(i);
                // Each record takes the current warning limits, so all records share the same max
                // and min.
                bleDataBean.max = mBleDevice.configBean.getWarnMax();
                bleDataBean.min = mBleDevice.configBean.getWarnMin();
                Calendar instance = Calendar.getInstance();
                // i is an int but durationMillis is a long, so the offset is computed in long and does
                // not wrap for long record lists.
                long recordMillis = startMillis + i * durationMillis;
                instance.setTimeInMillis(recordMillis);
                bleDataBean.time = format.format(instance.getTime());
                LogUtil.logTemp("当前值：" + recordMillis + "    转换日期：" + bleDataBean.time + "   温度：" + bleDataBean.tem);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Hiding the loading dialog, handing over the list and clearing the flag happen together
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                LogUtil.logE("结束获取数据");
                mDataFragment.onDataChange(mAllDatas);
                isGetAllData = false;
            }
        });
    }

    IBleCallBack bleCallBack = new IBleCallBack() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }


        @Override
        public void handleLeData(byte[] leData) {
            // Each notification becomes a BlePack, and its msg code selects the branch below.
            BlePack pack = new BlePack();
            pack.parsePack(leData);
            LogUtil.logTemp("蓝牙回调数据:类型：" + String.format("0x%02X", pack.msg) + "    " + HexUtil.encodeHexStr(leData));
            //处理蓝牙数据返回
            if (pack.msg == BlePackUtils.MSG_ANSER) {
                //对时回调
                if (pack.data != null) {
                    // Only an answer whose payload is the single byte 0x05 is logged; any other
                    // answer is ignored.
                    if (pack.data.length == 1 && pack.data[0] == 0x05) {
                        LogUtil.logTemp("对时成功");
                    }
                }
            } else if (pack.msg == BlePackUtils.MSG_GET_CONFIG_AND_TEM) { //配置回调
                mBleDevice.configBean.parseConfigPack(pack.data);
                // Every config pack is parsed, but only pack index 0x01 moves the chain on to
                // goods info.
                if (mBleDevice.configBean.packIndex == 0x01) {
                    mDetailFragment.onConfigChange(mBleDevice);
                    isGetBaseConfig = true;

                    // Blocks the calling thread for 200 ms before the goods-info request is sent.
                    SystemClock.sleep(200);
                    // The goods fields of the device and of any edited copy are cleared before the
                    // new goods pages are parsed.
                    mBleDevice.configBean.clearGoodInfos();
                    if(mCopyDevice!=null&&mCopyDevice.configBean!=null){
                        mCopyDevice.configBean.clearGoodInfos();
                    }

                    //获取configpack2
                    BlePackUtils.getGoodInfos();
                }


            } else if (pack.msg == BlePackUtils.MSG_GET_GOOG_INFO) {
                //货物信息回调
                mBleDevice.configBean.parseGoodPack(pack.data);
                // Done when the first byte is 0x05, the highest goods index SendConfigTask writes,
                // and the declared length matches the payload. Only then is real-time temperature
                // requested, with temperature detail 500 ms later.
                if (pack.data[0] == 0x05 && pack.length == pack.data.length) {
                    mDetailFragment.onGoogInfoChange(mBleDevice);
                    //获取温度实时数据
                    BlePackUtils.getRealTimeData();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BlePackUtils.getTemDetail();
                        }
                    },500);
                    isGetGoodInfo = true;
                }
            } else if (pack.msg == BlePackUtils.MSG_GET_TEM_DETAIL) {
                //page: 0x00、0x01、0x02、0x03  温度检测状态页面
                mBleDevice.temDetailBean.parseData(pack.data);
                // The data fragment is refreshed only after page 0x03 arrives, and on the UI
                // thread.
                if (pack.data[0] == 0x03) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDataFragment.setDevices(mBleDevice);
                            mDataFragment.onTemDetailChange();

                        }
                    });
                }
                //读取数据
                if (isGetAllData && pack.data[0] == 0x03) {
                    BlePackUtils.getAllData();
                }
            } else if (pack.msg == BlePackUtils.MSG_GET_TEM) {
                if (isGetAllData) {
                    // One packet can hold several records. They are appended in arrival order, and
                    // endLoadAllData treats that order as time order.
                    BleDataBean[] bleDataBeen = BleDataBean.parseBleData(pack.data);
                    for (BleDataBean bleDataBean : bleDataBeen) {
                        mAllDatas.add(bleDataBean);
                    }
                    //更新进度
                    if (mBleDevice.temDetailBean.getRecordCount() > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // For example, 30 records received out of a count of 120 gives
                                // 30*100/120 = 25, shown as "25%".
                                int percent = mAllDatas.size() * 100 / mBleDevice.temDetailBean.getRecordCount();
                                updateLoading(percent + "%");
                            }
                        });
                    }
                    // The 60 s timeout restarts with each packet, so it measures silence since the
                    // last record, not the total read time.
                    mHandler.removeCallbacks(loadDataTimeoutRunnable);
                    mHandler.postDelayed(loadDataTimeoutRunnable, 60 * 1000);

                } else {
                    // Outside a full read, the packet is the live value and the last step of the
                    // config chain. Its arrival cancels the 5 s config timeout.
                    BleDataBean bleDataBean = BleDataBean.parseLiveData(pack.data);
                    mBleDevice.setTem(bleDataBean.tem);
                    isGetTem = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDetailFragment.onTemChange(mBleDevice);
                            mHandler.removeCallbacks(configTimeoutRunnable);
                            hideLoading();

                        }
                    });
                }
            } else if (pack.msg == BlePackUtils.MSG_END_DATA) {
                LogUtil.logE("结束获取数据");
                // The read timeout is cancelled before the records are stamped, so it cannot fire
                // after a complete read.
                mHandler.removeCallbacks(loadDataTimeoutRunnable);
                endLoadAllData();
            } else if (pack.msg == BlePackUtils.MSG_END_DATA) {
                LogUtil.logE("结束获取数据");

            }
        }

        @Override
        public void onBleStateChanged(CONNECTION_STATE state) {
            if (state == CONNECTION_STATE.STOP_SCAN) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            } else if (state == CONNECTION_STATE.CONNECTED) {
                // Stores the connect time in epoch milliseconds.
                mSp.edit().putLong("last_connect_time", System.currentTimeMillis()).commit();
                saveDevice();
                //连接成功后操作
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        startGetConfig();//获取基本配置
                    }
                }, 1000); //延迟获取数据
            } else if (state == CONNECTION_STATE.DISCONNECT) {
                // Only a running full read reacts here; any other disconnect is handled when the
                // loading dialog is dismissed.
                if (isGetAllData) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(R.string.tips_device_disconnect);
                            isGetAllData = false;
                        }
                    });
                }
            }
        }
    };
    boolean isGetGoodInfo;
    boolean isGetTem;
    /**
     * Fires 5 s after startGetConfig unless the live temperature reply cancels it. Missing goods
     * info is reported before missing temperature, and the generic message is used only when both
     * arrived. isGetBaseConfig is not checked, so a lost config page reports as a goods-info
     * failure.
     */
    private Runnable configTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            String msg = getString(R.string.get_config_failed);
            if (!isGetGoodInfo) {
                //货物数据未获取到，可能断开
                msg = getString(R.string.get_goog_info_faied);
            } else if (!isGetTem) {
                //实时温度未获取到，可能断开
                msg = getString(R.string.get_real_data_failed);

            }
            hideLoading();
            // The retry button reruns startGetConfig, which resets the flags and posts a fresh
            // timeout.
            WarnDialog dialog = new WarnDialog(mContext, "提示", msg, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startGetConfig();
                }
            }, getString(R.string.retry), true);
            dialog.show();
        }
    };

    /**
     * Sends the config request and resets the stage flags. When there is no connection, it
     * connects instead, and the CONNECTED callback starts the config request later.
     */
    private void startGetConfig() {
        if (mBleHelper.isConnected()) {
            BlePackUtils.getConfigs();
            isGetBaseConfig = false;
            isGetGoodInfo = false;
            isGetTem = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(getString(R.string.getting_config));
                    // The timeout is posted on the UI thread together with the loading dialog.
                    mHandler.postDelayed(configTimeoutRunnable, 5000);
                }
            });
        } else {
            connectDevice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the stored thresholds and state in line with the latest
        // values parsed or sent.
        saveDevice();
        hidePopMenu();
    }

    @Override
    protected void onDestroy() {
        // Set before teardown so onDismiss cannot show a reconnect dialog. The pending read
        // timeout is cancelled and the shared helper is released.
        isDestroy = true;
        mHandler.removeCallbacks(loadDataTimeoutRunnable);
        mBleHelper.unRegistListener(bleCallBack);
        mBleHelper.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the detail fragment, which handles requests started from that
        // tab.
        mDetailFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the bound tab and header views as well as the popup items, which showPopMenu wires
     * to this method.
     */
    @Override
    @OnClick({R.id.ll_detail, R.id.ll_data, R.id.ll_location, R.id.im_more, R.id.im_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_detail:
                selectDetail();
                break;
            case R.id.ll_data:
                selectData();
                break;
            case R.id.ll_location:
                selectLocation();
                break;
            case R.id.im_more:
                if (mPopMenu != null && mPopMenu.isShowing()) {
                    hidePopMenu();
                } else {
                    showPopMenu();

                }
                break;
            case R.id.tv_send_config:
                //do write config
                LogUtil.e(TAG, "点击发送数据");
                hidePopMenu();
                sendConfig();
                break;
            case R.id.tv_read_data:
                hidePopMenu();
                getAllDeviceData();
                break;
            case R.id.tv_read_config:
                hidePopMenu();
                startGetConfig();
                break;
            case R.id.tv_print_data:
                hidePopMenu();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    private void sendConfig() {
        // The edited copy is taken from the detail fragment at the moment of the click. Without a
        // connection the reconnect dialog is shown instead of a send.
        mCopyDevice = mDetailFragment.getCopyDevice();
        if (mBleHelper.isConnected()) {
            new SendConfigTask().execute();
        } else {
            showReconnectDialog();
        }
    }

    private void showPopMenu() {
        if (mPopMenu == null) {
            // Built once at 150 by 180 dp. Being focusable and outside-touchable with a background
            // lets a tap outside close it.
            mPopMenu = new PopupWindow(AppUtils.dip2px(mContext, 150), AppUtils.dip2px(mContext, 180));
            View view = View.inflate(mContext, R.layout.pop_detail_ble_menu, null);
            view.findViewById(R.id.tv_send_config).setOnClickListener(this);
            view.findViewById(R.id.tv_read_config).setOnClickListener(this);
            view.findViewById(R.id.tv_read_data).setOnClickListener(this);
            // The print item is hidden, so its click branch is never reached from this menu.
            view.findViewById(R.id.tv_print_data).setVisibility(View.GONE);
            mPopMenu.setContentView(view);
            mPopMenu.setOutsideTouchable(true);
            mPopMenu.setFocusable(true);
            mPopMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        }
        mPopMenu.showAsDropDown(imMore);

    }

    private void hidePopMenu() {
        if (mPopMenu != null) {
            mPopMenu.dismiss();
        }
    }

    private void selectLocation() {
        // The page index follows the order in mFragments, and exactly one tab is marked selected.
        vpPage.setCurrentItem(2);
        llDetail.setSelected(false);
        llData.setSelected(false);
        llLocation.setSelected(true);

    }

    private void selectDetail() {
        vpPage.setCurrentItem(0);
        llDetail.setSelected(true);
        llData.setSelected(false);
        llLocation.setSelected(false);

        // While connected with an unsent edited copy, the detail tab shows the copy's values
        // instead of the device's.
        if (BleHelper.getInstance(mContext).isConnected() && mCopyDevice != null) {
            mDetailFragment.onConfigChange(mCopyDevice);
            mDetailFragment.onGoogInfoChange(mCopyDevice);
            mDetailFragment.onTemChange(mCopyDevice);
        }

    }

    private void selectData() {
        vpPage.setCurrentItem(1);
        llDetail.setSelected(false);
        llData.setSelected(true);
        llLocation.setSelected(false);

        // Reading is skipped while a read is in progress. The first visit with no records starts a
        // read, and later visits reuse the stored list.
        if (!isGetAllData) {
            if (mAllDatas.size() == 0) {
                getAllDeviceData();
            } else {
                mDataFragment.onDataChange(mAllDatas);
            }
        }

    }

    /**
     * Runs after 60 s with no record packet. It clears the read flag and shows a failure message.
     */
    Runnable loadDataTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //超时
            isGetAllData = false;
            showMsg(R.string.tips_read_data_failed);
        }
    };

    public void getAllDeviceData() {
        if (mBleHelper.isConnected()) {
            // Starts a fresh read: new list, flag set, then a temperature-detail request whose
            // last page triggers getAllData in handleLeData.
            showLoading(getString(R.string.tip_reading_data), false);
            mAllDatas = new ArrayList<>();
            isGetAllData = true;
            //获取所有数据
            BlePackUtils.getTemDetail();//读取基本信息  ,温度数据
            mHandler.postDelayed(loadDataTimeoutRunnable, 60 * 1000);//60s超时

        } else {
            connectDevice();
        }
    }

    /**
     * Compares the device's config with the edited copy and sends one write per differing setting,
     * pausing 100 ms after each setting write. Goods text writes are sent back to back without a
     * pause.
     */
    class SendConfigTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.sending_config), false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (mCopyDevice != null && mBleDevice != null) {
                BleConfigBean srcBean = mBleDevice.configBean;
                BleConfigBean copyBean = mCopyDevice.configBean;
                LogUtil.logE("copy:" + copyBean + "   \nsrc:" + srcBean);
                //如果有更改，更新内参数。
                //比较字段
                if (srcBean.reportTemUnit != copyBean.reportTemUnit) {
                    // The first byte selects the setting, and the second byte carries the copy's
                    // new value.
                    BlePackUtils.setConfig(new byte[]{0x03, copyBean.reportTemUnit});
                    SystemClock.sleep(100);
                }
                if (srcBean.reportLanguage != copyBean.reportLanguage) {
                    BlePackUtils.setConfig(new byte[]{0x01, copyBean.reportLanguage});
                    SystemClock.sleep(100);
                }
                if (srcBean.recordDeley != copyBean.recordDeley) {
                    BlePackUtils.setConfig(new byte[]{0x04, copyBean.recordDeley});
                    SystemClock.sleep(100);


                }
                if (srcBean.deviceProperty != copyBean.deviceProperty) {
                    BlePackUtils.setConfig(new byte[]{0x02, copyBean.deviceProperty});
                    SystemClock.sleep(100);

                }


                if (srcBean.reportTimeZone != copyBean.reportTimeZone) {
                    BlePackUtils.setReportTimeZone(new byte[]{copyBean.reportTimeZone});
                    SystemClock.sleep(100);

                }
                if (srcBean.getWarnMax() != copyBean.getWarnMax()) {
                    // A threshold is compared as the combined value from getWarnMax or getWarnMin
                    // but sent as its high and low bytes.
                    BlePackUtils.setTemWarnMax(new byte[]{AppUtils.toTemHeight(copyBean.warnTemMaxH), copyBean.warnTemMaxL});
                    SystemClock.sleep(100);

                }
                if (srcBean.getWarnMin() != copyBean.getWarnMin()) {
                    BlePackUtils.setTemWarnMin(new byte[]{AppUtils.toTemHeight(copyBean.warnTemMinH), copyBean.warnTemMinL});
                    SystemClock.sleep(100);

                }
                if (srcBean.warnType != copyBean.warnType) {
                    BlePackUtils.setWarnType(new byte[]{copyBean.warnType});
                    SystemClock.sleep(100);

                }
                if (srcBean.allowButtonShutDown != copyBean.allowButtonShutDown) {
                    BlePackUtils.setStopButtonShutDown(new byte[]{copyBean.allowButtonShutDown});
                    SystemClock.sleep(100);

                }

                // Goods texts are compared as strings and sent with String.getBytes(), which uses
                // the platform default charset. The leading byte selects the field, from 0x00 to
                // 0x05.
                if (!copyBean.waybillNo.toString().equals(srcBean.waybillNo.toString())) {
                    BlePackUtils.setGoodInfo((byte) 0x00, copyBean.waybillNo.toString().getBytes());

                }
                if (!copyBean.boxNo.toString().equals(srcBean.boxNo.toString())) {
                    BlePackUtils.setGoodInfo((byte) 0x01, copyBean.boxNo.toString().getBytes());

                }
                if (!copyBean.sendMan.toString().equals(srcBean.sendMan.toString())) {
                    BlePackUtils.setGoodInfo((byte) 0x02, copyBean.sendMan.toString().getBytes());

                }
                if (!copyBean.receiveMan.toString().equals(srcBean.receiveMan.toString())) {
                    BlePackUtils.setGoodInfo((byte) 0x03, copyBean.receiveMan.toString().getBytes());

                }
                if (!copyBean.goodDesc.toString().equals(srcBean.goodDesc.toString())) {
                    BlePackUtils.setGoodInfo((byte) 0x04, copyBean.goodDesc.toString().getBytes());

                }
                if (!copyBean.remark.toString().equals(srcBean.remark.toString())) {
                    BlePackUtils.setGoodInfo((byte) 0x05, copyBean.remark.toString().getBytes());

                }

                //只支持启动后开始记录
                if(srcBean.startMode!=copyBean.startMode&&copyBean.startMode==1){
                    //发送对时带开始记录
                    BlePackUtils.setTime();
                    SystemClock.sleep(100);
                    BlePackUtils.startRecord2();
                    SystemClock.sleep(100);
                }

                // The copy becomes the device and is saved, even if the writes were never
                // acknowledged.
                mBleDevice = mCopyDevice.copyDevice();
                mDetailFragment.setDevices(mBleDevice);
                saveDevice();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            hideLoading();
            // Success is shown only if the link is still up. It does not depend on any write being
            // acknowledged or on anything having changed.
            if(mBleHelper.isConnected()){
                Toast.makeText(mContext,R.string.success,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
