/*
 * Three scroll styles; no behaviour is attached to the constants here.
 */
package com.cn.alsalia.mode;

/**
 * 列表滚动方式：背景图片滚动、圆点滚动或无
 *
 */
public enum ListViewScrollType {
	BG,DOT,NONE 
}
