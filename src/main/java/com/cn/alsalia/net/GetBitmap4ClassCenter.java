/*
 * Loads a class-center image into an ImageView. It reads the stored file from the external
 * class_img folder first, and downloads and saves the image only when that file is missing and the
 * network is up. One constructor supplies an in-memory cache that is filled by URL on success; the
 * other supplies a loading-status value kept in a field.
 */
package com.cn.alsalia.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.NetOperator;

public class GetBitmap4ClassCenter extends AsyncTask<String,Bitmap,Bitmap>{
	private ImageView img;
	private LruCache<String, Bitmap> classImageCache;
	private volatile LoadingStatus classImgLoadingStatus = null;
	private String url;
	
	public GetBitmap4ClassCenter(LruCache<String, Bitmap> classImageCache,ImageView img){
		this.classImageCache = classImageCache;
		this.img = img;
	}
	public GetBitmap4ClassCenter(ImageView img,LoadingStatus classImgLoadingStatus){
		this.img = img;
		this.classImgLoadingStatus = classImgLoadingStatus;
	}
	@Override
	protected void onPreExecute() {
		classImgLoadingStatus = LoadingStatus.LODING;
		super.onPreExecute();
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		String fileName = url.substring(url.lastIndexOf("/")+1, url.length());
		Bitmap mBitmap = FileOperator.getBitmapFromExternal(fileName, "class_img");
		// Offline with no stored file, the result is null and the view keeps its current image.
		if(mBitmap == null && CommonTools.isNetConnect(img.getContext())){
			mBitmap = NetOperator.getBitmapFromNet(url);
			if(mBitmap != null)
				FileOperator.saveBitmap2External(fileName, mBitmap, "class_img");
		}
		return mBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap != null){
			if(classImgLoadingStatus != null)
				classImgLoadingStatus = LoadingStatus.LOADED;
			img.setImageBitmap(bitmap);
			if(classImageCache != null)//当只需将课程中心图片获取并且写到本地，而不关注其是否需要写到缓存的情况下，classImageCache将为空
				classImageCache.put(url, bitmap);
		}else{
			if(classImgLoadingStatus != null)
				classImgLoadingStatus = LoadingStatus.UNLOADED;
		}
		super.onPostExecute(bitmap);
	}
}
