/*
 * Stands in for the app's own server (/test/index.php, /test/upload.php and the media files) and for the Sina and
 * Tencent Weibo API paths the app calls, all on one loopback port; state in memory, seed data from /stubserver/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {

	private static final int VERSION = 1;
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	record Plan(int id, String name, String caption, int days, String added, String pic, String[] cardPics) {}
	record Card(int id, Plan plan, int day, int slot, String text) {}
	record Row(int id, int user, int card, LocalDate date) implements Serializable {}

	static class User implements Serializable {
		int id;
		String name, pwd, mac, coop, nick = "", sex = "", birth = "";
		boolean official;
		LocalDate reg = LocalDate.now();
		byte[] photo;
	}

	private final List<Plan> plans = new ArrayList<>();
	private final Map<Integer, Card> cards = new LinkedHashMap<>();
	private final List<String[]> issues = new ArrayList<>(), messages = new ArrayList<>();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final List<Row> footprints = new ArrayList<>(), favorites = new ArrayList<>();
	private final Map<String, Long> sinaUids = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private Map<String, String> lastUpload;
	private String lastShare;
	private int nextUser = 10001, nextFavorite = 1, nextShare = 1;
	private HttpServer http;
	private String base;

	private AppServer() throws IOException {
		Map<String, List<String[]>> sentences = new HashMap<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				AppServer.class.getResourceAsStream("/stubserver/data.txt"), UTF_8))) {
			for (String l; (l = r.readLine()) != null;) {
				String[] f = l.split("\\|");
				switch (f[0]) {
				case "plan" -> plans.add(new Plan(Integer.parseInt(f[1]), f[2], f[3], Integer.parseInt(f[4]), f[5], f[6],
						f[7].split(",")));
				case "card" -> sentences.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
				case "issue" -> issues.add(f);
				case "msg" -> messages.add(f);
				}
			}
		}
		for (Plan p : plans) {
			List<String[]> s = sentences.get(String.valueOf(p.id));
			for (int d = 1; d <= p.days; d++)
				for (int i = 1; i <= 3; i++) {
					String[] f = s.get(((d - 1) * 3 + i - 1) % s.size());
					int id = p.id * 1000 + d * 10 + i;
					cards.put(id, new Card(id, p, d, i, f[2] + "\n" + f[3]));
				}
		}
	}

	/** Starts a server on a free loopback port. */
	public static AppServer start() throws IOException {
		return start(null);
	}

	/** Starts with the users, footprints and favourites that save wrote to state, if that file exists. */
	@SuppressWarnings("unchecked")
	public static AppServer start(File state) throws IOException {
		AppServer s = new AppServer();
		if (state != null && state.exists())
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(state))) {
				Object[] o = (Object[]) in.readObject();
				s.users.putAll((Map<Integer, User>) o[0]);
				s.footprints.addAll((List<Row>) o[1]);
				s.favorites.addAll((List<Row>) o[2]);
				s.sinaUids.putAll((Map<String, Long>) o[3]);
				s.nextUser = (Integer) o[4];
				s.nextFavorite = (Integer) o[5];
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.http.createContext("/", s::handle);
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return base;
	}

	/** Writes the users, footprints and favourites for a later start(state). */
	public synchronized void save(File state) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(state))) {
			out.writeObject(new Object[] { users, footprints, favorites, sinaUids, nextUser, nextFavorite });
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** An official user registered daysAgo days ago, with the seed portrait; returns the user id. */
	public synchronized int addOfficialUser(String name, String password, int daysAgo) {
		User u = newUser(name);
		u.pwd = md5(password);
		u.official = true;
		u.photo = res("portrait.png");
		u.reg = LocalDate.now().minusDays(daysAgo);
		return u.id;
	}

	public synchronized void setRegistered(int userId, int daysAgo) {
		users.get(userId).reg = LocalDate.now().minusDays(daysAgo);
	}

	/** Card ids are plan*1000 + day*10 + slot (slot 1..3). */
	public synchronized void addFootprint(int userId, int cardId, int daysAgo) {
		footprints.add(new Row(0, userId, cardId, LocalDate.now().minusDays(daysAgo)));
	}

	/** Returns the favorite id. */
	public synchronized int addFavorite(int userId, int cardId, int daysAgo) {
		favorites.add(new Row(nextFavorite, userId, cardId, LocalDate.now().minusDays(daysAgo)));
		return nextFavorite++;
	}

	/** Every request URI received (path and raw query), in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** The parts of the last upload.php post as received; a file part gives its byte count. */
	public synchronized Map<String, String> lastUpload() {
		return lastUpload;
	}

	/** The text of the last Sina or Tencent share, decoded. */
	public synchronized String lastShare() {
		return lastShare;
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), query = x.getRequestURI().getRawQuery(), reply = null;
		requests.add(x.getRequestURI().toString());
		byte[] out = null;
		try {
			Map<String, String> q = new HashMap<>();
			for (String kv : query == null ? new String[0] : query.split("&"))
				if (kv.indexOf('=') > 0)
					q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
			if (path.startsWith("/media/"))
				out = media(path.split("/"));
			else if (path.equals("/test/index.php"))
				reply = command(q);
			else if (path.equals("/test/upload.php"))
				reply = upload(multipart(x));
			else
				reply = weibo(path, q, x.getRequestMethod().equals("POST") ? multipart(x) : null);
		} catch (RuntimeException e) {
			reply = path.startsWith("/test/") ? xml(-1, "请求参数错误", "") : null;
		}
		if (reply != null)
			out = reply.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", path.startsWith("/test/") ? "text/xml; charset=utf-8"
				: path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav"
				: path.endsWith(".html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null)
			x.getResponseBody().write(out);
		x.close();
	}

	private String command(Map<String, String> q) {
		User u = q.containsKey("userid") ? users.get(num(q.get("userid"))) : null;
		String name = q.getOrDefault("username", ""), pwd = q.getOrDefault("password", "");
		LocalDate today = LocalDate.now();
		switch (q.getOrDefault("cmd", "")) {
		case "tempaccount": {
			String mac = q.getOrDefault("mac", "");
			boolean known = !mac.isEmpty() && !mac.equals("null") && !mac.equals("02:00:00:00:00:00");
			User t = known ? find(v -> !v.official && mac.equals(v.mac)) : null;
			if (t == null) {
				t = newUser(null);
				t.name = "tmp_" + t.id;
				t.mac = mac;
			}
			return xml(0, "OK", "", "userid", t.id, "username", t.name);
		}
		case "queryUserinfo":
			if (u == null)
				return xml(-1, "用户不存在", "");
			return xml(0, "OK", data(Stream.of(item("nickname", u.nick, "sex", u.sex, "birthday", u.birth, "headphoto",
					photoUrl(u)))));
		case "queryusertime":
			if (u == null)
				return xml(-1, "用户不存在", "");
			return xml(0, "OK", "", "totallocation", ChronoUnit.DAYS.between(u.reg, today) + 1);
		case "register":
		case "temptoofficial": {
			if (name.isEmpty() || pwd.isEmpty())
				return xml(-1, "用户名和密码不能为空", "");
			User r = u;
			if (q.get("cmd").equals("temptoofficial")) {
				if (u == null)
					return xml(-1, "用户不存在", "");
				if (u.official)
					return name.equals(u.name) ? xml(-3, "已是正式账号", "") : xml(-1, "已是正式账号", "");
			}
			if (find(v -> name.equals(v.name)) != null)
				return xml(-1, "该邮箱已被注册", "");
			if (r == null)
				r = newUser(null);
			r.name = name;
			r.pwd = pwd;
			r.official = true;
			r.mac = null;
			return xml(0, "注册成功", "", "userid", r.id, "username", r.name);
		}
		case "login": {
			User l;
			if ("1".equals(q.get("nocheck"))) {
				String account = q.getOrDefault("cooperateaccount", ""), kind = q.getOrDefault("cooperatetype", "");
				String prefix = kind.equals("1") ? "sina_" : kind.equals("0") ? "tqq_" : null;
				if (account.isEmpty() || prefix == null)
					return xml(-1, "第三方账号无效", "");
				l = find(v -> (kind + ":" + account).equals(v.coop));
				if (l == null) {
					l = newUser(prefix + account);
					l.coop = kind + ":" + account;
					l.official = true;
				}
			} else {
				l = find(v -> v.pwd != null && name.equals(v.name) && pwd.equals(v.pwd));
				if (l == null)
					return xml(-1, "用户名或密码错误", "");
			}
			return xml(0, "登录成功", item("nickname", l.nick, "sex", l.sex, "birthday", l.birth, "headphoto",
					photoUrl(l)), "userid", l.id, "username", l.name);
		}
		case "getpwd": {
			User g = find(v -> v.pwd != null && name.equals(v.name));
			if (g == null)
				return xml(-1, "该邮箱尚未注册", "");
			String pw = String.valueOf(100000 + new Random().nextInt(900000));
			g.pwd = md5(pw);
			// The new password is only printed to standard output here, although the reply says it
			// was sent to the mailbox.
			System.out.println("stubserver outbox: to " + g.name + ": 新密码 " + pw);
			return xml(0, "新密码已发送到您的邮箱", "");
		}
		case "queryplanType":
			return xml(0, "OK", data(plans.stream().map(p -> item("plantypeid", p.id, "plantypeName", p.name,
					"plantypeCaption", p.caption, "classtotallocation", p.days, "plantypepicurl",
					base + "/media/class/" + p.id + ".png"))));
		case "querynewcard":
			if (q.containsKey("cardid")) {
				Card c = cards.get(num(q.get("cardid")));
				return c == null ? xml(-1, "卡片不存在", "") : xml(0, "OK", data(Stream.of(card(c))));
			}
			int day = num(q.get("classtotallocation"));
			return xml(0, "OK", data(cards.values().stream().filter(c -> c.day == day).map(this::card)));
		case "queryclassissue":
			return xml(0, "OK", data(issues.stream().filter(i -> i[1].equals(q.get("classid"))).map(i -> item("classid",
					i[1], "issueid", i[2], "classname", plans.stream().filter(p -> i[1].equals("" + p.id)).findFirst()
							.map(Plan::name).orElse(""), "issuename", i[3]))));
		case "addfootprint":
		case "addfavorite": {
			Card c = cards.get(num(q.get("cardid")));
			if (u == null || c == null)
				return xml(-1, "用户或卡片不存在", "");
			boolean foot = q.get("cmd").equals("addfootprint");
			List<Row> rows = foot ? footprints : favorites;
			if (rows.stream().anyMatch(r -> r.user == u.id && r.card == c.id && (!foot || r.date.equals(today))))
				return xml(-3, foot ? "今天已学过这张卡片" : "已经收藏过了", "");
			rows.add(new Row(foot ? 0 : nextFavorite++, u.id, c.id, today));
			return xml(0, "OK", "");
		}
		case "queryfootprint": {
			if (u == null)
				return xml(-1, "用户不存在", "");
			List<Row> mine = footprints.stream().filter(r -> r.user == u.id)
					.sorted(Comparator.comparing(Row::date).reversed()).toList();
			List<LocalDate> days = mine.stream().map(Row::date).distinct().skip(5L * num(q.get("startrow"))).limit(5)
					.toList();
			return xml(0, "OK", data(mine.stream().filter(r -> days.contains(r.date)).map(r -> item("cardid", r.card,
					"cardcontext", cards.get(r.card).text, "footprintaddtime", r.date))));
		}
		case "queryfavorite":
			if (u == null)
				return xml(-1, "用户不存在", "");
			return xml(0, "OK", data(favorites.stream().filter(r -> r.user == u.id)
					.sorted(Comparator.comparing(Row::date).thenComparing(Row::id).reversed())
					.skip(10L * num(q.get("startrow"))).limit(10).map(r -> {
						Card c = cards.get(r.card);
						return item("favoriteid", r.id, "cardid", r.card, "userid", r.user, "favoriteaddtime", r.date,
								"cardthumbnailurl", mediaUrl("img", c, ".png"), "cardfavoriteurl",
								mediaUrl("fav", c, ".png"), "cardcontext", c.text);
					})));
		case "delfavorite": {
			int id = num(q.get("favoriteid"));
			return favorites.removeIf(r -> r.id == id && u != null && r.user == u.id) ? xml(0, "删除成功", "")
					: xml(-1, "收藏不存在", "");
		}
		case "querymessage":
			return xml(0, "OK", data(messages.stream().map(m -> item("messageid", m[1], "messagetitle", m[2],
					"messageurl", base + "/media/msg/" + m[1] + ".html", "messagedownloadurl", ""))));
		default:
			return xml(-1, "未知命令", "");
		}
	}

	private String upload(Map<String, byte[]> parts) {
		lastUpload = new LinkedHashMap<>();
		parts.forEach((k, v) -> lastUpload.put(k, k.equals("files[0]") ? v.length + " bytes" : new String(v, UTF_8)));
		User u = users.get(num(lastUpload.get("userid")));
		String cmd = lastUpload.get("cmd"), sex = lastUpload.get("sex");
		byte[] file = parts.get("files[0]");
		if (u == null)
			return xml(-1, "用户不存在", "");
		if ("updateuserinfo_ext".equals(cmd)) {
			sex = sex == null ? null : URLDecoder.decode(sex, UTF_8);
			if (sex != null && !sex.equals("男") && !sex.equals("女"))
				return xml(-1, "性别无效", "");
			if (sex != null)
				u.sex = sex;
			if (lastUpload.containsKey("nickname"))
				u.nick = URLDecoder.decode(lastUpload.get("nickname"), UTF_8);
			if (lastUpload.containsKey("birthday"))
				u.birth = lastUpload.get("birthday");
		} else if (!"updateheadphoto".equals(cmd))
			return xml(-1, "未知命令", "");
		else if (file == null)
			return xml(-1, "请选择头像", "");
		if (file != null)
			u.photo = file;
		return xml(0, "操作成功", "", "userheadphoto", photoUrl(u));
	}

	private String weibo(String path, Map<String, String> q, Map<String, byte[]> parts) {
		Map<String, String> f = new HashMap<>(q);
		if (parts != null)
			parts.forEach((k, v) -> f.put(k, new String(v, UTF_8)));
		String token = f.getOrDefault("access_token", "");
		switch (path) {
		case "/2/account/get_uid.json":
			if (token.isEmpty())
				return "{\"error\":\"invalid_access_token\",\"error_code\":21332}";
			return "{\"uid\":" + sinaUids.computeIfAbsent(token, t -> 1000000001L + sinaUids.size()) + "}";
		case "/2/statuses/upload.json":
			if (token.isEmpty() || !f.containsKey("pic"))
				return "{\"error\":\"invalid_access_token or no pic\",\"error_code\":21332}";
			lastShare = URLDecoder.decode(f.get("status"), UTF_8);
			return "{\"id\":" + nextShare++ + "}";
		case "/api/user/info":
			if (token.isEmpty() || f.getOrDefault("openid", "").isEmpty())
				return "{\"ret\":3,\"msg\":\"invalid token\"}";
			return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"name\":\"qq_" + f.get("openid") + "\"}}";
		case "/api/t/add_pic":
			if (token.isEmpty() || f.getOrDefault("openid", "").isEmpty() || !f.containsKey("pic"))
				return "{\"ret\":3,\"error_code\":3,\"msg\":\"invalid token or no pic\"}";
			lastShare = f.get("content");
			return "{\"ret\":0,\"error_code\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + nextShare++ + "\"}}";
		default:
			return null;
		}
	}

	/** The parts of a multipart/form-data body, by field name. */
	private static Map<String, byte[]> multipart(HttpExchange x) throws IOException {
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		String s = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<>();
		for (int i = s.indexOf(b), next; i >= 0 && !s.startsWith("--", i + b.length()); i = next) {
			next = s.indexOf(b, i + b.length());
			String part = s.substring(i + b.length() + 2, next - 2);
			int h = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(part.substring(0, h));
			if (m.find())
				parts.put(m.group(1), part.substring(h + 4).getBytes(ISO_8859_1));
		}
		return parts;
	}

	private byte[] media(String[] p) {
		int id = num(p[3].replaceAll("\\D.*", ""));
		Card c = cards.get(id);
		switch (p[2]) {
		case "img":
		case "fav":
			return c == null ? null : res(c.plan.cardPics[c.slot - 1]);
		case "voice":
			return c == null ? null : res("voice.wav");
		case "class":
			return plans.stream().filter(v -> v.id == id).findFirst().map(v -> res(v.pic)).orElse(null);
		case "head":
			return users.containsKey(id) ? users.get(id).photo : null;
		case "msg":
			return messages.stream().filter(m -> m[1].equals("" + id)).findFirst().map(m -> ("<html><head><meta "
					+ "charset=\"utf-8\"></head><body><h1>" + esc(m[2]) + "</h1></body></html>").getBytes(UTF_8))
					.orElse(null);
		default:
			return null;
		}
	}

	private String card(Card c) {
		return item("cardid", c.id, "cardvoiceurl", mediaUrl("voice", c, ".wav"), "cardthumbnailurl",
				mediaUrl("img", c, ".png"), "cardfavoriteurl", mediaUrl("fav", c, ".png"), "cardcontext", c.text,
				"cardaddtime", c.plan.added, "cardisfree", 1, "planid", c.plan.id, "plantypename", c.plan.name,
				"cardtype", 1, "cardversion", VERSION, "classtotallocation", c.day);
	}

	private String mediaUrl(String kind, Card c, String ext) {
		return base + "/media/" + kind + "/" + c.id + "_v" + VERSION + ext;
	}

	private String photoUrl(User u) {
		return u.photo == null ? "" : base + "/media/head/" + u.id + ".png";
	}

	private User newUser(String name) {
		User u = new User();
		u.id = nextUser++;
		u.name = name;
		users.put(u.id, u);
		return u;
	}

	private User find(Predicate<User> p) {
		return users.values().stream().filter(p).findFirst().orElse(null);
	}

	private static int num(String s) {
		return s == null ? 0 : Integer.parseInt(s.trim());
	}

	private static byte[] res(String name) {
		try {
			return AppServer.class.getResourceAsStream("/stubserver/" + name).readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/** One-line reply: ret (with extra attributes) then body. */
	private static String xml(int code, String msg, String body, Object... attrs) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><ret" + attrs("retcode", code, "retmsg", msg)
				+ attrs(attrs) + "/>" + body + "</response>";
	}

	private static String data(Stream<String> items) {
		return "<data>" + items.collect(Collectors.joining()) + "</data>";
	}

	private static String item(Object... kv) {
		return "<item" + attrs(kv) + "/>";
	}

	private static String attrs(Object... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;").replace("\n", "&#10;");
	}
}
