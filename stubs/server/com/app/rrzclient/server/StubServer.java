/*
 * Stand-in for the app's backend server, which can't be had: com.sun.net.httpserver with an
 * in-memory store, empty at start (users, tokens, verification codes printed on the console in
 * place of SMS/e-mail, debts, favourites, grabs, appointments, purchase intents, clue records, images).
 * POST /api/<name> with a JSON body carrying "user_id" and "token" -> {"status":"200","msg":"…","data":…};
 * any other status is a refusal with its message. GET /page/<name>: the WebView pages (Pages);
 * GET /files/<name>: uploaded images; GET /download/<name>: the APK the version check offers.
 * Run: java -cp <test classes>:<android-all jar> com.app.rrzclient.server.StubServer [port] [--apk file version]
 */
package com.app.rrzclient.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

public class StubServer {
	static final int PAGE_SIZE = 10;
	static final String[] USER_FIELDS = { "id", "token", "type", "phone", "email", "nick", "face_uri", "auth", "im_usr", "im_pwd",
			"name", "gender", "nation", "id_number", "identify_front_uri", "lawyer_firm", "lawyer_firm_province", "lawyer_firm_city",
			"lawyer_firm_district", "lawyer_detail_address", "lawyer_code", "corporation_real_name", "corporation_identify_num",
			"corporation_organization_num", "finder_phone", "create_time" };

	// The store, shared by every request; all access holds the class lock.
	static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	static final Map<String, JSONObject> debts = new LinkedHashMap<String, JSONObject>();
	static final Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
	static final List<JSONObject> intents = new ArrayList<JSONObject>();
	static final Set<String> favourites = new HashSet<String>();
	static final Map<String, String> codes = new HashMap<String, String>();
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	static File apkFile;
	static String apkVersion;
	private static int seq;
	private static long lastStamp;
	private static final SecureRandom random = new SecureRandom();

	private final HttpServer http;
	private final ExecutorService pool;

