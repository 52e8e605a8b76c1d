/*
 * Keeps the app's local SQLite data: user accounts, each user's course cell status, card content,
 * footprint and favorite records, and system messages. Each public method opens the database
 * through SQLiteOpenHelper, runs its queries with ContentValues and Cursor, and most close it
 * again before returning, so no handle is kept between calls. Many methods take the user ID from
 * the shared Consts.userData instead of a parameter, so they do nothing or return a default while
 * that ID is empty. Rows of the user, curriculum, card, footprint and favorite tables carry a flag
 * column, and most queries on them match only flag FLAG_USEFUL. insertUser2DB and
 * currentUserLogout keep the user table's current column in step with which account is logged in,
 * and getCurrentUser reads that state back.
 */
package com.cn.alsalia.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.data.FootprintData;
import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.CurriculumCellStatus;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.MyVector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The constructor is protected, so outside code obtains an instance through getInstance. Most
 * public methods are synchronized on the instance, so their query-then-insert or query-then-update
 * steps are not interleaved by other synchronized calls on the same helper.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "alsalia";
	/**
	 * SQLiteOpenHelper compares this number with the one stored in the file. onCreate runs only
	 * when the file is new, and a lower stored number leads to onUpgrade.
	 */
	protected static final int DATABASE_VERSION = 5;
	
	protected static final String TABLE_USERS = "user";
	//协同课表状态，铁三角表，这三种数据应该放到一份数据库文件中，使用userId作为关联
	protected static final String TABLE_PLAN = "plan";				//学习计划统计数据表
	protected static final String TABLE_CARD = "card";				//卡片内容表
	protected static final String TABLE_CURRICULUM = "curriculum";	//课程表
	
	//依附于card的站位数据表
	protected static final String TABLE_CARD_STATUS = "card_status";
	protected static final String TABLE_FOOTPRINT_UPLOAD_STATUS = "card_footprint";
	protected static final String TABLE_FAVORITE_UPLOAD_STATUS = "card_favorite";
	protected static final String TABLE_MESSAGE_CENTER = "message_center";
	
	/**
	 * Value of the flag column for live rows. Most queries add flag=FLAG_USEFUL, so a row holding
	 * any other flag value is not seen by them.
	 */
	protected static final int FLAG_USEFUL = 0;
	
	public static final int CARD_FAVORITE_UNADDED = 0;
	public static final int CARD_FAVORITE_ADDED = 1;
	
	/**
	 * Values of the isupload column. Every footprint and favorite row written in this class uses
	 * CARD_UPLOADED, and their duplicate checks also filter on it.
	 */
	public static final int CARD_UNUPLOAD = 0;
	public static final int CARD_UPLOADED = 1;
	
	/**
	 * Values of the user table's current column. insertUser2DB sets it on the account just logged
	 * in and changeCurrentUser clears it on every other user ID.
	 */
	public static final int ACCOUNT_NOT_CURRENT = 0;
	public static final int ACCOUNT_CURRENT = 1;
	
	/**
	 * Values of the message_center read column. getSystemMessage maps them to the isReaded field,
	 * and a row holding any other value leaves that field untouched.
	 */
	public static final int MESSAGE_UNREAD = 0;
	public static final int MESSAGE_READED = 1;
	
	/**
	 * Delegates to DBHelperWhenUpgrade.getSingleton instead of calling the protected constructor
	 * directly.
	 */
	public static DBHelper getInstance(Context context) {
		return DBHelperWhenUpgrade.getSingleton(context);
	}
	
	protected DBHelper(Context context) {
		// Uses the file named by DATABASE_NAME at DATABASE_VERSION with the default cursor
		// factory, passed as null.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the database file is first created. Every statement uses IF NOT EXISTS, so running
	 * it again against tables that already exist leaves them as they are.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_PLAN_TABLE);
		db.execSQL(CREATE_CURRICULUM_TABLE);
		db.execSQL(CREATE_CARD_TABLE);
		db.execSQL(CREATE_CARD_FOOTPRINT_TABLE);
		db.execSQL(CREATE_CARD_FAVORITE_TABLE);
		db.execSQL(CREATE_MESSAGE_CENTER_TABLE);
	}

	/**
	 * The body is empty, so raising DATABASE_VERSION makes no schema change through this class.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	/**
	 * Accounts are identified by the server userid together with username. accountmode stores a
	 * CurrentUserMode ordinal, so reordering that enum's constants would change how getCurrentUser
	 * and tempAccount2Official read stored rows. registertime and currentday are written only by
	 * insertUserDayDiff.
	 */
	protected static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid TEXT NOT NULL, " //用户在服务器上的逻辑ID
			+ "username VARCHAR(30) NOT NULL, " //用户登录使用的userName
			+ "accountmode INTEGER NOT NULL, "
			+ "current INTEGER NOT NULL, "
			+ "currentday INTEGER, "
			+ "registertime TEXT, "
			+ "nickname TEXT, " 
			+ "gender TEXT, " 
			+ "birth TEXT, "
			+ "portraitUrl TEXT, " //用户头像的本地存放路径
			+ "flag INTEGER NOT NULL" //flag如果为0表示仍有用，为1表示被删掉了
			+ ");";
	
	protected static final String CREATE_PLAN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAN
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid TEXT, " //在服务器上的逻辑ID
			+ "classid INTEGER NOT NULL, " //在服务器上的逻辑ID
			+ "classname TEXT NOT NULL, "
			+ "classissueid INTEGER NOT NULL, "
			+ "issuename TEXT NOT NULL, "
			+ "classcount INTEGER NOT NULL, "
			+ "flag INTEGER NOT NULL" //flag如果为0表示仍有用，为1表示被删掉了
			+ ");";
	
	/**
	 * Holds one row per user and class number. The status integer is turned into a
	 * CurriculumCellStatus by getCurriculumStatus through ordinal2Enum.
	 */
	protected static final String CREATE_CURRICULUM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CURRICULUM
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid TEXT, "
			+ "classno INTEGER NOT NULL, " //课程编号
			+ "status INTEGER NOT NULL, " //课程状态
			+ "flag INTEGER NOT NULL" //flag如果为0表示仍有用，为1表示被删掉了
			+ ");";
	
	/**
	 * Card rows have no userid column, so every account shares them; they are matched by cardid.
	 * insertCardInfo2DB uses the version column to decide whether a stored card is rewritten.
	 */
	protected static final String CREATE_CARD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CARD
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "cardid TEXT NOT NULL, " //卡片id
			+ "classtotallocation INTEGER NOT NULL, " //卡片所在总课程位置
			+ "classid INTEGER NOT NULL, " //卡片对应的课程id 
			+ "classissueid INTEGER NOT NULL, " //卡片对应的子课程id 
			+ "picurl TEXT NOT NULL, " //卡片对应的图片url
			+ "voiceurl TEXT NOT NULL, " //卡片对应的声音url
			+ "favoriteurl TEXT NOT NULL, "
			+ "content TEXT NOT NULL, "
			+ "classname TEXT NOT NULL, "
			+ "addtime TEXT NOT NULL, "
			+ "free INTEGER NOT NULL, "
			+ "version TEXT NOT NULL,"
			+ "flag INTEGER NOT NULL" //flag如果为0表示仍有用，为1表示被删掉了
			+ ");";
	
	/**
	 * Holds one row per user, card and uploadtime text. getFootprintData later groups rows that
	 * share an uploadtime into one FootprintData.
	 */
	protected static final String CREATE_CARD_FOOTPRINT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FOOTPRINT_UPLOAD_STATUS
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid TEXT NOT NULL, "
			+ "cardid TEXT NOT NULL, "
			+ "isupload INTEGER NOT NULL, "
			+ "uploadtime TEXT NOT NULL, "
			+ "content TEXT NOT NULL," //卡片获得的文本内容
			+ "flag INTEGER NOT NULL" //flag如果为0表示仍有用，为1表示被删掉了
			+ ");";
	
	/**
	 * Favorite rows per user. deleteFavorite removes them with a DELETE rather than by changing
	 * flag.
	 */
	protected static final String CREATE_CARD_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE_UPLOAD_STATUS
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid TEXT NOT NULL, "
			+ "cardid TEXT NOT NULL, "
			+ "favoriteid INTEGER NOT NULL, "
			+ "isupload INTEGER NOT NULL, "
			+ "uploadtime TEXT NOT NULL, "
			+ "content TEXT NOT NULL, "
			+ "favoriteurl TEXT NOT NULL, "
			+ "picurl TEXT NOT NULL, "
			+ "flag INTEGER NOT NULL" //flag如果为0表示仍有用，为1表示被删掉了
			+ ");";
	
	/**
	 * Message rows have no userid or flag column, so stored messages are not tied to any account.
	 * They are matched by the server's message_id.
	 */
	protected static final String CREATE_MESSAGE_CENTER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_CENTER
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "message_id INTEGER NOT NULL, "
			+ "message_title TEXT NOT NULL, "
			+ "message_url TEXT, "
			+ "message_download_url TEXT, "
			+ "read INT NOT NULL)";
	
	public final synchronized void insertUser2DB(UserData apiData, String portraitUrl) {
		// Records a login. If no live row with this userid and username exists, one is inserted as
		// current; otherwise the existing rows are marked current. changeCurrentUser then clears
		// current on every other user ID. Example: A is current and B logs in, so B's row gets
		// current=1 and then A's row gets current=0. Nothing is written when the user ID is empty.
		if (!TextUtils.isEmpty(apiData.getUserID())) {
			final SQLiteDatabase db = this.getWritableDatabase();
			// Only _ID is fetched, because the cursor serves only to test whether a live matching
			// row exists.
			final Cursor cursor = db.query(TABLE_USERS, new String[] { BaseColumns._ID }, 
					"userid=? AND username=? AND flag=?", 
					new String[] { String.valueOf(apiData.getUserID()), apiData.getUserName(), String.valueOf(FLAG_USEFUL) }, null, null, null);
			//cursor没有数据说明这个用户没有在本地登入过
			final ContentValues cv = new ContentValues();
			if (cursor == null || cursor.getCount() == 0) {
				cv.put("userid", apiData.getUserID());
				cv.put("username", apiData.getUserName());
				// Stores the enum ordinal, which getCurrentUser turns back into a mode with
				// CurrentUserMode.values()[ordinal].
				cv.put("accountmode", Integer.valueOf(apiData.getMode().ordinal()));
				if (!TextUtils.isEmpty(apiData.getNickName())) {
					cv.put("nickname", apiData.getNickName());
				}
				// -1 means no sex is set, as currentUserLogout's reset to -1 shows. In that case
				// the gender column is left NULL.
				if (apiData.getSex() != -1) {
					cv.put("gender", Integer.valueOf(apiData.getSex()));
				}
				if (!TextUtils.isEmpty(apiData.getBirth())) {
					cv.put("birth", apiData.getBirth());
				}
				// Unlike updateUserInfo, which uses TextUtils.isEmpty, this branch stores an empty
				// but non-null path.
				if (portraitUrl != null) {
					cv.put("portraitUrl", portraitUrl);
				}
				cv.put("current", Integer.valueOf(ACCOUNT_CURRENT));
				cv.put("flag", Integer.valueOf(FLAG_USEFUL));
				db.insert(TABLE_USERS, null, cv);
			} else {
				// For a known account only the current flag is raised and stored profile fields
				// are left alone. The update matches every row of this userid and username,
				// whatever its flag.
				cv.put("current", Integer.valueOf(ACCOUNT_CURRENT));
				db.update(TABLE_USERS, cv, "userid=? AND username=?", 
						new String[] { String.valueOf(apiData.getUserID()), apiData.getUserName() });
			}
			if (cursor != null) {
				cursor.close();
			}
			// Must run after the insert or update above, because it clears current on all rows
			// except this user's. cv is handed over for reuse and is cleared inside.
			changeCurrentUser(apiData.getUserID(), db, cv);
			db.close();
		}
	}
	
	/**
	 * 这个方法应该在同步方法中使用
	 */
	private void changeCurrentUser(String userID, SQLiteDatabase db, ContentValues cv) {
		// Sets current to ACCOUNT_NOT_CURRENT on every row whose userid differs and leaves rows of
		// userID unchanged. A null db or cv is replaced with a fresh one. cv is cleared first
		// because callers pass one that may still hold insert fields, which would otherwise be
		// written onto other users' rows.
		if (!TextUtils.isEmpty(userID)) {
			//更新当前登入用户
			if (db == null) {
				db = this.getWritableDatabase();
			}
			if (cv == null) {
				cv = new ContentValues();
			}
			cv.clear();
			cv.put("current", Integer.valueOf(ACCOUNT_NOT_CURRENT));
			db.update(TABLE_USERS, cv, "userid!=?", new String[] { userID });
		}
	}
	
	public final synchronized void updateUserInfo(UserData apiData, String portraitUrl) {
		// Changes profile fields of the live row that matches the given userid and username. Only
		// fields that carry a value are written, so an empty nickname, birth or portrait path, or
		// sex -1, leaves the stored value as it is.
		final SQLiteDatabase db = this.getWritableDatabase();
		final Cursor cursor = db.query(TABLE_USERS, new String[] { BaseColumns._ID }, 
				"userid=? AND username=? AND flag=?", 
				new String[] { apiData.getUserID(), apiData.getUserName(), String.valueOf(FLAG_USEFUL) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			// The update below targets this _id, so only the first matching row changes even if
			// several match.
			final String _id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			final ContentValues cv = new ContentValues();
			if (!TextUtils.isEmpty(apiData.getNickName())) {
				cv.put("nickname", apiData.getNickName());
			}
			if (apiData.getSex() != -1) {
				cv.put("gender", Integer.valueOf(apiData.getSex()));
			}
			if (!TextUtils.isEmpty(apiData.getBirth())) {
				cv.put("birth", apiData.getBirth());
			}
			if (!TextUtils.isEmpty(portraitUrl)) {
				cv.put("portraitUrl", portraitUrl);
			}
			// When every field was skipped, cv is empty and no UPDATE is sent;
			// SQLiteDatabase.update rejects empty values with IllegalArgumentException.
			if (cv.size() >= 1) {
				db.update(TABLE_USERS, cv, "_id=?", new String[] { _id });
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}
	
	/**
	 * 获取当前登录用户，没有用户的话就返回null
	 */
	public final synchronized UserData getCurrentUser() {
		// Returns null when no live row is marked current. If several rows are, the first one the
		// cursor yields is used. The portrait path is not copied here; getCurrentUserPortraitUrl
		// reads it separately.
		UserData userData = null;
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.query(TABLE_USERS, null, 
				"current=? AND flag=?", 
				new String[] { String.valueOf(ACCOUNT_CURRENT), String.valueOf(FLAG_USEFUL) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			final String userID = cursor.getString(cursor.getColumnIndex("userid"));
			final String userName = cursor.getString(cursor.getColumnIndex("username"));
			final int userModeInt = cursor.getInt(cursor.getColumnIndex("accountmode"));
			final String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			final int gender = cursor.getInt(cursor.getColumnIndex("gender"));
			final String birth = cursor.getString(cursor.getColumnIndex("birth"));
			userData = new UserData();
			userData.setUserID(userID);
			userData.setUserName(userName);
			// Reverses the ordinal written by insertUser2DB. A stored number outside the enum's
			// range would throw ArrayIndexOutOfBoundsException.
			userData.setMode(CurrentUserMode.values()[userModeInt]);
			userData.setNickName(nickname);
			userData.setSex(gender);
			userData.setBirth(birth);
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return userData;
	}
	
	public final synchronized String getCurrentUserPortraitUrl() {
		// Returns null both when no current user exists and when the current row has no stored
		// portrait path.
		String portraitUrl = null;
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.query(TABLE_USERS, new String[] { "portraitUrl" }, 
				"current=? AND flag=?", 
				new String[] { String.valueOf(ACCOUNT_CURRENT), String.valueOf(FLAG_USEFUL) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			portraitUrl = cursor.getString(cursor.getColumnIndex("portraitUrl"));
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return portraitUrl;
	}
	
	/**
	 * 临时账号的转正，使用于user表中，仅当该用户accountMode为temporary时才更新
	 * @param username
	 * @param userID
	 */
	public final synchronized void tempAccount2Official(final String username, final String userID) {
		// Reads the first live row of userID. Only if its accountmode equals the TEMPORARY ordinal
		// are the mode and username rewritten, so an account that is already OFFICIAL keeps its
		// username.
		final SQLiteDatabase db = this.getWritableDatabase();
		final Cursor cursor = db.query(TABLE_USERS, null, 
				"userid=? AND flag=?", 
				new String[] { userID, String.valueOf(FLAG_USEFUL) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			final int modeInt = cursor.getInt(cursor.getColumnIndex("accountmode"));
			if (modeInt == CurrentUserMode.TEMPORARY.ordinal()) {
				final ContentValues cv = new ContentValues();
				cv.put("accountmode", Integer.valueOf(CurrentUserMode.OFFICIAL.ordinal()));
				cv.put("username", username);
				// Only the live TEMPORARY row of userID is converted.
				db.update(TABLE_USERS, cv, "userid=? AND accountmode=? AND flag=?", 
						new String[] { userID, String.valueOf(CurrentUserMode.TEMPORARY.ordinal()), String.valueOf(FLAG_USEFUL) });
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}
	
	/**
	 * 当前账号登出时调用，取消当前账号标记并清空内存中的用户数据
	 */
	public final synchronized void currentUserLogout() {
		// Looks up the live current row of the in-memory Consts.userData user. Only when that row
		// is found is it marked not current and the in-memory fields reset; if the database no
		// longer marks this user current, Consts.userData is left unchanged.
		final SQLiteDatabase db = this.getWritableDatabase();
		final Cursor cursor = db.query(TABLE_USERS, new String[] { BaseColumns._ID }, 
				"userid=? AND username=? AND current=? AND flag=?", 
				new String[] { Consts.userData.getUserID(), Consts.userData.getUserName(), String.valueOf(ACCOUNT_CURRENT), String.valueOf(FLAG_USEFUL) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			final String _id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			final ContentValues cv = new ContentValues();
			cv.put("current", Integer.valueOf(ACCOUNT_NOT_CURRENT));
			db.update(TABLE_USERS, cv, "_id=?", new String[] { _id });
			// With the ID reset, later methods that test Consts.userData's ID with
			// TextUtils.isEmpty skip their work or return their defaults.
			Consts.userData.setUserID("");
			Consts.userData.setUserName("");
			Consts.userData.setMode(null);
			Consts.userData.setNickName(null);
			Consts.userData.setPortrait(null);
			Consts.userData.setSex(-1);
			Consts.userData.setBirth(null);
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}
	
	public final synchronized void insertCurriculum2DB(String userID, int classNum, int classStatus) {
		// Makes sure rows for class numbers 1 through classNum exist for userID. Missing rows are
		// inserted with classStatus and existing rows are left alone. Example: classNum 3 with
		// only class 2 stored inserts classes 1 and 3; classNum 0 or less inserts nothing.
		if (!TextUtils.isEmpty(userID)) {
			final SQLiteDatabase db = this.getWritableDatabase();
			// One cv serves every insert without clear(). Each insert puts the same four keys, so
			// every put replaces the previous value.
			final ContentValues cv = new ContentValues();
			for (int i = 1; i <= classNum; ++i) {
				final Cursor cursor = db.query(TABLE_CURRICULUM, new String[] { BaseColumns._ID }, 
						"userid=? AND classno=? AND flag=?", 
						new String[] { userID, String.valueOf(i), String.valueOf(FLAG_USEFUL) }, null, null, null);
				if (cursor == null || cursor.getCount() == 0) {
					cv.put("userid", userID);
					cv.put("classno", Integer.valueOf(i));
					cv.put("status", Integer.valueOf(classStatus));
					cv.put("flag", Integer.valueOf(FLAG_USEFUL));
					db.insert(TABLE_CURRICULUM, null, cv);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			db.close();
		}
	}
	
	/**
	 * 课程操作用到的方法
	 * @param classNo
	 */
	public final synchronized void updateCurriculum(String userID, int classNo, int classStatus) {
		// Inserts or updates one class. It rewrites the status of the first live row for this user
		// and class number, or inserts a new live row when none exists.
		if (!TextUtils.isEmpty(userID)) {
			final SQLiteDatabase db = getWritableDatabase();
			final Cursor cursor = db.query(TABLE_CURRICULUM, new String[] { BaseColumns._ID }, 
					"userid=? AND classno=? AND flag=?", 
					new String[] { userID, String.valueOf(classNo), String.valueOf(FLAG_USEFUL) }, null, null, null);
			final ContentValues cv = new ContentValues();
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				final String _id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
				cv.put("status", Integer.valueOf(classStatus));
				db.update(TABLE_CURRICULUM, cv, "_id=?", new String[] { _id });
			} else {
				cv.put("userid", userID);
				cv.put("classno", Integer.valueOf(classNo));
				cv.put("status", Integer.valueOf(classStatus));
				cv.put("flag", Integer.valueOf(FLAG_USEFUL));
				db.insert(TABLE_CURRICULUM, null, cv);
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	/**
	 * 获取当前user对应的课程状态
	 * @param classno
	 */
	public final synchronized CurriculumCellStatus getCurriculumStatus(int classno) {
		// Looks up status with the in-memory user's ID. When that user has no live row for the
		// class, the cell reads as LOCK rather than null.
		CurriculumCellStatus status = null;
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.query(TABLE_CURRICULUM, new String[] { "status" }, 
				"userid=? AND classno=? AND flag=?", 
				new String[] { Consts.userData.getUserID(), String.valueOf(classno), String.valueOf(FLAG_USEFUL) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			final int statusInt = cursor.getInt(cursor.getColumnIndex("status"));
			cursor.close();
			db.close();
			status = CurriculumCellStatus.ordinal2Enum(statusInt);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			status = CurriculumCellStatus.LOCK;
		}
		return status;
	}
	
	/**
	 * 插入card数据
	 * @param cardData
	 */
	public final synchronized void insertCardInfo2DB(CardData...cardData) {
		// For each card, inserts it when no live row has its cardid. Otherwise it rewrites the
		// first live row, but only when the incoming version differs from the stored one. Example:
		// stored version 2 and incoming 3 update the row, while an incoming 2 leaves it as it is
		// even if other fields changed. Any difference counts, so a lower incoming version also
		// overwrites.
		final SQLiteDatabase db = this.getWritableDatabase();
		// cv is cleared before each use. The update branch puts fewer keys than the insert (no
		// cardid) and must not carry over values from the card before.
		final ContentValues cv = new ContentValues();
		for (CardData data : cardData) {
			final int cardID = data.getCardID();
			final Cursor cursor = db.query(TABLE_CARD, new String[] { BaseColumns._ID, "version" }, 
					"cardid=? AND flag=?", 
					new String[] { String.valueOf(cardID), String.valueOf(FLAG_USEFUL) }, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				cv.clear();
				cv.put("cardid", Integer.valueOf(data.getCardID()));
				cv.put("classid", Integer.valueOf(data.getClassID()));
				cv.put("classtotallocation", Integer.valueOf(data.getClassTotalLocation()));
				cv.put("classissueid", Integer.valueOf(data.getClassIssueID()));
				cv.put("picurl", data.getCardPicUrl());
				cv.put("voiceurl", data.getCardVoiceUrl());
				cv.put("favoriteurl", data.getCardFavoriteUrl());
				cv.put("content", data.getCardContent());
				cv.put("addtime", data.getCardAddedTime());
				cv.put("classname", data.getPlanTypeName());
				cv.put("free", Integer.valueOf(data.getCardIsFree()));
				cv.put("version", Integer.valueOf(data.getCardVersion()));
				cv.put("flag", Integer.valueOf(FLAG_USEFUL));
				db.insert(TABLE_CARD, null, cv);
			} else {
				cursor.moveToFirst();
				final int cardVersion = cursor.getInt(cursor.getColumnIndex("version"));
				if (data.getCardVersion() != cardVersion) {
					final String _id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
					//版本与本地不同时才更新卡片数据
					cv.clear();
					cv.put("classid", Integer.valueOf(data.getClassID()));
					cv.put("classtotallocation", Integer.valueOf(data.getClassTotalLocation()));
					cv.put("classissueid", Integer.valueOf(data.getClassIssueID()));
					cv.put("picurl", data.getCardPicUrl());
					cv.put("voiceurl", data.getCardVoiceUrl());
					cv.put("favoriteurl", data.getCardFavoriteUrl());
					cv.put("content", data.getCardContent());
					cv.put("addtime", data.getCardAddedTime());
					cv.put("free", Integer.valueOf(data.getCardIsFree()));
					cv.put("version", Integer.valueOf(data.getCardVersion()));
					cv.put("classname", data.getPlanTypeName());
					cv.put("flag", Integer.valueOf(FLAG_USEFUL));
					db.update(TABLE_CARD, cv, "_id=?", new String[] { _id });
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		db.close();
	}
	
	/**
	 * 获取版本
	 * @param cardID
	 */
	public final synchronized int getCardVersion(int cardID) {
		// Returns 0 when no row has this cardid. Note that this query does not filter on flag.
		int version = 0;
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.query(TABLE_CARD, new String[] { "version" }, 
				"cardid=?", 
				new String[] { String.valueOf(cardID) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			version = cursor.getInt(cursor.getColumnIndex("version"));
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return version;
	}
	
	public final synchronized boolean isCardDataDownloadedByCardID(int cardID) {
		// Takes the file names from the stored picture and voice URLs and asks
		// FileOperator.checkFileDownloaded about them. Returns false when the card has no live
		// row.
		boolean isDownload = false; //默认为未下载过
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = makeCursorByCardID(cardID, db);
		if (cursor != null && cursor.getCount() != 0) {
			final String[] nameArray = new String[2]; //保存文件名
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final String urlPic = cursor.getString(cursor.getColumnIndex("picurl"));
				// Keeps the text after the last slash, so a path ending in /img/a1.png gives
				// a1.png. A string with no slash is kept whole, because lastIndexOf returns -1 and
				// the substring then starts at 0.
				nameArray[0] = urlPic.substring(urlPic.lastIndexOf("/") + 1, urlPic.length());
				final String urlVoice = cursor.getString(cursor.getColumnIndex("voiceurl"));
				nameArray[1] = urlVoice.substring(urlVoice.lastIndexOf("/") + 1, urlVoice.length());
				cursor.moveToNext();
			}
			isDownload = FileOperator.checkFileDownloaded(nameArray);
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		
		return isDownload;
	}
	
	public final synchronized boolean isCardDataDownloadedByLocation(int location) {
		// Builds a picture and voice name pair for each live card at this class total location and
		// checks the whole list in one FileOperator call. Returns false when no card is found.
		boolean isDownload = false; //默认为未下载过
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = makeCursorByClassTotalLocation(location, db);
		if (cursor != null && cursor.getCount() != 0) {
			final List<String[]> nameArrayList = new ArrayList<String[]>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final String[] nameArray = new String[2]; //保存文件名
				final String urlPic = cursor.getString(cursor.getColumnIndex("picurl"));
				nameArray[0] = urlPic.substring(urlPic.lastIndexOf("/") + 1, urlPic.length());
				final String urlVoice = cursor.getString(cursor.getColumnIndex("voiceurl"));
				nameArray[1] = urlVoice.substring(urlVoice.lastIndexOf("/") + 1, urlVoice.length());
				nameArrayList.add(nameArray);
				cursor.moveToNext();
			}
			isDownload = FileOperator.checkFileDownloaded(nameArrayList);
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return isDownload;
	}
	
	/**
	 * 按卡片ID或课程总位置（另一个参数为-1）读取卡片数据放入cardDataList，有数据时返回true
	 */
	public final synchronized boolean getCardInfo(MyVector<CardData> cardDataList, int classTotalLocation, int cardID) {
		final SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		if (classTotalLocation == -1 && cardID != -1) {
			cursor = makeCursorByCardID(cardID, db);
		} else if (classTotalLocation != -1 && cardID == -1) {
			cursor = makeCursorByClassTotalLocation(classTotalLocation, db);
		}
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CardData data = new CardData();
				data.setCardID(cursor.getInt(cursor.getColumnIndex("cardid")));
				data.setClassTotalLocation(cursor.getInt(cursor.getColumnIndex("classtotallocation")));
				data.setClassID(cursor.getInt(cursor.getColumnIndex("classid")));
				data.setClassIssueID(cursor.getInt(cursor.getColumnIndex("classissueid")));
				data.setCardPicUrl(cursor.getString(cursor.getColumnIndex("picurl")));
				data.setCardVoiceUrl(cursor.getString(cursor.getColumnIndex("voiceurl")));
				data.setCardFavoriteUrl(cursor.getString(cursor.getColumnIndex("favoriteurl")));
				data.setCardContent(cursor.getString(cursor.getColumnIndex("content")));
				data.setCardAddedTime(cursor.getString(cursor.getColumnIndex("addtime")));
				data.setPlanTypeName(cursor.getString(cursor.getColumnIndex("classname")));
				cardDataList.add(data);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return false;
	}
	
	/**
	 * Selects live cards at one class total location, which can match several rows.
	 */
	private Cursor makeCursorByClassTotalLocation(int location, SQLiteDatabase db) {
		return db.query(TABLE_CARD, null, "classtotallocation=? AND flag=?", new String[] { String.valueOf(location), String.valueOf(FLAG_USEFUL) }, null, null, null);
	}
	
	/**
	 * Selects live cards with this card ID. The cardID spelling differs from the schema's cardid,
	 * but SQLite column names are case-insensitive.
	 */
	private Cursor makeCursorByCardID(int cardID, SQLiteDatabase db) {
		return db.query(TABLE_CARD, null, "cardID=? AND flag=?", new String[] { String.valueOf(cardID), String.valueOf(FLAG_USEFUL) }, null, null, null);
	}
	
	/**
	 * 插入足迹数据，同一用户、卡片和uploadTime的数据只插入一次
	 * @param footprintDataList
	 */
	public final synchronized void insertFootprint2DB(List<FootprintData> footprintDataList) {
		// Does nothing when the in-memory user ID is empty. Each FootprintData holds several cards
		// that share one add time.
		final String userid = Consts.userData.getUserID();
		if (!TextUtils.isEmpty(userid)) {
			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			for (final FootprintData data : footprintDataList) { //遍历出同一时间打印的卡片（使用ID数组的形式体现出，与服务器端FootprintData一致）
				final String uploadTime = data.getFootprintAddtime();
				for (int i = 0; i < data.getCardIDList().size(); ++i) { //遍历ID数组，因为已经按时间分好，仅需判断卡片是否已经存在
					final int cardID = data.getCardIDList().get(i);
					// The duplicate check covers user, card, uploaded state and the exact
					// uploadtime text. The same card under a different time string is stored as a
					// new row.
					final Cursor cursor = db.query(TABLE_FOOTPRINT_UPLOAD_STATUS, null, 
							"userid=? AND cardid=? AND isupload=? AND uploadtime=? AND flag=?", 
							new String[] { Consts.userData.getUserID(), String.valueOf(cardID), String.valueOf(CARD_UPLOADED), uploadTime, String.valueOf(FLAG_USEFUL) }, 
							null, null, null);
					if (cursor == null || cursor.getCount() == 0) {
						cv.clear();
						cv.put("userid", userid);
						cv.put("cardid", Integer.valueOf(cardID));
						cv.put("isupload", Integer.valueOf(CARD_UPLOADED));
						cv.put("uploadtime", uploadTime);
						// Index i pairs each card ID with entry i of contentList, so contentList
						// must be at least as long as cardIDList or get(i) throws.
						cv.put("content", data.getContentList().get(i));
						cv.put("flag", Integer.valueOf(FLAG_USEFUL));
						db.insert(TABLE_FOOTPRINT_UPLOAD_STATUS, null, cv);
					}
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			db.close();
		}
	}
	
	public final synchronized void insertFootprint2DB(int cardID, String cardContent) {
		// Records a footprint stamped with CommonTools.getNowDate(). A second call for the same
		// card while that value is unchanged finds the existing row and inserts nothing.
		final String userid = Consts.userData.getUserID();
		if (!TextUtils.isEmpty(userid)) {
			final SQLiteDatabase db = this.getWritableDatabase();
			final String uploadTime = CommonTools.getNowDate();
			final Cursor cursor = db.query(TABLE_FOOTPRINT_UPLOAD_STATUS, null, 
					"userid=? AND cardid=? AND isupload=? AND uploadtime=? AND flag=?", 
					new String[] { userid, String.valueOf(cardID), String.valueOf(CARD_UPLOADED), uploadTime, String.valueOf(FLAG_USEFUL) }, 
					null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				final ContentValues cv = new ContentValues();
				cv.put("userid", userid);
				cv.put("cardid", Integer.valueOf(cardID));
				cv.put("isupload", Integer.valueOf(CARD_UPLOADED));
				cv.put("uploadtime", uploadTime);
				cv.put("content", cardContent);
				cv.put("flag", Integer.valueOf(FLAG_USEFUL));
				db.insert(TABLE_FOOTPRINT_UPLOAD_STATUS, null, cv);
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public final synchronized boolean isFootprintUploaded(int cardID) {
		// Checks the same key that the single-card insert writes, using the current getNowDate
		// value, so only footprints whose uploadtime equals that value are found. Returns false
		// when no user ID is set.
		boolean existed = false;
		if (!TextUtils.isEmpty(Consts.userData.getUserID())) {
			final SQLiteDatabase db = this.getReadableDatabase();
			final String uploadTime = CommonTools.getNowDate();
			final Cursor cursor = db.query(TABLE_FOOTPRINT_UPLOAD_STATUS, new String[] { "isupload", "uploadtime" }, 
					"userid=? AND cardid=? AND isupload=? AND uploadtime=? AND flag=?", 
					new String[] { Consts.userData.getUserID(), String.valueOf(cardID), String.valueOf(CARD_UPLOADED), uploadTime, String.valueOf(FLAG_USEFUL) }, 
					null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				existed = true;
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return existed;
	}
	
	/**
	 * 获取当前登录用户的足迹数据流
	 * @param footprintDataList
	 */
	public final synchronized void getFootprintData(List<FootprintData> footprintDataList) {
		// Appends the user's live footprints to the list as groups. Rows are read newest first by
		// uploadtime text order, and each run of rows with equal uploadtime becomes one
		// FootprintData.
		final String userid = Consts.userData.getUserID();
		if (!TextUtils.isEmpty(userid)) {
			final SQLiteDatabase db = this.getReadableDatabase();
			final Cursor cursor = db.query(TABLE_FOOTPRINT_UPLOAD_STATUS, null, 
					"userid=? AND flag=?", 
					new String[] { userid, String.valueOf(FLAG_USEFUL) }, null, null, "uploadtime desc");
			if (cursor != null && cursor.getCount() != 0) {
				String uploadTimeTemp = null;
				FootprintData footprintData = new FootprintData();
				ArrayList<Integer> cardIDList = new ArrayList<Integer>();
				ArrayList<String> contentList = new ArrayList<String>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final String uploadTime = cursor.getString(cursor.getColumnIndex("uploadtime"));
					// A change of uploadtime closes the group built so far; the null test skips
					// this on the first row. Example: times T2, T2, T1 give one group of two cards
					// at T2 and one group of one card at T1.
					if (!uploadTime.equals(uploadTimeTemp) && uploadTimeTemp != null) {
						footprintData.setCardIDList(cardIDList);
						footprintData.setContentList(contentList);
						footprintData.setFootprintAddtime(uploadTimeTemp);
						footprintData.setMode(1);
						footprintDataList.add(footprintData);
						footprintData = new FootprintData();
						cardIDList = new ArrayList<Integer>();
						contentList = new ArrayList<String>();
					}
					final int cardID = cursor.getInt(cursor.getColumnIndex("cardid"));
					cardIDList.add(Integer.valueOf(cardID));
					final String content = cursor.getString(cursor.getColumnIndex("content"));
					contentList.add(content);
					uploadTimeTemp = uploadTime;
					cursor.moveToNext();
				}
				// Adds the last group, which the loop never closes. uploadTimeTemp is non-null
				// here because at least one row was read.
				if (uploadTimeTemp != null) {
					footprintData.setMode(1);
					footprintData.setCardIDList(cardIDList);
					footprintData.setContentList(contentList);
					footprintData.setFootprintAddtime(uploadTimeTemp);
					footprintDataList.add(footprintData);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public final synchronized void insertFavorite2DB(List<FavoriteCardData> favoriteDataList) {
		// Merges favorite records. Each item is inserted unless a live uploaded row with the same
		// user, card and uploadtime already exists; nothing happens without a user ID.
		final String userid = Consts.userData.getUserID();
		if (!TextUtils.isEmpty(userid)) {
			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			for (final FavoriteCardData data : favoriteDataList) {
				final String uploadTime = data.getFavoriteAddTime();
				final int cardID = data.getCardID();
				final Cursor cursor = db.query(TABLE_FAVORITE_UPLOAD_STATUS, null, 
						"userid=? AND cardid=? AND isupload=? AND uploadtime=? AND flag=?", 
						new String[] { userid, String.valueOf(cardID), String.valueOf(CARD_UPLOADED), uploadTime, String.valueOf(FLAG_USEFUL) }, 
						null, null, null);
				if (cursor == null || cursor.getCount() == 0) {
					cv.clear();
					cv.put("userid", userid);
					cv.put("cardid", Integer.valueOf(cardID));
					cv.put("favoriteid", Integer.valueOf(data.getFavoriteID()));
					cv.put("isupload", Integer.valueOf(CARD_UPLOADED));
					cv.put("uploadtime", uploadTime);
					cv.put("content", data.getCardContent());
					cv.put("favoriteurl", data.getCardFavoriteUrl());
					cv.put("picurl", data.getCardThumbnailUrl());
					cv.put("flag", Integer.valueOf(FLAG_USEFUL));
					db.insert(TABLE_FAVORITE_UPLOAD_STATUS, null, cv);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			db.close();
		}
	}
	
	public final synchronized void insertFavorite2DB(FavoriteCardData data) {
		// Inserts a favorite stamped with getNowDate and without a duplicate check, so two calls
		// for one card store two rows. isCardFavorited still returns true for that card, and
		// deleteFavorite removes both rows.
		final String userid = Consts.userData.getUserID();
		if (!TextUtils.isEmpty(userid)) {
			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			cv.put("userid", userid);
			cv.put("cardid", Integer.valueOf(data.getCardID()));
			cv.put("favoriteid", Integer.valueOf(data.getFavoriteID()));
			cv.put("isupload", Integer.valueOf(CARD_UPLOADED));
			cv.put("uploadtime", CommonTools.getNowDate());
			cv.put("content", data.getCardContent());
			cv.put("favoriteurl", data.getCardFavoriteUrl());
			cv.put("picurl", data.getCardThumbnailUrl());
			cv.put("flag", Integer.valueOf(FLAG_USEFUL));
			db.insert(TABLE_FAVORITE_UPLOAD_STATUS, null, cv);
			db.close();
		}
	}
	
	public final synchronized void deleteFavorite(int cardID) {
		// Deletes every live uploaded favorite row of this card for the in-memory user, whatever
		// its uploadtime.
		final String userid = Consts.userData.getUserID();
		if (!TextUtils.isEmpty(userid)) {
			final SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_FAVORITE_UPLOAD_STATUS, "userid=? AND cardid=? AND isupload=? AND flag=?", 
					new String[] { userid, String.valueOf(cardID), String.valueOf(CARD_UPLOADED), String.valueOf(FLAG_USEFUL) });
			db.close();
		}
	}
	
	public final synchronized boolean isCardFavorited(int cardID) {
		//未登录时视为已收藏
		boolean isExist = true;
		// Once a user ID is set, the default changes to false, and any live row for this user and
		// card makes it true, whatever its isupload value.
		if (!TextUtils.isEmpty(Consts.userData.getUserID())) {
			isExist = false;
			final SQLiteDatabase db = this.getReadableDatabase();
			final Cursor cursor = db.query(TABLE_FAVORITE_UPLOAD_STATUS, new String[] { "isupload" }, 
					"userid=? AND cardid=? AND flag=?", 
					new String[] { Consts.userData.getUserID(), String.valueOf(cardID), String.valueOf(FLAG_USEFUL) }, 
					null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				isExist = true;
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return isExist;
	}
	
	public final synchronized void getCardFavoriteData(List<FavoriteCardData> favoriteDataList) {
		// Appends the user's live favorites to the list, newest first by uploadtime text order.
		// Nothing happens without a user ID.
		final String userid = Consts.userData.getUserID();
		if (!TextUtils.isEmpty(userid)) {
			final SQLiteDatabase db = this.getReadableDatabase();
			final Cursor cursor = db.query(TABLE_FAVORITE_UPLOAD_STATUS, null, 
					"userid=? AND flag=?", 
					new String[] { userid, String.valueOf(FLAG_USEFUL) }, null, null, "uploadtime desc");
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final FavoriteCardData data = new FavoriteCardData();
					// Integer.valueOf needs the stored user ID to be a decimal number. Any other
					// ID throws NumberFormatException here.
					data.setUserID(Integer.valueOf(userid));
					data.setCardID(cursor.getInt(cursor.getColumnIndex("cardid")));
					data.setFavoriteID(cursor.getInt(cursor.getColumnIndex("favoriteid")));
					data.setFavoriteAddTime(cursor.getString(cursor.getColumnIndex("uploadtime")));
					data.setCardContent(cursor.getString(cursor.getColumnIndex("content")));
					data.setCardFavoriteUrl(cursor.getString(cursor.getColumnIndex("favoriteurl")));
					data.setCardThumbnailUrl(cursor.getString(cursor.getColumnIndex("picurl")));
					data.setMode(1);
					favoriteDataList.add(data);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	/**
	 * 插入或更新userday
	 * @param userday
	 */
	public final synchronized void insertUserDayDiff(int userday) {
		// Writes currentday and a derived registertime to every live row of the in-memory user.
		// Nothing is written without a user ID.
		if (!TextUtils.isEmpty(Consts.userData.getUserID())) {
			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			// Example: userday 5 moves the calendar back 4 days, and userday 1 keeps today.
			final Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -userday + 1); //注册日期为今天往前推userday-1天
			cv.put("registertime", CommonTools.formatTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)));
			cv.put("currentday", Integer.valueOf(userday));
			db.update(TABLE_USERS, cv, "userid=? AND flag=?", new String[] { Consts.userData.getUserID(), String.valueOf(FLAG_USEFUL) });
			db.close();
		}
	}
	
	/**
	 * 获取用户保存的天数，没有数据时返回1
	 */
	public final synchronized int getUserDayDiff() {
		// Starts at 1, so a missing user ID or a missing row reads as day 1. Only the first live
		// row's currentday is used.
		int userdayint = 1;
		if (!TextUtils.isEmpty(Consts.userData.getUserID())) {
			final SQLiteDatabase db = this.getReadableDatabase();
			final Cursor cursor = db.query(TABLE_USERS, new String[] { "currentday" }, 
					"userid=? AND flag=?", 
					new String[] { Consts.userData.getUserID(), String.valueOf(FLAG_USEFUL) }, 
					null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				userdayint = cursor.getInt(cursor.getColumnIndex("currentday"));
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return userdayint;
	}
	
	/**
	 * 获取用户注册的时间，返回年月日（例如：2013=year,10=month,10=dayOfMonth），没有数据时返回今天
	 */
	public final synchronized int[] getUserRegisterTime() {
		final Calendar calendar = Calendar.getInstance();
		// Defaults to today. Calendar.MONTH counts from zero, hence the +1, so the month runs from
		// 1 to 12.
		final int[] timeint = new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) };
		if (!TextUtils.isEmpty(Consts.userData.getUserID())) {
			final SQLiteDatabase db = this.getReadableDatabase();
			final Cursor cursor = db.query(TABLE_USERS, new String[] { "registertime" }, 
					"userid=? AND flag=?", 
					new String[] { Consts.userData.getUserID(), String.valueOf(FLAG_USEFUL) }, 
					null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				final String timestr = cursor.getString(cursor.getColumnIndex("registertime"));
				if (!TextUtils.isEmpty(timestr)) {
					// Splits registertime at its first and last dash, so text of the form A-B-C
					// gives year A, month B and day C. With one dash the two indexes are equal,
					// and with none they are -1; in both cases a substring call throws.
					timeint[0] = Integer.valueOf(timestr.substring(0, timestr.indexOf("-")));
					timeint[1] = Integer.valueOf(timestr.substring(timestr.indexOf("-") + 1, timestr.lastIndexOf("-")));
					timeint[2] = Integer.valueOf(timestr.substring(timestr.lastIndexOf("-") + 1, timestr.length()));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return timeint;
	}
	
	/**
	 * Appends every stored message in table order. It sets the shared Consts.haveNewSystemMessage
	 * when any message is unread and never sets it back to false. Unlike most methods here, it is
	 * not synchronized.
	 */
	public void getSystemMessage(ArrayList<SystemMessageData> messageList) {
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.query(TABLE_MESSAGE_CENTER, null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final SystemMessageData data = new SystemMessageData();
				data.setMessageID(cursor.getInt(cursor.getColumnIndex("message_id")));
				data.setMessageTitle(cursor.getString(cursor.getColumnIndex("message_title")));
				data.setMessageUrl(cursor.getString(cursor.getColumnIndex("message_url")));
				data.setMessageDownloadUrl(cursor.getString(cursor.getColumnIndex("message_download_url")));
				final int read = cursor.getInt(cursor.getColumnIndex("read"));
				if (read == DBHelper.MESSAGE_READED) {
					data.setReaded(true);
				} else if (read == DBHelper.MESSAGE_UNREAD) {
					data.setReaded(false);
					Consts.haveNewSystemMessage = true;
				}
				messageList.add(data);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}
	
	public void updateMessageReadStatus(int messageID) {
		final SQLiteDatabase db = this.getWritableDatabase();
		final ContentValues cv = new ContentValues();
		cv.put("read", Integer.valueOf(DBHelper.MESSAGE_READED));
		// Marks every row with this message_id as read. An ID with no stored row changes nothing.
		db.update(TABLE_MESSAGE_CENTER, cv, "message_id=?", new String[] { String.valueOf(messageID) });
	}
	
	public void insertSystemMessage(ArrayList<SystemMessageData> messageList) {
		// Before rows are replaced, read states stored locally are copied onto incoming items with
		// the same message_id, and those items are changed in place. A message the user already
		// read therefore stays read after a refresh. Example: stored id 7 read and incoming id 7
		// unread, so the item is marked read and inserted again with read=1.
		final SQLiteDatabase db = this.getWritableDatabase();
		// Only rows already marked read are loaded, because unread rows hold no state that needs
		// keeping.
		final Cursor cursor = db.query(TABLE_MESSAGE_CENTER, new String[] { "message_id" }, "read=?", new String[] { String.valueOf(DBHelper.MESSAGE_READED) }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				for (final SystemMessageData data : messageList) {
					final int messageID = cursor.getInt(cursor.getColumnIndex("message_id"));
					if (data.getMessageID() == messageID) {
						data.setReaded(true);
					}
				}
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// Each item replaces its stored row, so a message is kept once.
		final ContentValues cv = new ContentValues();
		for (final SystemMessageData data : messageList) {
			db.delete(TABLE_MESSAGE_CENTER, "message_id=?", new String[] { String.valueOf(data.getMessageID()) });
			cv.clear();
			cv.put("message_id", Integer.valueOf(data.getMessageID()));
			cv.put("message_title", data.getMessageTitle());
			cv.put("message_url", data.getMessageUrl());
			cv.put("message_download_url", data.getMessageDownloadUrl());
			// Writes the state that may have been merged above, so a read status copied from the
			// stored row is kept.
			final int readed = data.isReaded() ? DBHelper.MESSAGE_READED : DBHelper.MESSAGE_UNREAD;
			cv.put("read", Integer.valueOf(readed));
			db.insert(TABLE_MESSAGE_CENTER, null, cv);
			// An unread item raises the shared flag, just as getSystemMessage does.
			if (!data.isReaded()) {
				Consts.haveNewSystemMessage = true;
			}
		}
		db.close();
	}

}
