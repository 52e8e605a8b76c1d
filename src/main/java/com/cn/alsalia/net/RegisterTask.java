/*
 * Registers a new account, or upgrades the current temporary account to an official one, on a
 * background thread while a progress bar covers the parent view. doInBackground takes the user
 * name in params[0] and the plain password in params[1]. It updates the shared Consts.userData and
 * the local database, and returns null on success or a readable failure reason. onPostExecute
 * branches on that value: on success it shows a toast, opens CompleteUserInfoActivity and finishes
 * the calling activity with result 5; otherwise it shows the reason in a toast.
 */
package com.cn.alsalia.net;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cn.alsalia.CompleteUserInfoActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.CurriculumCellStatus;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

public class RegisterTask extends AsyncTask<String, String, String>
{
	private Activity ac;
	private View parent;
	private CommonProcessBar processbar;

	public RegisterTask(Activity ac, View parent)
	{
		this.parent = parent;
		this.ac = ac;
	}

	@Override
	protected void onPreExecute()
	{
		processbar = new CommonProcessBar(ac, false);
		processbar.show(parent);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Null stands for success; any non-null string is a message that onPostExecute shows to
		// the user.
		String retReason = null;
		if (!CommonTools.isNetConnect(ac))
		{
			retReason = ac.getString(R.string.network_invalid);
		} else
		{
			DBHelper helper = DBHelper.getInstance(ac);
			// Only the MD5 digest of the password goes to the server, and callers must pass at
			// least two strings or the array access fails.
			String password = CommonTools.md5(params[1]);
			String userName = params[0];
			// A temporary user keeps its existing user ID and is converted, while every other mode
			// registers a brand-new account.
			if (Consts.userData.getMode() == CurrentUserMode.TEMPORARY)
			{
				String url = CommandUtil.getInstance().tempAccount2Official(params[0], password, Consts.userData.getUserID());
				String result = NetOperator.doGet(url);
				// A null or empty reply is reported as a network problem, not as a server refusal.
				if (TextUtils.isEmpty(result))
				{
					retReason = ac.getString(R.string.network_invalid);
				} else
				{
					try
					{
						// parseCommonXml throws RetCodeException for a refused reply, so the user
						// data and database change only after the server has accepted.
						new XMLParser().parseCommonXml(result);
						Consts.userData.setUserName(userName);
						Consts.userData.setMode(CurrentUserMode.OFFICIAL);
						helper.tempAccount2Official(userName, Consts.userData.getUserID());
					} catch (RetCodeException e)
					{
						retReason = e.getMessage();
					}
				}
			} else
			{
				String url = CommandUtil.getInstance().register(userName, password);
				String result = NetOperator.doGet(url);
				if (TextUtils.isEmpty(result))
				{
					retReason = ac.getString(R.string.network_invalid);
				} else
				{
					try
					{
						// users[0] is the user ID the server assigned; it must be stored before
						// insertUser2DB and insertCurriculum2DB read it back.
						String[] users = new XMLParser().parseRegisterXml(result);
						Consts.userData.setUserID(users[0]);
						Consts.userData.setUserName(userName);
						Consts.userData.setMode(CurrentUserMode.OFFICIAL);
						helper.insertUser2DB(Consts.userData, null);
						CommonTools.resetClassLocation(1);
						// onPostExecute inserts this same CLASS_TODAY row again after any
						// successful path, including the temporary-account path that skips this
						// line.
						helper.insertCurriculum2DB(Consts.userData.getUserID(), Consts.CLASS_TODAY, CurriculumCellStatus.UNLOCK.ordinal());
					} catch (RetCodeException e)
					{
						retReason = e.getMessage();
					}
				}
			}
		}
		return retReason;
	}

	@Override
	protected void onPostExecute(String result)
	{
		processbar.hide();
		// An empty result, like null, counts as success.
		if (TextUtils.isEmpty(result))
		{
			new CommonToast(ac).showToast(ac.getResources().getString(R.string.register_success), 2000, Gravity.BOTTOM);
			DBHelper.getInstance(ac).insertCurriculum2DB(Consts.userData.getUserID(), Consts.CLASS_TODAY, CurriculumCellStatus.UNLOCK.ordinal());
			Intent i = new Intent();
			i.setClass(ac, CompleteUserInfoActivity.class);
			ac.setResult(5);
			ac.startActivity(i);
			ac.finish();
			ac.overridePendingTransition(R.anim.right_in, R.anim.stay);
		} else
		{
			new CommonToast(ac).showToast(result, 2000, Gravity.CENTER);
		}
		super.onPostExecute(result);
	}

}
