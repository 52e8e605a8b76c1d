/*
 * States of a curriculum cell, Parcelable by ordinal, plus a lookup from int to constant.
 */
package com.cn.alsalia.mode;

import android.os.Parcel;
import android.os.Parcelable;

public enum CurriculumCellStatus implements Parcelable{
	/**
	 * 当前课程
	 */
	CURRENT,
	/**
	 * 尚未解锁的课程
	 */
	LOCK,
	/**
	 * 已解锁的课程
	 */
	UNLOCK;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());  
	}
	public  static final Parcelable.Creator<CurriculumCellStatus> CREATOR = new Creator<CurriculumCellStatus>() {				
		@Override
		public CurriculumCellStatus createFromParcel(Parcel source) {
			// Indexing values() throws on an out-of-range int, unlike ordinal2Enum.
			return values()[source.readInt()];
		}
		@Override
		public CurriculumCellStatus[] newArray(int size) {
			return new CurriculumCellStatus[size];
		}
	};
	/**
	 * Maps 0, 1 and 2, in declaration order, to CURRENT, LOCK and UNLOCK. Any other int, such as 3
	 * or -1, yields null, so callers must handle null.
	 */
	public static CurriculumCellStatus ordinal2Enum(int ordinal){
		switch(ordinal){
			case 0:
				return CURRENT;
			case 1:
				return LOCK;
			case 2:
				return UNLOCK;
			default:
				return null;
		}
	}
}
