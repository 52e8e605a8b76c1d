package com.cn.alsalia.data;

import java.io.Serializable;

/**
 * 卡片数据
 * 
 * 
 * 
 */
public class CardData implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 8233493553182153992L;

	/** cardID */
	private int cardID;

	/** content */
	private String cardContent;

	/** cardVoiceUrl */
	private String cardVoiceUrl;

	/** 内容对应的图片 */
	private String cardPicUrl;

	/** cardFavoriteUrl */
	private String cardFavoriteUrl;

	/** timeStr */
	private String cardAddedTime;

	/** classIssueID */
	private int classIssueID;

	/** classID */
	private int classID;

	/** planTypeName */
	private String planTypeName;

	/** 卡片的类型 */
	private int cardType;

	/** 卡片的版本 */
	private int cardVersion;

	/** 卡片是否免费 */
	private int cardIsFree;

	/** 卡片的总地点 */
	private int classTotalLocation;

	/**
	 * @return the cardID
	 */
	public int getCardID() {
		// This class is saved with Java serialization, so renaming or retyping fields, or changing
		// serialVersionUID, can make data saved earlier unreadable.
		return cardID;
	}

	/**
	 * @param cardID
	 *            the cardID to set
	 */
	public void setCardID(int cardID) {
		this.cardID = cardID;
	}

	/**
	 * @return the cardVoiceUrl
	 */
	public String getCardVoiceUrl() {
		return cardVoiceUrl;
	}

	/**
	 * @param cardVoiceUrl
	 *            the cardVoiceUrl to set
	 */
	public void setCardVoiceUrl(String cardVoiceUrl) {
		this.cardVoiceUrl = cardVoiceUrl;
	}

	/**
	 * @return the cardPicUrl
	 */
	public String getCardPicUrl() {
		return cardPicUrl;
	}

	/**
	 * @param cardPicUrl
	 *            the cardPicUrl to set
	 */
	public void setCardPicUrl(String cardPicUrl) {
		this.cardPicUrl = cardPicUrl;
	}

	/**
	 * @return the cardFavoriteUrl
	 */
	public String getCardFavoriteUrl() {
		return cardFavoriteUrl;
	}

	/**
	 * @param cardFavoriteUrl
	 *            the cardFavoriteUrl to set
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
	 * @param cardContent
	 *            the cardContent to set
	 */
	public void setCardContent(String cardContent) {

		// Only this setter changes its input. It removes the literal four-character text backslash
		// r backslash n, not real CR/LF characters, and inserts nothing in its place, so "A\r\nB"
		// becomes "AB". A null argument throws NullPointerException because replace is called on
		// it. Real line breaks are kept. The getter returns the stripped text.
		this.cardContent = cardContent.replace("\\r\\n", "");
	}

	/**
	 * @return the cardAddedTime
	 */
	public String getCardAddedTime() {
		return cardAddedTime;
	}

	/**
	 * @param cardAddedTime
	 *            the cardAddedTime to set
	 */
	public void setCardAddedTime(String cardAddedTime) {
		this.cardAddedTime = cardAddedTime;
	}

	/**
	 * @return the classIssueID
	 */
	public int getClassIssueID() {
		return classIssueID;
	}

	/**
	 * @param classIssueID
	 *            the classIssueID to set
	 */
	public void setClassIssueID(int classIssueID) {
		this.classIssueID = classIssueID;
	}

	/**
	 * @return the classID
	 */
	public int getClassID() {
		return classID;
	}

	/**
	 * @param classID
	 *            the classID to set
	 */
	public void setClassID(int classID) {
		this.classID = classID;
	}

	/**
	 * @return the planTypeName
	 */
	public String getPlanTypeName() {
		return planTypeName;
	}

	/**
	 * @param planTypeName
	 *            the planTypeName to set
	 */
	public void setPlanTypeName(String planTypeName) {
		this.planTypeName = planTypeName;
	}

	/**
	 * @return the cardType
	 */
	public int getCardType() {
		return cardType;
	}

	/**
	 * @param cardType
	 *            the cardType to set
	 */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	/**
	 * @return the cardVersion
	 */
	public int getCardVersion() {
		return cardVersion;
	}

	/**
	 * @param cardVersion
	 *            the cardVersion to set
	 */
	public void setCardVersion(int cardVersion) {
		this.cardVersion = cardVersion;
	}

	/**
	 * @return the cardIsFree
	 */
	public int getCardIsFree() {
		return cardIsFree;
	}

	/**
	 * @param cardIsFree
	 *            the cardIsFree to set
	 */
	public void setCardIsFree(int cardIsFree) {
		this.cardIsFree = cardIsFree;
	}

	/**
	 * @return the classTotalLocation
	 */
	public int getClassTotalLocation() {
		return classTotalLocation;
	}

	/**
	 * @param classTotalLocation
	 *            the classTotalLocation to set
	 */
	public void setClassTotalLocation(int classTotalLocation) {
		this.classTotalLocation = classTotalLocation;
	}

}
