/*
 * mView acts as the flag that the page's views exist, so the update methods change views only
 * between onCreateView and onDestroyView. Incoming samples are always stored in mDatas, and
 * onCreateView replays both updates after binding the views and setting up the chart. onDataChange
 * draws the samples against their list index, and the x axis formatter maps an index back to that
 * sample's time through mDatas. A touch listener records where the chart was last touched, and
 * onValueSelected uses that position to place the marker view.
 */
package com.ixnelin.h7.detail.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.bean.BleDataBean;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.ble.bean.BleTemDetailBean;
import com.ixnelin.h7.detail.views.ChartMarkView;
import com.ixnelin.h7.setting.views.SettingItem;
import com.ixnelin.h7.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The BLE data tab. It shows the summary of the logger's record that the temperature detail pages
 * bring (start, end, length, count, average, MKT, time outside the limits, highest and lowest) and
 * the samples of a full read on a chart, with the alarm limits as two more lines; a tap on the
 * chart shows the sample's time and value. Data that comes before the page's view exists is kept
 * and shown once the view is made.
 */
public class BleDataFragment extends BaseFragment implements OnChartValueSelectedListener {
    /**
     * Looked up in onCreateView; the update methods reach them only after checking mView.
     */
    SettingItem itemRecordStart;
    SettingItem itemRecordEnd;
    SettingItem itemRecordLength;
    SettingItem itemRecordCount;
    SettingItem itemTemAvg;
    SettingItem itemTemMkt;
    SettingItem itemWarnMaxLength;
    SettingItem itemWarnMinLength;
    SettingItem itemTemMax;
    SettingItem itemTemMin;
    SettingItem itemReadTime;
    LineChart mChart;
    ChartMarkView mMarkView;

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so it is non-null only while
     * the views above are live.
     */
    private View mView;
    /**
     * The latest samples, kept even without a view; the axis label formatter also reads this list,
     * so labels always follow the data last given.
     */
    private ArrayList<BleDataBean> mDatas = new ArrayList<>();
    /**
     * Chart-relative x of the latest touch, recorded before the chart handles it.
     */
    private float tapX;

    public BleDataFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied here;
        // the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_device_data_ble, null);
        itemRecordStart = (SettingItem) view.findViewById(R.id.item_record_start);
        itemRecordEnd = (SettingItem) view.findViewById(R.id.item_record_end);
        itemRecordLength = (SettingItem) view.findViewById(R.id.item_record_length);
        itemRecordCount = (SettingItem) view.findViewById(R.id.item_record_count);
        itemTemAvg = (SettingItem) view.findViewById(R.id.item_tem_avg);
        itemTemMkt = (SettingItem) view.findViewById(R.id.item_tem_mkt);
        itemWarnMaxLength = (SettingItem) view.findViewById(R.id.item_warn_max_length);
        itemWarnMinLength = (SettingItem) view.findViewById(R.id.item_warn_min_length);
        itemTemMax = (SettingItem) view.findViewById(R.id.item_tem_max);
        itemTemMin = (SettingItem) view.findViewById(R.id.item_tem_min);
        itemReadTime = (SettingItem) view.findViewById(R.id.item_read_time);
        mChart = (LineChart) view.findViewById(R.id.chart);
        mMarkView = (ChartMarkView) view.findViewById(R.id.cmv_mark);
        // The chart is set up before mView is set, and mView is set before the two replays,
        // because both return early while mView is null.
        initChartView();
        mView = view;
        onTemDetailChange();
        onDataChange(mDatas);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    /**
     * The summary pages have all come in: show them, in the logger's unit.
     */
    public void onTemDetailChange() {
        // A cloud device has no logger summary, so only a BleDevice is shown here.
        if (mView == null || !(mDevice instanceof BleDevice)) {
            return;
        }
        BleDevice device = (BleDevice) mDevice;
        BleTemDetailBean detail = device.temDetailBean;
        // read time is set by the first page, so there is nothing to show before a read
        if (detail.getReadDataTime() == null) {
            return;
        }
        // The logger's unit setting picks how the average, MKT, highest and lowest temperatures
        // are written.
        boolean isC = device.configBean.isC();
        itemRecordStart.setSubTitle(detail.getRecordTime());
        itemRecordEnd.setSubTitle(detail.getEndRecordTime());
        itemRecordLength.setSubTitle(detail.getRecordLength());
        itemRecordCount.setSubTitle(detail.getRecordCount() + "");
        itemTemAvg.setSubTitle(AppUtils.getTemAndUnit(detail.getTemAvg(), isC));
        itemTemMkt.setSubTitle(AppUtils.getTemAndUnit(detail.getTemMKT(), isC));
        itemWarnMaxLength.setSubTitle(detail.getWarnMaxLength());
        itemWarnMinLength.setSubTitle(detail.getWarnMinLength());
        itemTemMax.setSubTitle(detail.getMaxTemTime(isC));
        itemTemMin.setSubTitle(detail.getMinTemTime(isC));
        itemReadTime.setSubTitle(detail.getReadDataTime());
    }