	private StubServer(HttpServer http, ExecutorService pool) {
		this.http = http;
		this.pool = pool;
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free one) with an empty store. */
	public static StubServer start(int port) throws IOException {
		reset();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", StubServer::handle);
		http.start();
		return new StubServer(http, pool);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's "rrzclient.server" setting should hold. */
	public String getBase() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Empties the store and withdraws any offered update; ids go on rising, as the IM stand-in keeps its accounts. */
	public static synchronized void reset() {
		for (Map<?, ?> m : Arrays.asList(users, debts, records, codes, files)) {
			m.clear();
		}
		intents.clear();
		favourites.clear();
		apkFile = null;
		apkVersion = null;
	}

	/** From now on the version check offers this version, downloaded from this file. */
	public static synchronized void offerUpdate(String version, File apk) {
		apkVersion = version;
		apkFile = apk;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code sent to a phone or e-mail, as printed on the console. */
	public static synchronized String codeFor(String terminal) {
		return codes.get(terminal);
	}

	/** A stored field of the user with this phone or e-mail, as the app last sent it. */
	public static synchronized String userField(String phoneOrEmail, String key) {
		JSONObject u = userBy(phoneOrEmail);
		return u == null ? null : u.optString(key);
	}

	public static void main(String[] args) throws Exception {
		int port = 8080;
		String apk = System.getProperty("rrzclient.apk"), version = System.getProperty("rrzclient.apk.version");
		for (int i = 0; i < args.length; i++) {
			if ("--apk".equals(args[i]) && i + 2 < args.length) {
				apk = args[++i];
				version = args[++i];
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		StubServer server = start(port);
		if (apk != null && version != null) {
			offerUpdate(version, new File(apk));
		}
		System.out.println("stand-in server on " + server.getBase() + (apk != null ? " offering version " + version : ""));
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
		String type = "text/html; charset=utf-8";
		byte[] body = null;
		int code = 200;
		try {
			String in = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			synchronized (StubServer.class) {
				if (path.startsWith("/api/")) {
					type = "application/json; charset=utf-8";
					body = api(path.substring(5), in, base).getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/page/")) {
					String html = Pages.render(path.substring(6), query(ex.getRequestURI().getRawQuery()));
					body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/files/")) {
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
					body = files.get(path.substring(7));
				} else if (path.startsWith("/download/") && apkFile != null && path.substring(10).equals(apkFile.getName())) {
					type = "application/vnd.android.package-archive";
					body = readAll(new FileInputStream(apkFile));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		if (body == null) {
			code = code == 200 ? 404 : code;
			type = "text/plain; charset=utf-8";
			body = (code == 404 ? "not found" : "server error").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	// ---------------------------------------------------------------- API

	static class Refusal extends RuntimeException {
		final String status;

		Refusal(String status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** The reply to POST /api/name: the endpoint's answer or a refusal. */
	private static String api(String name, String body, String base) throws Exception {
		JSONObject res;
		try {
			res = endpoint(name, body.isEmpty() ? new JSONObject() : new JSONObject(body), base);
		} catch (Refusal r) {
			res = reply(r.status, r.getMessage(), new JSONObject());
		} catch (org.json.JSONException e) {
			res = reply("400", "请求格式不正确", new JSONObject());
		}
		System.out.println("[server] /api/" + name + " -> " + res.optString("status") + " " + res.optString("msg"));
		return res.toString();
	}

	private static JSONObject endpoint(String name, JSONObject j, String base) throws Exception {
		switch (name) {
		case "guest_login": return guestLogin(j);
		case "auto_login": return ok("登录成功", out(me(j)));
		case "login": return login(j);
		case "register": return register(j);
		case "reset_password": return resetPassword(j);
		case "modify_password": return modifyPassword(j);
		case "send_verify_code": return sendCode(j);
		case "user_info": return ok("获取成功", out(me(j)));
		case "update_user_info": return updateUser(j);
		case "realname_person": return realName(j, false);
		case "realname_company": return realName(j, true);
		case "check_version": return checkVersion(base);
		case "upload_image": return upload(j, base);
		case "publish_reward": return publish(j, "2");
		case "publish_entrust": return publish(j, "1");
		case "publish_debt": return publish(j, "3");
		case "order_list": return debtPage(j, (id, d) -> true);
		case "search_order_list": return searchList(j);
		case "my_order_list": return debtPage(j, (id, d) -> id.equals(d.optString("grab_user_id")));
		case "published_list": return debtPage(j, (id, d) -> id.equals(d.optString("publish_user_id")));
		case "favourite_list": return debtPage(j, (id, d) -> favourites.contains(id + "/" + d.optString("debt_id")));
		case "appointed_list": // pending appointments only
			return debtPage(j, (id, d) -> id.equals(d.optString("appoint_user_id")) && "0".equals(d.optString("appoint_status")));
		case "add_favourite": return favourite(j, true);
		case "cancel_favourite": return favourite(j, false);
		case "grab_order": return grab(j);
		case "update_appoint_debt": return updateAppoint(j);
		case "purchase_intent": return purchaseIntent(j);
		case "provide_clue": return provideClue(j);
		case "contract_content_commit": return clueStep(j, "0");
		case "accept_clue": return clueStep(j, "1");
		case "pay_reward": return clueStep(j, "2");
		case "confirm_receipt": return clueStep(j, "3");
		case "evaluate": return clueStep(j, "4");
		case "change_commission": return changeCommission(j);
		case "debt_record_list": return recordList(j);
		case "clue_list": return clueList(j);
		case "clue_detail": return clueDetail(j);
		default: throw new Refusal("404", "接口不存在");
		}
	}

	static void refuseIf(boolean refused, String msg) {
		if (refused) {
			throw refuse(msg);
		}
	}

	static Refusal refuse(String msg) {
		return new Refusal("400", msg);
	}

	static JSONObject ok(String msg, Object data) throws Exception {
		return reply("200", msg, data);
	}

	static JSONObject reply(String status, String msg, Object data) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg).put("data", data);
	}

	/** The trimmed value of a field the request must carry. */
	static String need(JSONObject j, String key, String label) {
		String v = j.optString(key, "").trim();
		refuseIf(v.isEmpty() || "null".equals(v), label + "不能为空");
		return v;
	}

	static BigDecimal number(JSONObject j, String key, String label) {
		try {
			return new BigDecimal(need(j, key, label));
		} catch (NumberFormatException e) {
			throw refuse(label + "格式不正确");
		}
	}

	/** The user the request's user_id and token name. */
	static JSONObject me(JSONObject j) {
		JSONObject u = users.get(j.optString("user_id"));
		if (u == null || j.optString("token").isEmpty() || !j.optString("token").equals(u.optString("token"))) {
			throw new Refusal("401", "登录已过期，请重新登录");
		}
		return u;
	}

	/** As me, but a guest is refused. */
	static JSONObject member(JSONObject j) {
		JSONObject u = me(j);
		if ("4".equals(u.optString("type"))) {
			throw new Refusal("401", "请先登录");
		}
		return u;
	}

	static JSONObject userBy(String phoneOrEmail) {
		for (JSONObject u : users.values()) {
			if (!"4".equals(u.optString("type"))
					&& (phoneOrEmail.equals(u.optString("phone")) || phoneOrEmail.equals(u.optString("email")))) {
				return u;
			}
		}
		return null;
	}

	static JSONObject out(JSONObject u) throws Exception {
		JSONObject o = new JSONObject(u.toString());
		o.remove("password");
		return o;
	}

	static synchronized String next() {
		return String.valueOf(++seq);
	}

	/** Strictly increasing times, so that last_time paging never skips a row. */
	static String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastStamp));
	}

	static void checkCode(String terminal, String code) {
		refuseIf(!code.equals(codes.get(terminal)), "验证码错误");
		codes.remove(terminal);
	}

	static String phone(JSONObject j, String key) {
		String p = need(j, key, "手机号");
		refuseIf(!p.matches("1\\d{10}"), "手机号格式不正确");
		return p;
	}

	// ---------------------------------------------------------------- users

	static JSONObject newUser(String type, String phone, String nick) throws Exception {
		JSONObject u = new JSONObject();
		for (String f : USER_FIELDS) {
			u.put(f, "");
		}
		String id = next(); // also the IM account: the screens open a chat by the other user's id
		u.put("id", id).put("token", UUID.randomUUID().toString().replace("-", "")).put("type", type).put("phone", phone)
				.put("nick", nick).put("auth", "0").put("im_usr", id)
				.put("im_pwd", Long.toHexString(random.nextLong())).put("create_time", stamp());
		users.put(id, u);
		return u;
	}

	static JSONObject guestLogin(JSONObject j) throws Exception {
		JSONObject u = users.get(j.optString("user_id"));
		if (u == null || !"4".equals(u.optString("type")) || !j.optString("token").equals(u.optString("token"))) {
			u = newUser("4", "", "游客");
			u.put("nick", "游客" + u.optString("id"));
		}
		return ok("登录成功", out(u));
	}

	static JSONObject login(JSONObject j) throws Exception {
		String phone = need(j, "phone", "手机号"), password = need(j, "password", "密码");
		JSONObject u = userBy(phone);
		refuseIf(u == null, "该用户不存在");
		refuseIf(!password.equals(u.optString("password")), "密码错误");
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		return ok("登录成功", out(u));
	}

	static JSONObject register(JSONObject j) throws Exception {
		String phone = phone(j, "phone"), code = need(j, "code", "验证码"), password = need(j, "password", "密码");
		String type = need(j, "type", "用户类型"), nick = need(j, "nick", "昵称");
		refuseIf(!"2".equals(type) && !"3".equals(type), "用户类型不正确");
		refuseIf(userBy(phone) != null, "该手机号已注册");
		checkCode(phone, code);
		JSONObject u = newUser(type, phone, nick);
		u.put("password", password).put("finder_phone", j.optString("finder_phone"));
		return ok("注册成功", out(u));
	}

	static JSONObject resetPassword(JSONObject j) throws Exception {
		String name = need(j, "username", "手机号或邮箱"), code = need(j, "code", "验证码"), password = need(j, "password", "密码");
		JSONObject u = userBy(name);
		refuseIf(u == null, "该用户不存在");
		checkCode(name, code);
		u.put("password", password);
		return ok("密码重置成功", out(u));
	}

	static JSONObject modifyPassword(JSONObject j) throws Exception {
		JSONObject u = member(j);
		String old = need(j, "old_password", "原密码"), password = need(j, "password", "新密码");
		refuseIf(!old.equals(u.optString("password")), "原密码错误");
		u.put("password", password);
		return ok("密码修改成功", out(u));
	}

	static JSONObject sendCode(JSONObject j) throws Exception {
		String terminal = need(j, "terminal", "手机号或邮箱");
		refuseIf(!terminal.matches("1\\d{10}") && !terminal.contains("@"), "手机号或邮箱格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(terminal, code);
		System.out.println("[SMS] " + terminal + " code " + code);
		return ok("验证码已发送", new JSONObject().put("terminal", terminal));
	}

	static JSONObject updateUser(JSONObject j) throws Exception {
		JSONObject u = member(j);
		String flg = need(j, "update_flg", "修改类型");
		if ("1".equals(flg)) {
			u.put("face_uri", need(j, "face_uri", "头像"));
		} else if ("4".equals(flg) || "5".equals(flg)) { // new phone or e-mail, with the code sent to it
			boolean mobile = "4".equals(flg);
			String terminal = mobile ? phone(j, "mobile") : need(j, "email", "邮箱"), code = need(j, "code", "验证码");
			refuseIf(!mobile && !terminal.contains("@"), "邮箱格式不正确");
			JSONObject other = userBy(terminal);
			refuseIf(other != null && other != u, mobile ? "该手机号已被注册" : "该邮箱已被绑定");
			checkCode(terminal, code);
			u.put(mobile ? "phone" : "email", terminal);
		} else if ("6".equals(flg)) {
			u.put("nick", need(j, "nick", "昵称"));
		} else {
			throw refuse("修改类型不正确");
		}
		return ok("修改成功", out(u));
	}

	/** Real-name data of a person or a company; with no reviewer here, auth becomes verified at once: "3" person, "4" company. */
	static JSONObject realName(JSONObject j, boolean company) throws Exception {
		JSONObject u = member(j), set = new JSONObject(); // every field checked before the user changes
		String name = need(j, "real_name", company ? "企业名称" : "真实姓名");
		if (company) {
			set.put("corporation_organization_num", need(j, "identify_number", "组织机构代码"))
					.put("corporation_real_name", need(j, "corporation_real_name", "法人姓名"))
					.put("corporation_identify_num", need(j, "corporation_identify_number", "法人身份证号")).put("lawyer_firm", name);
		} else {
			set.put("gender", need(j, "gender", "性别")).put("nation", need(j, "nation", "民族"))
					.put("id_number", need(j, "identify_number", "身份证号"));
		}
		String[] area = (need(j, "lawyer_address", "所在地区") + "##").split("#", -1);
		set.put("lawyer_firm_province", area[0]).put("lawyer_firm_city", area[1]).put("lawyer_firm_district", area[2])
				.put("lawyer_detail_address", need(j, "lawyer_detail_address", "详细地址")).put("email", need(j, "email", "邮箱"))
				.put("identify_front_uri", need(j, "identify_front_uri", "证件照片")).put("lawyer_code", j.optString("lawyer_code"))
				.put("name", name).put("auth", company ? "4" : "3");
		for (Iterator<String> it = set.keys(); it.hasNext();) {
			String k = it.next();
			u.put(k, set.get(k));
		}
		return ok("认证成功", out(u));
	}

	static JSONObject checkVersion(String base) throws Exception {
		boolean offer = apkFile != null && apkVersion != null;
		JSONObject v = new JSONObject().put("is_update", offer ? "2" : "1").put("version_update", offer ? apkVersion : "")
				.put("content_update", offer ? "新版本 " + apkVersion + " 可以下载" : "已是最新版本")
				.put("url_update", offer ? base + "download/" + apkFile.getName() : "");
		return ok(offer ? "发现新版本" : "已是最新版本", v);
	}

	static JSONObject upload(JSONObject j, String base) throws Exception {
		me(j);
		byte[] bytes;
		try {
			String image = need(j, "image", "图片");
			bytes = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)); // without a "data:…;base64," prefix
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		refuseIf(bytes.length < 4, "图片格式不正确");
		String name = next() + (bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? ".png" : ".jpg");
		files.put(name, bytes);
		return ok("上传成功", new JSONObject().put("url", base + "files/" + name).put("name", j.optString("name")));
	}

	// ---------------------------------------------------------------- debts

	static JSONObject debt(JSONObject j, String key) {
		JSONObject d = debts.get(need(j, key, "案件编号"));
		refuseIf(d == null, "案件不存在");
		return d;
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Type "2" reward, "1" entrust (optional appoint_phone), "3" transfer. */
	static JSONObject publish(JSONObject j, String type) throws Exception {
		JSONObject u = member(j);
		refuseIf(j.optString("debter_name").trim().isEmpty() && j.optString("corporation_name").trim().isEmpty(), "债务人不能为空");
		BigDecimal price = number(j, "debt_price", "债权总额");
		JSONObject d = new JSONObject();
		if ("2".equals(type)) {
			need(j, "debt_category", "债权类别");
			need(j, "debt_time", "债务发生时间");
			need(j, "judgment_court", "判决法院");
			need(j, "judgment_number", "判决书编号");
			BigDecimal commission = price.multiply(number(j, "debt_commission_ratio", "赏金比例")).divide(new BigDecimal(100), 2,
					RoundingMode.HALF_UP);
			BigDecimal bond = number(j, "debt_bond", "托管赏金");
			need(j, "fulfil_term", "履行期限");
			refuseIf(bond.compareTo(commission) > 0, "托管赏金不能大于赏金");
			JSONArray photos = j.optJSONArray("photo_uri");
			// every entry must be an uploaded URL: an empty one is an image whose upload failed
			refuseIf(photos == null || photos.length() == 0 || ("," + join(photos) + ",").contains(",,"), "案件图片不能为空");
			d.put("debt_commission", money(commission)).put("debt_bond_ratio",
					commission.signum() > 0 ? money(bond.multiply(new BigDecimal(100)).divide(commission, 2, RoundingMode.HALF_UP)) : "0");
		}
		String appointee = "";
		if ("1".equals(type) && !j.optString("appoint_phone").trim().isEmpty()) {
			JSONObject a = userBy(j.optString("appoint_phone").trim());
			refuseIf(a == null, "指派用户不存在");
			refuseIf(a == u, "不能指派给自己");
			appointee = a.optString("id");
		}
		for (Iterator<String> it = j.keys(); it.hasNext();) {
			String k = it.next();
			Object v = j.opt(k);
			if (!d.has(k) && !k.equals("user_id") && !k.equals("token") && !k.equals("pay_password")) {
				d.put(k, v instanceof JSONArray ? join((JSONArray) v) : String.valueOf(v).trim());
			}
		}
		// unless sent, the debt's region is that of the first debtor's first address ("省-市-区")
		String[] keys = { "debt_province", "debt_city", "debt_destrict" }, area = (d.optString("debter_address_brief_1") + "--").split("[-#]", -1);
		for (int i = 0; i < 3; i++) {
			d.put(keys[i], d.optString(keys[i], area[i]));
		}
		d.put("debt_id", next()).put("debt_type", type).put("debt_status", "0").put("level", "0").put("publish_user_id", u.optString("id"))
				.put("publish_nick", u.optString("nick")).put("grab_user_id", "").put("appoint_user_id", appointee)
				.put("appoint_status", appointee.isEmpty() ? "" : "0").put("debt_create_time", stamp());
		debts.put(d.optString("debt_id"), d);
		return ok("发布成功", d);
	}

	static String join(JSONArray a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			b.append(i > 0 ? "," : "").append(a.optString(i).trim());
		}
		return b.toString();
	}

	/** Up to PAGE_SIZE rows kept by the filter, newest first, older than last_time when it is given. */
	static JSONArray page(Collection<JSONObject> rows, String timeKey, String last, Predicate<JSONObject> keep) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (keep.test(r) && (last.isEmpty() || r.optString(timeKey).compareTo(last) < 0)) {
				list.add(r);
			}
		}
		list.sort((a, b) -> b.optString(timeKey).compareTo(a.optString(timeKey)));
		return new JSONArray(list.subList(0, Math.min(PAGE_SIZE, list.size())));
	}

	/** A page of debts of the request's debt_type (all when empty) that keep accepts for the user's id. */
	static JSONObject debtPage(JSONObject j, BiPredicate<String, JSONObject> keep) throws Exception {
		final String id = me(j).optString("id"), type = j.optString("debt_type").trim();
		return ok("获取成功", page(debts.values(), "debt_create_time", j.optString("last_time").trim(),
				d -> (type.isEmpty() || type.equals(d.optString("debt_type"))) && keep.test(id, d)));
	}

	/** Search: type, amount and commission ranges ("min-max", either side may be empty), creditor, debtor, area. */
	static JSONObject searchList(JSONObject j) throws Exception {
		final String debtee = j.optString("debtee_name").trim(), debtor = j.optString("debter_name").trim();
		final String[] area = { j.optString("debt_province").trim(), j.optString("debt_city").trim(), j.optString("debt_destrict").trim() };
		final String priceRange = j.optString("debt_price"), commissionRange = j.optString("comission_price");
		return debtPage(j, (id, d) -> {
			StringBuilder places = new StringBuilder(), names = new StringBuilder();
			for (Iterator<String> it = d.keys(); it.hasNext();) {
				String k = it.next();
				(k.startsWith("debter_address") || k.matches("debt_(province|city|destrict)") ? places : k.startsWith("debter_name") || k.startsWith("corporation_name") ? names
						: new StringBuilder()).append(d.optString(k)).append('|');
			}
			boolean placed = true;
			for (String a : area) {
				placed &= places.toString().contains(a);
			}
			JSONObject publisher = users.get(d.optString("publish_user_id"));
			return placed && names.toString().contains(debtor) && inRange(d.optString("debt_price"), priceRange)
					&& inRange(d.optString("debt_commission"), commissionRange)
					&& (publisher.optString("nick") + "|" + publisher.optString("name")).contains(debtee);
		});
	}

	static boolean inRange(String value, String range) {
		range = range == null ? "" : range.trim();
		if (range.isEmpty()) {
			return true;
		}
		String[] mm = (range + " ").split("[-~,]", 2);
		try {
			BigDecimal v = new BigDecimal(value);
			String lo = mm[0].trim(), hi = mm.length > 1 ? mm[1].trim() : "";
			return (lo.isEmpty() || v.compareTo(new BigDecimal(lo)) >= 0) && (hi.isEmpty() || v.compareTo(new BigDecimal(hi)) <= 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static JSONObject favourite(JSONObject j, boolean add) throws Exception {
		JSONObject d = debt(j, "debt_id");
		String key = member(j).optString("id") + "/" + d.optString("debt_id");
		refuseIf(add && !favourites.add(key), "该订单已经收藏过");
		refuseIf(!add && !favourites.remove(key), "您尚未收藏该案件");
		return ok(add ? "收藏成功" : "已取消收藏", d);
	}

	static JSONObject grab(JSONObject j) throws Exception {
		JSONObject u = member(j);
		JSONObject d = debt(j, j.has("dept_id") ? "dept_id" : "debt_id");
		String id = u.optString("id"), appointee = d.optString("appoint_user_id");
		refuseIf(id.equals(d.optString("publish_user_id")), "不能抢自己发布的案件");
		refuseIf(!d.optString("grab_user_id").isEmpty(), id.equals(d.optString("grab_user_id")) ? "您已抢过该单" : "该案件已被他人抢单");
		refuseIf(!appointee.isEmpty() && !appointee.equals(id) && "0".equals(d.optString("appoint_status")), "该案件已指派给其他用户");
		if (appointee.equals(id)) {
			d.put("appoint_status", "1");
		}
		d.put("grab_user_id", id).put("debt_status", "1").put("grab_time", stamp());
		return ok("抢单成功", d);
	}

	/** appoint_debt_flg "1" accepts the appointment (the debt becomes the user's order), "2" declines it. */
	static JSONObject updateAppoint(JSONObject j) throws Exception {
		JSONObject u = member(j);
		JSONObject d = debt(j, "debt_id");
		String flg = need(j, "appoint_debt_flg", "处理类型");
		refuseIf(!u.optString("id").equals(d.optString("appoint_user_id")), "该案件未指派给您");
		refuseIf(!"0".equals(d.optString("appoint_status")), "该指派已处理");
		if ("1".equals(flg)) {
			d.put("grab_user_id", u.optString("id")).put("debt_status", "1").put("grab_time", stamp());
		} else if (!"2".equals(flg)) {
			throw refuse("处理类型不正确");
		}
		d.put("appoint_status", flg);
		return ok("1".equals(flg) ? "已接受指派" : "指派已处理", d);
	}

	static JSONObject purchaseIntent(JSONObject j) throws Exception {
		JSONObject u = member(j);
		JSONObject d = debt(j, "debt_id");
		refuseIf(!"3".equals(d.optString("debt_type")), "该案件不是转让案件");
		refuseIf(u.optString("id").equals(d.optString("publish_user_id")), "不能对自己发布的案件提交购买意向");
		JSONObject i = new JSONObject().put("intent_id", next()).put("debt_id", d.optString("debt_id")).put("user_id", u.optString("id"))
				.put("transfer_content", need(j, "transfer_content", "购买意向"))
				.put("transfer_contact", need(j, "transfer_contact", "联系人"))
				.put("transfer_telephone", need(j, "transfer_telephone", "联系电话")).put("create_time", stamp());
		intents.add(i);
		return ok("提交成功", i);
	}

	// ---------------------------------------------------------------- clue records

	static final String[][] STEPS = { // from status, to status, who acts (provider/publisher), success message
			{ "0", "1", "provider", "线索已提交" }, { "1", "2", "publisher", "已接受线索" }, { "2", "3", "publisher", "赏金已支付" },
			{ "3", "4", "provider", "已确认收款" }, { "4", "5", "provider", "评价成功" } };

	static JSONObject record(JSONObject j) {
		for (String k : new String[] { "record_id", "debt_record_id", "clue_id" }) {
			if (j.has(k)) {
				JSONObject r = records.get(need(j, k, "线索记录编号"));
				refuseIf(r == null, "线索记录不存在");
				return r;
			}
		}
		throw refuse("线索记录编号不能为空");
	}

	static JSONObject ownRecord(JSONObject j, String who) {
		JSONObject u = member(j), r = record(j);
		refuseIf(!u.optString("id").equals(r.optString("provider".equals(who) ? "provider_id" : "publish_user_id")), "无权操作该线索");
		return r;
	}

	static JSONObject provideClue(JSONObject j) throws Exception {
		JSONObject u = member(j), d = debt(j, "debt_id");
		refuseIf(!"2".equals(d.optString("debt_type")), "只有悬赏案件可以提供线索");
		refuseIf(u.optString("id").equals(d.optString("publish_user_id")), "不能为自己发布的案件提供线索");
		for (JSONObject r : records.values()) {
			if (r.optString("debt_id").equals(d.optString("debt_id")) && r.optString("provider_id").equals(u.optString("id"))) {
				return ok("您已提供过线索", r);
			}
		}
		String time = stamp();
		JSONObject r = new JSONObject().put("record_id", next()).put("debt_id", d.optString("debt_id")).put("record_status", "0")
				.put("provider_id", u.optString("id")).put("provider_nick", u.optString("nick")).put("provider_phone", u.optString("phone"))
				.put("publish_user_id", d.optString("publish_user_id")).put("publish_nick", d.optString("publish_nick"))
				.put("debter_name", d.optString("debter_name")).put("debt_price", d.optString("debt_price"))
				.put("create_time", time).put("last_time", time);
		for (String k : new String[] { "contract_special", "clue_content", "clue_type", "property_value", "clue_province", "evaluate_score",
				"evaluate_content" }) {
			r.put(k, "");
		}
		commission(r, d.optString("debt_commission_ratio"), d.optString("debt_bond"));
		records.put(r.optString("record_id"), r);
		return ok("线索记录已创建", r);
	}

	static void commission(JSONObject r, String ratio, String bond) throws Exception {
		r.put("clue_comission_ratio", ratio).put("contract_ratio", ratio).put("clue_bond_amount", bond)
				.put("clue_commission", money(new BigDecimal(r.optString("debt_price")).multiply(new BigDecimal(ratio)).divide(new BigDecimal(100))));
	}

	/** One step of a record: status from → STEPS' next, by the side STEPS names. */
	static JSONObject clueStep(JSONObject j, String from) throws Exception {
		String[] step = STEPS[Integer.parseInt(from)];
		JSONObject r = ownRecord(j, step[2]);
		refuseIf(!from.equals(r.optString("record_status")), "当前状态不能进行此操作");
		if ("0".equals(from)) {
			r.put("clue_content", need(j, "clue_content", "线索详情"));
			for (String k : new String[] { "clue_type", "property_value", "clue_province" }) {
				r.put(k, j.optString(k, r.optString(k)));
			}
		} else if ("4".equals(from)) {
			BigDecimal score = number(j, "evaluate_score", "评分");
			refuseIf(score.compareTo(BigDecimal.ONE) < 0 || score.compareTo(new BigDecimal(5)) > 0, "评分格式不正确");
			String content = need(j, "evaluate_content", "评价内容");
			r.put("evaluate_score", score.toPlainString()).put("evaluate_content", content);
		}
		r.put("record_status", step[1]).put("last_time", stamp());
		return ok(step[3], r);
	}

	static JSONObject changeCommission(JSONObject j) throws Exception {
		JSONObject r = ownRecord(j, "provider");
		BigDecimal ratio = number(j, "clue_comission_ratio", "赏金比例"), bond = number(j, "clue_bond_amount", "托管赏金");
		refuseIf(!"0".equals(r.optString("record_status")), "当前状态不能修改赏金");
		commission(r, ratio.toPlainString(), bond.toPlainString());
		r.put("last_time", stamp());
		return ok("修改成功", r);
	}

	static JSONObject recordList(JSONObject j) throws Exception {
		final String id = me(j).optString("id"), debtId = debt(j, "debt_id").optString("debt_id");
		return ok("获取成功", page(records.values(), "last_time", j.optString("last_time").trim(), r -> debtId.equals(r.optString("debt_id"))
				&& (id.equals(r.optString("provider_id")) || id.equals(r.optString("publish_user_id")))));
	}

	static JSONObject clueList(JSONObject j) throws Exception {
		String id = me(j).optString("id");
		JSONObject d = debt(j, j.has("dept_id") ? "dept_id" : "debt_id");
		refuseIf(!id.equals(d.optString("publish_user_id")), "无权查看该案件的线索");
		return ok("获取成功", page(records.values(), "last_time", j.optString("last_time").trim(),
				r -> d.optString("debt_id").equals(r.optString("debt_id")) && r.optString("record_status").compareTo("1") >= 0));
	}

	static JSONObject clueDetail(JSONObject j) throws Exception {
		String id = me(j).optString("id");
		JSONObject r = record(j);
		refuseIf(!id.equals(r.optString("provider_id")) && !id.equals(r.optString("publish_user_id")), "无权查看该线索");
		return ok("获取成功", r);
	}
}
