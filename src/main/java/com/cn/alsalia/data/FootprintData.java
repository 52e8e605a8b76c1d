package com.cn.alsalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的足迹的数据结构封装类.
 * 
 * 
 */
public class FootprintData implements Parcelable {

	/** 我看过卡片的ID集合*/
	private ArrayList<Integer> cardIDList;
	
	/** 我看过卡片的时间值*/
	private String footprintAddtime;
	
	/** 我看过卡片的内容*/
	private ArrayList<String> contentList;
	
	/** 查看模式（默认是0）*/
	private int mode = 0;

	/**
	 * @return the cardIDList
	 */
	public List<Integer> getCardIDList() {
		// This returns the stored list itself, not a copy, so a caller that changes it changes
		// this object.
		return cardIDList;
	}

	/**
	 * @param cardIDList the cardIDList to set
	 */
	public void setCardIDList(ArrayList<Integer> cardIDList) {
		this.cardIDList = cardIDList;
	}

	/**
	 * @return the footprintAddtime
	 */
	public String getFootprintAddtime() {
		return footprintAddtime;
	}

	/**
	 * @param footprintAddtime the footprintAddtime to set
	 */
	public void setFootprintAddtime(String footprintAddtime) {
		this.footprintAddtime = footprintAddtime;
	}

	/**
	 * @return the contentList
	 */
	public List<String> getContentList() {
		return contentList;
	}

	/**
	 * @param contentList the contentList to set
	 */
	public void setContentList(ArrayList<String> contentList) {
		this.contentList = contentList;
	}

	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * 生成FootprintData实例.
	 */
	public FootprintData() {
		
	}
	
	/**
	 * 反序列化.
	 * @param source Parcel
	 */
	private FootprintData(Parcel source) {
		// Lists are read back in the order written: ids, time, contents, mode. A null list written
		// by writeList comes back as null.
		this.cardIDList = source.readArrayList(Integer.class.getClassLoader());
		this.footprintAddtime = source.readString();
		this.contentList = source.readArrayList(String.class.getClassLoader());
		this.mode = source.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList records each element with its type, so the lists should hold only Integer and
		// String values.
		dest.writeList(this.cardIDList);
		dest.writeString(this.footprintAddtime);
		dest.writeList(this.contentList);
		dest.writeInt(this.mode);
	}

	/** 数据结构化*/
	public static final Parcelable.Creator<FootprintData> CREATOR = new Parcelable.Creator<FootprintData>() {

		@Override
		public FootprintData createFromParcel(Parcel source) {
			return new FootprintData(source);
		}

		@Override
		public FootprintData[] newArray(int size) {
			return new FootprintData[size];
		}
		
	};
	
}
