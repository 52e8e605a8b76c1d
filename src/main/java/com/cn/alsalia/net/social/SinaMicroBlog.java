/*
 * Share target that first checks the stored authorization. It then shows a progress bar over the
 * main layout, appends a fixed tail to the message and converts the picture to bytes. Finally it
 * starts SendSinaMicroBlogTask against the picture upload URL, and that task later hides the bar
 * and calls onShareEnd.
 */
package com.cn.alsalia.net.social;

import android.app.Activity;

import com.cn.alsalia.R;
import com.cn.alsalia.data.SocialShareData;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.SocialHelper;

public class SinaMicroBlog extends ShareBase {

	private OnShareListener listener;
	private CommonProcessBar processBar;
	
	public SinaMicroBlog(SocialShareData _data, Activity _ac, OnShareListener _l) {
		super(_data, _ac);
		listener = _l;
	}
	
	public SinaMicroBlog(SocialShareData _data, Activity _ac) {
		super(_data, _ac);
	}
	
	public void share() {
		// When the authorization check fails, nothing is sent. The listener, which the
		// two-argument constructor leaves null, gets onInvalidToken only if one is set.
		if (!SocialHelper.checkSinaAuthorizeData(ac)) {
			if (listener != null) listener.onInvalidToken(); 
			return;
		}
		processBar = new CommonProcessBar(ac, false);
		processBar.show(ac.getWindow().findViewById(R.id.main_layout));
        String msg = data.getMsg() + ac.getString(R.string.sina_weibo_tail);
        byte[] picArray = CommonTools.bitmap2array(data.getPic());
        SendSinaMicroBlogTask task = new SendSinaMicroBlogTask(ac, msg, picArray, processBar, listener);
        task.execute(SINA_UPLOAD_PIC_URL);
	}
	
	public interface OnShareListener {
		public void onInvalidToken();
		public void onShareEnd();
	}
}
