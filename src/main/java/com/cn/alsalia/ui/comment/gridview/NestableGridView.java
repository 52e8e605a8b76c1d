/*
 * GridView that plays a layout animation and measures to the full height of its content, so all
 * rows are laid out instead of scrolled.
 */
package com.cn.alsalia.ui.comment.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.cn.alsalia.anim.TotalAnimation;

public class NestableGridView extends GridView {

	public NestableGridView(Context context) {
		super(context);
		super.setLayoutAnimation(TotalAnimation.getGridViewAnim());
	}

	public NestableGridView(Context context, AttributeSet attr) {
		super(context, attr);
		super.setLayoutAnimation(TotalAnimation.getGridViewAnim());
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width is rounded down to a multiple of 5, so 723 px becomes 720 px.
		int itemWidthSpec = width / 5;
		int expandSpec = MeasureSpec.makeMeasureSpec(itemWidthSpec * 5, MeasureSpec.EXACTLY);
		// A very large AT_MOST height lets the grid measure every row rather than limiting itself
		// to the parent's height.
		int expandHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(expandSpec, expandHeightSpec);
	}
}
