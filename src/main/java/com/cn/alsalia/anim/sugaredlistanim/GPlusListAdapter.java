package com.cn.alsalia.anim.sugaredlistanim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 列表项第一次出现时从下方斜着升起到位; 列表滚得越快, 动画越短.
 */
public abstract class GPlusListAdapter extends BaseAdapter {
	private static final int DURATION = 600;
	private static final float ROTATION_X = 15;
	private final SpeedScrollListener scrollListener;
	private final List<?> items;
	/** Items whose row has already come in; an item left out of the list is dropped with it. */
	private final Set<Object> shown = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
	private final int rise;

	public GPlusListAdapter(Context context, SpeedScrollListener scrollListener, List<?> items) {
		this.scrollListener = scrollListener;
		this.items = items;
		rise = context.getResources().getDisplayMetrics().heightPixels / 2;
	}

	protected abstract View getRowView(int position, View convertView, ViewGroup parent);

	/** The row is returned as getRowView made it; only its transform is animated. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = getRowView(position, convertView, parent);
		if (shown.add(items.get(position))) {
			ViewHelper.setTranslationY(row, rise);
			ViewHelper.setRotationX(row, ROTATION_X);
			ViewPropertyAnimator.animate(row).translationY(0).rotationX(0)
					.setDuration((long) (DURATION / (1 + scrollListener.getSpeed() / 10)))
					.setInterpolator(new DecelerateInterpolator()).start();
		}
		return row;
	}
}
