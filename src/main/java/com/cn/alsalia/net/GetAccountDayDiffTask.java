/*
 * Fetches the user's study day count from the server, registering a temporary account first if no
 * user ID exists. When offline, or when the fetch fails, it falls back to the locally stored day
 * count to reset the class location. The refresh menu item is disabled while the task runs, and a
 * non-null result is shown as a long toast.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;

import com.actionbarsherlock.view.Menu;
import com.cn.alsalia.MainActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommonNetTools;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

/**
 * 执行网络获取用户当前所处学习天数的任务，获取失败时根据本地保存的天数重设用户所处学习位置
 *
 */
public class GetAccountDayDiffTask extends AsyncTask<Integer, String, String>{
	private int from;
	private DBHelper dbHelper;
	private XMLParser parser;
	private Context mContext;
	private Menu menu;
	public GetAccountDayDiffTask(Context context,Menu menu){
		mContext = context;
		dbHelper = DBHelper.getInstance(context);
		parser = new XMLParser();
		this.menu = menu;
	}
	@Override
	protected void onPreExecute() {
		if(menu != null){
			menu.findItem(R.id.action_refresh).setEnabled(false);
		}
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(Integer... params) {
		// from is a handler message code posted to MainActivity on completion; -1 suppresses the
		// message.
		from = params[0];
		if(!CommonTools.isNetConnect(mContext)){
			CommonTools.resetClassLocation(dbHelper.getUserDayDiff());
			return mContext.getString(R.string.network_invalid);
		}
		else{
			if(TextUtils.isEmpty(Consts.userData.getUserID())){
				String error = CommonNetTools.getInstance().registerTempAccount(mContext, parser);
				if(!TextUtils.isEmpty(error)){
					// A registration failure returns its error as it is, without the local
					// fallback reset.
					return error;
				}
			}
			String error = CommonNetTools.getInstance().getAccountDayDiff(parser,dbHelper,mContext);
			if(!TextUtils.isEmpty(error)){
				CommonTools.resetClassLocation(dbHelper.getUserDayDiff());
				return mContext.getString(R.string.network_invalid) + ":" + error;
			}else
				return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The message is posted whether or not the task succeeded, so the handler also runs after
		// a fallback.
		if(mContext instanceof MainActivity&&from != -1){
			((MainActivity)mContext).getHandler().sendEmptyMessage(from);
		}
		if(!TextUtils.isEmpty(result)){
			new CommonToast(mContext).showToast(result, 5000, Gravity.CENTER);
		}
		if(menu != null){
			menu.findItem(R.id.action_refresh).setEnabled(true);
		}
		super.onPostExecute(result);
	}
}
