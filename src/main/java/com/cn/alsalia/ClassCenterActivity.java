package com.cn.alsalia;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.data.PlanData;
import com.cn.alsalia.ui.comment.adapter.ClassCenterAdapter;

import java.util.ArrayList;

/**
 * <p>Description: 课程中心，列出所有课程</p>
 */
public class ClassCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_center);
		ArrayList<PlanData> classInfoList = getIntent().getBundleExtra(
				"classInfoListBundle").getParcelableArrayList("classInfoList");
		// The adapter casts its context to this activity.
		((ListView) findViewById(R.id.class_center_list))
				.setAdapter(new ClassCenterAdapter(classInfoList, this));
		super.setupActionBar(getResources().getString(R.string.class_center));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.stay, R.anim.right_out);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.right_out);
	}
}
