package com.cn.alsalia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.cn.alsalia.util.MySharedPreference;

/**
 * <p>Description: 首次启动的引导页</p>
 */
public class GuideActivity extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start_btn).setOnClickListener(this);
		// Records that the guide was shown, so WelcomeActivity opens MainActivity from now on.
		MySharedPreference.getInstance().postFirstLoad(this);
		MySharedPreference.getInstance().postSecondLoad(this);
	}

	@Override
	public void onClick(View v) {
		enterMain();
	}

	@Override
	public void onBackPressed() {
		enterMain();
	}

	private void enterMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
