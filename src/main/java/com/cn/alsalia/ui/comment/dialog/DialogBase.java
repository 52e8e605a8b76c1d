/*
 * Wraps an Android Dialog that subclasses fill with their own inflated layout. The constructor
 * styles and centers the window, and show(View) displays the view at a fixed width from resources
 * with wrapping height. Subclasses override onClick to handle their buttons.
 */
package com.cn.alsalia.ui.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cn.alsalia.R;

public class DialogBase implements View.OnClickListener {

	protected Context context;
	protected Dialog dialog;

	public DialogBase(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.Dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
	}

	@Override
	public void onClick(View v) {
	}

	public void show(View view) {
		dialog.show();
		dialog.setContentView(view, new ViewGroup.LayoutParams(context.getResources()
				.getDimensionPixelSize(R.dimen.findpwd_view_width), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
