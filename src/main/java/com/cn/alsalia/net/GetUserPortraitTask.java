package com.cn.alsalia.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cn.alsalia.util.CommonTools;

public class GetUserPortraitTask extends AsyncTask<String, String, Bitmap> {
	private static final int MAX_TRIES = 3;
	private ImageView portraitView;

	public GetUserPortraitTask(ImageView portraitView) {
		this.portraitView = portraitView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		String portraitPath = params[0];
		// Retries once a second until a portrait is returned, at most MAX_TRIES times, so a
		// portrait that never comes does not hold the serial task queue. Cancellation also ends
		// the loop; an interrupt is printed and the loop continues.
		int tries = 0;
		while (!isCancelled() && tries++ < MAX_TRIES) {
			bitmap = CommonTools.getUserPortrait(portraitPath, portraitView.getContext());
			if (null != bitmap) {
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A recycled bitmap cannot be drawn, so it is not set.
		if (null != bitmap && !bitmap.isRecycled()) {
			portraitView.setImageBitmap(bitmap);
		}
		super.onPostExecute(bitmap);
	}

}
