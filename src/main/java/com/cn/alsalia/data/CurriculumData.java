/*
 * Parcelable holder for one timetable cell's state, its plan location and its grid location.
 * writeToParcel and the private Parcel constructor must handle status, location and gridLocation
 * in the same order and with the same types. A Parcel is read in sequence with no field names, so
 * any mismatch shifts values into the wrong fields.
 */
package com.cn.alsalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.cn.alsalia.mode.CurriculumCellStatus;

/**
 * 课程表中添加的数据.
 * 
 * 
 */
public class CurriculumData implements Parcelable {
	
	/** 单元格的状态*/
	private CurriculumCellStatus status;
	
	/** 计划的位置*/
	private int location;
	
	/** 表格的位置*/
	private int gridLocation;

	/**
	 * 构造.
	 */
	public CurriculumData() {
	}
	
	/**
	 * 反序列化
	 * @param source Parcel
	 */
	private CurriculumData(Parcel source) {
		// The nested status object is unpacked with its own class's loader. A null status written
		// by writeParcelable comes back as null.
		this.status = source.readParcelable(CurriculumCellStatus.class.getClassLoader());
		this.location = source.readInt();
		this.gridLocation = source.readInt();
	}
	
	/**
	 * @return status
	 */
	public CurriculumCellStatus getStatus() {
		return status;
	}

	/**
	 * @param status
	 */
	public void setStatus(CurriculumCellStatus status) {
		this.status = status;
	}

	/**
	 * @return location
	 */
	public int getLocation() {
		return location;
	}

	/**
	 * @param location
	 */
	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * @return gridLocation
	 */
	public int getGridLocation() {
		return gridLocation;
	}

	/**
	 * @param gridLocation
	 */
	public void setGridLocation(int gridLocation) {
		this.gridLocation = gridLocation;
	}

	/**
	 * 获取序列化的标示符
	 */
	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * 序列化
	 * @param dest Parcel
	 * @param flags 标示
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.status, flags);
		dest.writeInt(this.location);
		dest.writeInt(this.gridLocation);
	}

	/** 序列化方式*/
	public static final Parcelable.Creator<CurriculumData> CREATOR = new Parcelable.Creator<CurriculumData>() {

		@Override
		public CurriculumData createFromParcel(Parcel source) {
			// Android finds CREATOR by that name when it rebuilds objects, which routes
			// unparcelling to the private constructor.
			return new CurriculumData(source);
		}

		@Override
		public CurriculumData[] newArray(int size) {
			return new CurriculumData[size];
		}
	};
}
