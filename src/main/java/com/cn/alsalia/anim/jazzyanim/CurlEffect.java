package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项以左边为轴卷入.
 */
public class CurlEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		ViewHelper.setPivotX(item, 0);
		ViewHelper.setRotationY(item, 90);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.rotationY(0);
	}
}
