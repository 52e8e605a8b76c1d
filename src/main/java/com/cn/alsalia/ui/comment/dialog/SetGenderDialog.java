/*
 * Offers two gender choices and reports the pick to a listener as an index, 0 for male and 1 for
 * female, then closes the dialog.
 */
package com.cn.alsalia.ui.comment.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cn.alsalia.R;
import com.cn.alsalia.listener.onDialogItemClickListener;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

public class SetGenderDialog extends DialogBase {

	private View layout;
	private onDialogItemClickListener listener;

	public SetGenderDialog(Context context) {
		super(context);
		layout = LayoutInflater.from(context).inflate(R.layout.view_set_user_gender_dialog, null);
		layout.findViewById(R.id.gender_male).setOnClickListener(this);
		layout.findViewById(R.id.gender_female).setOnClickListener(this);
	}

	public void setOnDialogItemClickListener(onDialogItemClickListener l) {
		this.listener = l;
	}

	public void show() {
		// Loads user data first when no user ID is cached, before the layout is shown.
		if (TextUtils.isEmpty(Consts.userData.getUserID())) CommonTools.fillUserData(context);
		super.show(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gender_male:
			if (listener != null) listener.onItemClick(0);
			break;
		case R.id.gender_female:
			if (listener != null) listener.onItemClick(1);
			break;
		}
		// This runs after either choice, so the dialog closes even when no listener is set.
		dialog.dismiss();
	}
}
