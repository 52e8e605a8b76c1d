package com.cn.alsalia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.nativetask.ClearCacheTask;
import com.cn.alsalia.net.GetSystemMessageTask;
import com.cn.alsalia.ui.comment.CommonDialog;
import com.cn.alsalia.ui.comment.TimePickerDialog;
import com.cn.alsalia.ui.comment.adapter.MessageCenterAdapter;
import com.cn.alsalia.ui.comment.button.SwitchButton;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MySharedPreference;
import com.cn.alsalia.util.database.DBHelper;

import java.util.Calendar;

/**
 * 设置界面：学习提醒、清除缓存、系统消息、账号与登出。Every exit returns resultCode (6, or the login's code)
 * with the "logout" and "cacheCleared" extras gathered here.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnChangedListener,
		net.simonvt.app.TimePickerDialog.OnTimeSetListener, CommonDialog.onDialogButtonClickListener,
		AdapterView.OnItemClickListener {

	private View parent;
	private TextView accountText, studyTimeText;
	private SwitchButton studySwitch;
	private Button logoutBtn;
	private MessageCenterAdapter adapter;
	private Intent result = new Intent();
	private int resultCode = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(Consts.userData.getUserID()))
			CommonTools.fillUserData(this);
		setContentView(R.layout.activity_setting);
		super.setupActionBar(getString(R.string.setting_title));
		parent = findViewById(R.id.setting_layout);
		accountText = (TextView) findViewById(R.id.setting_account);
		studyTimeText = (TextView) findViewById(R.id.setting_study_time);
		studySwitch = (SwitchButton) findViewById(R.id.setting_study_switch);
		logoutBtn = (Button) findViewById(R.id.setting_logout);
		accountText.setOnClickListener(this);
		studyTimeText.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		findViewById(R.id.setting_clear_cache).setOnClickListener(this);
		studySwitch.setOnChangedListener(this);
		String alarm = MySharedPreference.getInstance().getStudyAlarm(this);
		studyTimeText.setText(alarm);
		studySwitch.setChecked(TextUtils.isEmpty(alarm) ? SwitchButton.SwitcherStatus.OFF : SwitchButton.SwitcherStatus.ON);
		adapter = new MessageCenterAdapter(this);
		ListView list = (ListView) findViewById(R.id.setting_message_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The progress popup needs the window token, so the reload starts once the view is attached.
		parent.post(new Runnable() {
			@Override
			public void run() {
				new GetSystemMessageTask(SettingActivity.this, parent, adapter).execute();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showAccount();
	}

	private void showAccount() {
		boolean official = CommonTools.isAccountOfficial();
		accountText.setText(official ? Consts.userData.getUserName() : getString(R.string.setting_login));
		logoutBtn.setVisibility(official ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_account:
			if (CommonTools.isAccountOfficial())
				startActivity(new Intent(this, CompleteUserInfoActivity.class));
			else
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			overridePendingTransition(R.anim.right_in, R.anim.stay);
			break;
		case R.id.setting_study_time:
			showTimePicker();
			break;
		case R.id.setting_clear_cache:
			new ClearCacheTask(parent).execute();
			result.putExtra("cacheCleared", true);
			break;
		case R.id.setting_logout:
			CommonDialog dialog = new CommonDialog(this, false);
			dialog.setonDialogButtonClickListener(this);
			dialog.showDialog(getString(R.string.setting_logout_notice));
			break;
		}
	}

	private void showTimePicker() {
		String alarm = MySharedPreference.getInstance().getStudyAlarm(this);
		Calendar now = Calendar.getInstance();
		int hour = TextUtils.isEmpty(alarm) ? now.get(Calendar.HOUR_OF_DAY) : Integer.parseInt(alarm.substring(0, 2));
		int minute = TextUtils.isEmpty(alarm) ? now.get(Calendar.MINUTE) : Integer.parseInt(alarm.substring(3));
		new TimePickerDialog(this, minute, hour, this, true).show();
	}

	@Override
	public void OnChanged(SwitchButton v, boolean checkState) {
		if (checkState) {
			// On only once a time is set (onTimeSet).
			v.setChecked(SwitchButton.SwitcherStatus.OFF);
			showTimePicker();
		} else {
			MySharedPreference.getInstance().postStudyAlarm(this, "");
			studyTimeText.setText("");
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String alarm = CommonTools.formatStudyAlarmTime(hourOfDay, minute);
		MySharedPreference.getInstance().postStudyAlarm(this, alarm);
		studyTimeText.setText(alarm);
		studySwitch.setChecked(SwitchButton.SwitcherStatus.ON);
	}

	@Override
	public void onOkButtonClick() {
		DBHelper.getInstance(this).currentUserLogout();
		result.putExtra("logout", true);
		showAccount();
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		SystemMessageData data = Consts.messageList.get(position);
		DBHelper.getInstance(this).updateMessageReadStatus(data.getMessageID());
		data.setReaded(true);
		adapter.notifyDataSetChanged();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getMessageUrl())));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login made here (5, 13 or 14) is passed on to MainActivity.
		if (requestCode == 1 && CommonTools.isResultCodeUserLogin(resultCode))
			this.resultCode = resultCode;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			leave();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	private void leave() {
		setResult(resultCode, result);
		finish();
		overridePendingTransition(R.anim.stay, R.anim.bottom_out);
	}
}
