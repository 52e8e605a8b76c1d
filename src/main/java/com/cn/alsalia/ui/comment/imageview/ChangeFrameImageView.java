/*
 * ImageView that switches between a normal layout and a share layout. The caller sets the mode
 * with setModeShare. onMeasure stores the measured height in originalH or shareH according to the
 * mode. When an animation on the view ends, the listener is told and the LinearLayout parameters
 * are reset for the current mode, so the parent must be a LinearLayout for that cast to hold.
 */
package com.cn.alsalia.ui.comment.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.alsalia.R;

public class ChangeFrameImageView extends ImageView {

	private int originalH;
	private int shareH;
	private int shareTopMargin;
	private boolean isModeShare = false;
	private onCardAnimationListener listener;

	public ChangeFrameImageView(Context context) {
		super(context);
		init();
	}

	public ChangeFrameImageView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	private void init() {
		shareTopMargin = getResources().getDimensionPixelSize(R.dimen.share_layout_content_image_marginTop);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the height for the current mode is updated, so the other mode keeps its last value,
		// readable through its getter.
		if (!isModeShare) originalH = MeasureSpec.getSize(heightMeasureSpec);
		else shareH = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (listener != null) listener.onCardAnimationEnd();
		resetLayoutParams();
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		if (listener != null) listener.onCardAnimationStart();
	}

	private void resetLayoutParams() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		// Share mode gives a top margin and weight 2.5, and normal mode gives no margin and weight
		// 16.
		params.topMargin = isModeShare ? shareTopMargin : 0;
		params.weight = isModeShare ? 2.5f : 16f;
		setLayoutParams(params);
	}

	public int getOriginalH() {
		return originalH;
	}

	public void setShareH(int h) {
		this.shareH = h;
	}

	public int getShareH() {
		return shareH;
	}

	public boolean isModeShare() {
		return isModeShare;
	}

	public void setModeShare(boolean isModeShare) {
		this.isModeShare = isModeShare;
	}

	public void setOnCardAnimationListener(onCardAnimationListener l) {
		this.listener = l;
	}

	public interface onCardAnimationListener {
		/**
		 * Card动画结束
		 */
		void onCardAnimationEnd();

		/**
		 * Card动画开始
		 */
		void onCardAnimationStart();
	}
}
