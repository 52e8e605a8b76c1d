package com.cn.alsalia.data;

/**
 * 系统消息
 */
public class SystemMessageData {
	private int messageID;
	private String messageTitle;
	private String messageUrl;
	private String messageDownloadUrl;
	/** 新消息默认未读 */
	private boolean readed;

	public int getMessageID() { return messageID; }
	public void setMessageID(int messageID) { this.messageID = messageID; }
	public String getMessageTitle() { return messageTitle; }
	public void setMessageTitle(String messageTitle) { this.messageTitle = messageTitle; }
	public String getMessageUrl() { return messageUrl; }
	public void setMessageUrl(String messageUrl) { this.messageUrl = messageUrl; }
	public String getMessageDownloadUrl() { return messageDownloadUrl; }
	public void setMessageDownloadUrl(String messageDownloadUrl) { this.messageDownloadUrl = messageDownloadUrl; }
	public boolean isReaded() { return readed; }
	public void setReaded(boolean readed) { this.readed = readed; }
}
