/*
 * Builds and shows a titled two-button notice alert. Only the button labelled OK calls the
 * listener; the "pass" button just closes the dialog. The exchange flag decides which side holds
 * OK, and both buttons dismiss the dialog.
 */
package com.cn.alsalia.ui.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cn.alsalia.R;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

public class CommonDialog {
	private Context mContext;
	private boolean exchange = false;
	private onDialogButtonClickListener listener;
	
	/**
	 * When isOpposite is true, OK moves to the negative button and "pass" moves to the positive
	 * one.
	 */
	public CommonDialog(Context context,boolean isOpposite){
		mContext = context;
		this.exchange = isOpposite;
	}
	
	public void setonDialogButtonClickListener(onDialogButtonClickListener l){
		listener = l;
	}
	
	public void showDialog(String notice) {
		// Reloads the user data first if the user ID is empty, the same guard used by the other
		// popups here.
		if(TextUtils.isEmpty(Consts.userData.getUserID())){
			CommonTools.fillUserData(mContext);
		}
        //构建对话框
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);    
        build.setMessage(notice);
        build.setTitle(mContext.getString(R.string.dialog_notice));
        // Example: with exchange false, this negative button reads "pass" and only dismisses,
        // while the positive button reads OK and calls the listener; with exchange true the roles
        // swap.
        build.setNegativeButton(mContext.getString(exchange?R.string.dialog_ok:R.string.dialog_pass), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(exchange){
            		if(listener != null){
                		listener.onOkButtonClick();
                	}
            	}
                dialog.dismiss();
            }
        });
        build.setPositiveButton(mContext.getString(!exchange?R.string.dialog_ok:R.string.dialog_pass), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(!exchange){
            		// With no listener set, OK behaves like "pass" and only dismisses.
            		if(listener != null){
                		listener.onOkButtonClick();
                	}
            	}
                dialog.dismiss();
            }
        });
        
        build.create().show();  
	}

	public interface onDialogButtonClickListener{
		void onOkButtonClick();
	}
}
