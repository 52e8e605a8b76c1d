package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 项从滚动方向翻起,像发牌.
 */
public class CardsEffect implements JazzyEffect {

	@Override
	public void initView(View item, int position, int scrollDirection) {
		ViewHelper.setRotationX(item, 90 * scrollDirection);
		ViewHelper.setTranslationY(item, item.getResources().getDisplayMetrics().heightPixels / 4f * scrollDirection);
	}

	@Override
	public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
		animator.rotationX(0).translationY(0);
	}
}
