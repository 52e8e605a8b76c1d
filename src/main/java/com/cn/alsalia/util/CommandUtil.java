/*
 * Builds request URL strings for the app's PHP command endpoint and for two external microblog
 * APIs, without making any network call itself. Each method joins the base returned by Consts.host
 * with a path, a cmd value and its query parameters, then returns the string for callers such as
 * CommonNetTools to fetch. User names, passwords and the email pass through encode; ids, the MAC
 * value and tokens are appended exactly as given. The single shared instance holds no state, so
 * its methods can be called in any order.
 */
package com.cn.alsalia.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * 命令生成工具类
 */
public class CommandUtil {

	private CommandUtil() {
	}

	/**
	 * The instance is created when SingletonHolder is first initialized, on the first call here,
	 * and JVM class initialization creates it only once.
	 */
	public static CommandUtil getInstance() {
		return SingletonHolder.cmdUtil;
	}

	static class SingletonHolder {
		static CommandUtil cmdUtil = new CommandUtil();
	}

	/**
	 * 查询卡片
	 * 
	 * @param classLocation
	 *            ：第几类别，为空时使用当前选中的类别
	 */
	public String queryCard(int ifsy, Integer classLocation) {
		// Takes the class-location overload: an Integer argument, including null, picks this
		// method, while two int arguments pick the card-ID overload below.
		StringBuilder command = new StringBuilder();
		command.append(Consts.host("http://203.0.113.10:8080") + "/test/index.php?");
		command.append("cmd=querynewcard");
		command.append("&classtotallocation=");
		// A null classLocation falls back to the shared Consts.SELECT_CLASS. For example, null
		// with SELECT_CLASS 3 gives "&classtotallocation=3".
		command.append(classLocation == null ? Consts.SELECT_CLASS
				: classLocation.intValue());

		command.append("&ifsy=" + ifsy);
		return command.toString();
	}

	/**
	 * 按卡片ID查询卡片
	 */
	public String queryCard(int ifsy, int toCardID) {
		// Java picks this overload for queryCard(0, 5), because an exact primitive match is
		// preferred over boxing to Integer.
		String cmdID = "cmd=querynewcard";
		String idParams = "&cardid=" + toCardID;
		String ifsyParams = "&ifsy=" + ifsy;
		String command = Consts.host("http://203.0.113.10:8080") + "/test/index.php?" + cmdID
				+ idParams + ifsyParams;
		return command;
	}

	/**
	 * 查询计划类型
	 */
	public String queryPlanType() {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=queryplanType";
		return url;
	}

	/**
	 * 登录
	 */
	public String login(String userName, String pwd) {
		// encode turns characters such as &, = and + in the credentials into escapes, so they
		// cannot split or add query parameters.
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=login&username="
				+ encode(userName) + "&password=" + encode(pwd);
		return url;
	}

