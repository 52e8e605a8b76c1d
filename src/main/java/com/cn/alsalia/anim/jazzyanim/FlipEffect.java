package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项绕水平中线翻转到正面.
 */
public class FlipEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		ViewHelper.setRotationX(item, -90 * scrollDirection);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.rotationX(0);
	}
}
