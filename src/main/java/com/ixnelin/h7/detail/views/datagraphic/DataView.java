/*
 * Plots three series from the same rows as smooth curves over a horizontal grid with one X-axis
 * label per row, using geometry and scale from a shared ChartLayout. setData stores the rows,
 * sizes the view to one column per row, turns each row into three pixel points through getPoints
 * and schedules a redraw. onDraw then paints labels, grid and curves from those cached points.
 */
package com.ixnelin.h7.detail.views.datagraphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelin.h7.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataView extends View {
    String TAG = getClass().getSimpleName();
    private Paint mPaint;
    private int width;
    private Context mContext;
    private static final int CIRCLE_SIZE = 10;
    ChartLayout chartLayout;
    /**
     * Each array holds three numbers per column: index 0 is drawn in valueColor, index 1 in
     * minColor and index 2 in maxColor.
     */
    List<Double[]> values = new ArrayList<>();
    List<String> xTexts = new ArrayList<>();
    Map<Integer, String> dateMaps = new HashMap<>();
    int valueColor = Color.BLUE, maxColor = Color.RED, minColor = Color.argb(255, 255, 140, 60);

    public DataView(Context context, ChartLayout chartLayout) {
        super(context);
        mContext = context;
        this.chartLayout = chartLayout;
        initView();
    }

    private void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtil.logE(TAG + "   Width:" + getWidth() + "   height:" + getHeight());
        // Clears state left from earlier drawing, such as the FILL style set by drawDarkPoint,
        // before the labels and grid are painted under the curves.
        mPaint.reset();

        drawXTexts(canvas);
//        X轴刻度画线
        drawAllXLine(canvas);

        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(chartLayout.dip2px(1.5f));
        // drawScrollLine only changes the color, so this STROKE style is what keeps each curve
        // path from being filled.
        mPaint.setStyle(Paint.Style.STROKE);
        // mPointsList is only filled by setData, so drawing must come after it. The arrays are
        // drawn as value, min, max, which leaves the max curve on top.
        mValuePoints = mPointsList.get(0);
        mPaint.setColor(Color.GREEN);
        drawScrollLine(canvas, mValuePoints, valueColor);
        drawScrollLine(canvas, mPointsList.get(1), minColor);
        drawScrollLine(canvas, mPointsList.get(2), maxColor);

    }

    public void drawDarkPoint(Canvas canvas, int color, Point point, int x) {
        mPaint.setStyle(Paint.Style.FILL);
        // The color's own channels at alpha 0x88 give a lighter halo under the solid dot.
        mPaint.setColor(0x88000000 | (color & 0xffffff));
        // With CIRCLE_SIZE 10, the halo radius is 50 px and the solid dot radius is 20 px.
        canvas.drawCircle(x, point.y, CIRCLE_SIZE + 40, mPaint);
        mPaint.setColor(color);
        canvas.drawCircle(x, point.y, CIRCLE_SIZE + 10, mPaint);
    }

    private void drawAllXLine(Canvas canvas) {
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < chartLayout.yItemCount; i++) {
            // Line i sits itemHeight*i above chartLayout.height, the same spacing getPoints and
            // YView use; width stays 0 until setData runs.
            canvas.drawLine(chartLayout.yViewWidth, chartLayout.height - chartLayout.itemHeight * i, width - chartLayout.horizonMargin * 2, chartLayout.height - chartLayout.itemHeight * i, mPaint);
        }
    }

    private void drawXTexts(Canvas canvas) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.size(); i++) {
//            画X轴周的时间
            int y = chartLayout.height + chartLayout.dip2px(15);
            // Labels are centered on their column: with itemWidth 80 and yViewWidth 60, column 2
            // centers at x 220.
            int x = chartLayout.itemWidth * i + chartLayout.yViewWidth;
            String date = dateMaps.get(i);

            // xTexts needs at least as many entries as values, because it is read for every column
            // even when dateMaps supplies the label.
            String xText = xTexts.get(i);
            date = date == null ? xText : date;
            int textWidth = chartLayout.getTextWidth(date);
            chartLayout.drawText(date, x - textWidth / 2, y, canvas);
        }
    }

    private void drawScrollLine(Canvas canvas, Point[] points, int color) {
        mPaint.setColor(color);
        for (int i = 0; i < points.length - 1; i++) {
            Point start = points[i];
            Point next = points[i + 1];
            // Both control points share the midpoint x and keep the y of their own end, so each
            // segment leaves and enters its points flat: start (100,300) to next (180,200) gives
            // controls (140,300) and (140,200).
            int centerX = (start.x + next.x) / 2;
            Point control1 = new Point();
            Point control2 = new Point();
            control1.y = start.y;
            control1.x = centerX;
            control2.y = next.y;
            control2.x = centerX;

            Path p = new Path();
            p.moveTo(start.x, start.y);
            p.cubicTo(control1.x, control1.y, control2.x, control2.y, next.x, next.y);
            canvas.drawPath(p, mPaint);
        }
    }

    private void drawLine(Canvas canvas) {
        for (int i = 0; i < mValuePoints.length - 1; i++) {
            Point point = mValuePoints[i];
            Point nextPoint = mValuePoints[i + 1];
            canvas.drawLine(point.x, point.y, nextPoint.x, nextPoint.y, mPaint);
        }
    }

    ArrayList<Point[]> mPointsList;
    Point[] mValuePoints;

    private ArrayList<Point[]> getPoints() {

        if (values == null) {
            return null;
        }
        ArrayList<Point[]> arrayLists = new ArrayList<>();
        Point[] valuePoints = new Point[values.size()];
        Point[] mMinPoints = new Point[values.size()];
        Point[] mMaxPoints = new Point[values.size()];
        for (int i = 0; i < values.size(); i++) {
            int y = chartLayout.height - (int) ((values.get(i)[0] - chartLayout.minValue) / chartLayout.yItemPer * chartLayout.itemHeight + chartLayout.itemHeight);
            valuePoints[i] = new Point(chartLayout.yViewWidth + chartLayout.itemWidth * i, y);

            y = chartLayout.height - (int) ((values.get(i)[1] - chartLayout.minValue) / chartLayout.yItemPer * chartLayout.itemHeight + chartLayout.itemHeight);
            mMinPoints[i] = new Point(chartLayout.yViewWidth + chartLayout.itemWidth * i, y);

            y = chartLayout.height - (int) ((values.get(i)[2] - chartLayout.minValue) / chartLayout.yItemPer * chartLayout.itemHeight + chartLayout.itemHeight);
            mMaxPoints[i] = new Point(chartLayout.yViewWidth + chartLayout.itemWidth * i, y);
        }
        arrayLists.add(valuePoints);
        arrayLists.add(mMinPoints);
        arrayLists.add(mMaxPoints);
        return arrayLists;
    }

    public void setData(List<Double[]> values, List<String> xTexts, Map<Integer, String> dateMaps) {
        // A null list is ignored, and the previous data, width and points stay as they were.
        if (values == null) {
            return;
        }
        this.values = values;
        this.xTexts = xTexts;
        this.dateMaps = dateMaps;

        // The width is one column per row plus a margin, never narrower than the screen minus that
        // margin: 10 rows of 80 px with margin 20 give 820, which is raised to 1060 on a screen
        // 1080 px wide.
        width = chartLayout.itemWidth * (values.size()) + chartLayout.horizonMargin;
        int minWidth = chartLayout.dm.widthPixels - chartLayout.horizonMargin;

        width = width > minWidth ? width : minWidth;
        // The view must already carry layout params from its parent, since the width is written
        // into them.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        layoutParams.width = width;
        setLayoutParams(layoutParams);
        mPointsList = getPoints();

        invalidate();
    }

    boolean isShowHightLightIndex;
    int hightLightIndex;

    public void hightLightIndex(int index) {
        hightLightIndex = index;
        isShowHightLightIndex = true;
        invalidate();
    }

    public void clearLightIndex() {
        isShowHightLightIndex = false;
        invalidate();
    }

    /**
     * Returns the value, min and max points of one column in that order; target must be a valid
     * row index.
     */
    public Point[] getpointAt(int target) {
        Point[] points = new Point[3];
        points[0] = mPointsList.get(0)[target];
        points[1] = mPointsList.get(1)[target];
        points[2] = mPointsList.get(2)[target];
        return points;
    }
}
