package com.cn.alsalia.mode;

public enum IndicatorStatus {
	/** 四个标签的指示条 */
	PAGER_INDICATOR,
	/** 最近七天 */
	TIME_CROSS
}
