/*
 * Draws a horizontally scrollable chart of sensor readings. It has a fixed y-axis column on the
 * left and a tip panel that shows the selected reading's time, value, min and max. setData stores
 * the raw data and calls dataChange. dataChange computes the value range, axis step and column
 * width, downsamples the readings by scaleType, and hands the result to dataView and yView. Every
 * touch passes through dispatchTouchEvent: taps and drags go to the gesture detector, two-finger
 * moves change scaleType through onScale, and release snaps the scroll to a whole column. The
 * selected index is the scroll offset in columns plus showIndex, and selectData moves the tip
 * panel and its three markers to the points that dataView reports.
 */
package com.ixnelin.h7.detail.views.datagraphic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.detail.activitys.DeviceDataHorizontalActivity;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChartLayout extends RelativeLayout {
    String TAG = getClass().getSimpleName();
    DisplayMetrics dm;
    Paint mTextPaint;
    /**
     * True while the data panel sits to the right of the dots; tipViewRight and tipViewLeft set
     * it, and selectData reads it to pick the left-margin formula.
     */
    boolean tipIsRight = true;
    int height;
    int width;
    //竖直方向边距
    int vecticalMargin;
    //每个item的高度
    int itemHeight;
    //水平方向每个item的宽
    int itemWidth;
    //水平方向边界
    int horizonMargin;
    /**
     * Runs the delayed column snap and the tap-counter reset on the thread that created this view.
     */
    Handler mHanlder;

    HorizontalScrollView scrollView;
    Context mContext;
    YView yView;
    DataView dataView;
    PopupWindow showTipPop;
    ImageView imValue;
    ImageView imMin;
    ImageView imMax;

    //是否正在滚动提示
    boolean isScrollTips = false;

    View tipView;
    TextView tvMinValue;
    TextView tvValue;
    TextView tvMaxValue;
    TextView tvDate;
    RelativeLayout rlDots;
    LinearLayout llData;

    /**
     * selectData returns early when the same bean is chosen again, which skips re-laying out the
     * tip panel.
     */
    ResultDeviceData.HsBean lastSelectData;

    /**
     * Axis bounds from dataChange; they always include 0 and both warn limits.
     */
    int maxValue;
    int minValue;
    /**
     * Number of y rows; the axis step is the value range divided by yItemCount minus 2.
     */
    int yItemCount = 6;
    int warnMin = 0;
    int warnMax = 0;
    int yItemPer = 10;
    /**
     * Pinch-tracking state; it is cleared on each finger down and after every scale change.
     */
    int maxDistance;
    int minDistance;
    int lastDistance;
    int directionCount;
    public static final String EXTRA_DEVICE_DATA = "extra_device_data";

    public static final String EXTRA_DEVICE_SENSOR = "extra_sensor";
    /**
     * Widest y label plus a margin on each side; selectData also adds it to the tip panel's left
     * margin.
     */
    public int yViewWidth;
    /**
     * Column offset from the visible left edge to the selected column; dataChange sets it to the
     * middle column and a tap moves it.
     */
    public int showIndex;
    ResultDeviceData rawData;
    /**
     * Beans kept after downsampling, in the same order as the values given to dataView, so one
     * index addresses both.
     */
    List<ResultDeviceData.HsBean> selectedData;
    GestureDetector gestureDetector;
    //缩放类型 0-1h；1-1min;2-all
    int scaleType;
    final int SCALE_TYPE_MINUTE = 1;
    final int SCALE_TYPE_HOUR = 0;
    final int SCALE_TYPE_ALL = 2;
    private String sensorStr;
    //水平方向上最小item数量
    int minHorizonItemCount;
    int averageValue;
    /**
     * Taps seen within the last 300 ms; a second tap in that window navigates instead of counting.
     */
    int mClickChartCount;

    /**
     * All three constructors end in init, so the child views, paint and gesture detector exist
     * whatever way the view is built.
     */
    public ChartLayout(Context context) {
        super(context);
        init(context);
    }

    public ChartLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetDistanceData();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                resetDistanceData();
                break;
            case MotionEvent.ACTION_MOVE:
                //两只手指一起
                if (event.getPointerCount() >= 2) {
                    int distance = getDistance(event);
                    LogUtil.logE(TAG + "   缩放距离:" + distance);
                    onScale(distance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                afterScroll();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Coordinates come from this layout's own touch stream, so the index counts visible columns
     * from the left edge.
     */
    private void scrollTips(MotionEvent event) {
        int x = (int) event.getX();
        if (x <= 0 || itemWidth == 0)
            return;
        // Integer division before Math.round, so the index is floored: with itemWidth 100, a tap
        // at x 149 gives index 1, not 1.5 rounded to 2. A tap at x 0 or left of it is ignored, and
        // so is a tap before any data set the column width.
        this.showIndex = Math.round(x / itemWidth);
        // With 10 columns the split is at index 5: a tap there or further right puts the data
        // panel to the left of the dots, and a tap further left puts it to the right.
        if (this.showIndex >= minHorizonItemCount / 2) {
            tipViewLeft();
        } else {
            tipViewRight();
        }
        onScroll();
    }

    private void resetDistanceData() {
        lastDistance = 0;
        directionCount = 0;
        maxDistance = 0;
        minDistance = 0;
    }

    /**
     * Records the smallest and largest finger distance of the gesture and a net count of widening
     * moves minus narrowing moves. Once the spread passes 100 dp, which is 200 px at density 2,
     * scaleType changes once, the chart is rebuilt and tracking restarts, so each further change
     * needs another 100 dp.
     */
    private void onScale(int distance) {
        minDistance = minDistance == 0 ? distance : (distance < minDistance ? distance : minDistance);
        maxDistance = distance > maxDistance ? distance : maxDistance;
        //两指距离增大时为正
        if (distance - lastDistance > 0) {
            directionCount++;
        } else if (distance - lastDistance < 0) {
            directionCount--;
        }
        LogUtil.logE(TAG + "   maxDistance:" + maxDistance + "   minDistance:" + minDistance);
        LogUtil.logE(TAG + "maxDistance - minDistance:" + (maxDistance - minDistance) + "    dip2px(100):" + dip2px(100));
        if (maxDistance - minDistance > dip2px(100)) {
            if (directionCount > 0) {
                // scaleType walks 0, 1, 2 and wraps back to 0 when spreading; pinching zooms out,
                // minute to hour to all, and stays at all.
                scaleType = ++scaleType % 3;
            } else if (directionCount < 0) {
                scaleType = scaleType == SCALE_TYPE_MINUTE ? SCALE_TYPE_HOUR : SCALE_TYPE_ALL;
            }
            dataChange();
            resetDistanceData();
        }
        // Right after a reset lastDistance is 0, so the first move of a gesture always counts as
        // widening.
        lastDistance = distance;
    }


    /**
     * Rebuilds everything from rawData in two passes: the first finds the value range, the second
     * downsamples and builds the lists dataView draws. selectedData is replaced first, so after a
     * parse failure it stays empty and selectData ignores every index.
     */
    private void dataChange() {
        try {
            List<String> timeList = new ArrayList<>();
            List<Double[]> valueList = new ArrayList<>();
            HashMap<Integer, String> timeMap = new HashMap<>();
            selectedData = new ArrayList<>();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd");
            requestLayout();
            // Uses the current measured height, minus the bottom margin for time labels, split
            // into yItemCount rows.
            height = getHeight() - vecticalMargin;
            itemHeight = height / yItemCount;
            maxValue = minValue = warnMin = warnMax = 0;
            for (int i = 0; i < rawData.getHs().size(); i++) {
                ResultDeviceData.HsBean hsBean = rawData.getHs().get(i);
                // A non-numeric value throws, which drops straight to the catch at the end and
                // skips the rest of the rebuild.
                double value = Double.parseDouble(hsBean.getVal());
                double warnMinValue = Double.parseDouble(hsBean.getMin());
                double warnMaxValue = Double.parseDouble(hsBean.getMax());
                // maxValue and minValue start at 0 for each data set, so the range always
                // includes 0. The warn bounds behave the same way.
                maxValue = value > maxValue ? (int) value : maxValue;
                minValue = value < minValue ? (int) value : minValue;
                warnMin = warnMinValue < warnMin ? (int) warnMinValue : warnMin;
                warnMax = warnMaxValue > warnMax ? (int) warnMaxValue : warnMax;

            }
            maxValue = warnMax > maxValue ? warnMax : maxValue;
            minValue = warnMin < minValue ? warnMin : minValue;
            LogUtil.logE(TAG + "  max:" + maxValue + "  min:" + minValue);
            // Because both bounds include 0, they can be equal only when both are 0, and then the
            // step is 10. Otherwise max 100 and min 0 give 100 / 4 = 25.
            if(maxValue == minValue){
                yItemPer = maxValue != 0 ? (maxValue) / (yItemCount - 2) : 10;
            }else {
                yItemPer = (maxValue - minValue) / (yItemCount - 2);
            }

            int viewWidth = 0;
            // Labels run from one step below minValue upward; with min 0 and step 25 they are -25,
            // 0, 25, 50, 75, 100 plus the unit, and the widest one sets the column width.
            for (int i = 0; i < yItemCount; i++) {
                String v = minValue + yItemPer * (i - 1) + getUnit();
                int measureText = AppUtils.getTextWidth(mTextPaint, v);
                if (viewWidth <= measureText) {
                    viewWidth = measureText;
                }
            }
            yViewWidth = viewWidth + horizonMargin * 2;
            width = getWidth() - horizonMargin - yViewWidth;
            itemWidth = dip2px(38);
            // Example: width 1000 px and itemWidth 114 px give 8.77, which rounds to 9, plus 1
            // makes 10 columns, and showIndex becomes 5.
            minHorizonItemCount = Math.round(width / ((float) itemWidth)) + 1;
            showIndex = minHorizonItemCount / 2;
            // 500 readings over 10 columns keep every 50th one. With fewer readings than half the
            // columns this rounds to 0, and the ALL case then keeps every reading.
            int skipStep = Math.round((float) rawData.getHs().size() / minHorizonItemCount);
            double totalValue = 0;
            Date lastDate = null;
            double errorValue = 0;
            for (int i = 0; i < rawData.getHs().size(); i++) {
                ResultDeviceData.HsBean hsBean = rawData.getHs().get(i);
                Date date = formatter.parse(hsBean.getDateTime());
                double value = Double.parseDouble(hsBean.getVal());
                double warnMinValue = Double.parseDouble(hsBean.getMin());
                double warnMaxValue = Double.parseDouble(hsBean.getMax());
                // errorValue is cleared only after a reading is kept, so an out-of-range value
                // from a skipped reading is drawn in place of the next kept one.
                if (value > warnMaxValue || value < warnMinValue) {
                    errorValue = value;
                }
                // HOUR keeps a reading only when its hour differs from the last kept reading. ALL
                // keeps every skipStep-th index. MINUTE keeps all readings. The first reading is
                // kept in every mode.
                switch (Math.abs(scaleType)) {
                    case SCALE_TYPE_HOUR:
                        if (lastDate != null && lastDate.getHours() == date.getHours())
                            continue;
                        break;
                    case SCALE_TYPE_ALL:
                        if (skipStep > 0 && i % skipStep != 0)
                            continue;
                        break;
                    case SCALE_TYPE_MINUTE:

                        break;
                }
                Double[] yvalue;
                totalValue += value;
                timeList.add(timeFormatter.format(date));
                if (errorValue != 0) {
                    yvalue = new Double[]{errorValue, warnMinValue, warnMaxValue};
                } else {
                    yvalue = new Double[]{value, warnMinValue, warnMaxValue};
                }
                valueList.add(yvalue);
                selectedData.add(hsBean);
                // A date label is stored at the index of the first kept point of each new weekday,
                // keyed by position in timeList.
                if (lastDate == null || date.getDay() != lastDate.getDay()) {
                    timeMap.put(timeList.size() - 1, dateFormatter.format(date));
                }
                lastDate = date;
                errorValue = 0;
            }
            // valueList is never empty here, because setData rejects empty data and the first
            // reading is always kept.
            averageValue = (int) (totalValue / valueList.size());
            //处理不用滑动时滑动事件
            if (dm.widthPixels / itemWidth > valueList.size()) {
                scrollView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }

            // The y column stays outside the scroll view; its bottom margin is 3 dp less than the
            // label margin.
            RelativeLayout.LayoutParams yLayoutparams = new LayoutParams(yViewWidth, LayoutParams.MATCH_PARENT);
            yLayoutparams.bottomMargin = vecticalMargin - dip2px(3);
            yView.setLayoutParams(yLayoutparams);

            RelativeLayout.LayoutParams vLayoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            dataView.setLayoutParams(vLayoutparams);
            LogUtil.logE(TAG + "  缩放级别：" + scaleType + "   数据量：" + valueList.size() + "   日期量：" + timeMap.size());
            LogUtil.logE(TAG + "   width:" + width + "  height:" + height + "  itemWidth:" + itemWidth + "   itemHeight:" + itemHeight + "  itemHeightPer:" + yItemPer);
            // dataView must get its points before onScroll, because selectData asks it for point
            // positions by index.
            dataView.setData(valueList, timeList, timeMap);
            yView.setData();
            onScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the temperature unit only when sensorStr equals the localized temperature name; any
     * other value, including null, gives a percent sign.
     */
    public String getUnit() {
        String unit = "%";
        if (mContext.getString(R.string.temperature).equals(sensorStr)) {
            unit = mContext.getString(R.string.temperature_unit);
        }
        return unit;
    }

    /**
     * Uses pointers 0 and 1 only, with the straight-line distance truncated to whole pixels.
     */
    private int getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Fills dm on first use; init calls this before anything else reads dm, so isInView can use dm
     * without a null check. At density 2.625, 38 dp gives 99.75 + 0.5, which truncates to 100.
     */
    public int dip2px(float dipValue) {
        if (null == dm) {
            dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
        }

        return (int) (dipValue * dm.density + 0.5f);
    }

    /**
     * Child order sets the drawing order: the scroll view holding dataView is added first, then
     * the opaque y column over its left edge, then the 145 dp tip panel on top. The tip panel
     * starts in the left arrangement and stays invisible until setData has data.
     */
    private void init(Context context) {
        mContext = context;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(dip2px(12));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mHanlder = new Handler();
        horizonMargin = dip2px(3);
        vecticalMargin = dip2px(22);
        scaleType = SCALE_TYPE_ALL;
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        RelativeLayout layout = new RelativeLayout(context);
        yView = new YView(context, this);
        dataView = new DataView(context, this);
        yView.setBackgroundColor(Color.WHITE);
        layout.addView(dataView);
        scrollView.addView(layout);
        addView(scrollView);
        addView(yView);

        tipView = View.inflate(mContext, R.layout.pop_chart_detail, null);
        tvMinValue = (TextView) tipView.findViewById(R.id.tv_min_value);
        tvDate = (TextView) tipView.findViewById(R.id.tv_date);
        tvValue = (TextView) tipView.findViewById(R.id.tv_value);
        tvMaxValue = (TextView) tipView.findViewById(R.id.tv_max_value);

        imMin = (ImageView) tipView.findViewById(R.id.im_min);
        imMax = (ImageView) tipView.findViewById(R.id.im_max);
        imValue = (ImageView) tipView.findViewById(R.id.im_value);

        rlDots = (RelativeLayout) tipView.findViewById(R.id.rl_dots);
        llData = (LinearLayout) tipView.findViewById(R.id.ll_data);

        RelativeLayout.LayoutParams params = new LayoutParams(dip2px(145), LayoutParams
                .MATCH_PARENT);
        addView(tipView);
        tipView.setLayoutParams(params);
        tipViewLeft();
        tipView.setVisibility(View.INVISIBLE);
        // Every callback returns false, so the scroll view still receives the events for its own
        // scrolling.
        gestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtil.logE(TAG + "  mContext;" + mContext.getClass().getSimpleName());
                mHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClickChartCount = 0;
                    }
                },300);
                if (mClickChartCount > 0 && null != rawData && mContext instanceof BaseActivity) {
                    if (mContext instanceof DeviceDetailActivity){
                        Intent intent = new Intent(mContext, DeviceDataHorizontalActivity.class);
                        intent.putExtra(EXTRA_DEVICE_DATA, rawData);
                        intent.putExtra(EXTRA_DEVICE_SENSOR,sensorStr);
                        mContext.startActivity(intent);
                    }else {
                        ((BaseActivity) mContext).finish();
                    }
                }else {
                    mClickChartCount++;
                }
                scrollTips(e);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.logE(TAG + "  onScroll: " + distanceX);
                ChartLayout.this.onScroll();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogUtil.logE(TAG + "  onFling: " + velocityX);
                return false;
            }
        });
    }

    private void scaleDot(float scale) {
        for (int i = 0; i < rlDots.getChildCount(); i++) {
            View child = rlDots.getChildAt(i);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /**
     * Accepts x positions within the scrolled window widened by 100 px on each side, using the
     * full screen width; with scrollX 500 on a 1080 px screen that is 401 through 1679.
     */
    public boolean isInView(int poz) {
        return poz < (scrollView.getScrollX() + dm.widthPixels + 100)
                &&
                poz > (scrollView.getScrollX() - 100);
    }

    /**
     * Both bounds are strict, so a position exactly 100 px outside either edge is neither before
     * nor after the view.
     */
    public boolean isBeforeInView(int poz) {
        return poz < (scrollView.getScrollX() - 100);
    }

    public boolean isAfterInView(int poz) {
        return poz > (scrollView.getScrollX() + dm.widthPixels + 100);
    }

    /**
     * The opposite RIGHT_OF rule is removed first because RelativeLayout rejects two siblings that
     * each sit right of the other as a circular dependency.
     */
    private void tipViewRight() {
        RelativeLayout.LayoutParams dotParams = (LayoutParams) rlDots.getLayoutParams();
        dotParams.removeRule(RIGHT_OF);
        rlDots.setLayoutParams(dotParams);
        RelativeLayout.LayoutParams dataParams = (LayoutParams) llData.getLayoutParams();
        dataParams.addRule(RIGHT_OF, R.id.rl_dots);
        llData.setLayoutParams(dataParams);
        tipIsRight = true;
    }

    private void tipViewLeft() {
        RelativeLayout.LayoutParams dataParams = (LayoutParams) llData.getLayoutParams();
        dataParams.removeRule(RIGHT_OF);
        llData.setLayoutParams(dataParams);

        RelativeLayout.LayoutParams dotParams = (LayoutParams) rlDots.getLayoutParams();
        dotParams.addRule(RIGHT_OF, R.id.ll_data);
        rlDots.setLayoutParams(dotParams);
        tipIsRight = false;
    }

    /**
     * Out-of-range indexes and empty data are ignored. In both layouts the dots' centre lands on
     * the selected column's left edge plus yViewWidth: with showIndex 5, itemWidth 100, dots 20
     * wide, yViewWidth 80 and 145 dp equal to 290 px, the right layout gives margin 570 and centre
     * 580, and the left layout gives margin 300, ending at 590 with centre 580.
     */
    private void selectData(int dataIndex) {
        if (null == selectedData || selectedData.isEmpty() || dataIndex < 0 || dataIndex >= selectedData.size()){
            return;
        }
        ResultDeviceData.HsBean selectData = selectedData.get(dataIndex);
        LogUtil.logE(TAG + "   选中数据：" + dataIndex + "   偏移索引:" + showIndex+"   selectedData："+selectData);
        if (selectData.equals(lastSelectData)) {
            return;
        }
        tvDate.setText(selectData.getDateTime());
        tvValue.setText(sensorStr + ":" + selectData.getVal() + getUnit());
        tvMinValue.setText(mContext.getString(R.string.min) + ":" + selectData.getMin() + getUnit());
        tvMaxValue.setText(mContext.getString(R.string.max) + ":" + selectData.getMax() + getUnit());
        Point[] points = dataView.getpointAt(dataIndex);
        RelativeLayout.LayoutParams params = (LayoutParams) tipView.getLayoutParams();

        if (tipIsRight) {
            params.leftMargin = showIndex * itemWidth - rlDots.getWidth() / 2 + yViewWidth;
        } else {
            params.leftMargin = showIndex * itemWidth - dip2px(145) + rlDots.getWidth() / 2 + yViewWidth;
        }
        tipView.setLayoutParams(params);

        // points holds the value, warn-min and warn-max positions in the order dataChange stored
        // them.
        setImageViewTopMargin(imValue, points[0]);
        setImageViewTopMargin(imMin, points[1]);
        setImageViewTopMargin(imMax, points[2]);
        lastSelectData = selectData;
    }

    /**
     * Centres the marker on the point's y; before the first layout its height is 0, so its top
     * edge sits on the point.
     */
    private void setImageViewTopMargin(ImageView im, Point point) {
        LogUtil.logE(TAG + "  point.y:" + point.y + "   im.getHeight/2:" + im.getHeight() / 2);
        RelativeLayout.LayoutParams lp = (LayoutParams) im.getLayoutParams();
        lp.topMargin = point.y - im.getHeight() / 2;
        im.setLayoutParams(lp);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE && showTipPop != null) {
            showTipPop.dismiss();
        }
    }

    /**
     * Math.round on a float rounds halves up: scrollX 250 with itemWidth 100 gives column 3.
     */
    void onScroll() {
        int dataIndex = Math.round((float) scrollView.getScrollX() / itemWidth);
        selectData(dataIndex + showIndex);
        invalidate();
    }

    /**
     * After 200 ms it snaps to the nearest whole column, so scrollX 260 scrolls to 300. The
     * selection jumps to that column at once while the smooth scroll is still moving.
     */
    void afterScroll() {
        mHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                int x = scrollView.getScrollX();
                x = Math.round(x / (float) itemWidth);
                scrollView.smoothScrollTo(itemWidth * x, 0);
                selectData(x + showIndex);
            }
        }, 200);
        isScrollTips = false;
    }

    /**
     * Adds the ceiling of each character width, so the result can exceed the measured string
     * width. Null or empty text gives 0.
     */
    public int getTextWidth(String text) {
        int iRet = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            mTextPaint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * The paint is left-aligned, so x is the text's left edge and y is its baseline.
     */
    void drawText(String text, int x, int y, Canvas canvas) {
        canvas.drawText(text, x, y, mTextPaint);
    }

    /**
     * Null or empty data only hides the tip panel; the previous rawData and drawing stay as they
     * were.
     */
    public void setData(ResultDeviceData data) {
        if (data == null || data.getHs().isEmpty()) {
            tipView.setVisibility(View.INVISIBLE);
            return;
        }
        tipView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        rawData = data;
        dataChange();
    }

    /**
     * dataChange reads this value for the axis label units, so set it before setData; it is also
     * shown in the tip and sent to the horizontal view.
     */
    public void setSelectedSensorStr(String stringExtra) {
        sensorStr = stringExtra;
    }
}
