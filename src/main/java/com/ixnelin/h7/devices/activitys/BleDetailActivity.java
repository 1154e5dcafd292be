/*
 * Shows one Bluetooth LE device, connects to it on open, collects its temperature readings into
 * mAllDatas and plots them as a line chart, and can register the device with a server. init binds
 * views, sets up the chart, registers bleCallBack with BleHelper and connects. Once connected,
 * setTime starts a chain of packets: each reply in handleLeData triggers the next request until
 * readings arrive. Readings come either one at a time (live) or in bulk after getAllData, and
 * isGetAllData picks which. endLoadAllData redraws the whole list on the UI thread. tapX is shared
 * between the touch callbacks and the marker placement in onValueSelected.
 */
package com.ixnelin.h7.devices.activitys;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.BleHelper;
import com.ixnelin.h7.ble.BlePackUtils;
import com.ixnelin.h7.ble.CONNECTION_STATE;
import com.ixnelin.h7.ble.IBleCallBack;
import com.ixnelin.h7.ble.bean.BleDataBean;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.ble.bean.BlePack;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.detail.views.ChartMarkView;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.setting.views.SettingItem;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.HexUtil;
import com.ixnelin.h7.utils.LocalDeviceUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the chart gesture and selection listeners so the chart reports taps, drags and picked
 * points to the activity, which shows or hides mMarkView in response.
 */
