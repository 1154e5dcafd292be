/*
 * Builds a popup for a chart point that shows the point's time and value, plus minimum and maximum
 * when the data carries them. init inflates the layout into this view, fixes its width, hides the
 * dots column, puts the text column on the left and starts the view invisible, so the caller must
 * show it. setData reads whichever bean the chart entry holds. getUnit appends the temperature
 * unit or a percent sign according to setTemp, and setSelectedSensorStr supplies the label before
 * the colon.
 */
package com.ixnelin.h7.detail.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.bean.BleDataBean;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.utils.AppUtils;

import java.text.SimpleDateFormat;

public class ChartMarkView extends RelativeLayout {
    TextView tvMinValue;
    TextView tvDate;
    TextView tvValue;
    TextView tvMaxValue;
    View tipView;
    ImageView imMin;
    ImageView imMax;
    ImageView imValue;
    RelativeLayout rlDots;
    LinearLayout llData;
    Context mContext;
    private boolean isTemp;//是否是温度图表
    /**
     * Records which layout tipViewRight or tipViewLeft set last; true means the data column sits
     * right of the dots.
     */
    private boolean tipIsRight;
    /**
     * Label put before the colon in the value line, so it should be set before setData.
     */
    private String selectedSensorStr;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ChartMarkView(Context context) {
        super(context);
        init(context);
    }

    public ChartMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean temp) {
        isTemp = temp;
    }

    private void init(Context context) {
        tipView = View.inflate(context, R.layout.pop_chart_detail, this);
        mContext = context;
        tvMinValue = (TextView) findViewById(R.id.tv_min_value);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvValue = (TextView) findViewById(R.id.tv_value);
        tvMaxValue = (TextView) findViewById(R.id.tv_max_value);
        imMin = (ImageView) findViewById(R.id.im_min);
        imMax = (ImageView) findViewById(R.id.im_max);
        imValue = (ImageView) findViewById(R.id.im_value);
        rlDots = (RelativeLayout) findViewById(R.id.rl_dots);
        llData = (LinearLayout) findViewById(R.id.ll_data);
        rlDots.setVisibility(View.GONE);
        // Width of 135 dp converted to pixels, with height filling the parent.
        setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.dip2px(context, 135), LayoutParams.MATCH_PARENT));
        tipViewLeft();
        setVisibility(INVISIBLE);//初始不显示到屏幕
    }

    /**
     * 点放在左边的tipView
     */
    private void tipViewRight() {
        // Each layout method drops the RIGHT_OF rule from one child before adding it to the other;
        // with both rules set, the two views would point at each other, a circular dependency
        // RelativeLayout rejects.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) rlDots.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        rlDots.setLayoutParams(layoutParams);
        layoutParams = (LayoutParams) llData.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_dots);
        llData.setLayoutParams(layoutParams);
        tipIsRight = true;
    }

    /**
     * 点放在右边的tipView
     */
    private void tipViewLeft() {
        // Mirror of tipViewRight, with the data column first and the dots to its right.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) llData.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        llData.setLayoutParams(layoutParams);
        layoutParams = (LayoutParams) rlDots.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ll_data);
        rlDots.setLayoutParams(layoutParams);
        tipIsRight = false;
    }

    @SuppressLint("SetTextI18n")
    public void setData(Entry entry) {
        // HsBean entries carry a value, a minimum and a maximum, so both extra rows are shown.
        if (entry.getData() instanceof ResultDeviceData.HsBean) {
            ResultDeviceData.HsBean hsBean = (ResultDeviceData.HsBean) entry.getData();
            tvDate.setText(hsBean.getDateTime());
            tvValue.setText(selectedSensorStr + ":" + hsBean.getVal() + getUnit());
            tvMinValue.setText(mContext.getString(R.string.min) + ":" + hsBean.getMin() + getUnit());
            tvMaxValue.setText(mContext.getString(R.string.max) + ":" + hsBean.getMax() + getUnit());
            tvMaxValue.setVisibility(VISIBLE);
            tvMinValue.setVisibility(VISIBLE);
        } else if(entry.getData() instanceof BleDataBean){
            BleDataBean bleDataBean = (BleDataBean) entry.getData();
            tvDate.setText(bleDataBean.time);
            tvValue.setText(selectedSensorStr + ":" + bleDataBean.tem + getUnit());
            tvMaxValue.setVisibility(GONE);
            tvMinValue.setVisibility(GONE);
        }
    }

    public void setSelectedSensorStr(String selectedSensorStr) {
        this.selectedSensorStr = selectedSensorStr;
    }

    public String getUnit() {
        // The unit is the string resource when isTemp is set, else a plain percent sign appended
        // right after the number, as in label:40%.
        if (isTemp) {
            return mContext.getString(R.string.temperature_unit);
        }
        return "%";
    }
}
