package com.cn.alsalia.anim.sugaredlistanim;

import android.os.SystemClock;
import android.widget.AbsListView;

/**
 * 测量列表滚动速度(每秒滚过的行数), 停止时为0.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener {
	private int firstVisible;
	private long time;
	private double speed;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Measured each time the first visible row changes, over the time since the last change.
		if (firstVisibleItem != firstVisible) {
			long now = SystemClock.uptimeMillis();
			speed = Math.abs(firstVisibleItem - firstVisible) * 1000.0 / Math.max(1, now - time);
			firstVisible = firstVisibleItem;
			time = now;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			speed = 0;
		}
	}

	public double getSpeed() {
		return speed;
	}
}