	/**
	 * 注册
	 */
	public String register(String userName, String pwd) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=register&username="
				+ encode(userName) + "&password=" + encode(pwd);
		return url;
	}

	/**
	 * 查询用户日期差
	 */
	public String queryUserDayDiff(String userID) {
		// The user id is appended without encoding, so callers supply a value that is already
		// URL-ready.
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=queryusertime&userid="
				+ userID;
		return url;
	}

	/**
	 * 查询Footprint
	 */
	public String queryFootprint(String userID, Integer classID,
			int startLocation) {
		StringBuilder url = new StringBuilder();
		url.append(Consts.host("http://203.0.113.10:8080") + "/test/index.php?");
		url.append("cmd=queryfootprint");
		url.append("&userid=" + userID);
		// A null classID leaves the cardid parameter out of the URL entirely. Otherwise the value
		// is sent under the name cardid.
		url.append(classID == null ? "" : "&cardid=" + classID);
		url.append("&startrow=" + startLocation);
		return url.toString();
	}

	/**
	 * 查询收藏
	 */
	public String queryFavorite(String userID, int startLocation) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=queryfavorite"
				+ "&userid=" + userID + "&startrow=" + startLocation;
		return url;
	}

	/**
	 * 删除收藏card
	 */
	public String delFavoriteCard(int userID, int favoriteID) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=delfavorite"
				+ "&userid=" + userID + "&favoriteid=" + favoriteID;
		return url;
	}

	/**
	 * 查看班级信息
	 */
	public String queryClassIssue(int classID) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=queryclassissue"
				+ "&classid=" + classID;
		return url;
	}

	/**
	 * 注册临时用户
	 */
	public String tempAccount(String mac) {
		// The MAC string is appended raw. CommonNetTools passes the value from
		// CommonTools.getLocalMacAddress.
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=tempaccount"
				+ "&mac=" + mac;
		return url;
	}

	/**
	 * 临时账户转正式
	 */
	public String tempAccount2Official(String userName, String pwd,
			String userID) {
		// Sends the new encoded credentials together with the existing temporary userID, so the
		// server can attach them to that account.
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=temptoofficial&username="
				+ encode(userName) + "&password=" + encode(pwd) + "&userid=" + userID;
		return url;
	}

	/**
	 * 上传足迹
	 */
	public String uploadFootprint(String userID, int cardID) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=addfootprint"
				+ "&userid=" + userID + "&cardid=" + cardID;
		return url;
	}

	/**
	 * 添加收藏
	 */
	public String addFavorite(String userID, int cardID) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=addfavorite"
				+ "&userid=" + userID + "&cardid=" + cardID;
		return url;
	}

	/**
	 * 找回密码
	 */
	public String findPwd(String email) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=getpwd"
				+ "&username=" + encode(email);
		return url;
	}

	/**
	 * 通过腾讯获取用户信息
	 */
	public String getUserInfoFromTencentMicroblog(Context context) {
		// The app key comes from the SDK config, and the access token and open id come from
		// persisted values. Each parameter ends with "&" so they chain before the fixed
		// oauth_version and scope parameters.
		String consumerKeyParam = "oauth_consumer_key="
				+ Util.getConfig().getProperty("APP_KEY") + "&";
		String accessTokenParam = "access_token="
				+ Util.getSharePersistent(context, "ACCESS_TOKEN") + "&";
		String openIDParam = "openid=" + Util.getSharePersistent(context, "OPEN_ID")
				+ "&";
		String clientIPParam = "clientip=" + Util.getLocalIPAddress(context) + "&";

		String url = Consts.host("https://open.t.qq.com") + "/api/user/info?format=json&"
				+ consumerKeyParam + accessTokenParam + openIDParam + clientIPParam + "oauth_version=2.a&scope=all";
		return url;
	}

	/**
	 * 通过新浪获取Userid
	 */
	public String getUserIDFromSinaMicroBlog(Context context) {

		// There is no trailing "&" here because the token is the last parameter.
		String accessTokenParam = "access_token="
				+ Util.getSharePersistent(context, "SINA_ACCESS_TOKEN");
		String url = Consts.host("https://api.weibo.com") + "/2/account/get_uid.json?" + accessTokenParam;
		return url;
	}

	/**
	 * 第三方登录
	 */
	public String thirdPartyLogin(String userID, int type) {
		// Sends nocheck=1 with the external account id and type, and no password, unlike login.
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=login"
				+ "&nocheck=" + 1 + "&cooperateaccount=" + userID
				+ "&cooperatetype=" + type;
		return url;
	}

	/**
	 * 查询个人信息URL
	 */
	public String getQueryUserInfoUrl(String userID) {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=queryUserinfo&userid=" + userID;
		return url;
	}
	
	
	/**
	 * 查询系统消息
	 */
	public String getQuerySystemMessage() {
		String url = Consts.host("http://203.0.113.10:8080") + "/test/index.php?cmd=querymessage";
		return url;
	}

	/**
	 * 参数值按UTF-8做URL编码，使其中的&、=、+等字符不会改变查询串
	 */
	private static String encode(String value) {
		// UTF-8 is always available on the Java platform, so the checked exception is only
		// rethrown wrapped in an unchecked one.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
