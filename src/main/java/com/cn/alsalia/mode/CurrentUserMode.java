/*
 * Lists the account modes and makes them Parcelable by writing only each constant's ordinal.
 */
package com.cn.alsalia.mode;

import android.os.Parcel;
import android.os.Parcelable;

public enum CurrentUserMode implements Parcelable{
	/**
	 * 正式用户模式
	 */
	OFFICIAL,
	/**
	 * 临时用户模式
	 */
	TEMPORARY,
	/**
	 * 新浪微博模式
	 */
	SINAMICROBLOG,
	/**
	 * 腾讯微博模式
	 */
	TENCENTMICROBLOG;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parceling stores the ordinal and reading indexes values() with it. Reordering the
		// constants therefore changes what stored parcels decode to, and an out-of-range int
		// throws.
		dest.writeInt(ordinal());
	}

	public static final Parcelable.Creator<CurrentUserMode> CREATOR = new Creator<CurrentUserMode>() {				
		@Override
		public CurrentUserMode createFromParcel(Parcel source) {
			return values()[source.readInt()];
		}
		@Override
		public CurrentUserMode[] newArray(int size) {
			return new CurrentUserMode[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
}
