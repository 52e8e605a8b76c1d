/*
 * Runs the network-and-storage steps for creating a temporary account and for syncing the user's
 * day count. Each step builds its URL with CommandUtil, fetches it with NetOperator.doGet, parses
 * the reply with XMLParser and writes the result through DBHelper and the shared Consts fields.
 * Both methods return null on success. On failure they return a user-facing message: the
 * network-invalid string for an empty reply, or the RetCodeException message.
 */
package com.cn.alsalia.util;

import android.content.Context;
import android.text.TextUtils;

import com.cn.alsalia.R;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.CurriculumCellStatus;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

/**
 * 公用网络操作工具
 */
public class CommonNetTools {

	private CommonNetTools() {
	}

	public static CommonNetTools getInstance() {
		return SingletonHolder.netTools;
	}

	static class SingletonHolder {
		static CommonNetTools netTools = new CommonNetTools();
	}

	/**
	 * 注册临时账户，成功返回null，失败返回错误信息
	 */
	public synchronized String registerTempAccount(Context mainActivityThreadContext, XMLParser mainActivityThreadParser) {
		// Stays null unless a step fails, which signals success to the caller.
		String message = null;
		String registerUrl = CommandUtil.getInstance().tempAccount(
				CommonTools.getLocalMacAddress(mainActivityThreadContext));
		String resultXml = NetOperator.doGet(registerUrl);
		if (TextUtils.isEmpty(resultXml)) {
			message = mainActivityThreadContext.getString(R.string.network_invalid);
		} else {
			DBHelper databaseAccess = DBHelper.getInstance(mainActivityThreadContext);
			try {
				// A null parser is replaced by a new XMLParser, so callers may pass null.
				if(mainActivityThreadParser == null){
					mainActivityThreadParser = new XMLParser();
				}
				String[] userIDAndName = mainActivityThreadParser.parseRegisterXml(resultXml);
				// Continues if either the id or the name is non-empty. If both are empty, no user
				// is stored, but the class reset below still runs.
				if (!TextUtils.isEmpty(userIDAndName[0]) || !TextUtils.isEmpty(userIDAndName[1])) {
					Consts.userData.setUserID(userIDAndName[0]);
					Consts.userData.setUserName(userIDAndName[1]);
					Consts.userData.setMode(CurrentUserMode.TEMPORARY);
					databaseAccess.insertUser2DB(Consts.userData, null);

					//查询用户信息，取得头像地址
					String url = CommandUtil.getInstance().getQueryUserInfoUrl(
							userIDAndName[0]);
					// The user-info reply gives the portrait URL, which is saved with the user
					// record.
					String resultUserInfoXml = NetOperator.doGet(url);
					String portraitUrl = mainActivityThreadParser
							.parseQueryUserInfoXml(resultUserInfoXml);
					databaseAccess.updateUserInfo(Consts.userData,
							portraitUrl);
					// A newly registered account starts with a day difference of 1.
					databaseAccess.insertUserDayDiff(1);
					
				}
			} catch (RetCodeException e) {
				message = e.getMessage();
				// Returns early, so on a server error code the class location and curriculum are
				// left unchanged.
				return message;
			} 
			
			//注册后重置班级位置并解锁当天课程
			CommonTools.resetClassLocation(1);
			databaseAccess.insertCurriculum2DB(
					Consts.userData.getUserID(), Consts.CLASS_TODAY, CurriculumCellStatus.UNLOCK.ordinal());
		}
		return message;

	}
	
    /**
     * 获取用户来过的天数
     */
	public String getAccountDayDiff(XMLParser mainActivityThreadParser,DBHelper databaseAccess,Context mainActivityThreadContext){
		String url = CommandUtil.getInstance().queryUserDayDiff(
				Consts.userData.getUserID());
		String resultXml = NetOperator.doGet(url);
		try {
			// An empty reply returns the message without touching the class location, unlike the
			// error-code path below.
			if (TextUtils.isEmpty(resultXml)) {
				return mainActivityThreadContext
						.getString(R.string.network_invalid);
			}
			if(mainActivityThreadParser == null){
				mainActivityThreadParser = new XMLParser();
			}
			mainActivityThreadParser.parseQueryDayDiffXml(resultXml, databaseAccess);
		} catch (RetCodeException e) {
			// On a server error code the class location is reset to 1, but no curriculum row is
			// written.
			CommonTools.resetClassLocation(1);
			return e.getMessage();
		} 
		databaseAccess.insertCurriculum2DB(
				Consts.userData.getUserID(), Consts.CLASS_TODAY, CurriculumCellStatus.UNLOCK.ordinal());
	
		return null;
	}

}
