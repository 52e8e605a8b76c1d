/*
 * A TextView that tints its background with a multiply color filter while pressed. It passes a
 * release on to normal click handling only when the release comes within 500 ms of the press.
 * Every touch first asks the ancestor six levels up to stop intercepting, so an enclosing list
 * cannot take the gesture. The tint comes from the layout attributes or from setMaskedColor.
 */
package com.cn.alsalia.ui.comment.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cn.alsalia.R;

/**
 * 
 * 具有选中效果的TextView
 *
 */
public class ColorMakedTextView extends TextView {

    /**
     * Longest press, in milliseconds, whose release still counts as a click.
     */
    private static final int TRIGGER_CLICK_TIME_LIMIT = 500;
    private int mColor;
    private long downTime;

    public ColorMakedTextView(Context context) {
        super(context);
    }

    public ColorMakedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dolphinwang);
        // Index 1 of the styleable is read as the press tint, with light gray when it is absent;
        // the one-argument constructor leaves mColor at 0 until setMaskedColor.
        mColor = a.getColor(1, Color.LTGRAY);
        a.recycle();
    }

    /**
     * 1) 手指在按压时会变色，非按压时需要还原
     * 2) 不允许外层列表的父类拦截事件
     * 3) 点击需要结合MOVE情况，如果手指滑动一个短距离来定义其是move还是点击，这里用时间来定义
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final ViewParent relativeLayout = getParent();
        final ViewParent gridview = relativeLayout.getParent();
        final ViewParent innerGridViewLayout = gridview.getParent();
        final ViewParent rankListFrameLayout = innerGridViewLayout.getParent();
        final ViewParent rankListView = rankListFrameLayout.getParent();
        if (rankListView != null) {
            // The getParent chain expects at least five ancestors; the request goes to the one
            // above the fifth, for this gesture only.
            rankListView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        
        boolean returnValue = true;
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        int action = event.getAction();
        switch(action) {
            // mutate gives the background its own drawable state, so the tint does not spread to
            // other views that share the same drawable.
            case MotionEvent.ACTION_DOWN:
                downTime = currentTime;
                // change color
                getBackground().mutate().setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
                // clear color
                getBackground().mutate().clearColorFilter();
                // Example: a down at 1000 ms and an up at 1400 ms give 400, under the limit, so
                // the up reaches super and a click fires; an up at 1600 ms gives 600, and the
                // event is consumed here without super, so there is no click.
                long deltaTime = currentTime - downTime;
                if (deltaTime >= TRIGGER_CLICK_TIME_LIMIT) {
                    return returnValue;
                } else {
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                // clear color
                getBackground().mutate().clearColorFilter();
                // The cancel is passed to super, which clears the pressed state and long press.
                break;
        }
        
        // DOWN, MOVE, CANCEL and short presses reach super, so normal click handling only sees
        // quick taps.
        returnValue = super.dispatchTouchEvent(event);
        return returnValue;
    }
    
    /**
     * Takes effect from the next down; a background already tinted keeps the old color until
     * released.
     */
    public void setMaskedColor(int mColor) {
        this.mColor = mColor;
    }
}
