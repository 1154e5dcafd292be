package com.ixnelin.h7.detail.views.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts. The selected item sits in the middle row with offset rows above and
 * below it. Dragging moves the items; on release (carried on by a fling) the wheel settles on the
 * nearest item and reports it when it changed.
 */
public class WheelView extends View {

    static final float TEXT_SIZE_SP = 18;
    static final int TEXT_COLOR_FOCUS = 0xFF0288D1;
    private static final int TEXT_COLOR_NORMAL = 0xFF999999;
    private static final int DIVIDER_COLOR = 0x800288D1;
    /** How far a fling carries: velocity (px/s) times this many seconds. */
    private static final float FLING_SECONDS = 0.3f;

    private final List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int offset = 2;
    private boolean cycleDisable = true;
    private boolean dividerVisible = true;
    private OnItemSelectListener onItemSelectListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int itemHeight;
    private final int paddingX;
    private final int minFlingVelocity;
    /** Pixels the items are moved up from the selected item while dragging or settling. */
    private float dragOffset;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    public WheelView(Context context) {
        super(context);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metrics));
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (textPaint.getTextSize() * 2.2f);
        paddingX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        dividerPaint.setColor(DIVIDER_COLOR);
        dividerPaint.setStrokeWidth(Math.max(1, metrics.density));
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Replaces the items without calling the listener. An index outside the list selects the first
     * item.
     */
    public void setItems(List<String> items, int selectedIndex) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        this.items.clear();
        this.items.addAll(items);
        this.selectedIndex = selectedIndex >= 0 && selectedIndex < items.size() ? selectedIndex : 0;
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
        invalidate();
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
        invalidate();
    }

    /**
     * A wheel runs round only when allowed and when its items more than fill the visible rows.
     */
    private boolean cycling() {
        return !cycleDisable && items.size() > 2 * offset + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, textPaint.measureText(item));
        }
        int width = Math.max((int) textWidth + 2 * paddingX, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * (2 * offset + 1), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (dividerVisible) {
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            canvas.drawLine(0, top, getWidth(), top, dividerPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
        }
        if (items.isEmpty()) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        int steps = (int) (dragOffset / itemHeight);
        float rest = dragOffset - steps * itemHeight;
        for (int row = -offset - 1; row <= offset + 1; row++) {
            String text = itemAt(selectedIndex + steps + row);
            if (text == null) {
                continue;
            }
            float y = centerY + row * itemHeight - rest;
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? TEXT_COLOR_FOCUS : TEXT_COLOR_NORMAL);
            canvas.drawText(text, centerX, y + baseline, textPaint);
        }
    }

    private String itemAt(int index) {
        if (cycling()) {
            return items.get(wrap(index));
        }
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private int wrap(int index) {
        return (index % items.size() + items.size()) % items.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = limit(dragOffset + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = -velocityTracker.getYVelocity();
                float target = dragOffset;
                if (Math.abs(velocity) > minFlingVelocity) {
                    target += velocity * FLING_SECONDS;
                }
                velocityTracker.recycle();
                velocityTracker = null;
                settle(Math.round(limit(target) / itemHeight));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps a wheel that does not run round from moving past its first or last item.
     */
    private float limit(float offsetPixels) {
        if (cycling()) {
            return offsetPixels;
        }
        float min = -selectedIndex * itemHeight;
        float max = (items.size() - 1 - selectedIndex) * itemHeight;
        return Math.max(min, Math.min(max, offsetPixels));
    }

    private void settle(final int steps) {
        settleAnimator = ValueAnimator.ofFloat(dragOffset, steps * itemHeight);
        settleAnimator.setDuration(200 + Math.min(600, 15 * Math.abs(steps)));
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dragOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    select(steps);
                }
            }
        });
        settleAnimator.start();
    }

    private void select(int steps) {
        int index = selectedIndex + steps;
        index = cycling() ? wrap(index) : Math.max(0, Math.min(items.size() - 1, index));
        dragOffset = 0;
        invalidate();
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onItemSelectListener != null) {
                onItemSelectListener.onSelected(index);
            }
        }
    }
}
