package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项绕竖直中线转半圈, 同时沿滚动方向滑入.
 */
public class HelixEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		ViewHelper.setRotationY(item, 180 * scrollDirection);
		ViewHelper.setTranslationY(item, item.getResources().getDisplayMetrics().heightPixels / 4f * scrollDirection);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.rotationY(0).translationY(0);
	}
}
