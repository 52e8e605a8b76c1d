package com.cn.alsalia;

import android.app.Application;

import com.cn.alsalia.util.Consts;

/**
 * <p>Description: 应用进程启动时设置内部存储目录(openFileOutput所写)</p>
 */
public class AlsaliaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Consts.INTERNAL_PATH = getFilesDir().getPath();
	}
}
