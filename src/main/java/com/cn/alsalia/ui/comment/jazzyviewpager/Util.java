/*
 * Converts a length in density-independent pixels to device pixels using the display metrics of
 * the given resources, cutting off any fraction.
 */
package com.cn.alsalia.ui.comment.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    public static int dpToPx(Resources res, int dp) {
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
    	        res.getDisplayMetrics());
    }
	
}
