/*
 * Stand-in for the XRefreshView pull-to-refresh container (the library isn't served here), with only
 * what the app calls. It holds one content view (its first child). Dragging down while the content
 * is scrolled to its top pulls the content down (half the finger's travel, with a plain circle in
 * the gap); letting go at 50dp of pull or more starts a refresh: the content stays down and the
 * listener's onRefresh is called, until stopRefresh puts it back and records the refresh time.
 * A shorter pull springs back. Pulling up to load more is not there: the app switches it off.
 */
package com.andview.refreshview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {

    public interface XRefreshViewListener {
        void onRefresh();
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }
    }

    private final int touchSlop;
    private final float refreshDistance;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XRefreshViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private long lastRefreshTime = -1;
    private boolean dragging;
    private float downY;
    /** How far the content is pulled down, in pixels. */
    private float offset;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 50 * context.getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(Color.GRAY);
        indicatorPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    /** Kept only: this stand-in has no pull up to load more. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    /** true starts a refresh straight away, as a pull would; false starts none. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh && !refreshing) {
            startRefresh();
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** Ends a running refresh: the content goes back up and now is the last refresh time. */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            lastRefreshTime = System.currentTimeMillis();
        }
        setOffset(0f);
    }

    /** When the last refresh ended (ms since the epoch), as restored or recorded; -1 for never. */
    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    private void startRefresh() {
        refreshing = true;
        setOffset(refreshDistance);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private boolean canPull() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return pullRefreshEnabled && !refreshing && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                downY = ev.getY();
                dragging = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                }
                if (dragging) {
                    setOffset(pullFor(ev));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (pullFor(ev) >= refreshDistance) {
                        startRefresh();
                    } else {
                        setOffset(0f);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOffset(0f);
                }
                return false;
            default:
                return dragging;
        }
    }

    private float pullFor(MotionEvent ev) {
        return Math.max(0f, (ev.getY() - downY) / 2f);
    }

    private void setOffset(float offset) {
        this.offset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0f) {
            return;
        }
        // A ring while pulling, a filled dot once letting go would refresh or while refreshing.
        float radius = Math.min(offset / 4f, refreshDistance / 4f);
        boolean ready = refreshing || offset >= refreshDistance;
        indicatorPaint.setStyle(ready ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, offset / 2f, radius, indicatorPaint);
    }
}
