/*
 * ImageView whose height is its width times a ratio, and which darkens while pressed. The XML
 * constructor reads the ratio, the mask color and whether to mask from styled attributes.
 * dispatchTouchEvent applies a MULTIPLY color filter on down and clears it on up or cancel. It
 * also drops the click for presses lasting 500 ms or more.
 */
package com.cn.alsalia.ui.comment.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cn.alsalia.R;

/**
 * 
 * ClassName: FixedProportionImageView <br/>
 * Function: 自定义ImageView <br/>
 * Reason: 按宽度比例自动设置ImageView的高度,按下时添加颜色遮罩 <br/>
 */
public class FixedProportionImageView extends ImageView {
	private int mColor;
	private float proportion;
	private boolean needColorMask;
	private long downTime;
	private static final int TRIGGER_CLICK_TIME_LIMIT = 500;

	public FixedProportionImageView(Context context) {
		super(context);
	}

	public FixedProportionImageView(Context context, AttributeSet attr) {
		super(context, attr);
		// Attributes are read by index 0, 1 and 2, so the styleable must keep the order ratio,
		// color, mask flag. The defaults are ratio 1, color 0 and masking on.
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.dolphinwang);
		proportion = a.getFloat(0, 1f);
		mColor = a.getColor(1, 0);
		needColorMask = a.getBoolean(2, true);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 300 px with ratio 0.75 gives an exact height of 225 px, whatever
		// height the parent offered.
		int proHeight = MeasureSpec.makeMeasureSpec((int) (widthSize * proportion), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, proHeight);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getDrawable() == null || (!needColorMask)) return super.dispatchTouchEvent(ev);
		long currentMillis = AnimationUtils.currentAnimationTimeMillis();
		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = currentMillis;
			// mutate keeps this filter from reaching other views that share the same drawable
			// state.
			getDrawable().mutate().setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
			result = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			getDrawable().mutate().clearColorFilter();
			// a long press is consumed here and does not trigger a click
			if (currentMillis - downTime >= TRIGGER_CLICK_TIME_LIMIT) break;
			result = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			getDrawable().mutate().clearColorFilter();
			System.out.println("imageview ACTION_CANCEL");
			result = super.dispatchTouchEvent(ev);
			break;
		default:
			result = super.dispatchTouchEvent(ev);
			break;
		}
		// A consumed long press still reports true.
		return result;
	}

	/**
	 * 
	 * setProportion:(设置比例). <br/>
	 * 
	 */
	public void setProportion(float proportion) {
		this.proportion = proportion;
	}

	public void setMaskedColor(int color) {
		this.mColor = color;
	}
}
