/*
 * Stand-in for the chart library's LineChart (the library isn't served here), a plain renderer with
 * only what the app calls. It keeps the settings and data the app gives it and draws each data set
 * as a line of straight segments in its colour and width, scaled to the data's range, with the
 * enabled y axes, the x labels from the app's formatter and the selected point.
 * Touches: a tap selects the entry nearest to it (onValueSelected) or, away from every entry in
 * view, nothing (onNothingSelected); a double tap, a long press and a fling are reported; a drag
 * pans and a two-finger pinch zooms along x. Each gesture comes between onChartGestureStart and
 * onChartGestureEnd, which names the last gesture made.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws line charts as a plain View, unlike the library's LineChart, which is a ViewGroup subclass
 * with separate renderers and touch listener. The x window (visibleXStart with the view port's x
 * scale) and the y range feed xToPixel and yToPixel, which drawing, tapping, panning and pinching
 * all share. Each touch goes to the pinch detector first and then to the gesture detector, whose
 * callbacks move that window or change the selection.
 */
public class LineChart extends View {

    private static final int X_LABEL_COUNT = 5;
    private static final int Y_LABEL_COUNT = 6;
    /** Fewest x units left in view at the greatest zoom. */
    private static final float MIN_VISIBLE_X_RANGE = 2f;

    private final float density;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat numberFormat = new DecimalFormat("0.##");

    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;

    private LineData data;
    private Highlight[] highlights;
    /** The x value at the left edge of the plot. */
    private float visibleXStart;
    /** The plot area inside the axis labels, in view pixels. */
    private final RectF content = new RectF();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Path path = new Path();
    private final Rect textBounds = new Rect();

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ChartTouchListener.ChartGesture lastGesture = ChartTouchListener.ChartGesture.NONE;
    private MotionEvent currentEvent;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        gridPaint.setColor(Color.LTGRAY);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        backgroundPaint.setColor(Color.rgb(240, 240, 240));
        gestureDetector = new GestureDetector(context, new Gestures());
        scaleDetector = new ScaleGestureDetector(context, new Pinch());
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Kept only: this stand-in zooms along x alone. */
    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /** Shows data (null or empty: nothing), zoomed out and with no selection. */
    public void setData(LineData data) {
        this.data = data;
        highlights = null;
        viewPortHandler.reset(hasData() ? (data.getXMax() - data.getXMin()) / MIN_VISIBLE_X_RANGE : 1f);
        visibleXStart = axisXMin();
        invalidate();
    }

