/*
 * Logs a user in through a third-party microblog account in the background while a progress bar
 * covers the given view. The worker fetches a user name from the URL passed as the first
 * parameter, asks the app server for a third-party login, parses the reply into the shared
 * Consts.userData, loads the portrait and stores the user in the local database. The returned
 * string is null on success and an error message otherwise; onPostExecute either shows that
 * message or opens CompleteUserInfoActivity and closes the calling activity.
 */
package com.cn.alsalia.net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cn.alsalia.CompleteUserInfoActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonNetTools;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

public class TencentMicroBlogLoginTask extends AsyncTask<String, String, String>
{
	private Activity ac;
	private View parent;
	/**
	 * Created in onPreExecute and hidden in onPostExecute, so it must be used only through
	 * execute().
	 */
	private CommonProcessBar processBar;
	private XMLParser parser;
	private DBHelper helper;

	public TencentMicroBlogLoginTask(View parent, Activity ac)
	{
		this.parent = parent;
		this.ac = ac;
	}

	@Override
	protected void onPreExecute()
	{
		processBar = new CommonProcessBar(ac, false);
		processBar.show(parent);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Stays null only if every step below succeeds; any message set here is shown as a toast.
		String retReason = null;
		if (!CommonTools.isNetConnect(ac))
		{
			retReason = ac.getString(R.string.network_invalid);
		} else
		{
			String userInfoUrl = params[0];
			String userName = NetOperator.getTencentMicroBlogUserInfo(userInfoUrl);
			// An empty user name is reported the same way as a lost connection.
			if (TextUtils.isEmpty(userName))
			{
				retReason = ac.getString(R.string.network_invalid);
			} else
			{
				String url = CommandUtil.getInstance().thirdPartyLogin(userName, 0);
				String res = NetOperator.doGet(url);
				if (TextUtils.isEmpty(res))
				{
					retReason = ac.getString(R.string.network_invalid);
				} else
				{
					try
					{
						parser = new XMLParser();
						// Fills Consts.userData from the reply; a RetCodeException thrown here
						// skips the database steps and its message becomes the result.
						String portraitPath = parser.parseLoginXml(Consts.userData, res);
						Consts.userData.setMode(CurrentUserMode.SINAMICROBLOG);
						if (!TextUtils.isEmpty(portraitPath))
						{
							Bitmap portrait = CommonTools.getUserPortrait(portraitPath, ac);
							if (portrait != null)
							{
								Consts.userData.setPortrait(portrait);
							}
						}
						helper = DBHelper.getInstance(ac);
						helper.insertUser2DB(Consts.userData, portraitPath);
						retReason = CommonNetTools.getInstance().getAccountDayDiff(parser, helper, ac);
						// The day-difference check may return an empty string when nothing is
						// wrong; it becomes null so that null alone means success.
						if (TextUtils.isEmpty(retReason))
						{
							retReason = null;
						}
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
		processBar.hide();
		if (!TextUtils.isEmpty(result))
		{
			new CommonToast(ac).showToast(result, 2000, Gravity.CENTER);
		} else
		{
			new CommonToast(ac).showToast(ac.getResources().getString(R.string.login_success), 2000, Gravity.BOTTOM);
			Intent i = new Intent();
			i.setClass(ac, CompleteUserInfoActivity.class);
			// The result code is set before finish() so the caller receives it.
			ac.setResult(14);
			ac.startActivity(i);
			ac.finish();
			ac.overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
		super.onPostExecute(result);
	}

}
