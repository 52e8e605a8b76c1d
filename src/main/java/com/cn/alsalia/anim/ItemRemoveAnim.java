/*
 * Shrinks a list item's height from its measured size to zero over 500 ms, slowing near the end,
 * and then hides the view. The height is read once in the constructor, so the view must already be
 * measured when the animation is built.
 */
package com.cn.alsalia.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 删除列表项时的动画效果.
 * 
 *
 */
public class ItemRemoveAnim extends Animation {
	
	/** 默认动画时间*/
	private static final int DURATION = 500;
	
	/** 要变换的View*/
	private View itemView;
	
	/** 初始的高度*/
	private int initialHeight;

	/**
	 * 构造.
	 * @param itemView 要变换的View
	 * @param listener 监听器
	 */
	public ItemRemoveAnim(View itemView, AnimationListener listener) {
		this.itemView = itemView;
		initialHeight = itemView.getMeasuredHeight();
		if (listener != null) {
			setAnimationListener(listener);
		}
		
		setDuration(DURATION);
        setInterpolator(new DecelerateInterpolator());
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime == 1) {
			itemView.setVisibility(View.GONE);
		} else {
			// Height falls in step with progress. For example, a 200 px item at interpolatedTime
			// 0.25 gets 200 - 50 = 150 px, and requestLayout makes the new height take effect.
			itemView.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
			itemView.requestLayout();
		}
		super.applyTransformation(interpolatedTime, t);
	}

	/**
	 * Returning true tells the framework that this animation changes the view's size, not just how
	 * it is drawn.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
