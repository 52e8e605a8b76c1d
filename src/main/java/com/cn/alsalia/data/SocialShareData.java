package com.cn.alsalia.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容. type: 0 新浪微博, 1 腾讯微博, 2 微信, 3 微信朋友圈
 */
public class SocialShareData implements Parcelable {
	private int type;
	private String msg;
	private Bitmap pic;

	public SocialShareData() {
	}

	private SocialShareData(Parcel source) {
		type = source.readInt();
		msg = source.readString();
		pic = source.readParcelable(Bitmap.class.getClassLoader());
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public Bitmap getPic() { return pic; }
	public void setPic(Bitmap pic) { this.pic = pic; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(msg);
		dest.writeParcelable(pic, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SocialShareData> CREATOR = new Creator<SocialShareData>() {
		@Override
		public SocialShareData createFromParcel(Parcel source) {
			return new SocialShareData(source);
		}
		@Override
		public SocialShareData[] newArray(int size) {
			return new SocialShareData[size];
		}
	};
}
