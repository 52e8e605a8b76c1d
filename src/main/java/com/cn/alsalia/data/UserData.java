package com.cn.alsalia.data;

import android.graphics.Bitmap;

import com.cn.alsalia.mode.CurrentUserMode;

/**
 * 用户信息
 */
public class UserData {
	private String userID;
	private String userName;
	private CurrentUserMode mode;
	private String nickName;
	/** -1: 未定义, 1: 男, 2: 女 */
	private int sex = -1;
	private String birth;
	private Bitmap portrait;

	public String getUserID() { return userID; }
	public void setUserID(String userID) { this.userID = userID; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public CurrentUserMode getMode() { return mode; }
	public void setMode(CurrentUserMode mode) { this.mode = mode; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getBirth() { return birth; }
	public void setBirth(String birth) { this.birth = birth; }
	public Bitmap getPortrait() { return portrait; }
	public void setPortrait(Bitmap portrait) { this.portrait = portrait; }
}