public class BleDetailActivity extends BaseActivity implements OnChartGestureListener,
        OnChartValueSelectedListener {

    /**
     * init reads a serialized BleDevice under this key and uses it without a null check, so
     * callers must always supply one.
     */
    public static final String EXTRA_BLE_DEVICE = "extra_ble_device";
    @BindView(R.id.si_serial_num)
    SettingItem siSerialNum;
    @BindView(R.id.si_name)
    SettingItem siName;
    @BindView(R.id.tv_real_time_data)
    TextView tvRealTimeData;
    @BindView(R.id.chart)
    LineChart mChart;
    @BindView(R.id.cmv_mark)
    ChartMarkView mMarkView;
    @BindView(R.id.btn_all_data)
    Button btnAllData;
    @BindView(R.id.btn_save)
    Button btnSave;

    boolean isBindService;
    /**
     * Written from the BLE callback and read by the chart on the UI thread. A reading's position
     * in this list is its chart x value, and the axis formatter looks readings up by that
     * position.
     */
    List<BleDataBean> mAllDatas = Collections.synchronizedList(new ArrayList<BleDataBean>());
    SimpleDateFormat mDateFormat;
    /**
     * Last known touch x in chart pixels, set by the raw touch listener, single taps and drags;
     * onValueSelected places the marker from it.
     */
    float tapX;
    BleHelper mBleHelper;
    BleDevice mDevice;
    /**
     * Registered with BleHelper in init and removed in onDestroy; every packet and connection
     * change for this screen arrives here.
     */
    IBleCallBack bleCallBack = new IBleCallBack() {


        @Override
        public void handleLeData(byte[] data) {
            LogUtil.logE("蓝牙回调成功:" + HexUtil.encodeHexStr(data));
            BlePack blePack = new BlePack();
            blePack.parsePack(data);

            // A 0x82 reply carrying exactly one byte, 0x05, answers the setTime sent on connect
            // and leads to a live-data request; any other 0x82 is ignored.
            if (blePack.msg == ((byte) 0x82)) {
                if (blePack.data != null && blePack.data.length == 1 && blePack.data[0] == 0x05) {
                    LogUtil.logE("对时成功,监控实时数据");
                    BlePackUtils.getRealTimeData();
                }
            } else if (blePack.msg == ((byte) 0x04) && blePack.length == 1 && blePack.data[0] == 0x00) {
                LogUtil.logE("设置获取实时数据成功,开始记录数据");
                BlePackUtils.startRecord();

            } else if (blePack.msg == ((byte) 0x04)) {
                // In bulk mode one packet may hold several readings; in live mode it holds exactly
                // one, wrapped in a one-element array so both paths share the length check.
                BleDataBean[] datas = isGetAllData ? BleDataBean.parseBleData(blePack.data) : new BleDataBean[]{BleDataBean.parseLiveData(blePack.data)};
                if (datas.length > 0) {
                    if (isGetAllData) {
                        for (BleDataBean bean : datas) {
                            mAllDatas.add(bean);
                        }
                        // Each bulk packet restarts a 3000 ms quiet timer, so the chart is drawn
                        // once packets stop even without an end message. Packets at 0 s, 1 s and 2
                        // s give one redraw at 5 s.
                        mHandler.removeCallbacks(endLoadDataRunnable);
                        mHandler.postDelayed(endLoadDataRunnable, 3000);
                    } else {
                        mAllDatas.add(datas[0]);
                        // Each live reading redraws the whole chart from mAllDatas.
                        endLoadAllData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvRealTimeData.setText("实时数据:" + datas[0].time + "   温度:" + datas[0].tem + getString(R.string.temperature_unit));
                            }
                        });
                    }
                }
            } else if (blePack.msg == ((byte) 0x88)) {
                LogUtil.logE("结束获取数据");
                mHandler.removeCallbacks(endLoadDataRunnable);
                endLoadAllData();
            }
        }

        @Override
        public void onBleStateChanged(final CONNECTION_STATE state) {
            // Posted to the UI thread because it touches views, toasts and the loading dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        hideLoading();
                        DialogUtils.showToast(mContext, getString(R.string.connected));
                        tvRealTimeData.setText(getString(R.string.collecting_data));
                        // Sending the time first is what starts the packet chain; its reply is
                        // handled in the 0x82 branch of handleLeData.
                        BlePackUtils.setTime();

                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        hideLoading();
                        DialogUtils.showToast(mContext, getString(R.string.connect_failed));
                        tvRealTimeData.setText(getString(R.string.device_disconnect));
                    }
                }
            });
        }

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
        }
    };

    @Override
    protected void init() {
        setContentView(R.layout.activity_device_ble_detail);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        mDevice = (BleDevice) getIntent().getSerializableExtra(EXTRA_BLE_DEVICE);
        siName.setSubTitle(mDevice.getName());
        siSerialNum.setSubTitle(mDevice.getId() + "");
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initChartView();
        mBleHelper = BleHelper.getInstance(mContext);
        // Registered before connectDevice so the connection-state change of this connect reaches
        // bleCallBack.
        mBleHelper.registListener(bleCallBack);
        connectDevice();
    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        // The loading dialog stays until onBleStateChanged hides it on CONNECTED or DISCONNECT.
        showLoading(getString(R.string.connecting));
        tvRealTimeData.setText(getString(R.string.connecting));
        mBleHelper.connectDevice(mDevice.getMac());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects before unregistering the callback, so this screen's link is closed when the
        // activity goes away.
        mBleHelper.disconnect(false);
        mBleHelper.unRegistListener(bleCallBack);
    }

    /**
     * 完成读取数据显示
     */
    private void endLoadAllData() {
        // The chart is rebuilt from the whole of mAllDatas on each call. After a bulk load the
        // live stream is requested again, and the flag is cleared afterwards so later live packets
        // append one reading at a time. The flag is read when the redraw is asked for, so a live
        // redraw still queued when a bulk load starts leaves that load running.
        final boolean wasGetAllData = isGetAllData;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                mChart.setVisibility(View.VISIBLE);
                LineData data = doDataChange(mAllDatas);
                LogUtil.logE("所有数据:" + mAllDatas);
                mChart.setData(data);
                mChart.invalidate();
                if (wasGetAllData) {
                    BlePackUtils.getRealTimeData();
                    isGetAllData = false;
                }
            }
        });
    }


    /**
     * 支持手势
     * x轴可以缩放
     * 双指缩放效果
     */
    private void initChartView() {
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        Description description = mChart.getDescription();
        description.setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        // Only the x axis zooms; the temperature scale stays fixed while pinching.
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(true);
        // Returns false so the chart still handles every event; this listener only records the x
        // position.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapX = event.getX();
                return false;
            }
        });
        //设置markView
        mMarkView.setSelectedSensorStr(getString(R.string.temperature));
        mMarkView.setTemp(true);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(315f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // X values are list positions, so each label is looked up from the reading at that
        // position and reformatted from the full timestamp to month/day and hours:minutes.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
            SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates a fractional axis value, so 2.7 labels reading 2.
                int index = (int) value;
                long time = 0;
                try {
                    time = srcFormat.parse(mAllDatas.get(index).time).getTime();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                return format.format(time);
            }
        });

        YAxis yLeftAxis = mChart.getAxisLeft();
        yLeftAxis.removeAllLimitLines();
        yLeftAxis.setDrawLimitLinesBehindData(true);
        YAxis yRightAxis = mChart.getAxisRight();
        yRightAxis.setEnabled(false);

        Legend legend = mChart.getLegend();
        // With one data set a legend adds nothing, so it is hidden.
        legend.setForm(Legend.LegendForm.NONE);
        legend.setEnabled(false);

    }

    @OnClick({R.id.btn_all_data, R.id.btn_save, R.id.im_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_all_data:
                getAllData();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.im_back:
                // Back returns to the device list and closes this screen.
                startActivity(DeviceListActivity.class);
                finish();
                break;
        }
    }

    private void save() {
        // The device id is sent as text to the add-device request.
        new AddDeviceTask(mDevice.getId() + "").execute();
    }


    /**
     * True from getAllData until the bulk redraw runs; it makes handleLeData parse packets as bulk
     * records and append them all.
     */
    private boolean isGetAllData;
    /**
     * Wrapped as a Runnable so it can be posted and removed on mHandler as the bulk quiet timer.
     */
    Runnable endLoadDataRunnable = new Runnable() {
        @Override
        public void run() {
            endLoadAllData();
        }
    };

    public void getAllData() {
        // When connected, requests all stored data; otherwise it reconnects instead, and the user
        // must press again.
        if (mBleHelper == null || mBleHelper.isConnected()) {
            showLoading();
            // A new list replaces the old one rather than clearing it, and the chart lets go of
            // the entries built from the old one, so no redraw looks up their indices in the new.
            mAllDatas = Collections.synchronizedList(new ArrayList<BleDataBean>());
            mChart.setData(null);
            // Set before the request goes out so the first bulk reply is already parsed as bulk.
            isGetAllData = true;
            BlePackUtils.getAllData();
        } else {
            connectDevice();
        }

    }


    /**
     * 数据转成图表数据集
     */
    private LineData doDataChange(List<BleDataBean> datas) {
        // Null input gives null chart data.
        if (datas == null) {
            return null;
        }
        LineData data = null;
        try {
            ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                BleDataBean dataBean = datas.get(i);
                // X is the list position, y the temperature, and the bean rides along as entry
                // data for the marker, which receives the entry in onValueSelected.
                Entry entry = new Entry(i, dataBean.tem, dataBean);
                values.add(entry);
            }
            LineDataSet set1 = getDataSet(values, Color.BLUE);
            // Overrides the 1f width set in getDataSet.
            set1.setLineWidth(1.5f);


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            data = new LineData(dataSets);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private LineDataSet getDataSet(ArrayList<Entry> set, int color) {
        LineDataSet dataSet = new LineDataSet(set, "");
        dataSet.setDrawIcons(false);
        dataSet.setColor(color);
        dataSet.setLineWidth(1f);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawCircles(false);
        dataSet.setValueTextSize(9f);
        dataSet.setDrawFilled(false);
        dataSet.setFormLineWidth(1f);
        // Horizontal bezier smooths the line between readings without overshooting vertically.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setDrawValues(false);
        dataSet.setFormSize(15.f);
        return dataSet;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
        // Any gesture hides the marker until a value is selected again.
        mMarkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // A single tap keeps the highlight and marker; drags, zooms and flings clear both.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            mChart.highlightValues(null);
            mMarkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
        tapX = me.getX();
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);

        LogUtil.logE(TAG + "  viewholdscale:" + mChart.getViewPortHandler().getScaleX() + "   max:" + mChart.getViewPortHandler().getMaxScaleX());

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);

        // While dragging, tapX follows the finger so a later selection places the marker where the
        // finger is.
        tapX = me.getX();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        mMarkView.setVisibility(View.VISIBLE);
        // Centres the marker on tapX but keeps it inside the chart. With a 1000 px chart and a 200
        // px marker: a tap at 150 gives 150, a tap at 500 gives 400, and a tap at 900 gives 800.
        float startX = tapX - mMarkView.getWidth() / 2;
        if (tapX < mMarkView.getWidth()) {
            startX = tapX;
        } else if (mChart.getWidth() - tapX < mMarkView.getWidth()) {
            startX = mChart.getWidth() - mMarkView.getWidth();
        }
        mMarkView.setX(startX);
        // The entry's data is the BleDataBean set in doDataChange.
        mMarkView.setData(e);
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH", "low: " + mChart.getLowestVisibleX()
                + ", high: " + mChart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + mChart.getXChartMin()
                + ", xmax: " + mChart.getXChartMax()
                + ", ymin: " + mChart.getYChartMin()
                + ", ymax: " + mChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Registers the device with the server off the UI thread, with a loading dialog shown from
     * start to finish.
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
        protected Boolean doInBackground(Void... voids) {
            // Builds the request from the current user's parameters, drops "type", and marks the
            // device as BLE with set and get rights.
            HashMap<String, Object> params = NetUtils.getParamsMap(mApp.getCurrentUser());
            params.put("deviceNumber", deviceId);
            params.put("authority", "set,get");
            params.put("deviceType", "ble");
            params.remove("type");
            ResultState resultState = NetUtils.get(WebUrlConfig.URL_ADD_DEVICE, params, ResultState.class);
            // A null result counts as failure.
            return resultState != null && resultState.isSuccess();
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            hideLoading();
            if (isSuccess) {
                // With no logged-in user, the device number is also stored locally.
                if (mApp.getCurrentUser() == null) {
                    LocalDeviceUtils.addDeviceNumber(deviceId);
                    LogUtil.logTemp(TAG + "  匿名用户，设备添加到本地：" + deviceId);
                }
                startActivity(DeviceListActivity.class);
                finish();
            } else {
                DialogUtils.showLongToast(mContext, getString(R.string.add_device_failed));
            }
        }
    }

    private static final int MSG_WHAT_LOAD_DATA_TIMEOUT = 10001;


}
