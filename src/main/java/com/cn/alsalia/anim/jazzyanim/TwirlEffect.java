package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项边旋转边放大.
 */
public class TwirlEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		ViewHelper.setRotation(item, 360 * scrollDirection);
		ViewHelper.setScaleX(item, 0.1f);
		ViewHelper.setScaleY(item, 0.1f);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.rotation(0).scaleX(1).scaleY(1);
	}
}
