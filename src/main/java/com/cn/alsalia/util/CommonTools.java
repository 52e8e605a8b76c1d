/*
 * Static helpers shared across the app. They cover date and time formatting, device and network
 * checks, MD5 hashing, bitmap loading and caching, image pick and crop intents, and the shared
 * Consts state: current user data, class location, curriculum count, default card bitmap and
 * decode options. Many methods are static synchronized, so they share the class lock and run one
 * at a time against each other. The curriculum count uses the separate CURRICULUM_LOCKER instead.
 */
package com.cn.alsalia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.cn.alsalia.R;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.util.database.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 公用工具类
 */
public class CommonTools {

	/**
	 * 返回当前系统时间
	 */
	public static String getCurrentTime4Weibo() {
		// Returns seconds since the epoch as a string; integer division drops the milliseconds.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 显示当前系统日期
	 */
	public static String getNowDate() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, and formatTime adds the 1.
		return formatTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 格式改变
	 */
	public static String formatTime(int year, int month, int day) {
		// Expects a zero-based month. For example, formatTime(y, 8, 3) yields "y-09-03".
		month += 1;
		StringBuilder date = new StringBuilder();
		date.append(year + "-");
		if (month < 10) {
			date.append("0" + month + "-");
		} else {
			date.append(month + "-");
		}
		if (day < 10) {
			date.append("0" + day);
		} else {
			date.append(day);
		}
		return date.toString();
	}

	/**
	 * 格式改变(用于显示设置的时间)
	 */
	public static String formatStudyAlarmTime(int hourOfDay, int minute) {
		StringBuilder date = new StringBuilder();

		// Pads each part to two digits, so (7, 5) gives "07:05" and (13, 30) gives "13:30".
		date.append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay);
		date.append(":");
		date.append(minute < 10 ? "0" + minute : minute);

		return date.toString();
	}

	/**
	 * 获取本机WIFI MAC地址
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Reads the MAC from the current Wi-Fi connection info. CommandUtil.tempAccount sends this
		// value to the server.
		return info.getMacAddress();
	}

	/**
	 * 格式化显示时候日期
	 */
	public static String formatDay(int day) {
		String dayText = String.valueOf(day);
		// Pads single digits, so 7 becomes "07" and 12 stays "12".
		if (day < 10) {
			dayText = "0" + dayText;
		}
		return dayText;
	}

