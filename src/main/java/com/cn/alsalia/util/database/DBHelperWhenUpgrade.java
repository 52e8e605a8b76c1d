/*
 * Upgrades the app's SQLite schema step by step on top of the parent DBHelper, through a single
 * lazily created instance. onUpgrade first runs the parent's upgrade, then picks the target
 * version and replays each step between the old and new version, so a jump from 2 to 5 runs steps
 * 3, 4 and 5 in order. The context given on each lookup is kept statically because the version 5
 * step also clears social binding data through SocialHelper.
 */
package com.cn.alsalia.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cn.alsalia.util.SocialHelper;

public class DBHelperWhenUpgrade extends DBHelper {
	private static Context mContext;
	
    public static DBHelper getInstance(Context context) {
    	return DBHelperWhenUpgrade.getSingleton(context);
    }

    private DBHelperWhenUpgrade(Context context){
        super(context);
    }

    public static DBHelperWhenUpgrade getSingleton(Context context){
    	return SingletonHolder.getDBHelper(context);
    }
    
    static class SingletonHolder{
    	 private static DBHelperWhenUpgrade dbHelperV2;
    	 public static DBHelperWhenUpgrade getDBHelper(Context context){
    		 // Overwritten on every lookup, even when the instance already exists, so the version
    		 // 5 step uses the context of the latest caller.
    		 DBHelperWhenUpgrade.mContext = context;
    		 // The helper is built on the first call only; later calls return the same object.
    		 if(dbHelperV2 == null){
    			 dbHelperV2 = new DBHelperWhenUpgrade(context);
    		 }
    		 return dbHelperV2;
    	 }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Only targets 3, 4 and 5 act here, and any other newVersion leaves the schema to the
        // parent. Case 3 runs its step whatever oldVersion is.
        switch (newVersion) {
            case 3:
                upgradeToDBVersion3(db);
                break;
            case 4:
            	//兼容多版本跳升
            	if(oldVersion < 3){
            		upgradeToDBVersion3(db);
            	}
                upgradeToDBVersion4(db);
                break;
            case 5:
            	//兼容多版本跳升
            	if(oldVersion < 3){
            		upgradeToDBVersion3(db);
            	}
            	// Example: oldVersion 3 and newVersion 5 skip the version 3 step, then run step 4
            	// and then step 5.
            	if (oldVersion < 4) {
            		upgradeToDBVersion4(db);
				}
                upgradeToDBVersion5(db);
                break;
            default:
                break;
        }
    }
    
    /**
     * 对应localVersion=3的版本
     * @param db
     */
    private void upgradeToDBVersion3(SQLiteDatabase db) {
    	//1、增加用户临时账户在注册到服务器时使用的日期表字段
    	String addCurrentDayColumn = "ALTER TABLE [user] ADD [currentday] INTEGER";
    	//2、增加用户注册时长字段
    	String addRegisterTimeColumn = "ALTER TABLE [user] ADD [registertime] TEXT";
    	//3、删除原先的card_status表
    	String dropCardStatusTable = "DROP TABLE IF EXISTS card_status";
    	// SQLite rejects ALTER TABLE ADD for a column that already exists, so these two statements
    	// require the user table not to have them yet, unlike the IF EXISTS and IF NOT EXISTS
    	// statements in this step.
    	db.execSQL(addCurrentDayColumn);
    	db.execSQL(addRegisterTimeColumn);
    	db.execSQL(dropCardStatusTable);
    	
    	//4、增加card_footprint table
    	String createTableCardFootprint = "CREATE TABLE IF NOT EXISTS card_footprint" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " userid TEXT NOT NULL," +
                " cardid TEXT NOT NULL," +
                " isupload INTEGER NOT NULL," +
                " uploadtime TEXT NOT NULL," +
                " content TEXT NOT NULL," +
                "flag INTEGER NOT NULL);";
        db.execSQL(createTableCardFootprint);
		//5、增加card_favorite table
        String createTableCardFavorite = "CREATE TABLE IF NOT EXISTS card_favorite" +
        		" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		" userid TEXT NOT NULL, cardid TEXT NOT NULL," +
        		" favoriteid INTEGER NOT NULL," +
        		" isupload INTEGER NOT NULL, uploadtime TEXT NOT NULL," +
        		" content TEXT NOT NULL, favoriteurl TEXT NOT NULL," +
        		" picurl TEXT NOT NULL, flag INTEGER NOT NULL);";
        db.execSQL(createTableCardFavorite);
	}
    
    /**
     * 对应localVersion=4的版本
     * @param db
     */
    private void upgradeToDBVersion4(SQLiteDatabase db){
    	//1、删除卡片：44area9type263
    	db.delete("card", "classtotallocation=?" +
    			" AND classid=?" +
    			" AND cardid=?",
    			new String[]{"44", "9", "263"});
    }
    
    /**
     * 对应localVersion=5的版本
     * @param db
     */
    private void upgradeToDBVersion5(SQLiteDatabase db){
    	//重新创建用户表
    	String dropTableUser = "DROP TABLE IF EXISTS user";
    	// Dropping the table discards every stored user row; it is recreated below with the
    	// currentday and registertime columns from step 3 already included.
    	db.execSQL(dropTableUser);
    	
    	//清除新浪微博和腾讯微博的绑定数据
    	SocialHelper.clearSinaMicroBlogBindData(mContext);
    	// mContext is set by every lookup through getDBHelper, the only path to the private
    	// constructor, so it holds the latest caller's context here.
    	SocialHelper.clearTencentMicroBlogBindData(mContext);
    	
    	String createTableUser = "CREATE TABLE IF NOT EXISTS user" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " userid TEXT NOT NULL," +
                " username VARCHAR(30) NOT NULL," +
                " accountmode INTEGER NOT NULL," +
                " current INTEGER NOT NULL," +
                " currentday INTEGER," +
                " registertime TEXT," +
                " nickname TEXT," +
                " gender TEXT," +
                " birth TEXT," +
                " portraitUrl TEXT," +
                " flag INTEGER NOT NULL);";
    	db.execSQL(createTableUser);
    	//创建消息中心
    	String createTableMessageCenter = "CREATE TABLE IF NOT EXISTS message_center" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " message_id INTEGER NOT NULL," +
                " message_title TEXT NOT NULL," +
                " message_url TEXT," +
                " message_download_url TEXT," +
                " read INT NOT NULL)";
    	db.execSQL(createTableMessageCenter);
    }
}
