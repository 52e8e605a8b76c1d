package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项淡入.
 */
public class FadeEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		// OPAQUE and TRANSPARENT are on the 0 to 255 scale; nineoldandroids alpha runs from 0 to 1.
		ViewHelper.setAlpha(item, TRANSPARENT / (float) OPAQUE);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.alpha(1f);
	}
}
