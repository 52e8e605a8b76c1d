package com.cn.alsalia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.listener.NetOperationListener;
import com.cn.alsalia.listener.onDialogItemClickListener;
import com.cn.alsalia.listener.onDialogTextSetListener;
import com.cn.alsalia.net.GetUserPortraitTask;
import com.cn.alsalia.net.runnable.RunToast;
import com.cn.alsalia.net.runnable.RunUpdateUserInfo;
import com.cn.alsalia.net.runnable.RunUploadUserInfoSuccess;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.DatePickerDialog;
import com.cn.alsalia.ui.comment.dialog.SetGenderDialog;
import com.cn.alsalia.ui.comment.dialog.SetNicknameDialog;
import com.cn.alsalia.ui.comment.dialog.SetPortraitDialog;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.database.DBHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 完善资料界面：头像、昵称、性别、生日，每次修改都上传到服务器。
 */
public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener, onDialogTextSetListener,
		onDialogItemClickListener, net.simonvt.app.DatePickerDialog.OnDateSetListener, NetOperationListener {

	private View parent;
	private ImageView portraitView;
	private TextView nicknameView, genderView, birthView;
	private GetUserPortraitTask portraitTask;
	private CommonProcessBar bar;
	private CommonToast toast;
	private Handler handler = new Handler();
	private boolean uploadingPortrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(Consts.userData.getUserID()))
			CommonTools.fillUserData(this);
		setContentView(R.layout.activity_complete_user_info);
		super.setupActionBar(getString(R.string.profile_title));
		parent = findViewById(R.id.profile_layout);
		portraitView = (ImageView) findViewById(R.id.profile_portrait);
		nicknameView = (TextView) findViewById(R.id.profile_nickname);
		genderView = (TextView) findViewById(R.id.profile_gender);
		birthView = (TextView) findViewById(R.id.profile_birth);
		findViewById(R.id.profile_portrait_row).setOnClickListener(this);
		findViewById(R.id.profile_nickname_row).setOnClickListener(this);
		findViewById(R.id.profile_gender_row).setOnClickListener(this);
		findViewById(R.id.profile_birth_row).setOnClickListener(this);
		bar = new CommonProcessBar(this, false);
		toast = new CommonToast(this);
		showUserInfo();
		String portraitUrl = DBHelper.getInstance(this).getCurrentUserPortraitUrl();
		if (Consts.userData.getPortrait() == null && !TextUtils.isEmpty(portraitUrl)) {
			portraitTask = new GetUserPortraitTask(portraitView);
			portraitTask.execute(portraitUrl);
		}
	}

	private void showUserInfo() {
		UserData u = Consts.userData;
		if (u.getPortrait() != null)
			portraitView.setImageBitmap(u.getPortrait());
		nicknameView.setText(u.getNickName());
		genderView.setText(u.getSex() == 1 ? getString(R.string.profile_male) : u.getSex() == 2 ? getString(R.string.profile_female) : "");
		birthView.setText(u.getBirth());
	}

	/** The crop result waits as portrait/<userID>_padding.png until the upload succeeds. */
	private Uri paddingPortraitUri() {
		return Uri.fromFile(new File(Consts.FOLDER_NAME + "/portrait/" + Consts.userData.getUserID() + "_padding.png"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_portrait_row:
			new SetPortraitDialog(this, paddingPortraitUri()).show();
			break;
		case R.id.profile_nickname_row:
			SetNicknameDialog nicknameDialog = new SetNicknameDialog(this);
			nicknameDialog.setOnDialogTextSetListener(this);
			nicknameDialog.show(Consts.userData.getNickName());
			break;
		case R.id.profile_gender_row:
			SetGenderDialog genderDialog = new SetGenderDialog(this);
			genderDialog.setOnDialogItemClickListener(this);
			genderDialog.show();
			break;
		case R.id.profile_birth_row:
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(Consts.userData.getBirth()));
			} catch (Exception e) {
				// No birthday yet: the picker starts at today.
			}
			new DatePickerDialog(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this).show();
			break;
		}
	}

	/** A copy of the current user for upload: DBHelper.updateUserInfo needs the id and name, copyData2User the sex. */
	private UserData copyUser() {
		UserData d = new UserData();
		d.setUserID(Consts.userData.getUserID());
		d.setUserName(Consts.userData.getUserName());
		d.setNickName(Consts.userData.getNickName());
		d.setSex(Consts.userData.getSex());
		d.setBirth(Consts.userData.getBirth());
		return d;
	}

	private void upload(boolean portraitOnly, UserData d) {
		uploadingPortrait = portraitOnly;
		bar.show(parent);
		new Thread(new RunUpdateUserInfo(this, portraitOnly, d, this)).start();
	}

	@Override
	public void setSuccess(String text) {
		UserData d = copyUser();
		d.setNickName(text);
		upload(false, d);
	}

	@Override
	public void onItemClick(int flag) {
		// The dialog reports 0 for male and 1 for female; UserData uses 1 and 2.
		UserData d = copyUser();
		d.setSex(flag + 1);
		upload(false, d);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		UserData d = copyUser();
		d.setBirth(CommonTools.formatTime(year, monthOfYear, dayOfMonth));
		upload(false, d);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 15) {
			// The camera wrote portrait/<userID>.png; it is cropped into the padding file.
			Uri taken = Uri.fromFile(new File(Consts.FOLDER_NAME + "/portrait/" + Consts.userData.getUserID() + ".png"));
			startActivityForResult(CommonTools.makeCutImageViaCameraIntent(taken, paddingPortraitUri()), 17);
		} else if (requestCode == 17) {
			Bitmap portrait = CommonTools.decodeUriAsBitmap(paddingPortraitUri(), this);
			if (portrait != null) {
				UserData d = copyUser();
				d.setPortrait(portrait);
				upload(true, d);
			}
		}
	}

	@Override
	public void onNetError(String errorMsg) {
		handler.post(new RunToast(toast, errorMsg, 2000, bar));
	}

	@Override
	public void onError(String errorMsg) {
		handler.post(new RunToast(toast, errorMsg, 2000, bar));
	}

	@Override
	public void onComplete() {
		if (uploadingPortrait)
			FileOperator.renamePaddingPortrait();
		handler.post(new Runnable() {
			@Override
			public void run() {
				showUserInfo();
			}
		});
		handler.post(new RunUploadUserInfoSuccess(bar, toast, getString(R.string.profile_upload_success),
				getSupportActionBar(), getString(R.string.profile_title), null, this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.right_out);
	}

	@Override
	protected void onDestroy() {
		if (portraitTask != null)
			portraitTask.cancel(true);
		super.onDestroy();
	}
}
