/*
 * Static factories that build ready-configured view animations with fixed durations, covering
 * slide, scale, fade and rotate. Two of them return layout controllers that animate the children
 * of a grid or list. The class holds no state. Each call returns a new object, and the caller
 * still has to attach it to a view and start it.
 */
package com.cn.alsalia.anim;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 该类里集中的有所有需要的动画.
 * 
 * 
 */
public class TotalAnimation {

	/**
	 * 轮廓动画
	 * @param fromX 起始点
	 * @param toX 结束点
	 * @return TranslateAnimation
	 */
	public static TranslateAnimation getIndicatorAnim(float fromX, float toX) {
		// Moves the view along X only. Because fill-after is set, the view stays at toX after the
		// 200 ms run instead of jumping back.
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		anim.setDuration(200);
		anim.setFillAfter(true);
		return anim;
	}
	
	/**
	 * 牛X动画，轮廓位置时伸缩动画.
	 * @param fromX 
	 * @param toX
	 * @param fromWidth
	 * @param toWidth
	 * @param locationDiff
	 * @return Animation
	 */
	public static AnimationSet getIndicatorChangeAnim(float fromX, float toX, float fromWidth, float toWidth, int locationDiff, Context context) {
		
		// Duration grows by 100 ms for each step of locationDiff, so 3 gives 300 ms and 0 gives an
		// animation with no duration.
		int duration = 100*locationDiff;
		
		// 组合动画
		AnimationSet animSet = new AnimationSet(true);
		
		// 移动
		TranslateAnimation transAnim = new TranslateAnimation(fromX, toX, 0,0);
		
		// 伸缩
		ScaleAnimation scaleAnim = null;
		
		// The scale always ends or starts at 1.0. Shrinking from 200 to 100 runs 1.0 to 0.5,
		// growing from 100 to 200 runs 0.5 to 1.0, and equal widths add no scale. The pivot is the
		// view's left edge.
		if (fromWidth > toWidth) {
			scaleAnim = new ScaleAnimation(1.0f, toWidth/fromWidth, 1.0f, 1.0f);
		} else if (fromWidth < toWidth) {
			scaleAnim = new ScaleAnimation(fromWidth/toWidth, 1.0f, 1.0f, 1.0f);
		}
		
		if (scaleAnim != null) {
			animSet.addAnimation(scaleAnim);
		}
		animSet.addAnimation(transAnim);
		
		// 动画效果
		animSet.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.overshoot_interpolator));
		// Because the set was created with shared interpolation, the overshoot interpolator
		// applies to both the scale and the slide. The child animations also take the set's
		// duration.
		animSet.setDuration(duration);
		
		animSet.setFillAfter(true);
		
		return animSet;
	}
	
	/**
	 * 透明动画
	 * @param fromAlpha
	 * @param toAlpha
	 * @param duration
	 * @return Animation
	 */
	public static AlphaAnimation getAlphaAnim(float fromAlpha, float toAlpha, int duration) {
		AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnim.setDuration(duration);
		return alphaAnim;
	}
	
	/**
	 * GridView子元素动画
	 * @return LayoutAnimationController
	 */
	public static LayoutAnimationController getGridViewAnim() {
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(300);
		LayoutAnimationController lac = new LayoutAnimationController(alphaAnim);
		// The delay is a fraction of the 300 ms child duration, so successive items start 30 ms
		// apart, in random order.
		lac.setDelay(0.1f);
		lac.setOrder(LayoutAnimationController.ORDER_RANDOM);
		return lac;
	}
	/**
	 * ListView子元素动画
	 * @return LayoutAnimationController
	 */
	public static LayoutAnimationController getListViewAnim(){
		// Each child slides in from one full parent width to the right and ends at its normal
		// place. Items start in list order, 30 ms apart.
		TranslateAnimation translateAnimation= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimation.setDuration(300);
		LayoutAnimationController layoutAnimationController=new LayoutAnimationController(translateAnimation);
		layoutAnimationController.setDelay(0.1f);
		layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return layoutAnimationController;
	}
	
	/**
	 * 返回全屏卡片滑动动画.
	 * @param fromX fromXScale
	 * @param fromY fromYScale
	 * @param toX toXScale
	 * @param toY toYScale
	 * @return ScaleAnimation
	 */
	public static ScaleAnimation getFullScreenCardScaleAnim(float fromX, float fromY, float toX, float toY) {
		// The pivot is at the view's horizontal centre and bottom edge, so the card grows or
		// shrinks toward that point over 700 ms.
		ScaleAnimation scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		scaleAnim.setDuration(700);
		return scaleAnim;
	}
	
	/**
	 * 我的足迹的箭头旋转动画
	 * @param mode 模式（未使用）
	 * @param degrees 旋转的角度
	 * @return Animation
	 */
	public static RotateAnimation getFootprintItemArrowAnim(int mode, float degrees) {
		// Rotates from 0 to the given degrees around the view's centre. Without fill-after, the
		// view returns to 0 once the 300 ms run ends.
		RotateAnimation rotateAnim = new RotateAnimation(0.0f, degrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(300);
		return rotateAnim;
	}
}
