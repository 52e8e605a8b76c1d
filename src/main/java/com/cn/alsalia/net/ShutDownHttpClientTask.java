/*
 * Calls NetOperator.shutDown off the main thread, with no result and no UI work.
 */
package com.cn.alsalia.net;

import android.os.AsyncTask;

import com.cn.alsalia.util.NetOperator;

public class ShutDownHttpClientTask extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(Void... params)
	{
		NetOperator.shutDown();
		return null;
	}
}
