package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项交替从左右两侧滑入, 像拉链合拢.
 */
public class ZipperEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		int width = item.getResources().getDisplayMetrics().widthPixels;
		ViewHelper.setTranslationX(item, position % 2 == 0 ? -width : width);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.translationX(0);
	}
}
