/*
 * Lets the user take a new portrait with the camera, pick one from the gallery, or cancel. Each
 * option starts an activity for result on the context, which must be an Activity. The camera uses
 * request code 15 and the gallery 17, so the host's onActivityResult receives the outcome.
 */
package com.cn.alsalia.ui.comment.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cn.alsalia.R;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.FileOperator;

import java.io.File;

public class SetPortraitDialog extends DialogBase {
	private Uri imgUri;
	private View layout;

	public SetPortraitDialog(Context context,  Uri uri) {
		super(context);
		imgUri = uri;
		layout = LayoutInflater.from(context).inflate(R.layout.view_set_user_portrait_dialog, null);
		layout.findViewById(R.id.take_portrait_by_camera).setOnClickListener(this);
		layout.findViewById(R.id.take_portrait_by_gallery).setOnClickListener(this);
		layout.findViewById(R.id.take_portrait_cancel).setOnClickListener(this);
		// Builds the portrait folder once, when the dialog is constructed.
		FileOperator.buildPortraitFolder();
	}

	public void show() {
		if (TextUtils.isEmpty(Consts.userData.getUserID())) CommonTools.fillUserData(context);
		super.show(layout);
	}

	public void hide() {
		if (dialog.isShowing()) dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_portrait_by_camera:
			// The camera output path comes from the user ID, so user 42 gives
			// FOLDER_NAME/portrait/42.png. show() fills in user data whenever that ID is empty.
			Uri imageUri = Uri.fromFile(new File(Consts.FOLDER_NAME + "/" + "portrait" + "/" + Consts.userData.getUserID() + ".png"));
			((Activity) context).startActivityForResult(CommonTools.makeTakeImageViaCameraIntent(imageUri),
					15);
			break;
		case R.id.take_portrait_by_gallery:
			((Activity) context)
					.startActivityForResult(CommonTools.makeCutImageViaGalleryIntent(imgUri), 17);
			break;
		}
		dialog.dismiss();
	}
	
	
}
