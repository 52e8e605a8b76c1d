/*
 * Caches images and audio in subfolders of the external folder Consts.FOLDER_NAME, and copies
 * files between there and private internal storage, with Consts.INTERNAL_PATH used for internal
 * existence checks and deletes. Most methods synchronize on one static lock. Because Java monitors
 * are reentrant, a failed save can call deleteExternalFile or deleteOneFileInInternal while still
 * holding it. Save methods create the root folder before the subfolder, since mkdir makes only one
 * level, and mark each cache folder with a .nomedia file. External saves keep any file that
 * already exists, so deleteOldVersionFile must remove outdated card files before fresh copies can
 * be written.
 */
package com.cn.alsalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cn.alsalia.data.CardData;
import com.cn.alsalia.util.database.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileOperator {

	/**
	 * Single monitor shared by the methods that lock. renamePaddingPortrait locks on the class
	 * object instead, so it does not exclude holders of this monitor.
	 */
	private static final Object locker = new Object();

	/**
	 * Writes the bitmap as a PNG to FOLDER_NAME/kindName/name. It does nothing when external
	 * storage is not mounted or the file already exists. PNG is lossless, so the quality value 100
	 * has no effect.
	 */
	public static void saveBitmap2External(String name, Bitmap bm,
			String kindName) {
		synchronized (locker) {
			if (!CommonTools.isExternalStorageMounted())
				return;

			File folder = new File(Consts.FOLDER_NAME);
			if (!folder.exists())
				folder.mkdir();
			folder = new File(Consts.FOLDER_NAME + "/" + kindName);
			if (!folder.exists())
				folder.mkdir();

			createNomediaFile(Consts.FOLDER_NAME + "/" + kindName);

			File file = new File(Consts.FOLDER_NAME + "/" + kindName + "/"
					+ name);
			if (!file.exists()) {
				FileOutputStream fos = null;
				try {
					file.createNewFile();
					fos = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} catch (FileNotFoundException e) {
					// deleteExternalFile re-enters locker, which this thread already holds. It
					// removes the empty or partial file so that a later call is not skipped by the
					// exists check.
					deleteExternalFile(kindName, name);
					e.printStackTrace();
				} catch (IOException e) {
					deleteExternalFile(kindName, name);
					e.printStackTrace();
				} finally {
					if (null != fos)
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
	}

	/**
	 * Returns null when storage is unmounted, when any folder level or the file is missing, or
	 * when decoding fails. Decoding uses the options from CommonTools.getBitmapOptions.
	 */
	public static Bitmap getBitmapFromExternal(String name, String kindName) {
		synchronized (locker) {
			Bitmap b = null;
			if (CommonTools.isExternalStorageMounted()) {
				File folder = new File(Consts.FOLDER_NAME);

				if (folder.exists()) {
					folder = new File(Consts.FOLDER_NAME + "/" + kindName);
					if (folder.exists()) {
						File file = new File(Consts.FOLDER_NAME + "/"
								+ kindName + "/" + name);
						if (file.exists()) {
							b = BitmapFactory.decodeFile(
									file.getAbsolutePath(),
									CommonTools.getBitmapOptions());
						}
					}
				}
			}

			return b;
		}
	}

	/**
	 * The caller owns the input stream; it is never closed here. An existing file counts as
	 * success without reading the stream. A failed copy deletes the partial file.
	 */
	public static boolean saveAudio2External(String name, InputStream is) {
		synchronized (locker) {
			boolean flag = false;
			if (!CommonTools.isExternalStorageMounted())
				return flag;

			File folder = new File(Consts.FOLDER_NAME);
			if (!folder.exists())
				folder.mkdir();
			folder = new File(Consts.FOLDER_NAME + "/" + "audio");
			if (!folder.exists())
				folder.mkdir();

			createNomediaFile(Consts.FOLDER_NAME + "/" + "audio");

			File file = new File(Consts.FOLDER_NAME + "/" + "audio" + "/"
					+ name);
			if (file.exists()) {
				flag = true;
				return flag;
			} else {
				FileOutputStream fos = null;
				try {
					file.createNewFile();
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int length;
					// Copies in 4096-byte chunks. A 10000-byte stream takes reads of 4096, 4096
					// and 1808 bytes, and the next read returns -1.
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}
					flag = true;
				} catch (IOException e) {
					flag = false;
					e.printStackTrace();
				} finally {
					if (null != fos)
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				// Deleting runs after the stream is closed, so no partial copy remains for the
				// exists check above to treat as complete.
				if (!flag)
					file.delete();
				return flag;
			}
		}
	}

	/**
	 * Checks FOLDER_NAME, then subFolder, then the file, without taking the lock. Returns true
	 * only when all three exist.
	 */
	public static boolean isFileExists(String name, String subFolder) {
		File folder = new File(Consts.FOLDER_NAME);
		if (!folder.exists()) {
			return false;
		} else {
			folder = new File(Consts.FOLDER_NAME + "/" + subFolder);
			if (!folder.exists()) {
				return false;
			} else {
				File file = new File(Consts.FOLDER_NAME + "/" + subFolder + "/"
						+ name);
				if (!file.exists()) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	public static boolean isFileExistsInternal(String name) {
		File file = new File(Consts.INTERNAL_PATH + "/" + name);
		return file.exists();
	}

	public static void deleteExternalFile(String subFolder, String name) {
		synchronized (locker) {
			File folder = new File(Consts.FOLDER_NAME);
			if (folder.exists()) {
				folder = new File(Consts.FOLDER_NAME + "/" + subFolder);
				if (folder.exists()) {
					File file = new File(Consts.FOLDER_NAME + "/" + subFolder
							+ "/" + name);
					if (file.exists())
						file.delete();
				}
			}
		}
	}

	public static void deleteInternalFile(String name) {
		synchronized (locker) {
			File file = new File(Consts.INTERNAL_PATH + "/" + name);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Deletes every file in the img, audio and cardset subfolders, .nomedia included, but keeps
	 * the folders and leaves portrait untouched. File.delete removes a subdirectory only when it
	 * is empty.
	 */
	public static void clearAllCache() {
		synchronized (locker) {
			File folder = new File(Consts.FOLDER_NAME);
			if (folder.exists()) {
				folder = new File(Consts.FOLDER_NAME + "/" + "img");
				if (folder.exists()) {
					File[] files = folder.listFiles();
					for (File f : files)
						f.delete();
				}
				folder = new File(Consts.FOLDER_NAME + "/" + "audio");
				if (folder.exists()) {
					File[] files = folder.listFiles();
					for (File f : files)
						f.delete();
				}

				folder = new File(Consts.FOLDER_NAME + "/" + "cardset");
				if (folder.exists()) {
					File[] files = folder.listFiles();
					for (File f : files)
						f.delete();
				}
			}
		}
	}

	/**
	 * MODE_PRIVATE replaces any existing file of that name. IOException from the copy reaches the
	 * caller after the output stream is closed.
	 */
	public static boolean saveFile2Internal(String fileName, InputStream is,
			Context context) throws IOException {
		synchronized (locker) {
			boolean flag = false;
			// Opening happens outside the try, so a failure to open propagates without reaching
			// the finally block.
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			int length;

			try {
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				// The flag is set only after the whole stream is copied. On an IOException the
				// method throws rather than returning false.
				flag = true;
			} finally {
				if (null != fos)
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return flag;
		}
	}

	/**
	 * Returns null when the file cannot be opened. The caller must close any non-null stream.
	 */
	public static FileInputStream readFileFromInternal(String fileName,
			Context context) {
		synchronized (locker) {
			FileInputStream fis = null;
			try {
				fis = context.openFileInput(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return fis;
		}
	}

	/**
	 * Copies FOLDER_NAME/subFolder/fileName into private internal storage under the same name and
	 * leaves the external file in place. On a missing source or failed copy, it deletes any file
	 * of that name under INTERNAL_PATH and returns false.
	 */
	public static boolean moveFileFromEx2In(String fileName, String subFolder,
			Context context) {
		synchronized (locker) {
			boolean flag = false;
			FileInputStream fis = null;
			String path = Consts.FOLDER_NAME + "/" + subFolder + "/" + fileName;
			try {
				fis = new FileInputStream(new File(path));
				flag = saveFile2Internal(fileName, fis, context);
			} catch (FileNotFoundException e) {
				deleteOneFileInInternal(fileName);
				e.printStackTrace();
			} catch (IOException e) {
				deleteOneFileInInternal(fileName);
				e.printStackTrace();
			} finally {
				if (null != fis)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return flag;
		}
	}

	/**
	 * Copies each file in INTERNAL_PATH to the external audio folder and keeps the internal
	 * copies. saveAudio2External skips names already present externally. No lock is held across
	 * the loop, so each read and each save locks separately.
	 */
	public static void moveFileFromIn2Ex(Context context) {
		File file = new File(Consts.INTERNAL_PATH);
		if (file.exists()) {
			File folder = new File(Consts.FOLDER_NAME);
			if (!folder.exists())
				folder.mkdir();

			folder = new File(Consts.FOLDER_NAME + "/" + "audio");
			if (!folder.exists())
				folder.mkdir();

			File[] files = file.listFiles();
			for (File f : files) {
				String fileName = f.getName();
				FileInputStream fis = readFileFromInternal(fileName, context);
				saveAudio2External(fileName, fis);
				// saveAudio2External leaves the stream open, so it is closed here after each file.
				if (null != fis)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Deletes the entries directly under INTERNAL_PATH, but the directory itself stays.
	 */
	public static void deleteAllFilesInInternal() {
		synchronized (locker) {
			File file = new File(Consts.INTERNAL_PATH);
			if (file.exists()) {
				File[] files = file.listFiles();
				for (File f : files)
					f.delete();
			}
		}
	}

	public static void deleteOneFileInInternal(String fileName) {
		synchronized (locker) {
			File file = new File(Consts.INTERNAL_PATH + "/" + fileName);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * The .nomedia file is created only when the portrait folder is newly made, not when it
	 * already existed.
	 */
	public static void buildPortraitFolder() {
		File folder = new File(Consts.FOLDER_NAME);
		if (!folder.exists())
			folder.mkdir();
		folder = new File(Consts.FOLDER_NAME + "/" + "portrait");
		if (!folder.exists()) {
			folder.mkdir();

			createNomediaFile(Consts.FOLDER_NAME + "/" + "portrait");
		}
	}

	// A ".nomedia" file keeps the folder's contents out of the media scanner.
	private static void createNomediaFile(String path) {
		try {
			File nomediaFile = new File(path + "/.nomedia");
			if (!nomediaFile.exists())
				nomediaFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles each card whose version stored by dbHelper is lower than its version in cds. For
	 * such a card it deletes the cached image, audio and cardset files so newer ones can be saved.
	 * Each file name is the part of the URL after the last '/': "a/b/c.png" gives "c.png". A URL
	 * with no '/' is used whole, because lastIndexOf returns -1 and the substring starts at 0.
	 */
	public static void deleteOldVersionFile(DBHelper dbHelper,
			MyVector<CardData> cds) {
		synchronized (locker) {
			File folder = new File(Consts.FOLDER_NAME);
			if (folder.exists()) {
				File imgF = new File(Consts.FOLDER_NAME + "/" + "img");
				File audioF = new File(Consts.FOLDER_NAME + "/" + "audio");
				File setF = new File(Consts.FOLDER_NAME + "/" + "cardset");

				for (int i = 0; i < cds.size(); i++) {
					int cardID = cds.get(i).getCardID();
					int version = dbHelper.getCardVersion(cardID);
					if (version < cds.get(i).getCardVersion()) {
						if (imgF.exists()) {
							String picUrl = cds.get(i).getCardPicUrl();
							String imgUrl = picUrl.substring(
									picUrl.lastIndexOf("/") + 1, picUrl.length());

							File imgFile = new File(imgF.getAbsolutePath()
									+ "/" + imgUrl);
							if (imgFile.exists())
								imgFile.delete();
						}

						if (audioF.exists()) {
							String voiceUrl = cds.get(i).getCardVoiceUrl();
							String audioUrl = voiceUrl.substring(
									voiceUrl.lastIndexOf("/") + 1,
									voiceUrl.length());

							File audioFile = new File(
									audioF.getAbsolutePath() + "/" + audioUrl);
							if (audioFile.exists())
								audioFile.delete();
						}

						if (setF.exists()) {
							String favoUrl = cds.get(i).getCardFavoriteUrl();
							String setUrl = favoUrl.substring(
									favoUrl.lastIndexOf("/") + 1,
									favoUrl.length());

							File setFile = new File(setF.getAbsolutePath()
									+ "/" + setUrl);

							if (setFile.exists())
								setFile.delete();
						}
					}
				}
			}
		}
	}

	// arr[0] is the image name, arr[1] the audio name; the audio may be stored
	// either externally or internally.
	public static boolean checkFileDownloaded(String[] arr) {
		// True only when the image exists and the audio exists either externally or internally.
		// The root, img and audio folders must all exist, even when the audio is stored
		// internally.
		boolean isDownloaded = false;
		File folder = new File(Consts.FOLDER_NAME);
		if (!folder.exists())
			return false;
		else {
			folder = new File(Consts.FOLDER_NAME + "/" + "img");
			if (!folder.exists()) {
				return false;
			} else {
				folder = new File(Consts.FOLDER_NAME + "/" + "audio");
				if (!folder.exists()) {
					return false;
				} else {
					File f1 = new File(Consts.FOLDER_NAME + "/" + "img" + "/"
							+ arr[0]);
					File f2 = new File(Consts.FOLDER_NAME + "/" + "audio"
							+ "/" + arr[1]);
					File f3 = new File(Consts.INTERNAL_PATH + "/" + arr[1]);
					isDownloaded = (f1.exists() & (f2.exists()
							|| f3.exists()));
					return isDownloaded;
				}
			}
		}
	}

	/**
	 * Applies the same test to each pair and stops at the first pair not downloaded. An empty list
	 * returns false because isDownloaded starts false.
	 */
	public static boolean checkFileDownloaded(List<String[]> list) {
		boolean isDownloaded = false;
		File folder = new File(Consts.FOLDER_NAME);
		if (!folder.exists()) {
			return false;
		} else {
			folder = new File(Consts.FOLDER_NAME + "/" + "img");
			if (!folder.exists()) {
				return false;
			} else {
				folder = new File(Consts.FOLDER_NAME + "/" + "audio");
				if (!folder.exists()) {
					return false;
				} else {
					for (String[] arr : list) {
						File f1 = new File(Consts.FOLDER_NAME + "/" + "img"
								+ "/" + arr[0]);
						File f2 = new File(Consts.FOLDER_NAME + "/" + "audio"
								+ "/" + arr[1]);
						File f3 = new File(Consts.INTERNAL_PATH + "/" + arr[1]);

						isDownloaded = (f1.exists() & (f2.exists()
								|| f3.exists()));
						if (isDownloaded == false)
							break;
					}
					return isDownloaded;
				}
			}
		}

	}

	/**
	 * Deletes <userID>.png first so renameTo has no existing target, then renames
	 * <userID>_padding.png to that name. For user 42, "42_padding.png" becomes "42.png". If no
	 * padding file exists, the old portrait is still deleted.
	 */
	public synchronized static void renamePaddingPortrait() {
		deleteExternalFile("portrait", Consts.userData.getUserID() + ".png");

		File folder = new File(Consts.FOLDER_NAME);
		if (folder.exists()) {
			folder = new File(Consts.FOLDER_NAME + "/" + "portrait");
			if (folder.exists()) {
				File paddingPortrait = new File(Consts.FOLDER_NAME + "/" + "portrait"
						+ "/" + Consts.userData.getUserID() + "_padding"
						+ ".png");
				if (paddingPortrait.exists())
					paddingPortrait.renameTo(
							new File(Consts.FOLDER_NAME + "/" + "portrait"
									+ "/" + Consts.userData.getUserID() + ".png"));
			}
		}
	}
}
