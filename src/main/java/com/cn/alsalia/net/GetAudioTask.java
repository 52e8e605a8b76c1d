/*
 * Makes sure an audio file is available in internal storage, tracking its list position in a
 * shared status array. The position is marked as loading first, then as loaded or unloaded. It
 * checks internal storage, then moves a copy from the external audio folder, and downloads only as
 * a last resort. On finishing, the task removes itself from TaskManager.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.TaskManager;

/**
 * 异步获取音频的Task，本地已有该音频时就不再去网络上获取了
 *
 */
public class GetAudioTask extends AsyncTask<String, Boolean, Boolean>{
	private Context context;
	private int position;
	private String fileName = null;
	private SparseArray<LoadingStatus> audioLoadStatus;

	public GetAudioTask(int pos,Context context,SparseArray<LoadingStatus> audioLoadStatus){
		position = pos;
		this.context = context;
		this.audioLoadStatus = audioLoadStatus;
	}
	@Override
	protected void onPreExecute() {
		audioLoadStatus.put(position, LoadingStatus.LODING);
	}
	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		// The file name is everything after the last slash, so a/b/c.mp3 yields c.mp3; getFileName
		// returns null until this runs.
		fileName = url.substring(url.lastIndexOf("/")+1, url.length());
		if(FileOperator.isFileExistsInternal(fileName))
			return true;
		else if(FileOperator.isFileExists(fileName, "audio")
				&& FileOperator.moveFileFromEx2In(fileName, "audio", context)){
			return true;
		}
		else if(!CommonTools.isNetConnect(context))
			return false;
		else{
			return NetOperator.getAudioFromNet(params[0],fileName,context);
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		if(result) audioLoadStatus.put(position, LoadingStatus.LOADED);
		else audioLoadStatus.put(position, LoadingStatus.UNLOADED);
		TaskManager.getInstance().removeTask(this);
	}
	public int getPosition(){
		return position;
	}
	public String getFileName(){
		return fileName;
	}
}
