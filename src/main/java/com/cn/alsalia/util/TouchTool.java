package com.cn.alsalia.util;

/**
 * 下拉拉伸计算: the new bottom is the start bottom plus half the finger's travel, with no upper
 * bound.
 */
public class TouchTool {
	private int startY;

	public TouchTool(int startX, int startY, int endX, int endY) {
		this.startY = startY;
	}

	public int getScrollY(float dy) {
		return startY + (int) (dy / 2);
	}
}
