/*
 * Effect that leaves items untouched. Both methods are empty, so the animator receives no property
 * changes.
 */
package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 该效果不动画
 * 
 */
public class StandardEffect implements JazzyEffect {

	@Override
	public void initView(View view, int position, int scrollDirection) {
	}

	@Override
	public void setupAnimation(View view, int position, int scrollDirection,
			ViewPropertyAnimator animator) {
	}

}
