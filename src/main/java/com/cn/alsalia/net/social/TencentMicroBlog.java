/*
 * Share target that checks the stored authorization, shows a progress bar over the main layout and
 * builds the message from the share text plus a fixed tail. It converts the picture to bytes and
 * starts SendTencentMicroBlogTask against the picture upload URL; that task hides the bar and
 * calls onShareEnd when done.
 */
package com.cn.alsalia.net.social;

import android.app.Activity;

import com.cn.alsalia.R;
import com.cn.alsalia.data.SocialShareData;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.SocialHelper;

public class TencentMicroBlog extends ShareBase {

	private OnShareListener listener;
	private CommonProcessBar processBar;
	
	public TencentMicroBlog(SocialShareData _data, Activity _ac, OnShareListener _l) {
		super(_data, _ac);
		listener = _l;
	}
	
	public void share() {
		// When the check fails, onInvalidToken is called and no upload starts; the listener is not
		// null-checked here, so one must be supplied.
		if (!SocialHelper.checkTencentAuthorizeData(ac)) {
			listener.onInvalidToken();
			return;
		}
		processBar = new CommonProcessBar(ac, false);
		processBar.show(ac.getWindow().findViewById(R.id.main_layout));
        // The tail string resource is appended to the user's message before it is sent.
        String msg = data.getMsg() + ac.getString(R.string.tencent_weibo_tail);
        byte[] picArray = CommonTools.bitmap2array(data.getPic());
        SendTencentMicroBlogTask task = new SendTencentMicroBlogTask(ac, msg, picArray, processBar, listener);
        task.execute(TENCENT_UPLOAD_PIC_URL);
	}

	public interface OnShareListener {
		public void onInvalidToken();
		public void onShareEnd();
	}

}