	/**
	 * 判断Bitmap是否全部加载完成
	 */
	public static boolean isBitmapAllLoaded(
			SparseArray<LoadingStatus> bitmapLoadStatus) {

		// An empty array counts as not loaded.
		if (bitmapLoadStatus.size() != 0) {
			// Values are read with get(iloop), that is by key 0 to size-1, and a missing key
			// returns null, which counts as not loaded. So all loaded is true only when those keys
			// exist and each maps to LOADED.
			for (int iloop = 0; iloop < bitmapLoadStatus.size(); iloop++) {
				if (bitmapLoadStatus.get(iloop) != null
						&& bitmapLoadStatus.get(iloop).equals(
								LoadingStatus.LOADED)) {
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否联网
	 */
	public static boolean isNetConnect(Context cxt) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any failure, including an exception caught below, is reported as not connected.
			if (connManager == null) {
				return false;
			}
			NetworkInfo info = connManager.getActiveNetworkInfo();

			// Requires both isConnected and the CONNECTED state.
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {

					return true;
				}
			}
			return false;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * 根据数字转换成英文字母的月份 0--11
	 */
	public static String formatMonthNum2EN(int month) {
		// Expects a zero-based month, as from Calendar.MONTH. Values outside 0 to 11 return an
		// empty string.
		String monthEN = "";
		switch (month) {
		case 0:
			monthEN = "Jan";
			break;
		case 1:
			monthEN = "Feb";
			break;
		case 2:
			monthEN = "Mar";
			break;
		case 3:
			monthEN = "Apr";
			break;
		case 4:
			monthEN = "May";
			break;
		case 5:
			monthEN = "Jun";
			break;
		case 6:
			monthEN = "Jul";
			break;
		case 7:
			monthEN = "Aug";
			break;
		case 8:
			monthEN = "Sep";
			break;
		case 9:
			monthEN = "Oct";
			break;
		case 10:
			monthEN = "Nov";
			break;
		case 11:
			monthEN = "Dec";
			break;
		default:
			break;
		}
		return monthEN;
	}

	/**
	 * 判断外部存储是否已挂载
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取两个日期之间的天数之差
	 */
	public static int getDayDiffFromNow(String enCounterTime) {
		int goneDays = 0;
		// Assumes "yyyy-MM-dd" with separators at index 4 and 7. Other input throws
		// NumberFormatException or StringIndexOutOfBoundsException.
		int bYear = Integer.parseInt(enCounterTime.substring(0, 4));
		int bMonth = Integer.parseInt(enCounterTime.substring(5, 7));
		int bDay = Integer.parseInt(enCounterTime.substring(8, 10));

		Calendar cEncounter = Calendar.getInstance();
		cEncounter.set(bYear, bMonth - 1, bDay, 0, 0, 0);
		// Clearing the milliseconds makes both calendars sit exactly at midnight, so before()
		// compares whole days.
		cEncounter.set(Calendar.MILLISECOND, 0);

		Calendar cToday = Calendar.getInstance();
		cToday.set(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH),
				cToday.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cToday.set(Calendar.MILLISECOND, 0);
		// Steps the start date one day at a time until it reaches today, then counts today too. So
		// today gives 1, yesterday gives 2, and any future date gives 1.
		while (cEncounter.before(cToday)) {
			goneDays++;
			cEncounter.add(Calendar.DAY_OF_YEAR, 1);
		}
		goneDays++;
		return goneDays;
	}

	/**
	 * 字串转换成MD5 32位算法
	 */
	public static String md5(String password) {
		byte[] defaultBytes = null;
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			defaultBytes = password.getBytes("UTF-8");
			algorithm.reset();
			algorithm.update(defaultBytes);

			byte messageDigest[] = algorithm.digest();

			// Two hex characters per byte give 32 characters for MD5's 16-byte digest.
			StringBuilder hexString = new StringBuilder(2 * messageDigest.length);

			for (byte b : messageDigest) {
				// toHexString drops a leading zero, so a byte of 0x0a would become "a" without
				// this padding instead of "0a".
				if ((b & 0xFF) < 0x10) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(b & 0xFF));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("Huh, MD5 should be supported?", nsae);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * 计算更新收藏和卡片起始位置的值
	 * 
	 */
	public static int computeFootprintStartRow(int index) {
		// Integer division groups indexes by 5; for example, index 12 gives 2.
		return index / 5;

	}

	public static int computeFavoriteStartRow(int index) {
		// Groups by 10; for example, index 25 gives 2.
		return index / 10;
	}

	/** 加载Bitmap的全局Options */
	private static BitmapFactory.Options ops;

	/**
	 * 获取加载Bitmap所需要的Options
	 * 
	 * @return 返回Options
	 */
	public synchronized static BitmapFactory.Options getBitmapOptions() {

		// Built once and shared by every caller. ops is assigned before the reflective
		// inNativeAlloc write, so if that field is missing or rejected, the other settings still
		// apply.
		if (ops == null) {
			try {
				ops = new BitmapFactory.Options();
				ops.inPurgeable = true;
				ops.inInputShareable = true;
				ops.inPreferredConfig = Bitmap.Config.RGB_565;
				BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(ops, true);
			} catch (IllegalArgumentException e) {

			} catch (IllegalAccessException illegalaccessexception) {

			} catch (NoSuchFieldException nosuchfieldexception) {

			}
		}
		return ops;
	}

	/**
	 * 过滤页面的回车和换行符号
	 * 
	 */
	public static String replaceBlank(String str) {

		// \s* matches every run of whitespace, so all whitespace is removed, not only line breaks.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");

		return p.matcher(str).replaceAll("");
	}

	/**
	 * 重新设置班级信息(主要用于登录判断和注册时设置值,只针对单个值)
	 */
	public static void resetClassLocation(int classLocation) {
		// Both the today and selected class are set to the same value.
		Consts.CLASS_TODAY = classLocation;
		Consts.SELECT_CLASS = classLocation;
	}

	/** 作为课程表总共课程的锁 */
	private final static Object CURRICULUM_LOCKER = new Object();

	/**
	 * 计算CurriculumActivity GridView显示格子数
	 */
	public static int calculateGridCount() {
		int gridCount = 0;
		synchronized (CURRICULUM_LOCKER) {
			// Pages hold 30 courses. For example, 0 gives 0, 30 gives 1, 31 gives 2 and 60 gives
			// 2; a negative count falls into the second branch and gives 1.
			if (Consts.CURRICULUM_TOTAL_COUNT == 0) {
				gridCount = 0;
				
			} else if (Consts.CURRICULUM_TOTAL_COUNT <= 30) { 
				gridCount = 1;
			} else if (Consts.CURRICULUM_TOTAL_COUNT % 30 == 0) {
				gridCount = Consts.CURRICULUM_TOTAL_COUNT / 30;
			} else {
				gridCount = Consts.CURRICULUM_TOTAL_COUNT / 30 + 1;
			}
		}
		return gridCount;
	}

	/**
	 * 设置课程表总共课程数
	 */
	public static void setCurriculumTotalCount(int totalCount) {
		// Uses the same lock as calculateGridCount, so a count is never read while it is half
		// written.
		synchronized (CURRICULUM_LOCKER) {
			Consts.CURRICULUM_TOTAL_COUNT = totalCount;
		}
	}

	/**
	 * 获取课程表总共课程数
	 */
	public static int getCurriculumTotalCount() {
		int totalCount = 0;
		synchronized (CURRICULUM_LOCKER) {
			totalCount = Consts.CURRICULUM_TOTAL_COUNT;
		}
		return totalCount;
	}

	/**
	 * 在用户登录后,从数据库中来填充userData对象,满足一些页面信息的需求
	 * 
	 */
	public synchronized static void fillUserData(Context appContext) {
		// Copies only when the database has a current user; otherwise Consts.userData is left as
		// it was. The portrait is not copied here.
		UserData tempData = DBHelper.getInstance(appContext).getCurrentUser();
		if (tempData != null) {
			Consts.userData.setUserID(tempData.getUserID());
			Consts.userData.setUserName(tempData.getUserName());
			Consts.userData.setMode(tempData.getMode());
			Consts.userData.setNickName(tempData.getNickName());
			Consts.userData.setSex(tempData.getSex());
			Consts.userData.setBirth(tempData.getBirth());
		}
	}

	/**
	 * 查看是否用户重新登录
	 * 
	 * @param code
	 *            返回码
	 */
	public synchronized static boolean isResultCodeUserLogin(int code) {
		// 返回码5、14、13都表示需要用户重新登录
		return code == 5
				|| code == 14
				|| code == 13;
	}

	/**
	 * 生成从图库选取并裁剪图片的Intent
	 * 
	 * @param fileUri
	 *            裁剪结果的输出位置
	 */
	public static Intent makeCutImageViaGalleryIntent(Uri fileUri) {
		// Asks for a 1:1 crop scaled to 120x120 pixels. The result is written as PNG to fileUri
		// instead of being returned in the Intent, because return-data is false.
		Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/png");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", fileUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * 生成相机拍摄的Intent
	 * 
	 * @param fileUri
	 *            拍摄结果的输出位置
	 */
	public static Intent makeTakeImageViaCameraIntent(Uri fileUri) {
		// The camera writes the photo to fileUri, which can then be fed to
		// makeCutImageViaCameraIntent.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", fileUri);
		return intent;
	}

	/**
	 * 裁剪图片方法实现
	 */
	public static Intent makeCutImageViaCameraIntent(Uri uri, Uri data) {
		// Applies the same 1:1, 120x120 PNG crop as the gallery intent, to an existing image at
		// uri, writing to data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/png");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("scale", true);
		intent.putExtra("output", data);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * Returns null if the Uri cannot be opened or the stream does not decode. If only closing
	 * fails, the decoded bitmap is still returned.
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
		Bitmap bitmap = null;
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
			if (is != null)
				is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 断定用户是否是正式用户帐号,临时用户是不能够享有上传头像等权利
	 */
	public synchronized static boolean isAccountOfficial() {
		CurrentUserMode mode = Consts.userData.getMode();
		// A null mode counts as temporary, so an unloaded user is never treated as official.
		if (mode == CurrentUserMode.TEMPORARY || mode == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 转化Bitmap为字节流
	 * 
	 * @param bitmap
	 *            位图
	 * @return 字节流
	 */
	public static byte[] bitmap2array(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return stream.toByteArray();
	}

	
	/**
	 * 获取当前用户头像:无网络时读取本地缓存,否则从网络下载并缓存
	 */
	public synchronized static Bitmap getUserPortrait(String portraitUrl,Context mainActivityThreadContext) {
		Bitmap currentUserPortrait;
		// The cache file name depends on the current user id, so Consts.userData must be filled
		// before this is called.
		String portraitFileName = Consts.userData.getUserID() + ".png";
		// Offline with a cached file uses the cache. Otherwise it downloads the portrait and
		// replaces the cached file on success. If the download fails, it falls back to the cache,
		// which gives null when no file exists.
		if (!CommonTools.isNetConnect(mainActivityThreadContext)
				&& FileOperator.isFileExists(portraitFileName, "portrait")) {
			currentUserPortrait = FileOperator.getBitmapFromExternal(
					portraitFileName, "portrait");

		} else {
			currentUserPortrait = NetOperator.getBitmapFromNet(portraitUrl);
			if (currentUserPortrait != null) {
				FileOperator.deleteExternalFile("portrait",
						portraitFileName);
				FileOperator.saveBitmap2External(portraitFileName,
						currentUserPortrait, "portrait");
			} else {
				currentUserPortrait = FileOperator.getBitmapFromExternal(
						portraitFileName, "portrait");
			}
		}
		return currentUserPortrait;
	}
	

	/** 一次性拷贝用户资料到当前用户 */
	public synchronized static void copyData2User(UserData data) {
		// Skips recycled or null portraits and empty nickname or birth values, so these never
		// overwrite existing data. Sex is always copied.
		if (data.getPortrait() != null && !data.getPortrait().isRecycled()) {
			Consts.userData.setPortrait(data.getPortrait());
		}
		if (!TextUtils.isEmpty(data.getNickName())) {
			Consts.userData.setNickName(data.getNickName());
		}
		Consts.userData.setSex(data.getSex());
		if (!TextUtils.isEmpty(data.getBirth())) {
			Consts.userData.setBirth(data.getBirth());
		}
	}

	/** 作为默认卡片的缓存值 */
	public synchronized static Bitmap getDefaultCard(Context context) {
		// The bitmap is decoded again if it was never loaded or has been recycled, so callers
		// always receive a usable bitmap.
		if (Consts.defaultCard == null || Consts.defaultCard.isRecycled()) {
			Consts.defaultCard = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_card);
		}
		return Consts.defaultCard;
	}


	/**
	 * 断定授权是否过期
	 */
	public static boolean isTencentAuthorizeExpired(Context mainActivityThreadContext,String persistentAuthorizeTime,String authorizeValidTime){
		// Both times are in seconds. The method returns true only when both strings are present
		// and stored time plus validity is at or after now; a null value gives false. Non-numeric
		// strings throw NumberFormatException.
		long now_time = System.currentTimeMillis() / 1000;
		if (authorizeValidTime != null && persistentAuthorizeTime != null
				&& Long.valueOf(persistentAuthorizeTime)
						+ Long.valueOf(authorizeValidTime) >= now_time) {
			return true;
		} else {
			return false;
		}
	}
	
	  /**
	   * 隐藏软键盘
	   */
		public synchronized static void hideSoftKeyboard(Window window) { 
			// Each step is null-checked, so without a window, an input service, a focused view or
			// its token, nothing happens.
			if (window != null) {

				InputMethodManager methodManager = (InputMethodManager) window
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (methodManager != null) {

					View currentFocus = window.getCurrentFocus();

					if (currentFocus != null) {
						IBinder binder = currentFocus.getWindowToken();

						if (binder != null) {
							methodManager.hideSoftInputFromWindow(binder, 0);
						}
					}
				}
			}
		}
}
