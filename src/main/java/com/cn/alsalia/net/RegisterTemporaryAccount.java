/*
 * Creates a temporary account in the background through CommonNetTools, then runs one follow-up
 * chosen by type. Type 1 starts GetSystemMessageTask with the handler, type 2 hides the progress
 * bar and starts the stored intent for a result, and type 3 refreshes the main fragment's cover
 * flow. Each constructor fills only the fields its type needs. The string returned by the
 * registration is never inspected.
 */
package com.cn.alsalia.net;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.cn.alsalia.R;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.MainFragment;
import com.cn.alsalia.util.CommonNetTools;

public class RegisterTemporaryAccount extends AsyncTask<Void, String, String>
{
	private View parent;
	private int type;
	private Activity ac;
	private Intent i;
	private int requestCode;
	private CommonProcessBar processbar;
	private Handler handler;
	private MainFragment mainFragment;

	public RegisterTemporaryAccount(Activity ac, int type, Handler mHandler)
	{
		this.ac = ac;
		this.type = type;
		this.handler = mHandler;
	}

	/**
	 * Only this constructor creates a progress bar, so only type 2 tasks built here show one in
	 * onPreExecute.
	 */
	public RegisterTemporaryAccount(Activity ac, Intent i, int requestCode, int type, View parent)
	{
		this.ac = ac;
		this.type = type;
		this.i = i;
		this.requestCode = requestCode;
		processbar = new CommonProcessBar(ac, false);
		this.parent = parent;
	}

	public RegisterTemporaryAccount(MainFragment mainFragment, Activity ac, int type)
	{
		this.ac = ac;
		this.type = type;
		this.mainFragment = mainFragment;
	}

	/**
	 * The activity stays null here and is passed as null to registerTempAccount, and no follow-up
	 * fields are set.
	 */
	public RegisterTemporaryAccount(int type)
	{
		this.type = type;
	}

	@Override
	protected void onPreExecute()
	{
		if (processbar != null)
		{
			processbar.show(parent);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params)
	{
		return CommonNetTools.getInstance().registerTempAccount(ac, null);
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The follow-up runs whatever the registration returned. Type 2 needs the second
		// constructor, since only it sets processbar, i and requestCode.
		if (type == 1)
		{
			// 获取系统消息
			new GetSystemMessageTask(handler, ac).execute();
		} else if (type == 2)
		{
			processbar.hide();
			ac.startActivityForResult(i, requestCode);
			ac.overridePendingTransition(R.anim.right_in, R.anim.stay);
		} else if (type == 3)
		{
			mainFragment.refreshCoverFlow(2);
		}

		super.onPostExecute(result);
	}

}