    /** Selects these points without telling the listener; null or empty clears the selection. */
    public void highlightValues(Highlight[] highs) {
        highlights = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public float getXChartMin() {
        return hasData() ? data.getXMin() : 0f;
    }

    public float getXChartMax() {
        return hasData() ? data.getXMax() : 0f;
    }

    public float getYChartMin() {
        return hasData() ? data.getYMin() - yPadding() : 0f;
    }

    public float getYChartMax() {
        return hasData() ? data.getYMax() + yPadding() : 0f;
    }

    public float getLowestVisibleX() {
        return Math.max(getXChartMin(), visibleXStart);
    }

    public float getHighestVisibleX() {
        return hasData() ? Math.min(getXChartMax(), visibleXStart + visibleXRange()) : 0f;
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    /** A tenth of the y range above and below the data, or 1 when all y values are equal. */
    private float yPadding() {
        float range = data.getYMax() - data.getYMin();
        return range == 0f ? 1f : range * 0.1f;
    }

    /** The data's x range, widened by half a unit each side when it is a single x value. */
    private float axisXMin() {
        if (!hasData()) {
            return 0f;
        }
        return data.getXMax() == data.getXMin() ? data.getXMin() - 0.5f : data.getXMin();
    }

    private float axisXRange() {
        if (!hasData()) {
            return 1f;
        }
        float range = data.getXMax() - data.getXMin();
        return range == 0f ? 1f : range;
    }

    private float visibleXRange() {
        return axisXRange() / viewPortHandler.getScaleX();
    }

    private float xToPixel(float x) {
        return content.left + (x - visibleXStart) / visibleXRange() * content.width();
    }

    private float yToPixel(float y) {
        float min = getYChartMin();
        return content.bottom - (y - min) / (getYChartMax() - min) * content.height();
    }

    /**
     * The description and legend are kept for the app to set but are never drawn here, while the
     * library draws both by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            return;
        }
        updateContentRect();
        if (drawGridBackground) {
            canvas.drawRect(content, backgroundPaint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(content);
        List<ILineDataSet> sets = data.getDataSets();
        for (ILineDataSet set : sets) {
            drawDataSet(canvas, set);
        }
        drawHighlights(canvas, sets);
        canvas.restore();
    }

    /**
     * Only the line is drawn, with no circle at each entry and no value text; the library's line
     * data sets draw both by default.
     */
    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        if (count == 1) {
            Entry e = set.getEntryForIndex(0);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(xToPixel(e.getX()), yToPixel(e.getY()), Math.max(2f, set.getLineWidth()) * density, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            return;
        }
        path.reset();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                path.moveTo(xToPixel(e.getX()), yToPixel(e.getY()));
            } else {
                path.lineTo(xToPixel(e.getX()), yToPixel(e.getY()));
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * Each highlight gets only a vertical line and a filled dot; the library's line data sets draw
     * a vertical and a horizontal highlight line by default, with no dot.
     */
    private void drawHighlights(Canvas canvas, List<ILineDataSet> sets) {
        if (highlights == null) {
            return;
        }
        for (Highlight h : highlights) {
            if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= sets.size()) {
                continue;
            }
            float x = xToPixel(h.getX());
            float y = yToPixel(h.getY());
            canvas.drawLine(x, content.top, x, content.bottom, axisPaint);
            linePaint.setColor(sets.get(h.getDataSetIndex()).getColor());
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, 3 * density, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float margin = 4 * density;
        float lineX = left ? content.left : content.right;
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(lineX, content.top, lineX, content.bottom, axisPaint);
        }
        labelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float value : yLabelValues()) {
            float y = yToPixel(value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, gridPaint);
            }
            String label = label(axis, value);
            labelPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, left ? lineX - margin : lineX + margin, y + textBounds.height() / 2f, labelPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, axisPaint);
        }
        float angle = xAxis.getLabelRotationAngle();
        float top = content.bottom + 4 * density;
        for (float value : xLabelValues()) {
            float x = xToPixel(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
            }
            String label = label(xAxis, value);
            labelPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.save();
            canvas.translate(x, top);
            if (angle % 360f == 0f) {
                labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, 0, textBounds.height(), labelPaint);
            } else {
                // A turned label ends at its tick.
                canvas.rotate(angle);
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, 0, textBounds.height() / 2f, labelPaint);
            }
            canvas.restore();
        }
    }

    private String label(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        return numberFormat.format(value);
    }

    /** The y values to label: multiples of a round step (1, 2 or 5 times a power of ten) in range. */
    private List<Float> yLabelValues() {
        List<Float> values = new ArrayList<>();
        float min = getYChartMin();
        float max = getYChartMax();
        double rough = (max - min) / (Y_LABEL_COUNT - 1);
        double power = Math.pow(10, Math.floor(Math.log10(rough)));
        double step = rough <= power ? power : rough <= 2 * power ? 2 * power : rough <= 5 * power ? 5 * power : 10 * power;
        for (double v = Math.ceil(min / step) * step; v <= max; v += step) {
            values.add((float) v);
        }
        return values;
    }

    /**
     * The x values to label, all inside the data range and the view: evenly spread, on whole numbers
     * when the visible range is wide enough, else every whole number in view.
     */
    private List<Float> xLabelValues() {
        List<Float> values = new ArrayList<>();
        float low = getLowestVisibleX();
        float high = getHighestVisibleX();
        float step = (high - low) / (X_LABEL_COUNT - 1);
        float first = (float) Math.ceil(low);
        float last = (float) Math.floor(high);
        if (step >= 1f) {
            for (int i = 0; i < X_LABEL_COUNT; i++) {
                addOnce(values, Math.max(first, Math.min(last, Math.round(low + i * step))));
            }
        } else if (first <= last) {
            for (float v = first; v <= last; v++) {
                addOnce(values, v);
            }
        } else {
            addOnce(values, low);
            addOnce(values, high);
        }
        return values;
    }

    private static void addOnce(List<Float> values, float value) {
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /** Works out the plot area from the view's size and the widths of the axis labels. */
    private void updateContentRect() {
        float margin = 4 * density;
        float left = getPaddingLeft() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float top = getPaddingTop() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        float yLabelWidth = 0f;
        if (hasData()) {
            for (float value : yLabelValues()) {
                yLabelWidth = Math.max(yLabelWidth, labelPaint.measureText(label(axisLeft, value)));
            }
        }
        if (axisLeft.isEnabled()) {
            left += yLabelWidth + margin;
        }
        if (axisRight.isEnabled()) {
            right -= yLabelWidth + margin;
        }
        if (xAxis.isEnabled() && hasData()) {
            double angle = Math.toRadians(xAxis.getLabelRotationAngle());
            float height = 0f;
            float sideways = 0f;
            for (float value : xLabelValues()) {
                String label = label(xAxis, value);
                float width = labelPaint.measureText(label);
                labelPaint.getTextBounds(label, 0, label.length(), textBounds);
                if (Math.sin(angle) == 0) {
                    height = Math.max(height, textBounds.height());
                } else {
                    height = Math.max(height, (float) (Math.abs(width * Math.sin(angle)) + Math.abs(textBounds.height() * Math.cos(angle))));
                    sideways = Math.max(sideways, (float) (Math.abs(width * Math.cos(angle)) + Math.abs(textBounds.height() * Math.sin(angle))));
                }
            }
            bottom -= height + margin;
            left = Math.max(left, getPaddingLeft() + margin + sideways);
        }
        content.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) {
            return false;
        }
        currentEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            updateContentRect();
            lastGesture = ChartTouchListener.ChartGesture.NONE;
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, lastGesture);
            }
        }
        if (scaleXEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    /** Selects the entry in view nearest to the point, first by x, then by y; tells the listener. */
    private void selectAt(float px, float py) {
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        float low = getLowestVisibleX();
        float high = getHighestVisibleX();
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() < low || e.getX() > high) {
                    continue;
                }
                float dx = Math.abs(xToPixel(e.getX()) - px);
                float dy = Math.abs(yToPixel(e.getY()) - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            highlights = null;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        Highlight h = new Highlight(best.getX(), best.getY(), bestSet);
        highlights = new Highlight[]{h};
        invalidate();
        if (selectionListener != null) {
            selectionListener.onValueSelected(best, h);
        }
    }

    /** Keeps the view inside the data's x range. */
    private void clampVisibleStart() {
        float min = axisXMin();
        float max = min + axisXRange() - visibleXRange();
        visibleXStart = Math.max(min, Math.min(max, visibleXStart));
    }

    /** Asks the parents to leave the rest of this gesture to the chart. */
    private void keepTouches() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartSingleTapped(e);
            }
            selectAt(e.getX(), e.getY());
            return true;
        }

        /**
         * The library zooms in on a double tap by default; here the double tap is only reported.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lastGesture = ChartTouchListener.ChartGesture.DOUBLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartDoubleTapped(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            lastGesture = ChartTouchListener.ChartGesture.LONG_PRESS;
            if (gestureListener != null) {
                gestureListener.onChartLongPressed(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!dragEnabled || scaleDetector.isInProgress() || content.width() <= 0) {
                return false;
            }
            lastGesture = ChartTouchListener.ChartGesture.DRAG;
            keepTouches();
            visibleXStart += distanceX / content.width() * visibleXRange();
            clampVisibleStart();
            invalidate();
            if (gestureListener != null) {
                gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
            }
            return true;
        }

        /**
         * The library keeps panning after a fling by default (drag deceleration); here the fling
         * is only reported and the view does not move.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastGesture = ChartTouchListener.ChartGesture.FLING;
            if (gestureListener != null) {
                gestureListener.onChartFling(e1 != null ? e1 : e2, e2, velocityX, velocityY);
            }
            return true;
        }
    }

    private class Pinch extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (content.width() <= 0) {
                return false;
            }
            lastGesture = ChartTouchListener.ChartGesture.X_ZOOM;
            keepTouches();
            float focus = detector.getFocusX();
            float share = (focus - content.left) / content.width();
            float focusValue = visibleXStart + share * visibleXRange();
            float before = viewPortHandler.getScaleX();
            viewPortHandler.zoom(detector.getScaleFactor());
            visibleXStart = focusValue - share * visibleXRange();
            clampVisibleStart();
            invalidate();
            if (gestureListener != null) {
                gestureListener.onChartScale(currentEvent, viewPortHandler.getScaleX() / before, 1f);
            }
            return true;
        }
    }
}
