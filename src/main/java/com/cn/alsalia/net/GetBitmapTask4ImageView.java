/*
 * Loads one bitmap for an ImageView in the background. It first reads a file named by the URL's
 * last path segment from external storage, downloads the image if that file is absent and the
 * device is online, then shows the result and records the outcome. The first constructor supplies
 * a URL-keyed bitmap cache. The second supplies a flag array, a SparseArray of load states and a
 * fragment whose destroy event hides the progress bar. The position written into these structures
 * is the Integer passed to execute, and type picks the cache: 1 puts it in Consts.bitmapArray by
 * position, 2 puts it in bigImageCache by URL.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.widget.ImageView;

import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.FullScreenStudyFragment;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.NetOperator;

public class GetBitmapTask4ImageView extends AsyncTask<Integer, Bitmap, Bitmap> {
	private ImageView imgView;
	private Context mContext;
	private String url;
	private String fileName;
	private LruCache<String, Bitmap> bigImageCache;
	private boolean[] positions;
	private SparseArray<LoadingStatus> bitmapLoadStatus;
	private int position;
	private CommonProcessBar processbar;
	private FullScreenStudyFragment fragment;
	private int type;

	public GetBitmapTask4ImageView(ImageView view, String url, int type, LruCache<String, Bitmap> bigImageCache) {
		this.imgView = view;
		this.mContext = imgView.getContext();
		this.url = url;
		this.type = type;
		this.bigImageCache = bigImageCache;
	}

	public GetBitmapTask4ImageView(ImageView view, String url, boolean[] positions, SparseArray<LoadingStatus> bitmapLoadStatus, FullScreenStudyFragment fragment, int type) {
		this.imgView = view;
		this.mContext = imgView.getContext();
		this.url = url;
		this.positions = positions;
		this.bitmapLoadStatus = bitmapLoadStatus;
		this.fragment = fragment;
		// processbar is read when the callback fires, not when it is registered, so the callback
		// also hides a bar created later in onPreExecute.
		fragment.setOnActivityDestroyListener(new FullScreenStudyFragment.OnActivityDestroyListener() {
			
			@Override
			public void onDestroy() {
				if (processbar != null) {
					processbar.hide();
				}
			}
		});
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		// Takes the text after the last slash: "a/b/c.png" gives "c.png"; with no slash
		// lastIndexOf is -1, so the whole URL is used.
		fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		// ImageView加载大图时，显示进度条
		if (fragment != null && !FileOperator.isFileExists(fileName, "img")) {
			// A bar appears only in fragment mode, and only when the file is not already in the
			// "img" folder, so cached images load without one.
			processbar = new CommonProcessBar(mContext, false);
			processbar.show(fragment.getView());
		}
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// execute must receive a non-null Integer, because unboxing a null here throws; this
		// position indexes both positions and bitmapLoadStatus.
		position = params[0];
		// 把当前position对应的loading状态设置成LODING
		setLoadStatus(LoadingStatus.LODING);
		Bitmap mBitmap = FileOperator.getBitmapFromExternal(fileName, fragment == null ? "cardset" : "img");
		// 如果外部存储已经保存该背景图,则直接读取
		if (mBitmap == null) {
			// 否则从网络下载
			if (CommonTools.isNetConnect(mContext)) {
				// Offline, mBitmap stays null, and onPostExecute then marks the position UNLOADED.
				mBitmap = NetOperator.getBitmapFromNet(url);
				// 下载成功之后,判断type,type=1表示是MainFragment调用,则不需要缓存到外部存储,加载依赖于bitmapArray的缓存
				if (null != mBitmap && type != 1) {
					FileOperator.saveBitmap2External(fileName, mBitmap, fragment == null ? "cardset" : "img");
				}
			}
		}
		return mBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (processbar != null) {
			processbar.hide();
		}
		if (result != null) {
			imgView.setImageBitmap(result);
			// 更新positions数组
			setPositionArray(true);
			// Together with setPositionArray(true), this marks the position done for callers that
			// share these structures.
			setLoadStatus(LoadingStatus.LOADED);
			// 如果加载出来的图片不为空,则保存到对应的缓存中
			if (type == 1) {
				// type=1表示是在MainFragment调用，则缓存在bitmapArray中
				Consts.bitmapArray.put(position, result);
			} else if (type == 2 && null != bigImageCache) {
				// type=2表示是在CurriculumFragment调用，缓存在bigImageCache中
				bigImageCache.put(url, result);
			}
		} else {
			// 更新positions数组
			setPositionArray(false);
			setLoadStatus(LoadingStatus.UNLOADED);
		}
		super.onPostExecute(result);
	}

	// 设置加载的状态为LoadingStatus
	private void setLoadStatus(LoadingStatus status) {
		// Does nothing with the first constructor, which never sets bitmapLoadStatus;
		// setPositionArray likewise skips a null positions array.
		if (null != bitmapLoadStatus) {
			bitmapLoadStatus.put(position, status);
		}
	}

	// 设置positions对应position的标志位为flag
	private void setPositionArray(boolean flag) {
		if (null != positions) {
			// position must lie inside the array, or this throws ArrayIndexOutOfBoundsException on
			// the UI thread.
			positions[position] = flag;
		}
	}

}
