/*
 * Watches a share-card text field, shows its current length in a count view and refuses edits that
 * reach the limit. beforeTextChanged takes a snapshot of the text so afterTextChanged can restore
 * it. The toast is created on first use and then reused.
 */
package com.cn.alsalia.listener;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.alsalia.R;
import com.cn.alsalia.ui.comment.CommonToast;

/**
 * 分享卡片界面，计算输入内容的字数
 *
 */
 public class ShareEditTextCountListener implements TextWatcher{
	private CommonToast toast;
	private EditText textContentView;
	private String textBeforeChange;
	private TextView textCountView;
	private int countLimit = -1;
	private Context context;
	public ShareEditTextCountListener(EditText textContentView,TextView textCountView,int countLimit) {
		this.textContentView = textContentView;
		this.textCountView = textCountView;
		this.countLimit = countLimit;
		context = textContentView.getContext();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		textBeforeChange = s.toString();
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		// A limit of zero or less skips the check. With a limit of 140, reaching 140 characters
		// restores the snapshot, so at most 139 are kept.
		if(countLimit > 0 && s.length() >= countLimit){
			// Setting the text re-enters this watcher, and that nested pass, now under the limit,
			// refreshes the count.
			textContentView.setText(textBeforeChange);
			getToast().showToast(context.getString(R.string.share_text_count_overflow), 1000, Gravity.CENTER);
		}else 
			textCountView.setText(String.valueOf(s.length()));
	}
	private CommonToast getToast(){
		if(toast == null)
			toast = new CommonToast(context);
		return toast;
	}
}
