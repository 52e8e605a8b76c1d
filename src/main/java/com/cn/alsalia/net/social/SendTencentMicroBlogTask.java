/*
 * AsyncTask that sends a message and picture bytes to the URL passed as the first execute argument
 * through NetOperator.post2tencentMicroBlog. When the request finishes, the UI thread hides the
 * progress bar, notifies the listener that sharing ended and shows a toast reporting success or
 * failure.
 */
package com.cn.alsalia.net.social;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;

import com.cn.alsalia.R;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.NetOperator;

public class SendTencentMicroBlogTask extends AsyncTask<String, String, String> {

	private Context context;
	private String msg;
	private byte[] picArray;
	private CommonProcessBar bar;
	private TencentMicroBlog.OnShareListener listener;
	
	public SendTencentMicroBlogTask(Context c, String _msg,
			byte[] _picArray, CommonProcessBar _bar, TencentMicroBlog.OnShareListener _listener) {
		context = c;
		msg = _msg;
		picArray = _picArray;
		bar = _bar;
		listener = _listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is used; execute needs at least one URL argument.
		return NetOperator.post2tencentMicroBlog(params[0], msg, picArray, context);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The bar is hidden unconditionally, so a non-null bar has to be supplied.
		bar.hide();
		if (listener != null) listener.onShareEnd();
		// Any non-empty result is treated as an error description and shown after the failure
		// text; null or empty counts as success.
		if (!TextUtils.isEmpty(result)) {
			new CommonToast(context).showToast(context.getString(R.string.share_failed) + ":" + result, 2000, Gravity.BOTTOM);
		} else {
			new CommonToast(context).showToast(context.getString(R.string.share_success), 2000, Gravity.BOTTOM);
		}
		super.onPostExecute(result);
	}
	
}
