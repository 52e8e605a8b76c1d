package com.cn.alsalia.mode;

import android.os.Parcel;
import android.os.Parcelable;

public enum LoadingStatus implements Parcelable {
	/** 加载中 */
	LODING,
	/** 已加载 */
	LOADED,
	/** 未加载 */
	UNLOADED;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
	}

	public static final Parcelable.Creator<LoadingStatus> CREATOR = new Creator<LoadingStatus>() {
		@Override
		public LoadingStatus createFromParcel(Parcel source) {
			return values()[source.readInt()];
		}
		@Override
		public LoadingStatus[] newArray(int size) {
			return new LoadingStatus[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
}
