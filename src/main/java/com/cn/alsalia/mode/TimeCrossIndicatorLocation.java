/*
 * Seven position constants with a zero-based lookup from an int.
 */
package com.cn.alsalia.mode;

/**
 * 标记时间的条所处的位置
 *
 */
public enum TimeCrossIndicatorLocation {
	FIRST,SECOND,THIRD,FOURTH,FIFTH,SIXTH,SEVENTH;
	/**
	 * Position 0 gives FIRST, up to 6 giving SEVENTH; any other value returns null.
	 */
	public static final TimeCrossIndicatorLocation getEnum(int position){
		switch(position){
			case 0:
				return FIRST;
			case 1:
				return SECOND;
			case 2:
				return THIRD;
			case 3:
				return FOURTH;
			case 4:
				return FIFTH;
			case 5:
				return SIXTH;
			case 6:
				return SEVENTH;
			default:
				return null;
		}
	}
}
