package com.cn.alsalia.nativetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cn.alsalia.util.FileOperator;

/**
 * 将内部存储中缓存的音频移到外部存储，然后清空内部存储
 */
public class FileTransportTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;

	public FileTransportTask(Context c) {
		mContext = c;
	}

	@Override
	protected Void doInBackground(Void... params) {
		FileOperator.moveFileFromIn2Ex(mContext);
		FileOperator.deleteAllFilesInInternal();
		return null;
	}
}
