/*
 * Draws the Y-axis labels in a separate view, reading scale and spacing from the shared
 * ChartLayout; setData only schedules a redraw.
 */
package com.ixnelin.h7.detail.views.datagraphic;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class YView extends View {
    String TAG = getClass().getSimpleName();
    ChartLayout chartLayout;

    public YView(Context context, ChartLayout chartLayout) {
        super(context);
        init(context, chartLayout);
    }

    private void init(Context context, ChartLayout chartLayout) {
        this.chartLayout = chartLayout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
//        画纵坐标值
        drawYText(canvas);
    }

    private void drawYText(Canvas canvas) {
        for (int i = 0; i < chartLayout.yItemCount; i++) {
            String yText = (chartLayout.minValue + chartLayout.yItemPer * (i - 1)) + chartLayout.getUnit();
            int textWidth = chartLayout.getTextWidth(yText);
            int y = chartLayout.height - (chartLayout.itemHeight * i) + chartLayout.dip2px(3);
            int x = (chartLayout.yViewWidth - textWidth) / 2;
            chartLayout.drawText(yText, x, y, canvas);
        }
    }

    public void setData() {
        invalidate();
    }
}
