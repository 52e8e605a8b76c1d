/*
 * Turns each item about its X axis. initView sets the starting rotation to 360, and the animator
 * then adds 360 times scrollDirection, so the sign of the direction picks which way the item
 * flips.
 */
package com.cn.alsalia.anim.jazzyanim;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class HorReversal implements JazzyEffect {

  // 初始角度
  private static final int INITIAL_ROTATION_ANGLE = 360;

  @Override
  public void initView(View item, int position, int scrollDirection) {
    ViewHelper.setRotationX(item, INITIAL_ROTATION_ANGLE);
  }

  @Override
  public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
    animator.rotationXBy(INITIAL_ROTATION_ANGLE * scrollDirection);
  }
}
