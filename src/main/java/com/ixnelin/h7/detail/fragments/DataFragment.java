/*
 * Shows one device's readings as a three-line chart of reading, minimum and maximum over a chosen
 * time window. onCreateView builds the sensor list from mDevice, fills a default 24-hour window,
 * sets up the chart, and loads when the page is visible; setUserVisibleHint also loads once the
 * view exists. loadData compares sensor and times with the last* fields and starts LoadDataTask,
 * which re-reads the time labels, fetches and thins the points off the UI thread, builds LineData,
 * and shows it on the UI thread. The pickers change only the selection and labels, and the chart
 * gesture callbacks keep tapX so onValueSelected can place mMarkView beside the tapped point.
 */
package com.ixnelin.h7.detail.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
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
import com.ixnelin.h7.detail.activitys.DeviceDataHorizontalActivity;
import com.ixnelin.h7.detail.activitys.PrintActivity;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.detail.views.ChartMarkView;
import com.ixnelin.h7.detail.views.datagraphic.ChartLayout;
import com.ixnelin.h7.detail.views.picker.DateTimePicker;
import com.ixnelin.h7.detail.views.picker.OptionPicker;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.setting.views.SettingItem;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows the history of one sensor of mDevice as a line chart of value, min and max over a chosen
 * time range. A query runs only when the sensor or either time differs from the last query that
 * ran, or when the view is made again.
 */
