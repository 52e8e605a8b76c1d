/*
 * Contract for item effects. initView sets a view's starting state, and setupAnimation then queues
 * property changes on the given animator. The constants are shared values.
 */
package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 动画效果接口.
 * 
 * 
 * 
 */
public interface JazzyEffect {

	int OPAQUE = 255;

	int TRANSPARENT = 0;

	// 效果执行的时间
	int DURATION = 600;

	void initView(View item, int position, int scrollDirection);

	void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator);
}
