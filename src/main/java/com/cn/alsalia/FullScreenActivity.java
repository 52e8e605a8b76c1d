package com.cn.alsalia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cn.alsalia.ui.comment.FullScreenStudyFragment;

/**
 * <p>Description: 全屏学习界面，承载FullScreenStudyFragment</p>
 */
public class FullScreenActivity extends SherlockFragmentActivity {
	private OnActivityResultListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#7f53c6'>"
				+ getString(R.string.fullscreen_study) + "</font>"));
		// A restored activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FullScreenStudyFragment()).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Support-v4 keeps the fragment's index in the high 16 bits of codes a fragment started.
		if (listener != null)
			listener.activityResult(requestCode & 0xffff, resultCode, data);
	}

	public void setOnActivityResultListener(OnActivityResultListener l) {
		listener = l;
	}

	public interface OnActivityResultListener {
		void activityResult(int requestCode, int resultCode, Intent data);
	}
}