public class DataFragment extends BaseFragment implements View.OnClickListener,
        OnChartGestureListener, OnChartValueSelectedListener {
    @BindView(R.id.item_start_time)
    SettingItem itemStartTime;
    @BindView(R.id.item_end_time)
    SettingItem itemEndTime;
    @BindView(R.id.item_sensor)
    SettingItem itemSensor;
    @BindView(R.id.chart)
    LineChart mChart;
    @BindView(R.id.cmv_mark)
    ChartMarkView mMarkView;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; each view made
     * gets its own.
     */
    Unbinder unbinder;
    /**
     * Start of the query window in the yyyy-MM-dd HH:mm:ss shape mDateFormat parses; while it is
     * empty, onCreateView treats the view as made for the first time and fills in defaults.
     */
    private String mStartTimeStr;
    private String mEndTimeStr;
    /**
     * Result of the last finished query after thinning, or null; the x-axis formatter indexes its
     * hs list by entry x, and a double tap passes it on.
     */
    ResultDeviceData mDeviceData;
    SimpleDateFormat mDateFormat;
    /**
     * Temperature sensors of mDevice followed by the humidity sensor, rebuilt on each
     * onCreateView; picker indexes map directly onto this list.
     */
    ArrayList<ResultGetDevice.RsBean> mAllSensors = new ArrayList<>();
    private ResultGetDevice.RsBean mSelectSensor;
    /**
     * Inputs of the last LoadDataTask, written on its background thread; loadData skips the
     * request while sensor, start and end all match these.
     */
    private String lastStartTime;
    private String lastEndTime;
    private ResultGetDevice.RsBean lastSensor;
    /**
     * Last value given to setUserVisibleHint; onCreateView loads only when it is true, so a page
     * not shown does not query.
     */
    private boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.logE(TAG+"   setUserVisibleHint:"+isVisibleToUser);
        this.isVisibleToUser=isVisibleToUser;
        // Keeps the picked sensor; loadData skips the request if the sensor and times match the
        // last query. Before the view exists onCreateView loads instead.
        if (isVisibleToUser && null != getView()) {
            loadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_data, null);
        unbinder = ButterKnife.bind(this, v);
        // Hidden until a load returns data; INVISIBLE still keeps its space in the layout.
        mChart.setVisibility(View.INVISIBLE);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The list outlives the view, so without clearing it each new view would add the sensors
        // again.
        mAllSensors.clear();
        if (null != mDevice.getTemperature()&&!mDevice.getTemperature().isEmpty()) {
            mAllSensors.addAll(mDevice.getTemperature());
        }
        if (null != mDevice.getHumidity()) {
            mAllSensors.add(mDevice.getHumidity());
        }
        if (TextUtils.isEmpty(mStartTimeStr)) {
            // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int; the default window ends now
            // and starts one day earlier.
            mStartTimeStr = mDateFormat.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));
            itemStartTime.setSubTitle(mStartTimeStr);
            mEndTimeStr = mDateFormat.format(new Date());
            itemEndTime.setSubTitle(mEndTimeStr);
            // The first entry is the first temperature sensor when mDevice has any, otherwise the
            // humidity sensor.
            mSelectSensor = mAllSensors.get(0);
            if (null != mSelectSensor) {
                itemSensor.setSubTitle(mSelectSensor.getBname());
            } else {
                // With no sensor the picker is disabled and the chart is removed from the layout;
                // unlike INVISIBLE, GONE frees its space.
                itemSensor.setEnabled(false);
                mChart.setVisibility(View.GONE);
            }
        } else {
            // The view is made again for the kept fragment: its labels take the kept query, and
            // the new chart loads it again.
            itemStartTime.setSubTitle(mStartTimeStr);
            itemEndTime.setSubTitle(mEndTimeStr);
            itemSensor.setSubTitle(mSelectSensor.getBname());
            lastSensor = null;
        }
        // Runs after mSelectSensor is set in either branch, because it reads the sensor's names
        // for the mark view.
        initChartView();
        if (isVisibleToUser) {
            loadData();
        }
        return v;
    }

    /**
     * Sets up the newly bound chart: gesture and selection listeners, zoom along x only, tap
     * tracking, mark view labels, time labels on the x axis, and no right axis or legend.
     */
    private void initChartView() {
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        // no description text
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        // Only the time axis can be zoomed; values keep their vertical scale.
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(true);

        // Records the raw touch x on every event before the chart handles it; returning false lets
        // the chart still process the touch.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapX = event.getX();
                return false;
            }
        });
        mMarkView.setSelectedSensorStr(mSelectSensor.getBname());
        // The mark view learns whether the sensor is a temperature one by comparing its aname
        // string.
        mMarkView.setTemp(mSelectSensor.getAname().equals("temperature"));
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(315f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // An entry's x is its index into mDeviceData.getHs(), so the label parses that point's
        // dateTime as yyyy/MM/dd HH:mm:ss and prints it as MM/dd HH:mm; for example, 2.7 truncates
        // to index 2.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
            SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // The axis can ask for positions past the last point; those get an empty label.
                if (index >= mDeviceData.getHs().size())
                    return "";
                // If parsing fails, timestamp stays 0 and the label shows the epoch start in local
                // time.
                long timestamp = 0;
                try {
                    timestamp = srcFormat.parse(mDeviceData.getHs().get(index).getDateTime())
                            .getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return format.format(timestamp);
            }
        });
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawLimitLinesBehindData(true);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.NONE);
        l.setEnabled(false);
    }

    /**
     * Starts a query only when a sensor is selected and at least one of sensor, start or end
     * differs from the last run; if either time fails to parse, only the stack trace is printed
     * and nothing loads.
     */
    private void loadData() {
        if (mSelectSensor != null && (!mSelectSensor.equals(lastSensor) || !mStartTimeStr.equals(lastStartTime) || !mEndTimeStr.equals(lastEndTime))) {
            try {
                Date startDate = mDateFormat.parse(mStartTimeStr);
                Date endDate = mDateFormat.parse(mEndTimeStr);
                // The span is in seconds, and 30 * 24 * 3600 = 2,592,000 is the 30-day limit; a
                // longer span shows a toast and no query runs.
                long time = (endDate.getTime() - startDate.getTime()) / 1000;
                if (time > 30 * 24 * 3600) {//30天
                    DialogUtils.showToast(mActivity, getString(R.string.tip_data_too_much));
                    return;
                }
                // onPreExecute re-reads both times from the labels; the pickers write each field
                // and its label together, so the two agree.
                new LoadDataTask().execute();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Wired through DataFragment_ViewBinding, which wraps each of these views in a debouncing
     * listener that calls this method.
     */
    @OnClick({R.id.btn_query, R.id.btn_print, R.id.item_start_time, R.id.item_end_time, R.id.item_sensor})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query:
                // Queries only if an input changed since the last run; pressing it again with the
                // same inputs does nothing.
                loadData();
                break;
            case R.id.btn_print:
                toPrintActivity();
                break;
            case R.id.item_start_time:
                showStartTimePicker();

                break;
            case R.id.item_end_time:
                showEndTimePicker();
                break;
            case R.id.item_sensor:
                showSensorPicker();
                break;
        }
    }

    /**
     * Passes the current window strings, which may have been picked but not yet queried, and the
     * device to PrintActivity under fixed extra keys.
     */
    private void toPrintActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, PrintActivity.class);
        intent.putExtra("extra_start_time", mStartTimeStr);
        intent.putExtra("extra_end_time", mEndTimeStr);
        intent.putExtra("extra_device", mDevice);
        startActivity(intent);
    }

    private void showSensorPicker() {
        // Without a selected sensor no picker opens.
        if (null == mSelectSensor) {
            return;
        }
        String[] items = new String[mAllSensors.size()];
        for (int i = 0; i < mAllSensors.size(); i++) {
            items[i] = mAllSensors.get(i).getBname();
        }
        OptionPicker picker = new OptionPicker(mActivity, items);
        picker.setTitleText(R.string.sensor);
        picker.setCanceledOnTouchOutside(false);
        // Preselects the current sensor; indexOf finds it through RsBean's equals.
        picker.setSelectedIndex(mAllSensors.indexOf(mSelectSensor));
        picker.setCycleDisable(true);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // Only the selection and its label change; the query waits for the query button or
                // for the page to be shown again.
                mSelectSensor = mAllSensors.get(index);
                itemSensor.setSubTitle(item);
            }
        });
        picker.show();
    }

    private void showEndTimePicker() {
        try {
            DateTimePicker picker = new DateTimePicker(mActivity, 0, 3);
            picker.setTitleText(R.string.end_time);
            Calendar calendar = Calendar.getInstance();
            // roll changes the year without touching month or day, so going 5 back and then 10
            // forward bounds the range from five years before today to five years after, on
            // today's month and day.
            calendar.roll(Calendar.YEAR, -5);
            picker.setDateRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            calendar.roll(Calendar.YEAR, 10);
            picker.setDateRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            picker.setTimeRangeStart(0, 0);
            picker.setTimeRangeEnd(23, 59);
            LogUtil.logE(TAG+"   结束时间："+mEndTimeStr);
            // mEndTimeStr must match mDateFormat's pattern; otherwise ParseException skips past
            // show and no picker appears.
            calendar.setTime(mDateFormat.parse(mEndTimeStr));
            picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    // Seconds are fixed at 00, and the parts are joined into the yyyy-MM-dd
                    // HH:mm:ss shape that loadData parses.
                    mEndTimeStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                    itemEndTime.setSubTitle(mEndTimeStr);
                    LogUtil.logE(TAG+"   选中结束时间："+mEndTimeStr);
                }
            });
            picker.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showEndTimePicker but reads and writes the start time and its label.
     */
    private void showStartTimePicker() {
        try {
            DateTimePicker picker = new DateTimePicker(mActivity, 0, 3);
            picker.setTitleText(R.string.start_time);
            Calendar calendar = Calendar.getInstance();
            calendar.roll(Calendar.YEAR, -5);
            picker.setDateRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            calendar.roll(Calendar.YEAR, 10);
            picker.setDateRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            picker.setTimeRangeStart(0, 0);
            picker.setTimeRangeEnd(23, 59);

            LogUtil.logE(TAG+"   开始时间："+mStartTimeStr);
            calendar.setTime(mDateFormat.parse(mStartTimeStr));
            picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    mStartTimeStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                    itemStartTime.setSubTitle(mStartTimeStr);
                    LogUtil.logE(TAG+"   选中开始时间："+mStartTimeStr);
                }
            });
            picker.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three data sets sharing x = list index: reading in blue, min in orange and max in
     * red. Each Entry carries its HsBean, which onValueSelected hands to the mark view. Returns
     * null for null input or for any exception, such as a value that is not a float, so one bad
     * point leaves no chart at all.
     */
    private LineData doDataChange(ResultDeviceData deviceData) {
        if (null == deviceData) {
            return null;
        }
        try {
            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<Entry> maxValues = new ArrayList<>();
            ArrayList<Entry> minValues = new ArrayList<>();
            for (int index = 0; index < deviceData.getHs().size(); index++) {
                ResultDeviceData.HsBean hsBean = deviceData.getHs().get(index);
                yVals.add(new Entry(index, Float.parseFloat(hsBean.getVal()), hsBean));
                minValues.add(new Entry(index, Float.parseFloat(hsBean.getMin()), hsBean));
                maxValues.add(new Entry(index, Float.parseFloat(hsBean.getMax()), hsBean));
            }
            LineDataSet valuseSet = getDataSet(yVals, Color.BLUE);
            // A width of 1.5 replaces the 1 set in getDataSet.
            valuseSet.setLineWidth(1.5f);
            LineDataSet minValuesSet = getDataSet(minValues, Color.argb(0xFF, 0xFF, 0x8C, 0x3C));
            minValuesSet.setLineWidth(1.5f);
            LineDataSet maxValuesSet = getDataSet(maxValues, Color.RED);
            maxValuesSet.setLineWidth(1.5f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(valuseSet);
            dataSets.add(minValuesSet);
            dataSets.add(maxValuesSet);
            return new LineData(dataSets);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared style for every set: no circles, icons, fill or value text, and a horizontally
     * smoothed curve; the label is empty and the legend is disabled in initChartView.
     */
    private LineDataSet getDataSet(ArrayList<Entry> yVals, int color) {
        LineDataSet dataSet;
        dataSet = new LineDataSet(yVals, "");
        dataSet.setDrawIcons(false);
        dataSet.setColor(color);
        dataSet.setLineWidth(1);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawCircles(false);
        dataSet.setValueTextSize(9f);
        dataSet.setDrawFilled(false);
        dataSet.setFormLineWidth(1.0f);
        dataSet.setFormSize(15.f);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setDrawValues(false);
        return dataSet;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references only; the times, sensor and last data stay in the fragment
        // for the next view.
        unbinder.unbind();
    }


    /**
     * Runs one query: onPreExecute and onPostExecute on the UI thread, doInBackground off it for
     * the network call and chart data; it reads and writes fragment fields from both threads.
     */
    class LoadDataTask extends AsyncTask<Void, Void, ResultDeviceData> {
        /**
         * Built in doInBackground and given to the chart in onPostExecute; it is null when the
         * result is null or fails to convert.
         */
        LineData mLineData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivity.showLoading();
            // The labels are the source of the query times and hold whatever the pickers last set.
            mStartTimeStr = itemStartTime.getSubTitle();
            mEndTimeStr = itemEndTime.getSubTitle();
            mMarkView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected ResultDeviceData doInBackground(Void... params) {
            // Parameters start from the current user's base map, then add the device number, both
            // times and the sensor's maddress.
            HashMap<String, Object> paramsMap = NetUtils.getParamsMap(mActivity.mApp.getCurrentUser());
            paramsMap.put("deviceNumber", mDevice.getDeviceNumber());
            paramsMap.put("startTime", mStartTimeStr);
            paramsMap.put("endTime", mEndTimeStr);
            paramsMap.put("maddress", mSelectSensor.getMaddress());
            ResultDeviceData resultDeviceData = NetUtils.get(WebUrlConfig.URL_GET_DATA, paramsMap, ResultDeviceData.class);
            // Recorded whether or not the request returned a result, so loadData will not repeat a
            // query with the same inputs.
            lastStartTime = mStartTimeStr;
            lastEndTime = mEndTimeStr;
            lastSensor = mSelectSensor;
            ArrayList<ResultDeviceData.HsBean> tmp = new ArrayList<>();
            if (null != resultDeviceData) {
                LogUtil.logE(TAG + "  原始数据量：" + resultDeviceData.getHs().size());
                // Above 4000 points it keeps every gap-th point. Example: 5000 points gives gap 2
                // and 2500 kept; 9000 gives gap 4 and 2250 kept. Between 2001 and 4000 points it
                // keeps every second point, so the chart still reaches the end of the range.
                if (resultDeviceData.getHs().size() > 4000) {
                    int gap = resultDeviceData.getHs().size() / 2000;
                    for (int i = 0; i < resultDeviceData.getHs().size(); i++) {
                        if (i % gap == 0) {
                            tmp.add(resultDeviceData.getHs().get(i));
                        }
                    }
                    resultDeviceData.setHs(tmp);
                } else if (resultDeviceData.getHs().size() > 2000) {
                    for (int i = 0; i < resultDeviceData.getHs().size(); i += 2) {
                        tmp.add(resultDeviceData.getHs().get(i));
                    }
                    resultDeviceData.setHs(tmp);
                }
            }
            // A null result gives null LineData, which onPostExecute treats as no data.
            mLineData = doDataChange(resultDeviceData);
            return resultDeviceData;
        }

        @Override
        protected void onPostExecute(ResultDeviceData deviceData) {
            super.onPostExecute(deviceData);
            mActivity.hideLoading();
            // The screen was left (or the page taken down) while loading: no view to show it on.
            if (null == getView()) {
                return;
            }
            // Set with the chart's data, as the axis formatter reads it on this thread.
            mDeviceData = deviceData;
            // The chart is shown only with a non-empty list and built data; otherwise a no-data
            // toast appears and the old data is hidden, not cleared.
            if (null != deviceData && !deviceData.getHs().isEmpty() && null != mLineData) {
                mChart.setVisibility(View.VISIBLE);
                mChart.setData(mLineData);
                mChart.invalidate();
                // The mark view labels follow the currently selected sensor.
                mMarkView.setSelectedSensorStr(mSelectSensor.getBname());
                mMarkView.setTemp(mSelectSensor.getAname().equals("temperature"));
            } else {
                DialogUtils.showToast(mActivity, getString(R.string.no_data));
                mChart.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Last touch x in chart pixels, updated by the touch listener, single tap and translate;
     * onValueSelected places the mark view from it.
     */
    float tapX;

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
        // Any new gesture hides the mark view until a value is selected again.
        mMarkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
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
        // Opens the landscape chart with the loaded data, as ChartLayout does; its unit check
        // reads a temperature sensor by the temperature string.
        if (null != mDeviceData && !mDeviceData.getHs().isEmpty()) {
            Intent intent = new Intent(mActivity, DeviceDataHorizontalActivity.class);
            intent.putExtra(ChartLayout.EXTRA_DEVICE_DATA, mDeviceData);
            // lastSensor is the sensor of the last finished request, which matches mDeviceData
            // even if the picker has changed since.
            intent.putExtra(ChartLayout.EXTRA_DEVICE_SENSOR, lastSensor.getAname().equals("temperature")
                    ? getString(R.string.temperature) : lastSensor.getBname());
            startActivity(intent);
        }
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
        tapX = me.getX();
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: "
                + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
        LogUtil.logE(TAG + "  viewholdscale:" + mChart.getViewPortHandler().getScaleX() + "   max:" + mChart.getViewPortHandler().getMaxScaleX());
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
        tapX = me.getX();

    }

    /**
     * Shows the mark view near the tap, clamped to the chart. Near the left edge it starts at
     * tapX, near the right edge it ends at the chart edge, and otherwise it is centred on tapX.
     * Example: mark width 100 and chart width 1000; a tap at 500 gives 450, a tap at 950 gives
     * 900, and a tap at 60 gives 60.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        mMarkView.setVisibility(View.VISIBLE);
        float x;
        if (tapX < mMarkView.getWidth()) {
            x = tapX;
        } else if (mChart.getWidth() - tapX < mMarkView.getWidth()) {
            x = mChart.getWidth() - mMarkView.getWidth();
        } else
            x = tapX - mMarkView.getWidth() / 2;
        mMarkView.setX(x);
        mMarkView.setData(e);
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH", "low: " + mChart.getLowestVisibleX() + ", high: " + mChart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + mChart.getXChartMin() + ", xmax: " + mChart.getXChartMax() + ", ymin: " + mChart.getYChartMin() + ", ymax: " + mChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }
}
