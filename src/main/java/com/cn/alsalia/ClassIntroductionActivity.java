package com.cn.alsalia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.data.ClassIssueData;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.GetBitmap4ClassCenter;
import com.cn.alsalia.net.QueryClassIntroductionTask;
import com.cn.alsalia.ui.comment.adapter.ClassIntroductionAdapter;

import java.util.ArrayList;

/**
 * <p>Description: 课程介绍，显示课程图片、名称、简介及其课时列表</p>
 */
public class ClassIntroductionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_introduction);
		final Bundle b = getIntent().getBundleExtra("classInfoBundle");
		((TextView) findViewById(R.id.class_name)).setText(b.getString("className"));
		((TextView) findViewById(R.id.class_caption)).setText(b.getString("classCaption"));
		// No memory cache here: the picture is only read from or saved to the class_img folder.
		new GetBitmap4ClassCenter((ImageView) findViewById(R.id.class_img),
				LoadingStatus.UNLOADED).execute(b.getString("classImgUrl"));
		final ArrayList<ClassIssueData> classIssueList = new ArrayList<ClassIssueData>();
		final ClassIntroductionAdapter adapter = new ClassIntroductionAdapter(classIssueList, this);
		((ListView) findViewById(R.id.class_issue_list)).setAdapter(adapter);
		final View parent = findViewById(R.id.class_introduction_layout);
		// The task shows a popup on parent, which needs the window attached first.
		parent.post(new Runnable() {
			@Override
			public void run() {
				new QueryClassIntroductionTask(parent, adapter, classIssueList,
						b.getInt("classID"), LoadingStatus.UNLOADED).execute();
			}
		});
		super.setupActionBar(getResources().getString(R.string.class_introduction));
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
