/*
 * Runnable that uploads user data to the server, writes the result into the local database and
 * passes the data to CommonTools.copyData2User, reporting the outcome to an optional
 * NetOperationListener. It checks connectivity, posts, then parses the reply XML for a server
 * path, and only when every step succeeds calls onComplete. Network problems go to onNetError and
 * return-code failures go to onError.
 */
package com.cn.alsalia.net.runnable;

import android.content.Context;
import android.text.TextUtils;

import com.cn.alsalia.R;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.listener.NetOperationListener;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

public class RunUpdateUserInfo implements Runnable {

	private Context mContext;
	private boolean isPortraitOnly;
	private UserData dataForUpload;
	private NetOperationListener listener;
	
	public RunUpdateUserInfo(Context c, boolean _isPortraitOnly, UserData _dataForUpload) {
		this(c, _isPortraitOnly, _dataForUpload, null);
	}
	
	public RunUpdateUserInfo(Context c, boolean _isPortraitOnly, UserData _dataForUpload, NetOperationListener _l) {
		mContext = c;
		isPortraitOnly = _isPortraitOnly;
		dataForUpload = _dataForUpload;
		listener = _l;
	}
	
	public void setNetOperationCompleteListener(NetOperationListener _l) {
		listener = _l;
	}
	
	@Override
	public void run() {
		// Without a connection no request is made; the listener gets the network-invalid message
		// and run ends.
		if (!CommonTools.isNetConnect(mContext)) {
			if (listener != null) {
				listener.onNetError(mContext.getString(R.string.network_invalid));
			}
			return;
		}
		String url = Consts.host("http://203.0.113.1:8080") + "/test/upload.php?";
		String resultXml = NetOperator.updateUserInfo(dataForUpload, url, isPortraitOnly);
		// A null or empty reply is handled the same way as having no network.
		if (TextUtils.isEmpty(resultXml)) {
			if (listener != null) {
				listener.onNetError(mContext.getString(R.string.network_invalid));
			}
			return;
		}
		try {
			// A RetCodeException from any step in this block skips the steps after it and reaches
			// the listener through onError with its message.
			String pathOnServer = new XMLParser().parseUploadUserInfoXml(resultXml);
			DBHelper.getInstance(mContext).updateUserInfo(dataForUpload, pathOnServer);
			CommonTools.copyData2User(dataForUpload);
			if (listener != null) {
				listener.onComplete();
			}
		} catch (RetCodeException e) {
			if (listener != null) {
				listener.onError(e.getMessage());
			}
			return;
		}
	}
}
