/*
 * Provides a ViewPager whose swipe paging can be switched off; isScroll starts false, so swiping
 * stays off until setScroll(true).
 */
package com.ixnelin.h7.detail.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean isScroll;
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, the pager never intercepts, so children still get their touches.
        if(isScroll){
            return super.onInterceptTouchEvent(ev);
        }
        else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When off, returning true consumes the event without paging, so parents do not get it.
        if(isScroll){
            return super.onTouchEvent(ev);
        }
        else{
            return true;
        }
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
