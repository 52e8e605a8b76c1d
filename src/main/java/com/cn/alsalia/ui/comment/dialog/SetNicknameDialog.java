/*
 * Edits the user's nickname: show prefills the current value, and OK checks the text before
 * passing it to the listener and closing. The length limit depends on the characters used. Text
 * holding any character from a CJK or punctuation block may be at most 7 chars long, and other
 * text at most 14. Empty or too-long input shows a toast and leaves the dialog open.
 */
package com.cn.alsalia.ui.comment.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cn.alsalia.R;
import com.cn.alsalia.listener.onDialogTextSetListener;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

import java.lang.Character.UnicodeBlock;

public class SetNicknameDialog extends DialogBase {

	private View layout;
	private EditText nicknameView;
	private onDialogTextSetListener listener;
	private CommonToast toast;

	public SetNicknameDialog(Context context) {
		super(context);
		layout = LayoutInflater.from(context).inflate(R.layout.view_set_user_nickname_dialog, null);
		layout.findViewById(R.id.ok_btn).setOnClickListener(this);
		layout.findViewById(R.id.cancel_btn).setOnClickListener(this);
		nicknameView = (EditText) layout.findViewById(R.id.user_nickname);
	}

	public void setOnDialogTextSetListener(onDialogTextSetListener l) {
		this.listener = l;
	}

	public void show(String oldText) {
		if (TextUtils.isEmpty(Consts.userData.getUserID())) CommonTools.fillUserData(context);
		// An empty or null old value leaves whatever text the field still holds from an earlier
		// showing.
		if (!TextUtils.isEmpty(oldText)) nicknameView.setText(oldText);
		super.show(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		case R.id.ok_btn:
			String nicknameStr = nicknameView.getEditableText().toString();
			// Only this emptiness check strips spaces. The length limits below count the raw text,
			// spaces included.
			if (nicknameStr.replace(" ", "").length() == 0) {
				getToast().showToast(context.getString(R.string.nickname_cannot_be_null), 2000,
						Gravity.CENTER);
				break;
			} else if (isContainCJK(nicknameStr)) {
				// One matching character is enough for the short limit, so "abc中" (4 chars) passes
				// while an 8-char mixed name fails.
				if (nicknameStr.length() > 7) {
					getToast().showToast(context.getString(R.string.nickname_limit), 2000, Gravity.CENTER);
					break;
				} else {
					if (listener != null) listener.setSuccess(nicknameStr);
					dialog.dismiss();
					break;
				}
			} else {
				if (nicknameStr.length() > 14) {
					getToast().showToast(context.getString(R.string.nickname_limit), 2000, Gravity.CENTER);
					break;
				} else {
					if (listener != null) listener.setSuccess(nicknameStr);
					dialog.dismiss();
					break;
				}
			}
		}

	}

	/**
	 * Checks one char at a time and stops at the first match. General punctuation and fullwidth
	 * forms also count, so a dash such as U+2014 triggers the short limit. Supplementary
	 * characters appear as surrogate halves and never match.
	 */
	private boolean isContainCJK(String str) {
		boolean result = false;
		char[] chs = str.toCharArray();
		for (char c : chs) {
			UnicodeBlock ub = UnicodeBlock.of(c);
			if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == UnicodeBlock.GENERAL_PUNCTUATION || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				result = true;
				break;
			}
		}
		return result;
	}

	private CommonToast getToast() {
		if (toast == null) toast = new CommonToast(context);
		return toast;
	}
}
