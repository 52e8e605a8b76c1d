/*
 * Arrow image that spins using an animation from TotalAnimation, built from mode and degrees. When
 * the spin ends, it swaps to the up or down arrow drawable and reports the mode to the listener.
 * Call setMode and setDegrees before startRotate, because the animation reads them when it is
 * created.
 */
package com.cn.alsalia.ui.comment.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.cn.alsalia.R;
import com.cn.alsalia.anim.TotalAnimation;

public class RotateImageview extends FixedProportionImageView {

	private int mode = 2;// 1 means turn up , 2 means turn down.

	private onRotationListener mListener;
	private float degrees;

	public RotateImageview(Context context) {
		super(context);
	}

	public RotateImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setDegrees(float degrees) {
		this.degrees = degrees;
	}

	public void startRotate() {
		startAnimation(TotalAnimation.getFootprintItemArrowAnim(mode, degrees));
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// Any mode other than 1 or 2 keeps the current image.
		if (mode == 1) setImageResource(R.drawable.arrow_up);
		else if (mode == 2) setImageResource(R.drawable.arrow_down);
		if (mListener != null) mListener.onRotationEnd(mode);
	}

	public void setOnRotationListener(onRotationListener l) {
		this.mListener = l;
	}

	public interface onRotationListener {
		void onRotationEnd(int mode);
	}
}
