package com.cn.alsalia.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局共享数据
 */
public class Consts {
	/** 当前用户 */
	public static final UserData userData = new UserData();
	/** 系统消息 */
	public static final List<SystemMessageData> messageList = new ArrayList<SystemMessageData>();
	public static boolean haveNewSystemMessage = false;
	/** 主页卡片图片，按位置存放。Counted per entry, so size() is the number of bitmaps. */
	public static final LruCache<Integer, Bitmap> bitmapArray = new LruCache<Integer, Bitmap>(32);
	/** 默认卡片的缓存 */
	public static Bitmap defaultCard;
	public static int SCREEN_W;
	public static int SCREEN_H;
	public static float Density;
	/** 今天是第几课 */
	public static int CLASS_TODAY = 1;
	/** 主页当前选中的课 */
	public static int SELECT_CLASS = 1;
	/** 课程总数，0表示未加载 */
	public static int CURRICULUM_TOTAL_COUNT = 0;
	/** 主页卡片数量 */
	public static int MAIN_FRAGMENT_CARD_COUNT = 0;
	/** 外部存储上的应用目录 */
	public static final String FOLDER_NAME = Environment.getExternalStorageDirectory() + "/alsalia";
	/** 内部存储目录(openFileOutput所写) */
	public static String INTERNAL_PATH = "/data/data/com.cn.alsalia/files";

	/**
	 * Server address: the system property "alsalia.server" when set, else the given one.
	 */
	public static String host(String given) {
		String s = System.getProperty("alsalia.server");
		return s == null || s.length() == 0 ? given : s;
	}
}
