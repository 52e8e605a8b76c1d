package com.cn.alsalia.data;

/**
 * 课程的一期
 */
public class ClassIssueData {
	private int classID;
	private int issueID;
	private String className;
	private String issueName;

	public void setClassID(int classID) { this.classID = classID; }
	public void setIssueID(int issueID) { this.issueID = issueID; }
	public void setClassName(String className) { this.className = className; }
	public String getIssueName() { return issueName; }
	public void setIssueName(String issueName) { this.issueName = issueName; }
}
