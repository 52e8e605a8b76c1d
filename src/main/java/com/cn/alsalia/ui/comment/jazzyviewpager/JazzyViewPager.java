package com.cn.alsalia.ui.comment.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 翻页时两页像立方体的两个面一样转动. The adapter registers each page object with
 * setObjectForPosition, so the pages beside the scroll can be found.
 */
public class JazzyViewPager extends ViewPager {
	private static final float CUBE_ANGLE = 90;
	private final SparseArray<Object> objs = new SparseArray<Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		objs.put(position, obj);
	}

	/** The left page turns away about its right edge while the right page turns in about its left edge. */
	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		turn(findPage(position), -CUBE_ANGLE * offset, true);
		turn(findPage(position + 1), CUBE_ANGLE * (1 - offset), false);
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void turn(View page, float angle, boolean left) {
		if (page != null) {
			ViewHelper.setPivotX(page, left ? page.getMeasuredWidth() : 0);
			ViewHelper.setPivotY(page, page.getMeasuredHeight() * 0.5f);
			ViewHelper.setRotationY(page, angle);
		}
	}

	/** The child that shows the object registered for position, or null when it is not added. */
	private View findPage(int position) {
		Object obj = objs.get(position);
		for (int i = 0; obj != null && i < getChildCount(); i++) {
			if (getAdapter().isViewFromObject(getChildAt(i), obj)) {
				return getChildAt(i);
			}
		}
		return null;
	}
}
