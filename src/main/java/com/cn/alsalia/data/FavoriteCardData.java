package com.cn.alsalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我收藏的卡片结构封装类. 
 *
 */
public class FavoriteCardData implements Parcelable{
	
	/** 卡片的ID */
	private int cardID;
	
	/** 收藏的ID */
	private int favoriteID;
	
	/** 收藏的时间 */
	private String favoriteAddTime;
	
	/** 用户的ID */
	private int userID;
	
	/** 卡片的缩略图路径*/
	private String cardThumbnailUrl;
	
	/** 图片的路径*/
	private String cardFavoriteUrl;
	
	/** 卡片的内容*/
	private String cardContent;
	
	/** 查看模式（默认是0）*/
	private int mode = 0;

	/**
	 * @return the cardID
	 */
	public int getCardID() {
		return cardID;
	}

	/**
	 * @param cardID the cardID to set
	 */
	public void setCardID(int cardID) {
		this.cardID = cardID;
	}

	/**
	 * @return the favoriteID
	 */
	public int getFavoriteID() {
		return favoriteID;
	}

	/**
	 * @param favoriteID the favoriteID to set
	 */
	public void setFavoriteID(int favoriteID) {
		this.favoriteID = favoriteID;
	}

	/**
	 * @return the favoriteAddTime
	 */
	public String getFavoriteAddTime() {
		return favoriteAddTime;
	}

	/**
	 * @param favoriteAddTime the favoriteAddTime to set
	 */
	public void setFavoriteAddTime(String favoriteAddTime) {
		this.favoriteAddTime = favoriteAddTime;
	}

	/**
	 * @return the userID
	 */
	public int getUserID() {
		return userID;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * @return the cardThumbnailUrl
	 */
	public String getCardThumbnailUrl() {
		return cardThumbnailUrl;
	}

	/**
	 * @param cardThumbnailUrl the cardThumbnailUrl to set
	 */
	public void setCardThumbnailUrl(String cardThumbnailUrl) {
		this.cardThumbnailUrl = cardThumbnailUrl;
	}

	/**
	 * @return the cardFavoriteUrl
	 */
	public String getCardFavoriteUrl() {
		return cardFavoriteUrl;
	}

	/**
	 * @param cardFavoriteUrl the cardFavoriteUrl to set
	 */
	public void setCardFavoriteUrl(String cardFavoriteUrl) {
		this.cardFavoriteUrl = cardFavoriteUrl;
	}

	/**
	 * @return the cardContent
	 */
	public String getCardContent() {
		return cardContent;
	}

	/**
	 * @param cardContent the cardContent to set
	 */
	public void setCardContent(String cardContent) {
		this.cardContent = cardContent;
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
	 * With this constructor, the ints start at 0, the strings at null, and mode at 0, until
	 * setters run.
	 */
	public FavoriteCardData() {
		
	}
	
	/**
	 * 构造函数
	 * @param source Parcel
	 */
	private FavoriteCardData(Parcel source) {
		// The eight fields are read in the exact order writeToParcel writes them. Any reordering
		// shifts every later value, and a string read in an int's place corrupts the object.
		this.cardID = source.readInt();
		this.favoriteID = source.readInt();
		this.favoriteAddTime = source.readString();
		this.userID = source.readInt();
		this.cardThumbnailUrl = source.readString();
		this.cardFavoriteUrl = source.readString();
		this.cardContent = source.readString();
		// The mode is also sent through the parcel, so a value set before sending survives.
		// Without it, the receiver would fall back to the default 0.
		this.mode = source.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as null and restored as null, not as empty strings.
		dest.writeInt(this.cardID);
		dest.writeInt(this.favoriteID);
		dest.writeString(this.favoriteAddTime);
		dest.writeInt(this.userID);
		dest.writeString(this.cardThumbnailUrl);
		dest.writeString(this.cardFavoriteUrl);
		dest.writeString(this.cardContent);
		dest.writeInt(this.mode);
	}

	/** 数据结构化*/
	public static final Parcelable.Creator<FavoriteCardData> CREATOR = new Parcelable.Creator<FavoriteCardData>() {

		@Override
		public FavoriteCardData[] newArray(int size) {
			return new FavoriteCardData[size];
		}

		@Override
		public FavoriteCardData createFromParcel(Parcel source) {
			return new FavoriteCardData(source);
		}
	};
	
	
}
