/*
 * Wraps the library time picker in a custom layout with OK and Cancel buttons. Any button closes
 * the dialog, and only OK applies the chosen time through onTimeSet. show fills user data when no
 * user ID is present, then sets the layout.
 */
package com.cn.alsalia.ui.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.alsalia.R;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

public class TimePickerDialog implements View.OnClickListener{
	private net.simonvt.app.TimePickerDialog mTimePickerDialog;
	private Context mContext;
	private View layout;
	
	/**
	 * Takes minute before hour, but passes them to the library as hour, minute.
	 */
	public TimePickerDialog(net.simonvt.app.TimePickerDialog.OnTimeSetListener l, int minute, int hour, Context context, boolean is24HourView ){
		mContext = context;
		layout = LayoutInflater.from(context).inflate(R.layout.view_set_study_alarm_dialog, null);
		layout.findViewById(R.id.ok_btn).setOnClickListener(this);
		layout.findViewById(R.id.cancel_btn).setOnClickListener(this);
		
		mTimePickerDialog = new net.simonvt.app.TimePickerDialog(context,R.style.Dialog, l, hour, minute, is24HourView, layout);
		mTimePickerDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mTimePickerDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
	}
	public void show(){
		if(TextUtils.isEmpty(Consts.userData.getUserID()))
			CommonTools.fillUserData(mContext);
		mTimePickerDialog.show();
		// The content view is set after show, with its width taken from a dimension and its height
		// wrapping the content.
		mTimePickerDialog.setContentView(layout, new ViewGroup.LayoutParams(
				mContext.getResources().getDimensionPixelSize(R.dimen.findpwd_view_width),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	@Override
	public void onClick(View v) {
		// Every button click dismisses the dialog; only the OK button reports the time first.
		if(v.getId() == R.id.ok_btn)
			mTimePickerDialog.onTimeSet();
		mTimePickerDialog.dismiss();
	}
}
