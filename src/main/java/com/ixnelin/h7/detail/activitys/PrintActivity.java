/*
 * Lets the user pick a Bluetooth receipt printer, fetch a device's sensor records for a time
 * range, and print them as a formatted report. init restores the saved form values and printer,
 * then initPrinter connects through BluetoothService, whose state messages arrive in
 * mPrinterHandler and switch the view between connected (print enabled) and disconnected. Pressing
 * print runs LoadDataTask, which fetches or reuses the records, caps their count, splits them per
 * sensor into mDatas and calls startPrint. startPrint saves the form to preferences and writes the
 * header, the labelled cells and the data rows through SendDataByte and SendDataString, which send
 * nothing unless the service is connected. mMacAdrs, mBNames and mDatas are filled by the task and
 * read by the print methods, so they must be rebuilt before each new print.
 */
package com.ixnelin.h7.detail.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.detail.views.picker.DateTimePicker;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.printer.sdk.BluetoothService;
import com.ixnelin.h7.printer.sdk.Command;
import com.ixnelin.h7.printer.sdk.PrinterCommand;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;
import com.suke.widget.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PrintActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {
    @BindView(R.id.tv_select_print)
    TextView tvSelectPrint;
    @BindView(R.id.et_print_header)
    EditText etPrintHeader;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.et_from)
    EditText etFrom;
    @BindView(R.id.et_from_man)
    EditText etFromMan;
    @BindView(R.id.et_receive)
    EditText etReceive;
    @BindView(R.id.et_receive_man)
    EditText etReceiveMan;
    @BindView(R.id.et_trans_company)
    EditText etTransCompany;
    @BindView(R.id.et_attention)
    EditText etAttention;
    @BindView(R.id.ll_from)
    LinearLayout llFrom;
    @BindView(R.id.ll_from_man)
    LinearLayout llFromMan;
    @BindView(R.id.ll_receive)
    LinearLayout llReceive;
    @BindView(R.id.ll_receive_man)
    LinearLayout llReceiveMan;
    @BindView(R.id.ll_trans_company)
    LinearLayout llTransCompany;
    @BindView(R.id.sb_train_info)
    SwitchButton sbTrainInfo;
    @BindView(R.id.btn_print)
    Button btnPrint;


    /**
     * Intent extra keys: the two times are read as strings in init and must use the "yyyy-MM-dd
     * HH:mm:ss" form, because the pickers parse them with mDateFormat.
     */
    public static final String EXTRA_START_TIME = "extra_start_time";
    public static final String EXTRA_END_TIME = "extra_end_time";
    public static final String EXTRA_DEVICE = "extra_device";
    /**
     * Request codes told apart in onActivityResult; only REQUEST_CONNECT_DEVICE and
     * REQUEST_ENABLE_BT have a case there.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    /**
     * Message codes matched in mPrinterHandler's switch against msg.what; MESSAGE_CONNECTION_LOST
     * and MESSAGE_UNABLE_CONNECT continue the numbering at the end of the class.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final String TOAST = "toast";
    /**
     * Set in initPrinter and used in onResume, connect and toPrinterList to check the adapter
     * state and build remote devices from addresses.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Obtained in initPrinter; every send, connect and state check goes through it.
     */
    private BluetoothService mService = null;
    final byte[][] byteCommands = {
            {
                    0x1b, 0x40, 0x0a
            }
            ,// 初始化
            {
                    0x0a
            }// 打印并换行（走纸）
            , {
            0x1b, 0x4d, 0x00
    }// 设置为标准ASCII字体
            , {
            0x1b, 0x4d, 0x01
    }// 设置为压缩ASCII字体
            , {
            0x1d, 0x21, 0x00
    }// 取消倍高倍宽
            , {
            0x1d, 0x21, 0x11
    }// 设置倍高倍宽
            , {
            0x1d, 0x21, 0x22
    }, {
            0x1d, 0x21, 0x33
    }, {
            0x1b, 0x45, 0x00
    }// 取消加粗模式
            , {
            0x1b, 0x45, 0x01
    }// 选择加粗模式
            , {
            0x1b, 0x7b, 0x00
    }// 取消倒置打印
            , {
            0x1b, 0x7b, 0x01
    }// 选择倒置打印
            , {
            0x1d, 0x42, 0x00
    }// 取消黑白反显
            , {
            0x1d, 0x42, 0x01
    }// 选择黑白反显
            , {
            0x1b, 0x56, 0x00
    }, {
            0x1b, 0x56, 0x01
    }, {
            0xa, 0x1d, 0x56, 0x42, 0x01, 0xa
    }// 打印并且切纸
            , {
            0x1b, 0x42, 0x03, 0x03
    }, {
            0x1b, 0x70, 0, 80, 80
    }, {
            0x10, 0x14, 0x00, 0x05, 0x05
    }// 实时弹开钱箱
            , {
            0x1c, 0x2e
    }// 取消汉字模式
            , {
            0x1c, 0x26
    }// 选择汉字模式
            , {
            0x1f, 0x11, 0x04
    }// 传送打印机版本信息
            , {
            0x1b, 0x63, 0x35, 0x01
    }// 使能面板
            , {
            0x1b, 0x63, 0x35, 0x00
    }// 禁止面板
            , {
            0x1b, 0x2d, 0x02, 0x1c, 0x2d, 0x02
    }// 下划线，两点宽
            , {
            0x1b, 0x2d, 0x00, 0x1c, 0x2d, 0x00
    }// 取消下划线
            , {
            0x1f, 0x11, 0x03
    }// 传送钱箱状态
    };
    final byte[][] byteCodebar = {{0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
            {0x1b, 0x40},//初始化指令
    };
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;
    private static final String GBK = "GBK";
    public static final String SP_PRINTER = "sp_printer";
    public static final String SP_PRINTER_ADDRESS = "sp_printer_address";
    /**
     * Sensor addresses in request order, temperature sensors first and the humidity sensor last;
     * the index of an address is the index of its list in mDatas.
     */
    private ArrayList<String> mMacAdrs = new ArrayList<>();
    /**
     * Sensor names kept parallel to mMacAdrs, so index i names the column of the sensor at
     * mMacAdrs index i.
     */
    private ArrayList<String> mBNames = new ArrayList<>();

    /**
     * Shown printer name; it holds the pls_select_printer text when nothing is chosen, which
     * initDisConnectedView checks before adding a status suffix.
     */
    private String mSelectPrinter;
    /**
     * Address of the chosen printer, saved under SP_PRINTER_ADDRESS once a connection succeeds and
     * used for automatic reconnects.
     */
    private String mPrinterAddress;
    private String mStartTime;
    private String mEndTime;
    private ResultGetDevice mDevice;
    private String mPrintHeader;
    private String mFrom;
    private String mFromMan;
    private String mReceive;
    private String mReceiveMan;
    private String mTransCompany;
    private String mAttention;
    //是否显示运输信息
    private boolean mIsTransInfoShown;
    /**
     * Preference keys for the form fields; init reads them into the EditTexts and startPrint
     * writes them back before each print.
     */
    public static final String SP_ATTENTION = "sp_attention";
    public static final String SP_TRANS_COMPANY = "sp_trans_company";
    public static final String SP_RECEIVE_MAN = "sp_receive_man";
    public static final String SP_RECEIVE = "sp_receive";
    public static final String SP_FROM_MAN = "sp_from_man";
    public static final String SP_FROM = "sp_from";
    public static final String SP_PRINT_HEADER = "sp_print_header";
    /**
     * Holds the value of mIsTransInfoShown, written by showTransInfo and hideTransInfo and read in
     * init.
     */
    public static final String SP_IS_TRANS_INFO_CLOSE = "sp_is_transinfo_close";


    /**
     * Called from initPrinter and on STATE_CONNECTED; it is the only place that enables the print
     * button.
     */
    private void initConnectedView() {
        tvSelectPrint.setText(mSelectPrinter + "（" + getString(R.string.connected) + "）");
        tvSelectPrint.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnPrint.setEnabled(true);
        LogUtil.logE(TAG + " 显示设备连接视图");
    }

    /**
     * With no printer chosen only the text colour changes, leaving the pls_select_printer text as
     * it is.
     */
    private void initDisConnectedView() {
        tvSelectPrint.setTextColor(getResources().getColor(R.color.gray));
        if (mSelectPrinter != null && !mSelectPrinter.equals(getString(R.string.pls_select_printer)))
            tvSelectPrint.setText(mSelectPrinter + "（" + getString(R.string.disconnnected) + "）");
        btnPrint.setEnabled(false);
        LogUtil.logE(TAG + " 显示设备断开视图");
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_print);
        ButterKnife.bind(this);
        // The switch is set before the listener is attached, so onCheckedChanged does not fire
        // here; the explicit show or hide call below applies the restored state instead.
        mIsTransInfoShown = mSp.getBoolean(SP_IS_TRANS_INFO_CLOSE, false);
        sbTrainInfo.setChecked(mIsTransInfoShown);
        sbTrainInfo.setOnCheckedChangeListener(this);
        btnPrint.setEnabled(false);
        if (sbTrainInfo.isChecked())
            showTransInfo();
        else hideTransInfo();

        // A missing extra leaves these null, and both doInBackground and the pickers call methods
        // on them.
        mStartTime = getIntent().getStringExtra(EXTRA_START_TIME);
        mEndTime = getIntent().getStringExtra(EXTRA_END_TIME);
        mDevice = (ResultGetDevice) getIntent().getSerializableExtra(EXTRA_DEVICE);

        mPrintHeader = mSp.getString(SP_PRINT_HEADER, "");
        mFrom = mSp.getString(SP_FROM, "");
        mFromMan = mSp.getString(SP_FROM_MAN, "");
        mReceive = mSp.getString(SP_RECEIVE, "");
        mReceiveMan = mSp.getString(SP_RECEIVE_MAN, "");
        mTransCompany = mSp.getString(SP_TRANS_COMPANY, "");
        mAttention = mSp.getString(SP_ATTENTION, "");
        // Falls back to the prompt text, which initDisConnectedView uses to tell that no printer
        // was ever saved.
        mSelectPrinter = mSp.getString(SP_PRINTER, getString(R.string.pls_select_printer));
        mPrinterAddress = mSp.getString(SP_PRINTER_ADDRESS, "");


        tvStartTime.setText(mStartTime);
        tvEndTime.setText(mEndTime);
        etPrintHeader.setText(mPrintHeader);
        etFrom.setText(mFrom);
        etFromMan.setText(mFromMan);
        etReceive.setText(mReceive);
        etReceiveMan.setText(mReceiveMan);
        etTransCompany.setText(mTransCompany);
        etAttention.setText(mAttention);

        // Both formats must exist before any picker or print; mDateFormat parses the range times
        // and mPrintDateFormat shortens each record time to month, day, hour and minute.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mPrintDateFormat = new SimpleDateFormat("MM-dd HH:mm");

        // Runs last so the views and saved address are ready before connection state messages can
        // reach the handler.
        initPrinter();
    }

    /**
     * Sets up the adapter and service and either shows the connected view or tries to reconnect to
     * the saved address.
     */
    private void initPrinter() {
        // 本地蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 如果选择适配器是空的，就代表没有可用的蓝牙模组
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
                    .show();
            finish();
        }
        // 初始化蓝牙服务
        mService = BluetoothService.getInstance(this, mPrinterHandler);
        // If the service is already connected, no new connection is made and the view just
        // reflects that state.
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            initDisConnectedView();
            // With no saved address the user must pick a printer through toPrinterList before
            // anything can print.
            if (!TextUtils.isEmpty(mPrinterAddress)) {
                connect(mPrinterAddress);
            }
        } else {
            initConnectedView();
        }
    }

    @Override
    public synchronized void onResume() {

        super.onResume();
        LogUtil.logE(TAG + "   初始化状态：" + mService.getState());
        if (mService != null) {
            // The service is started only from the NONE or LISTEN states, so a connection in
            // progress or established is left alone.
            if (mService.getState() == BluetoothService.STATE_NONE || mService.getState() == BluetoothService.STATE_LISTEN) {
                // Start the Bluetooth services
                mService.start();
            }
        }
        // 设备的蓝牙Bluetooth是否打开
        // 如果没有打开就弹窗让使用者打开。
        if (!mBluetoothAdapter.isEnabled()) {
            // The view is marked disconnected before the enable request; the REQUEST_ENABLE_BT
            // result reconnects or closes the activity.
            initDisConnectedView();//没有打开蓝牙
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Runs on the main thread, so every view update and toast caused by the Bluetooth service
     * happens here.
     */
    @SuppressLint("HandlerLeak")
    Handler mPrinterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:

                    LogUtil.logE(TAG + "   MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // On success the address and name are saved, which lets the next init or
                        // onResume reconnect without a picker.
                        case BluetoothService.STATE_CONNECTED:
                            mSelectPrinter = mService.getDeviceName();
                            LogUtil.logE(TAG + "  获取到的打印机名字：" + mSelectPrinter);
                            initConnectedView();
                            mSp.edit().putString(SP_PRINTER_ADDRESS, mPrinterAddress).commit();
                            mSp.edit().putString(SP_PRINTER, mSelectPrinter).commit();
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            break;
                        case BluetoothService.STATE_LISTEN:
                        case BluetoothService.STATE_NONE:
                            initDisConnectedView();
                            break;
                    }
                    break;
                // A dropped link disables printing and shows a toast; a later STATE_CONNECTED
                // message re-enables it.
                case MESSAGE_CONNECTION_LOST:    //蓝牙已断开连接
                    initDisConnectedView();
                    DialogUtils.showToast(mContext, getString(R.string.device_lost));
                    break;
                case MESSAGE_UNABLE_CONNECT:     //无法连接设备
                    DialogUtils.showToast(mContext, getString(R.string.unable_connect_device));
                    break;
                // Only the name field is updated here; the label text changes on the
                // STATE_CONNECTED message.
                case PrintActivity.MESSAGE_DEVICE_NAME:
                    mSelectPrinter = msg.getData().getString(DEVICE_NAME);
                    DialogUtils.showToast(mContext, getString(R.string.printer_connected));
                    break;

                case PrintActivity.MESSAGE_WRITE:
                    break;

                case PrintActivity.MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Handles the printer picker and the Bluetooth enable request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When PrinterListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras()
                            .getString(PrinterListActivity.EXTRA_DEVICE_ADDRESS);
                    // Picking the printer already in use does nothing; a different one stops the
                    // current service before connecting.
                    if (address != null && !address.equals(mPrinterAddress)) {
                        mService.stop();
                        mPrinterAddress = address;
                        connect(mPrinterAddress);
                        // The label says connecting until the STATE_CONNECTED message replaces it
                        // with the connected name.
                        mSelectPrinter = mService.getDeviceName();
                        tvSelectPrint.setText(mSelectPrinter + "（" + getString(R.string.connecting) + "）");
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // After Bluetooth is turned on, the saved printer is reconnected; declining
                    // closes the activity.
                    initDisConnectedView();
                    if (!TextUtils.isEmpty(mPrinterAddress)) {
                        connect(mPrinterAddress);
                    }
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    /**
     * Connects to a printer by its MAC address; an address that fails
     * BluetoothAdapter.checkBluetoothAddress is only logged, so the user sees no error.
     */
    private void connect(String address) {
        // Get the BluetoothDevice object
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            // The service connects asynchronously and reports progress through mPrinterHandler.
            BluetoothDevice device = mBluetoothAdapter
                    .getRemoteDevice(address);
            // Attempt to connect to the device
            mService.connect(device);
        } else {
            LogUtil.logE(TAG + "  蓝牙地址检测失败");
        }
    }

    /**
     * The print button is enabled only in the connected view, so LoadDataTask normally starts with
     * a live connection.
     */
    @OnClick({R.id.tv_select_print, R.id.tv_start_time, R.id.tv_end_time, R.id.btn_print, R.id.im_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_select_print:
                toPrinterList();
                break;
            case R.id.tv_start_time:
                showStartTimePicker();
                break;
            case R.id.tv_end_time:
                showEndTimePicker();
                break;
            case R.id.btn_print:
                // A new task is created for each press, since an AsyncTask instance can run only
                // once.
                new LoadDataTask().execute();
                break;
        }
    }

    /**
     * Clears the saved printer before opening the list, so returning without a choice leaves no
     * printer saved and the form disconnected.
     */
    private void toPrinterList() {
        // 已记录打印机时，先断开并清除记录
        if (!TextUtils.isEmpty(mPrinterAddress)
                && mBluetoothAdapter.getRemoteDevice(mPrinterAddress) != null) {
            // Because mPrinterAddress becomes null here, any address the list returns differs from
            // it, and onActivityResult always connects to it.
            try {
                mPrinterAddress = null;
                mSelectPrinter = getString(R.string.pls_select_printer);
                tvSelectPrint.setText(R.string.pls_select_printer);
                mSp.edit().remove(SP_PRINTER_ADDRESS).commit();
                mSp.edit().remove(SP_PRINTER).commit();
                mService.stop();
                initDisConnectedView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The chosen address comes back in onActivityResult under REQUEST_CONNECT_DEVICE.
        Intent intent = new Intent(this, PrinterListActivity.class);
        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
    }

    /**
     * Shows a loading indicator, fetches or reuses the records in the background, prints them,
     * then hides the indicator and reports an empty result.
     */
    class LoadDataTask extends AsyncTask<Void, Void, ResultDeviceData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Runs off the main thread; startPrint is called from here, so printing also happens on
         * this background thread.
         */
        @Override
        protected ResultDeviceData doInBackground(Void... params) {
            // The last result is reused, and printed again, only when both times match the
            // previous request and that request returned non-null. Editing either time forces a
            // new "getData" call.
            if (mStartTime.equals(lastStartTime) && mEndTime.equals(lastEndTime) && mLastResult != null) {
                if (!mLastResult.getHs().isEmpty())
                    startPrint();
                return mLastResult;
            }
            // Request parameters: the device number, both range times and the comma-joined sensor
            // addresses.
            HashMap<String, Object> paramsMap = NetUtils.getParamsMap(mApp.getCurrentUser());
            paramsMap.put("deviceNumber", mDevice.getDeviceNumber());
            paramsMap.put("startTime", mStartTime);
            paramsMap.put("endTime", mEndTime);
            List<ResultGetDevice.RsBean> sensors = mDevice.getTemperature();
            // Builds the address string alongside mMacAdrs and mBNames; for temperature sensors A
            // and B and humidity sensor H it becomes "A,B,H".
            String maddress = "";
            mMacAdrs.clear();
            mBNames.clear();
            mDatas.clear();
            // The three lists are cleared first so a new request does not add to the sensors of
            // the previous one.
            if (sensors.size() > 0) {
                maddress = sensors.get(0).getMaddress();
                mMacAdrs.add(maddress);
                mBNames.add(sensors.get(0).getBname());
                for (int i = 1; i < sensors.size(); i++) {
                    maddress += "," + sensors.get(i).getMaddress();
                    mMacAdrs.add(sensors.get(i).getMaddress());
                    mBNames.add(sensors.get(i).getBname());
                }
            }

            // The humidity sensor, when present, is always added last.
            if (mDevice.getHumidity() != null) {
                maddress += "," + mDevice.getHumidity().getMaddress();
                mMacAdrs.add(mDevice.getHumidity().getMaddress());
                mBNames.add(mDevice.getHumidity().getBname());
            }

            // The request is synchronous; a null result means no data and is what onPostExecute
            // checks.
            paramsMap.put("maddress", maddress);
            ResultDeviceData result = NetUtils.get(WebUrlConfig.URL_GET_DATA, paramsMap, ResultDeviceData.class);
            // The times are recorded even when the result is null, but a null mLastResult still
            // forces a new request next time.
            lastStartTime = mStartTime;
            lastEndTime = mEndTime;

            LogUtil.logTemp("打印机->传感器Mac：" + mMacAdrs);
            List<ResultDeviceData.HsBean> hs = new ArrayList<>();
            if (result != null) {
                LogUtil.logTemp("打印机->获取到数据：" + result.getHs().size());
                // Above 4000 records every n-th one is kept, n = size / 2000; 5000 records give n
                // = 2 and keep 2500, 9000 give n = 4 and keep 2250.
                if (result.getHs().size() > 4000) {
                    int interval = result.getHs().size() / 2000;
                    for (int i = 0; i < result.getHs().size(); i++) {
                        if (i % interval == 0) {
                            hs.add(result.getHs().get(i));
                        }
                    }
                    result.setHs(hs);
                } else if (result.getHs().size() > 2000)
                    result.setHs(result.getHs().subList(0, 2000));
            }
            // Records are split per sensor: with two or more addresses every record goes to the
            // list of its maddress, and a record of no listed address to the last list. mDatas
            // keeps the order of mMacAdrs: index 0 is the first sensor, index 1 the second.
            if (result != null) {
                // With a single sensor the whole list is that sensor's column, so no split by
                // address is needed.
                if (mMacAdrs.size() == 1)
                    mDatas.add(result.getHs());
                else if (mMacAdrs.size() >= 2) {
                    String curMaddress;
                    for (int i = 0; i < mMacAdrs.size(); i++)
                        mDatas.add(new ArrayList<ResultDeviceData.HsBean>());
                    for (int i = 0; i < result.getHs().size(); i++) {
                        curMaddress = result.getHs().get(i).getMaddress();
                        int k = mMacAdrs.indexOf(curMaddress);
                        mDatas.get(k < 0 ? mMacAdrs.size() - 1 : k).add(result.getHs().get(i));
                    }
                }
            }
            // Stored for reuse whether or not it is empty; printing happens only for a non-empty
            // list.
            mLastResult = result;
            if (result != null && !result.getHs().isEmpty())
                startPrint();
            return result;
        }

        /**
         * Runs on the main thread after printing has finished in the background.
         */
        @Override
        protected void onPostExecute(ResultDeviceData data) {
            super.onPostExecute(data);
            hideLoading();
            if (data == null || data.getHs().isEmpty())
                DialogUtils.showToast(mContext, getString(R.string.no_data));
        }
    }

    /**
     * Cache for LoadDataTask: the last fetched result and the range it was fetched for.
     */
    private ResultDeviceData mLastResult;
    private String lastStartTime, lastEndTime;

    /**
     * Saves the form fields and writes the whole report in order: header, range, optional
     * transport cells, attention, device, column titles, rows and a final paper feed.
     */
    private void startPrint() {
        mPrintHeader = etPrintHeader.getText().toString();
        mFrom = etFrom.getText().toString();
        mFromMan = etFromMan.getText().toString();
        mReceive = etReceive.getText().toString();
        mReceiveMan = etReceiveMan.getText().toString();
        mTransCompany = etTransCompany.getText().toString();
        mAttention = etAttention.getText().toString();
        // The fields are saved before printing, so they are restored even if the printer is not
        // connected.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(SP_PRINT_HEADER, mPrintHeader);
        editor.putString(SP_FROM, mFrom);
        editor.putString(SP_FROM_MAN, mFromMan);
        editor.putString(SP_RECEIVE, mReceive);
        editor.putString(SP_RECEIVE_MAN, mReceiveMan);
        editor.putString(SP_TRANS_COMPANY, mTransCompany);
        editor.putString(SP_ATTENTION, mAttention);
        editor.commit();
        try {
            // The third bytes of the shared Command arrays are changed in place for the header and
            // reset to 0x00 afterwards, so every later user of these static arrays gets the reset
            // values.
            Command.ESC_Align[2] = 0x01;
            SendDataByte(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0x11;

            SendDataByte(Command.GS_ExclamationMark);
            byte[] data = (mPrintHeader + "\n").getBytes(GBK);
            SendDataByte(data);

            Command.ESC_Align[2] = 0x00;
            SendDataByte(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0x00;
            SendDataByte(Command.GS_ExclamationMark);
            SendDataString("\n");

            printCell(getString(R.string.start_time) + "    " + mStartTime + "\n");
            printCell(getString(R.string.end_time) + "    " + mEndTime + "\n");

            // The transport cells are printed only while the switch is on, matching the rows shown
            // on screen.
            if (sbTrainInfo.isChecked()) {
                printCell(getString(R.string.from_address) + "    " + mFrom + "\n");
                printCell(getString(R.string.from_man) + "      " + mFromMan + "\n");
                printCell(getString(R.string.receive_address) + "    " + mReceive + "\n");
                printCell(getString(R.string.receive_man) + "      " + mReceiveMan + "\n");
                printCell(getString(R.string.trans_company) + "      " + mTransCompany + "\n");
            }
            printCell(getString(R.string.attention) + "        " + mAttention + "\n");
            printCell(getString(R.string.device) + "        " + mDevice.getDeviceNumber() + "\n");
            // A single sensor is a humidity sensor when the device has one, because the humidity
            // sensor is then the only entry in mMacAdrs.
            if (mMacAdrs.size() == 1) {
                String bName = mBNames.get(0);
                // Column title is the sensor name with (%) for humidity or the temperature unit
                // otherwise, followed by the time title.
                if (mDevice.getHumidity() != null)
                    SendDataString("\n" + bName + "(%)    时间\n");
                else {
                    SendDataString("\n" + bName + "(" + getString(R.string.temperature_unit) + ")    时间\n");
                }
                for (int i = 0; i < mDatas.get(0).size(); i++) {
                    printData(mDatas.get(0).get(i));
                }
            } else {
                // Multi-sensor header: one title per name in mBNames order, matching the column
                // order of the rows printed by printData(List).
                String str = "\n";
                for (int i = 0; i < mBNames.size(); i++) {
                    String bName = mBNames.get(i);
                    // Names containing the temperature word get the temperature unit; every other
                    // name gets (%).
                    if (bName.contains("温度"))
                        str = str + bName + "(" + getString(R.string.temperature_unit) + ")   ";
                    else
                        str = str + bName + "(%)   ";
                }
                SendDataString(str + "时间\n");
                printData(mDatas);
            }

            // Ends the report by feeding paper so the last row clears the printer.
            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(0x30));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One record list per sensor, in the order of mMacAdrs; rebuilt by each new LoadDataTask
     * request.
     */
    private List<List<ResultDeviceData.HsBean>> mDatas = new ArrayList<>();

    /**
     * Multi-column rows pair the records of the sensors by list position, and the time is taken
     * from the first sensor's record. The first value is padded with spaces to 11 characters and
     * each other to 10. A value at or above that width is left out of the row, and a sensor with
     * no record at that position leaves its column blank.
     */
    private void printData(List<List<ResultDeviceData.HsBean>> data) {
        // A ParseException on any record time stops all remaining rows, because the catch is
        // outside the loop.
        try {
            // The loop bound is the first list's size; the other lists may be shorter.
            for (int i = 0; i < data.get(0).size(); i++) {
                String temp = data.get(0).get(i).getVal();
                // Record times arrive as "yyyy/MM/dd HH:mm:ss" (mSrcFormat) and are printed as
                // "MM-dd HH:mm".
                String date_str = mPrintDateFormat.format(mSrcFormat.parse(data.get(0).get(i).getDateTime()));
                StringBuilder data_str = new StringBuilder();
                if (temp.length() < 11) {
                    data_str.append(temp);
                    for (int l = 0; l < 11 - temp.length(); l++) {
                        data_str.append(" ");
                    }
                }
                // Columns come from the lists at indexes 1 and above, in mDatas order.
                for (int j = 1; j < data.size(); j++) {
                    String value = i < data.get(j).size() ? data.get(j).get(i).getVal() : "";
                    if (value.length() < 10) {
                        data_str.append(value);
                        for (int l = 0; l < 10 - value.length(); l++) {
                            data_str.append(" ");
                        }
                    }
                }
                // The time column closes every row, after all value columns.
                data_str.append(date_str + "\n");
                LogUtil.logTemp("打印数据：" + data_str.toString());
                SendDataString(data_str.toString());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Both formats are created in init; neither is safe to share across threads, so they are used
     * in sequence.
     */
    SimpleDateFormat mDateFormat;
    SimpleDateFormat mPrintDateFormat;
    /**
     * Source format of the record times returned by the server.
     */
    SimpleDateFormat mSrcFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Prints one single-sensor row: the value padded with spaces to 12 characters, then the short
     * time; "23.5" gets 8 spaces, and a value of 12 or more characters is left out.
     */
    private void printData(ResultDeviceData.HsBean data) {
        String temp = data.getVal();
        try {
            // A bad time skips only this row, because this method is called once per record.
            String date_str = mPrintDateFormat.format(mSrcFormat.parse(data.getDateTime()));
            StringBuilder data_str = new StringBuilder();
            if (temp.length() < 12) {
                data_str.append(temp);
                for (int i = 0; i < 12 - temp.length(); i++) {
                    data_str.append(" ");
                }
            }
            data_str.append(date_str + "\n");
            LogUtil.logTemp("打印数据：" + data_str.toString());
            SendDataString(data_str.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each text line is followed by a separator line, so every field is printed as a boxed cell.
     */
    private void printCell(String msg) throws UnsupportedEncodingException {
        byte[] data = msg.getBytes(GBK);
        SendDataByte(data);
        // Encoded as GBK like all other text, so the box-drawing characters print as the printer's
        // GBK glyphs.
        data = "━━━━━━━━━━━━━━━━\n".getBytes(GBK);
        SendDataByte(data);
    }

    /**
     * Prints a short connection test message, in English or Chinese depending on the strLang
     * resource; any other value prints nothing.
     */
    private void Print_Test() {
        String lang = getString(R.string.strLang);
        if (lang.compareTo("en") == 0) {
            SendDataByte(PrinterCommand.POS_Print_Text("Congratulations!\n\n", GBK, 0, 1, 1, 0));
            SendDataByte(PrinterCommand.POS_Print_Text("You have sucessfully created communications between your device and our bluetooth printer.\n\n\n", GBK, 0, 0, 0, 0));
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        } else if (lang.compareTo("cn") == 0) {
            SendDataByte(PrinterCommand.POS_Print_Text("恭喜您!\n\n", GBK, 0, 1, 1, 0));
            SendDataByte(PrinterCommand.POS_Print_Text("您已经成功的连接上了我们的便携式蓝牙打印机！\n\n\n", GBK, 0, 0, 0, 0));
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());

        }
    }

    /**
     * Sends text only while connected and ignores an empty string; output sent while disconnected
     * is lost, not queued.
     */
    private void SendDataString(String data) {

        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            return;
        }
        if (data.length() > 0) {
            try {
                mService.write(data.getBytes(GBK));
                // Waits 100 ms after each text write to pace the data for the printer;
                // SendDataByte does not wait.
                SystemClock.sleep(100);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switch listener; showTransInfo and hideTransInfo also save the new state, so it survives the
     * next init.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (isChecked)
            showTransInfo();
        else
            hideTransInfo();
    }


    /**
     * mIsTransInfoShown is false while the transport rows are hidden and true while they are
     * shown. The value is saved at once, so the next init restores the same switch state.
     */
    private void hideTransInfo() {
        mIsTransInfoShown = false;
        mSp.edit().putBoolean(SP_IS_TRANS_INFO_CLOSE, mIsTransInfoShown).commit();
        llFrom.setVisibility(View.GONE);
        llFromMan.setVisibility(View.GONE);
        llReceive.setVisibility(View.GONE);
        llReceiveMan.setVisibility(View.GONE);
        llTransCompany.setVisibility(View.GONE);
    }

    private void showTransInfo() {
        mIsTransInfoShown = true;
        mSp.edit().putBoolean(SP_IS_TRANS_INFO_CLOSE, mIsTransInfoShown).commit();
        llFrom.setVisibility(View.VISIBLE);
        llFromMan.setVisibility(View.VISIBLE);
        llReceive.setVisibility(View.VISIBLE);
        llReceiveMan.setVisibility(View.VISIBLE);
        llTransCompany.setVisibility(View.VISIBLE);
    }

    /**
     * Sends raw bytes only while connected; commands sent while disconnected are dropped.
     */
    private void SendDataByte(byte[] data) {

        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            return;
        }
        mService.write(data);
    }

    /**
     * Shows a date-time picker for the end of the range, limited to five years either side of
     * today and preset to the current end time.
     */
    private void showEndTimePicker() {
        DateTimePicker dtp = null;
        try {
            dtp = new DateTimePicker(this, DateTimePicker.YEAR_MONTH_DAY, DateTimePicker.HOUR_24);
            dtp.setTitleText(R.string.end_time);
            Calendar calendar = Calendar.getInstance();
            // Rolling the year back 5 gives the earliest date; rolling forward 10 from there gives
            // the latest, 5 years after today. MONTH is zero-based, hence the + 1.
            calendar.roll(Calendar.YEAR, -5);
            dtp.setDateRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            calendar.roll(Calendar.YEAR, 10);
            dtp.setDateRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            dtp.setTimeRangeStart(0, 0);
            dtp.setTimeRangeEnd(23, 59);
            LogUtil.logE(TAG + "   结束时间：" + mEndTime);
            // If mEndTime does not match "yyyy-MM-dd HH:mm:ss", the ParseException skips show and
            // no picker appears.
            calendar.setTime(mDateFormat.parse(mEndTime));
            dtp.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            dtp.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    // The picked value is rebuilt in mDateFormat's order with seconds fixed at 00;
                    // a changed time makes the next print fetch new data instead of reusing
                    // mLastResult.
                    mEndTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                    tvEndTime.setText(mEndTime);
                    LogUtil.logTemp(TAG + "   选中结束时间：" + mEndTime);
                }
            });
            dtp.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showEndTimePicker, but reads and sets mStartTime and tvStartTime.
     */
    private void showStartTimePicker() {
        DateTimePicker dtp = null;
        try {
            dtp = new DateTimePicker(this, DateTimePicker.YEAR_MONTH_DAY, DateTimePicker.HOUR_24);
            dtp.setTitleText(R.string.start_time);
            Calendar calendar = Calendar.getInstance();
            calendar.roll(Calendar.YEAR, -5);
            dtp.setDateRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            calendar.roll(Calendar.YEAR, 10);
            dtp.setDateRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            dtp.setTimeRangeStart(0, 0);
            dtp.setTimeRangeEnd(23, 59);
            LogUtil.logE(TAG + "   开始时间：" + mStartTime);
            calendar.setTime(mDateFormat.parse(mStartTime));
            dtp.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            dtp.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    // Seconds are always 00, so the start time can be picked only to the minute.
                    mStartTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                    tvStartTime.setText(mStartTime);
                    LogUtil.logTemp(TAG + "   选中开始时间：" + mStartTime);
                }
            });
            dtp.show();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundle key read by the handler for the MESSAGE_DEVICE_NAME printer name.
     */
    public static final String DEVICE_NAME = "device_name";
    /**
     * Connection failure codes handled in mPrinterHandler; they follow MESSAGE_TOAST so the five
     * codes above keep their values.
     */
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

}
