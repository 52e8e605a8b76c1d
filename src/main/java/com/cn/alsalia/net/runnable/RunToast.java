/*
 * Runnable that shows a message through a CommonToast at the bottom of the screen for a given
 * duration, then hides an optional progress bar. The constructors either build a new toast from a
 * Context or reuse a toast the caller passes in.
 */
package com.cn.alsalia.net.runnable;

import android.content.Context;
import android.view.Gravity;

import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;

public class RunToast implements Runnable {

	private CommonToast mToast;
	private String msg;
	private int lastsTime;
	private CommonProcessBar bar;
	
	public RunToast(Context c, String _msg, int _lastsTime) {
		mToast = new CommonToast(c);
		msg = _msg;
		lastsTime = _lastsTime;
	}
	
	public RunToast(Context c, String _msg, int _lastsTime, CommonProcessBar _bar) {
		mToast = new CommonToast(c);
		msg = _msg;
		lastsTime = _lastsTime;
		bar = _bar;
	}
	
	public RunToast(CommonToast toast, String _msg, int _lastsTime) {
		mToast = toast;
		msg = _msg;
		lastsTime = _lastsTime;
	}
	
	public RunToast(CommonToast toast, String _msg, int _lastsTime, CommonProcessBar _bar) {
		mToast = toast;
		msg = _msg;
		lastsTime = _lastsTime;
		bar = _bar;
	}
	
	@Override
	public void run() {
		// The toast is shown before the bar is hidden; constructors without a bar argument leave
		// it null, so run then only shows the toast.
		mToast.showToast(msg, lastsTime, Gravity.BOTTOM);
		if (bar != null) bar.hide();
	}

}
