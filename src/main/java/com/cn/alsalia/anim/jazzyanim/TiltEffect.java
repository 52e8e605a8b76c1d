package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项从缩小且倾斜的状态摆正.
 */
public class TiltEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		ViewHelper.setRotationX(item, 45 * scrollDirection);
		ViewHelper.setScaleX(item, 0.7f);
		ViewHelper.setScaleY(item, 0.7f);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.rotationX(0).scaleX(1).scaleY(1);
	}
}
