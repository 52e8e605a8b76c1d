/*
 * Parcelable record of a course, holding its id, name, type caption, total class count and picture
 * address. The values travel in a fixed order: classID, className, planTypeCaption, totalClass,
 * classPicUrl. writeToParcel and the private constructor must keep that same order and the same
 * types, or each value lands in the wrong field. The public no-argument constructor leaves the
 * ints at 0 and the strings null until the setters run.
 */
package com.cn.alsalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人计划类.
 * 
 * 
 */
public class PlanData implements Parcelable {

	/** 课程的ID*/
	private int classID;
	
	/** 课程的名称*/
	private String className;
	
	/** 课程的类型*/
	private String planTypeCaption;
	
	/** 课程的总课时*/
	private int totalClass;
	
	/** 课程的图片*/
	private String classPicUrl;

	/**
	 * 反序列化.
	 * 
	 * @param source
	 *            Parcel
	 */
	private PlanData(Parcel source) {
		// These reads mirror writeToParcel one for one. String fields written as null come back
		// null.
		this.classID = source.readInt();
		this.className = source.readString();
		this.planTypeCaption = source.readString();
		this.totalClass = source.readInt();
		this.classPicUrl = source.readString();
	}

	/**
	 * 构造.
	 */
	public PlanData() {

	}

	/**
	 * @return classID
	 */
	public int getClassID() {
		return classID;
	}

	/**
	 * @param classID
	 */
	public void setClassID(int classID) {
		this.classID = classID;
	}

	/**
	 * @return className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return planTypeCaption
	 */
	public String getPlanTypeCaption() {
		return planTypeCaption;
	}

	/**
	 * @param planTypeCaption
	 */
	public void setPlanTypeCaption(String planTypeCaption) {
		this.planTypeCaption = planTypeCaption;
	}

	/**
	 * @return totalClass
	 */
	public int getTotalClass() {
		return totalClass;
	}

	/**
	 * @param totalClass
	 */
	public void setTotalClass(int totalClass) {
		this.totalClass = totalClass;
	}

	/**
	 * @return classPicUrl
	 */
	public String getClassPicUrl() {
		return classPicUrl;
	}

	/**
	 * @param classPicUrl
	 */
	public void setClassPicUrl(String classPicUrl) {
		this.classPicUrl = classPicUrl;
	}

	/**
	 * 序列化说明.
	 * 
	 * @return 0
	 */
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors or other special objects.
		return 0;
	}

	/**
	 * 序列化.
	 * 
	 * @param dest
	 *            Parcel
	 * @param flags
	 *            标记
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding a field means adding a write here and a matching read in the constructor at the
		// same position.
		dest.writeInt(this.classID);
		dest.writeString(this.className);
		dest.writeString(this.planTypeCaption);
		dest.writeInt(this.totalClass);
		dest.writeString(this.classPicUrl);
	}

	/** 序列化 */
	public static final Parcelable.Creator<PlanData> CREATOR = new Parcelable.Creator<PlanData>() {

		@Override
		public PlanData createFromParcel(Parcel source) {
			// Android looks up this public static CREATOR field when it rebuilds a PlanData from a
			// Parcel.
			return new PlanData(source);
		}

		@Override
		public PlanData[] newArray(int size) {
			// Returns an array of the given size with every slot null. The framework fills it when
			// it unparcels typed arrays.
			return new PlanData[size];
		}
	};
}
