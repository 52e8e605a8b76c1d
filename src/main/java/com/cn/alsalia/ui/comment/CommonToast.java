/*
 * Wraps Toast creation for one context; only Gravity.CENTER moves the toast, and any other gravity
 * keeps the default position.
 */
package com.cn.alsalia.ui.comment;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CommonToast {
	private Context context;
	public CommonToast(Context context){
		this.context = context;
	}
	
	public void showToast(String msg,int duration,int gravity){
		Toast t = Toast.makeText(context, msg, duration);
		if(gravity == Gravity.CENTER){
			t.setGravity(gravity, 0, 0);
		}
		t.show();
	}
}
