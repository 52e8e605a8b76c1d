/*
 * A LinearLayout that tints its background with a multiply color filter while pressed. It lets a
 * release through to normal dispatch only when it comes within 500 ms of the press. Unlike the
 * TextView variant, it leaves parent interception alone. On longer presses the up is withheld from
 * the whole layout, so its children do not receive it either.
 */
package com.cn.alsalia.ui.comment.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cn.alsalia.R;

/**
 * 
 * 具有选中效果的LinearLayout。
 *
 */
public class ColorMaskedLinearLayout extends LinearLayout {

    private static final int TRIGGER_CLICK_TIME_LIMIT = 500;
    private int mColor;
    private long downTime;

    public  ColorMaskedLinearLayout(Context context) {
        super(context);
    }

    public  ColorMaskedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dolphinwang);
        // Index 1 of the styleable is the press tint, light gray when absent; the one-argument
        // constructor leaves it 0.
        mColor = a.getColor(1, Color.LTGRAY);
        a.recycle();
    }

    /**
     * 1) 手指在按压时会变色，非按压时需要还原
     * 2) 点击需要结合MOVE情况，如果手指滑动一个短距离来定义其是move还是点击，这里用时间来定义
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean returnValue = true;
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                downTime = currentTime;
                // change color
                getBackground().mutate().setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
                // clear color
                getBackground().mutate().clearColorFilter();
                // Example: a down at 2000 ms and an up at 2700 ms give 700, at least the limit, so
                // true is returned without dispatching and no click fires.
                long deltaTime = currentTime - downTime;
                if (deltaTime >= TRIGGER_CLICK_TIME_LIMIT) {
                    return returnValue;
                } else {
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                // clear color
                getBackground().mutate().clearColorFilter();
                // The cancel is passed on, so children drop their pressed state.
                break;
        }
        
        // Downs, moves, cancels and short-press ups reach super, which hands them to children and
        // then to this layout's own touch handling.
        returnValue = super.dispatchTouchEvent(event);
        return returnValue;
    }
    
    public void setMaskedColor(int mColor) {
        this.mColor = mColor;
    }
}
