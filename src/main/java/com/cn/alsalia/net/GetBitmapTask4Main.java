/*
 * Loads the cover-flow image for one card position. It reads the file from the "img" folder or
 * downloads it, saves it, publishes it in Consts.bitmapArray, marks the shared load state, clears
 * that position's mCache entry and asks the GL view to redraw. Each finished task removes itself
 * from TaskManager. Once CommonTools.isBitmapAllLoaded reports true, it starts a GetAudioTask for
 * each of the first MAIN_FRAGMENT_CARD_COUNT cards whose audio state is UNLOADED or absent, and
 * registers each task with TaskManager. The image URL arrives as params[0].
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cn.alsalia.data.CardData;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.ui.comment.coverflow.CoverFlowOpenGL;
import com.cn.alsalia.ui.comment.coverflow.GLSurfaceViewFromGit;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.DataCache;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.TaskManager;

public class GetBitmapTask4Main extends AsyncTask<String, Bitmap, Bitmap> {
	private int position;
	private GLSurfaceViewFromGit view;
	private DataCache<Integer, CoverFlowOpenGL.CoverFlowRecord> mCache;
	private Context context;
	private GetAudioTask task;
	private MyVector<CardData> cardDataList;
	private SparseArray<LoadingStatus> bitmapLoadStatus;
	
	private String fileName;
	private SparseArray<LoadingStatus> audioLoadStatus;

	public GetBitmapTask4Main(int position, DataCache<Integer, CoverFlowOpenGL.CoverFlowRecord> mCache, GLSurfaceViewFromGit view, 
			MyVector<CardData> cardDataList, SparseArray<LoadingStatus> bitmapLoadStatus, SparseArray<LoadingStatus> audioLoadStatus) {
		this.position = position;
		this.mCache = mCache;
		this.view = view;
		this.cardDataList = cardDataList;
		this.bitmapLoadStatus = bitmapLoadStatus;
		this.audioLoadStatus = audioLoadStatus;
		this.context = view.getContext();
	}

	@Override
	protected void onPreExecute() {
		// Set on the UI thread before background work begins; every return path of doInBackground
		// later replaces it with LOADED or UNLOADED.
		bitmapLoadStatus.put(position, LoadingStatus.LODING);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap mBitmap = null;
		// The last path segment of the URL is the file name: "x/y/card.jpg" gives "card.jpg".
		// getFileName returns null until this runs.
		fileName = params[0].substring(params[0].lastIndexOf("/") + 1, params[0].length());
		// 从SD卡读取预加载的图片
		mBitmap = FileOperator.getBitmapFromExternal(fileName, "img");
		if (mBitmap == null) {
			// 如果SD卡没有,则从网络读取
			if (CommonTools.isNetConnect(context)) {
				mBitmap = NetOperator.getBitmapFromNet(params[0]);
			} else {
				// When the file is not on the card and there is no network, the slot is marked
				// UNLOADED, so a later tile request loads it again.
				bitmapLoadStatus.put(position, LoadingStatus.UNLOADED);
				return mBitmap;
			}
		}
		if (null != mBitmap) {
			// 保存到外部存储器
			FileOperator.saveBitmap2External(fileName, mBitmap, "img");
			// 保存到一个对全局开放的数组中
			Consts.bitmapArray.put(position, mBitmap);
			bitmapLoadStatus.put(position, LoadingStatus.LOADED);
			if (null != mCache) {
				// Stores null under this position, replacing whatever record mCache held for it.
				mCache.putObjectForKey(position, null);
			}
			if (view != null) {
				// 重新请求mRender执行OnDrawFrame函数
				view.requestRender();
			}
		} else {
			bitmapLoadStatus.put(position, LoadingStatus.UNLOADED);
		}
		return mBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// 图片加载完毕之后,开始语音下载任务
		TaskManager.getInstance().removeTask(this);
		// Every finished image task makes this check, so audio downloads begin only after the
		// image states say all are loaded.
		if (CommonTools.isBitmapAllLoaded(bitmapLoadStatus)) {
			for (int i = 0; i < Consts.MAIN_FRAGMENT_CARD_COUNT; i++) {
				if (audioLoadStatus.get(i) == LoadingStatus.UNLOADED || audioLoadStatus.get(i) == null) {
					// Makes sure cardDataList.get(i) stays in range for each i below
					// MAIN_FRAGMENT_CARD_COUNT.
					if (cardDataList.size() >= Consts.MAIN_FRAGMENT_CARD_COUNT) {
						task = new GetAudioTask(i, context, audioLoadStatus);
						task.execute(cardDataList.get(i).getCardVoiceUrl());
						TaskManager.getInstance().addNewTask(task);
					}
				}
			}
		}
	}

	public int getPosition() {
		return position;
	}

	public String getFileName() {
		return fileName;
	}

}
