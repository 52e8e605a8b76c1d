/*
 * Wraps the library date picker dialog with a custom layout that carries its own OK and cancel
 * buttons. Pressing OK pushes the picked date to the listener through onDateSet, and either button
 * dismisses the dialog.
 */
package com.cn.alsalia.ui.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cn.alsalia.R;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

public class DatePickerDialog implements View.OnClickListener{
	private net.simonvt.app.DatePickerDialog mDatePickerDialog;
	private View layout;
	private Context mContext;
	public DatePickerDialog(net.simonvt.app.DatePickerDialog.OnDateSetListener l, int year, int monthOfYear, int dayOfMonth,Context context) {
		mContext = context;
		layout = LayoutInflater.from(context).inflate(R.layout.view_set_user_birth_dialog, null);
		layout.findViewById(R.id.ok_btn).setOnClickListener(this);
		layout.findViewById(R.id.cancel_btn).setOnClickListener(this);
		// The custom layout is passed to the library dialog here and also set as its content view
		// each time show runs.
		mDatePickerDialog = new net.simonvt.app.DatePickerDialog(context, R.style.Dialog, l, year, monthOfYear, dayOfMonth,layout);
		
		// Centers the dialog window and applies the dialog animation style.
		WindowManager.LayoutParams attributes = mDatePickerDialog.getWindow().getAttributes();
		attributes.gravity = Gravity.CENTER;
		mDatePickerDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
	}
	
	public void show(){
		if(TextUtils.isEmpty(Consts.userData.getUserID())){
			CommonTools.fillUserData(mContext);
		}
		mDatePickerDialog.show();
		
		// After showing, the content is sized to a fixed width from resources and a wrapped
		// height.
		mDatePickerDialog.setContentView(layout,new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.findpwd_view_width), ViewGroup.LayoutParams.WRAP_CONTENT));
		
	}
	
	@Override
	public void onClick(View v) {
		// Only OK reports the date; cancel just dismisses the dialog.
		if(v.getId() == R.id.ok_btn){
			mDatePickerDialog.onDateSet();
		}
		mDatePickerDialog.dismiss();
	}

}
