/*
 * Shows a centered popup with a spinning image as a busy indicator. The constructor builds the
 * popup once, so show and hide can be called repeatedly on the same instance. When ifHack is set,
 * reflection changes the popup's window type.
 */
package com.cn.alsalia.ui.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cn.alsalia.R;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonProcessBar{
	private Context mContext;
	private ImageView processBarImg;
	
	private PopupWindow popupWindow;
	
	public CommonProcessBar(Context context,boolean ifHack){
		mContext = context;
		
		LayoutInflater mLayoutInflater=LayoutInflater.from(context);
        View popupWindow_view=mLayoutInflater.inflate(R.layout.common_processbar,null,false);
        processBarImg = (ImageView)popupWindow_view.findViewById(R.id.common_processbar);
        // The popup has a fixed size taken from dimension resources and is focusable, so it takes
        // input while it is shown.
        popupWindow = new PopupWindow(popupWindow_view,context.getResources().getDimensionPixelSize(R.dimen.common_processbar_width),context.getResources().getDimensionPixelSize(R.dimen.common_processbar_height));
        popupWindow.setFocusable(true);
        
        // Calls PopupWindow.setWindowLayoutType through reflection with TYPE_PRIORITY_PHONE; any
        // failure is only printed, and the popup keeps its default type.
        if(ifHack){
        	//用反射把弹窗的窗口类型设为系统级
            try {
    			Class<?> c = Class.forName("android.widget.PopupWindow");
    			Method m = c.getMethod("setWindowLayoutType", int.class);
    			m.invoke(popupWindow, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
    		} catch (ClassNotFoundException e1) {
    			e1.printStackTrace();
    		} catch (NoSuchMethodException e1) {
    			e1.printStackTrace(); 
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (IllegalAccessException e) {
    			e.printStackTrace();
    		} catch (InvocationTargetException e) {
    			e.printStackTrace();
    		}
        }
	}
	
	public void show(View parent){
		if(TextUtils.isEmpty(Consts.userData.getUserID())){
			CommonTools.fillUserData(mContext);
		}
        
        // The parent view only anchors the popup to its window; the popup is always centered with
        // no offset.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        processBarImg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotation_processbar_anim));
	}

	public void hide(){
		// Calling hide while the popup is not showing does nothing.
		if(popupWindow.isShowing()){
			processBarImg.clearAnimation();
			popupWindow.dismiss();
		}
	}
}