    /**
     * The samples of a full read, with their times and the alarm limits filled in.
     */
    public void onDataChange(ArrayList<BleDataBean> datas) {
        // Stored before the view check so a later onCreateView and the axis formatter see it.
        mDatas = datas;
        if (mView == null) {
            return;
        }
        // Any marker shown belongs to the previous data, so it is hidden first.
        mMarkView.setVisibility(View.INVISIBLE);
        // An empty read hides the chart instead of drawing it with no data.
        if (datas.isEmpty()) {
            mChart.setVisibility(View.INVISIBLE);
            return;
        }
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> maxValues = new ArrayList<>();
        ArrayList<Entry> minValues = new ArrayList<>();
        // The x value is the sample's index, not its time: the third sample sits at x = 2 and its
        // label comes from mDatas.get(2). Each entry carries its bean, so a selected entry brings
        // its sample along.
        for (int i = 0; i < datas.size(); i++) {
            BleDataBean bean = datas.get(i);
            values.add(new Entry(i, bean.tem, bean));
            maxValues.add(new Entry(i, bean.max, bean));
            minValues.add(new Entry(i, bean.min, bean));
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Readings in blue, lower limit in orange, upper limit in red; with the legend off, colour
        // alone tells the lines apart.
        dataSets.add(getDataSet(values, Color.BLUE));
        dataSets.add(getDataSet(minValues, Color.argb(0xFF, 0xFF, 0x8C, 0x3C)));
        dataSets.add(getDataSet(maxValues, Color.RED));
        mChart.setData(new LineData(dataSets));
        mChart.setVisibility(View.VISIBLE);
        mChart.invalidate();
    }

    /**
     * Touch and drag are on but zoom is horizontal only, so the temperature axis keeps its scale
     * while time is stretched.
     */
    private void initChartView() {
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(true);
        // Returning false leaves the event to the chart, which still drags, zooms and highlights;
        // this listener only notes the x.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapX = event.getX();
                return false;
            }
        });
        mMarkView.setSelectedSensorStr(getString(R.string.temperature));
        mMarkView.setTemp(true);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(315f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // Converts the sample's full time into a short label without year and seconds.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
            SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is truncated to an index, so 2.7 labels as sample 2; indexes
                // outside the list, a missing time or an unparseable time give an empty label.
                int index = (int) value;
                if (index < 0 || index >= mDatas.size() || mDatas.get(index).time == null) {
                    return "";
                }
                try {
                    return format.format(srcFormat.parse(mDatas.get(index).time));
                } catch (ParseException e) {
                    return "";
                }
            }
        });
        mChart.getAxisRight().setEnabled(false);
        mChart.getLegend().setEnabled(false);
    }

    /**
     * All three lines share one style: no point circles, no value texts, a 1.5 width and a
     * smoothed curve.
     */
    private LineDataSet getDataSet(ArrayList<Entry> values, int color) {
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setColor(color);
        dataSet.setLineWidth(1.5f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        return dataSet;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Example: tap at x 50, marker width 200, chart width 1000 gives 50 - 100 = -50, the
        // smaller of that and 800 is -50, then raised to 0, so the marker sits at the left edge.
        mMarkView.setVisibility(View.VISIBLE);
        // centred on the tap, kept inside the chart
        float startX = Math.max(0, Math.min(tapX - mMarkView.getWidth() / 2, mChart.getWidth() - mMarkView.getWidth()));
        mMarkView.setX(startX);
        mMarkView.setData(e);
    }

    @Override
    public void onNothingSelected() {
        // A tap that selects nothing hides the marker.
        mMarkView.setVisibility(View.INVISIBLE);
    }
}
