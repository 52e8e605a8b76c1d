/*
 * Collects an email address and starts a password reset request. The constructor inflates the
 * layout and sends both buttons to onClick. show() installs that layout without the base class
 * width. Reset builds a request URL from the address and hands it, together with the dialog and
 * the layout, to FindPwdTask.
 */
package com.cn.alsalia.ui.comment.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cn.alsalia.R;
import com.cn.alsalia.net.FindPwdTask;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommandUtil;

public class FindPasswordDialog extends DialogBase {
	private Button cancelBtn, resetBtn;
	private EditText emailText;
	private View layout;
	private CommonToast toast;

	public FindPasswordDialog(Context context) {
		super(context);
		layout = LayoutInflater.from(context).inflate(R.layout.view_find_password, null);
		emailText = (EditText) layout.findViewById(R.id.email_address);
		cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
		resetBtn = (Button) layout.findViewById(R.id.reset_btn);
		cancelBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
	}

	public void show() {
		dialog.show();
		dialog.setContentView(layout);
	}

	private CommonToast getToast() {
		if (toast == null) toast = new CommonToast(context);
		return toast;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		case R.id.reset_btn:
			final String mail = emailText.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(mail)) {
				getToast().showToast(context.getString(R.string.email_cannot_null), 2000,
						Gravity.BOTTOM);
				// Clears the field so leftover spaces do not linger, and the dialog stays open.
				emailText.setText("");
				break;
			}
			final String url = CommandUtil.getInstance().findPwd(mail);
			new FindPwdTask(dialog, context, layout).execute(url);
			break;
		}
	}

}
