package com.cn.alsalia.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cn.alsalia.R;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

/**
 * Reports a footprint for the card ID in params[0] to the server on behalf of the current user. It
 * records the footprint locally with the content given at construction, but only after the server
 * accepts it. It returns null or a failure message; onPostExecute does nothing with it, so the
 * caller never sees the outcome.
 */
public class UploadFootprintTask extends AsyncTask<Integer, String,	String> {
	private Context context;
	private DBHelper db;
	private String content;
	
	
	public UploadFootprintTask(Context context, String content) {
		this.context = context;
		// The DBHelper is fetched on the constructing thread and reused in doInBackground.
		db = DBHelper.getInstance(context);
		this.content = content;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Integer... params) {
		String retReason = null;
		if(!CommonTools.isNetConnect(context)){
			retReason = context.getString(R.string.network_invalid);
		}
		else {
			// params[0] is unboxed here, so the caller must pass at least one non-null Integer.
			int cardID = params[0];
			String url = CommandUtil.getInstance().uploadFootprint(Consts.userData.getUserID(), cardID);
			String result = NetOperator.doGet(url);
			if (TextUtils.isEmpty(result)) {
				retReason = context.getString(R.string.network_invalid);
			}
			else {
				try {
					// A RetCodeException skips the insert, so the local table only gains
					// footprints the server accepted.
					new XMLParser().parseCommonXml(result);	
					db.insertFootprint2DB(cardID, content);
				} catch (RetCodeException e) {		
					retReason = e.getMessage();
				}
			}
		}
		return retReason;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
}
