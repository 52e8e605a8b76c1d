/*
 * Runnable that applies a set of UI changes on completion: it hides the progress bar, sets the
 * action bar title, makes the logout button visible, shows msg as a bottom toast and asks the
 * activity to rebuild its options menu. Each target is null-checked, so passing null for any of
 * them skips only that step.
 */
package com.cn.alsalia.net.runnable;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;

public class RunUploadUserInfoSuccess implements Runnable {

	private SherlockActivity activity;
	private CommonProcessBar mProcessBar;
	private CommonToast toast;
	private String msg;
	private ActionBar actionBar;
	private String actionBarTitle;
	private Button logoutBtn;
	
	public RunUploadUserInfoSuccess(CommonProcessBar bar, CommonToast _toast,
			String _msg, ActionBar _actionBar, String _actionBarTitle,
			Button _logoutBtn, SherlockActivity _ac) {
		mProcessBar = bar;
		toast = _toast;
		msg = _msg;
		actionBar = _actionBar;
		actionBarTitle = _actionBarTitle;
		logoutBtn = _logoutBtn;
		activity = _ac;
	}
	
	@Override
	public void run() {
		if (mProcessBar != null) mProcessBar.hide();
		if (actionBar != null) {
			// The title is wrapped in an HTML font tag and rendered with Html.fromHtml, so it
			// always appears in that fixed color.
			actionBar.setTitle(Html.fromHtml("<font color='#7f53c6'>" + actionBarTitle + "</font>"));
		}
		if (logoutBtn != null) logoutBtn.setVisibility(View.VISIBLE);
		if (toast != null) {
			toast.showToast(msg, 2000, Gravity.BOTTOM);
		}
		if (activity != null) activity.supportInvalidateOptionsMenu();
	}

}
