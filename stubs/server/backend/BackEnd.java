/*
 * Stand-in for the app's back end, which can't be had here: a small HTTP server on 127.0.0.1:80
 * (the app's host names reach it through stubs/hosts). It keeps its state in memory and seeds a
 * world at start, dated from today: recipes with their materials, gifts, customers, service
 * areas, banks, and one onboarded technician (13800138000 / 123456) with orders and comments.
 * Every answer is {"success", "msg", "data"} computed from that state and the request. The SMS
 * gateway is stood in for by an outbox: GET /sms/outbox/{phone} gives the codes sent to a phone.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackEnd {
	static final String HOST = "http://www.server.example";
	static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static BackEnd instance;

	/** The version /version/TA offers; the app's versionCode is 1. */
	public int version = 1;
	final Map<String, Tech> techs = new HashMap<>();
	final Map<String, Tech> sessions = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, List<String>> outbox = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final java.util.Set<String> purchases = new java.util.HashSet<>();
	final Map<String, Recipe> recipes = new LinkedHashMap<>();
	public final List<Order> orders = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final JSONArray areas = new JSONArray();
	final JSONArray banks = new JSONArray();
	final Random random = new Random();
	private HttpServer server;

	static class Tech {
		String id, phone, password, realName, cardId, frontPath, backPath, checkStatus = "", certCode, healthPath,
				authStatus = "", iconPath, intro = "";
		JSONObject addr, card;
		final Map<String, String[]> week = new HashMap<>();

		String step() {
			return cardId == null ? "0" : certCode == null ? "1" : addr == null ? "2" : card == null ? "3" : "OK";
		}
	}

	static class Recipe {
		String id, name, img;
		double price;
		String[][] materials;
	}

	static class Order {
		String id, customer, phone, address, sendTime, gift;
		Tech tech;
		LocalDate date;
		Map<Recipe, Integer> items = new LinkedHashMap<>();
		double serviceCharge, coupon;
		boolean confirmed;

		double shopping() {
			double sum = 0;
			for (Map.Entry<Recipe, Integer> e : items.entrySet()) {
				sum += e.getKey().price * e.getValue();
			}
			return sum;
		}

		double pay() {
			return shopping() + serviceCharge - coupon;
		}
	}

	static class Comment {
		Tech tech;
		Order order;
		int eval, pictures;
		String text, nickName;
	}

	/** Starts the server on 127.0.0.1:80 unless one is already up there. */
	public static synchronized BackEnd ensureStarted() throws IOException {
		if (instance == null) {
			BackEnd backEnd = new BackEnd();
			try {
				backEnd.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
			} catch (BindException e) {
				return null; // another one is up
			}
			backEnd.seed();
			backEnd.server.createContext("/", backEnd::handle);
			backEnd.server.start();
			instance = backEnd;
		}
		return instance;
	}

	/** Puts the seeded world back as it was at start. */
	public synchronized void reset() {
		version = 1;
		for (Map<?, ?> map : new Map<?, ?>[] { techs, sessions, codes, outbox, files, recipes }) {
			map.clear();
		}
		orders.clear();
		comments.clear();
		purchases.clear();
		while (areas.length() > 0) {
			areas.remove(0);
		}
		while (banks.length() > 0) {
			banks.remove(0);
		}
		seed();
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.server.stop(0);
			instance = null;
		}
	}

	/** The last SMS code sent to a phone, as the outbox shows it. */
	public String lastCode(String phone) {
		List<String> sent = outbox.get(phone);
		return sent == null ? null : sent.get(sent.size() - 1);
	}

	// ---- the seeded world ----

	void seed() {
		String[][] dishes = { { "番茄炒蛋", "18", "番茄:300:克", "鸡蛋:3:个" }, { "青椒肉丝", "22", "青椒:200:克", "猪肉:250:克" },
				{ "红烧排骨", "38", "排骨:500:克", "冰糖:20:克" }, { "清炒时蔬", "12", "青菜:400:克" },
				{ "宫保鸡丁", "28", "鸡胸肉:300:克", "花生:50:克", "青椒:100:克" }, { "土豆烧牛肉", "42", "牛肉:400:克", "土豆:300:克" } };
		for (int i = 0; i < dishes.length; i++) {
			Recipe r = new Recipe();
			r.id = "R" + (i + 1);
			r.name = dishes[i][0];
			r.price = Double.parseDouble(dishes[i][1]);
			r.img = picture("recipe" + (i + 1), 0x40a040 + i * 0x202000);
			r.materials = new String[dishes[i].length - 2][];
			for (int j = 2; j < dishes[i].length; j++) {
				r.materials[j - 2] = dishes[i][j].split(":");
			}
			recipes.put(r.id, r);
		}
		String[][] places = { { "北京市", "朝阳区", "海淀区", "东城区" }, { "上海市", "浦东新区", "徐汇区" } };
		for (int i = 0; i < places.length; i++) {
			JSONArray cantons = new JSONArray();
			for (int j = 1; j < places[i].length; j++) {
				cantons.put(obj("cantonId", "C" + (i + 1) + j, "cantonCode", "1" + (i + 1) + "010" + j, "cantonName", places[i][j]));
			}
			areas.put(obj("areaId", "A" + (i + 1), "areaCode", "1" + (i + 1) + "0100", "areaName", places[i][0], "cantons", cantons));
		}
		String[][] bankList = { { "中国工商银行", "北京", "上海", "广东" }, { "中国建设银行", "北京", "上海" }, { "招商银行", "广东", "上海" } };
		for (int i = 0; i < bankList.length; i++) {
			JSONArray provinces = new JSONArray();
			for (int j = 1; j < bankList[i].length; j++) {
				provinces.put(obj("provinceId", "P" + (i + 1) + j, "provinceName", bankList[i][j]));
			}
			banks.put(obj("bankId", "B" + (i + 1), "bankName", bankList[i][0], "provinces", provinces));
		}
		Tech t = new Tech();
		t.id = "T1";
		t.phone = "13800138000";
		t.password = "123456";
		t.realName = "王秀英";
		t.cardId = "110105196805120023";
		t.frontPath = picture("idfront", 0xd0d0f0);
		t.backPath = picture("idback", 0xf0d0d0);
		t.checkStatus = "1";
		t.certCode = "JK20260001";
		t.healthPath = picture("health", 0xd0f0d0);
		t.authStatus = "S";
		t.iconPath = picture("avatar", 0xf0c080);
		t.intro = "十年买菜做饭经验，准时送达。";
		t.addr = obj("addr", "朝阳区建国路88号", "areaName", "北京市", "cantonName", "朝阳区", "addrID", "AD1", "areaID", "A1",
				"cantonID", "C11", "createDateTime", LocalDate.now().minusMonths(3) + " 10:00:00", "lat", "39.9087", "lng",
				"116.46", "serverRadius", "3000", "status", "1", "techID", t.id);
		t.card = obj("bankId", "B1", "bankName", "中国工商银行", "provinceId", "P11", "provinceName", "北京", "branch",
				"建国路支行", "cardNo", "6222020200112233445", "cardName", "王秀英");
		techs.put(t.phone, t);
		String[][] customers = { { "张女士", "13900000001", "北京市朝阳区建国路88号3单元501" },
				{ "李先生", "13900000002", "北京市朝阳区三里屯路19号2号楼1201" }, { "赵阿姨", "13900000003", "北京市东城区王府井大街200号" },
				{ "陈先生", "13900000004", "北京市朝阳区建国路66号12层" } };
		String[] slots = { "11:00-12:00", "17:00-18:00", "18:00-19:00" };
		LocalDate today = LocalDate.now();
		// today's three orders, one for tomorrow, and fourteen confirmed ones over the past ten weeks
		int[] offsets = { 0, 0, 0, 1, -2, -4, -7, -9, -12, -15, -20, -26, -31, -37, -44, -52, -60, -68 };
		for (int i = 0; i < offsets.length; i++) {
			Order o = new Order();
			o.id = "OV" + (1001 + i);
			o.tech = t;
			String[] c = customers[i % customers.length];
			o.customer = c[0];
			o.phone = c[1];
			o.address = c[2];
			o.date = today.plusDays(offsets[i]);
			o.sendTime = o.date + " " + slots[i % slots.length];
			o.items.put(recipes.get("R" + (i % 6 + 1)), 1 + i % 2);
			o.items.put(recipes.get("R" + ((i + 3) % 6 + 1)), 1);
			o.serviceCharge = i % 2 == 0 ? 5 : 8;
			o.coupon = i % 3 == 0 ? 3 : 0;
			o.gift = i % 2 == 0 ? "小葱一把" : i == 1 ? "香菜一份" : null;
			o.confirmed = offsets[i] < 0;
			orders.add(o);
		}
		String[] texts = { "菜很新鲜，做得很好吃", "准时送到，服务周到", "味道一般，分量还可以", "送晚了半小时" };
		String[] nicks = { "小鱼", "老张", "晴天", "阿梅", "木子" };
		for (int i = 0; i < 17; i++) {
			Comment cm = new Comment();
			cm.tech = t;
			cm.order = orders.get(4 + i % 14);
			cm.eval = i < 13 ? 1 : i < 16 ? 0 : -1;
			cm.text = texts[i < 13 ? i % 2 : i < 16 ? 2 : 3] + "（" + (i + 1) + "）";
			cm.nickName = nicks[i % nicks.length];
			cm.pictures = i % 4;
			comments.add(cm);
		}
	}

	String picture(String name, int rgb) {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return store(name + ".png", png.toByteArray());
	}

	String store(String name, byte[] bytes) {
		files.put("/files/" + name, bytes);
		return HOST + "/files/" + name;
	}

	static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				o.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	// ---- HTTP ----

	static class Request {
		final Map<String, String> fields = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String get(String name) {
			String value = fields.get(name);
			return value == null ? "" : value;
		}
	}

	static class Answer extends RuntimeException {
		final String msg;

		Answer(String msg) {
			super(msg, null, false, false);
			this.msg = msg;
		}
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		try (InputStream in = exchange.getRequestBody()) {
			byte[] raw = in.readAllBytes();
			synchronized (this) {
				if (files.containsKey(path)) {
					body = files.get(path);
					type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
				} else {
					JSONObject answer;
					try {
						answer = route(path, parse(exchange.getRequestHeaders().getFirst("Content-Type"), raw));
					} catch (Answer refused) {
						answer = obj("success", false, "msg", refused.msg);
					}
					if (answer == null) {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = obj("success", false, "msg", "服务器错误").toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Request parse(String contentType, byte[] raw) {
		Request request = new Request();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
			String text = new String(raw, StandardCharsets.ISO_8859_1);
			for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find()) {
					continue;
				}
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					request.files.put(name.group(1), bytes);
				} else {
					request.fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return request;
	}

	static JSONObject ok(String msg, Object data) {
		return data == null ? obj("success", true, "msg", msg) : obj("success", true, "msg", msg, "data", data);
	}

	static String decode(String encoded) {
		try {
			return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Answer("数据格式错误");
		}
	}

	Tech auth(Request r) {
		Tech tech = sessions.get(r.get("token"));
		if (tech == null) {
			throw new Answer("登录已失效，请重新登录");
		}
		return tech;
	}

	String sendCode(String purpose, String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw new Answer("手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + phone, code);
		outbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(code);
		return code;
	}

	void checkCode(String purpose, String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(purpose + ":" + phone))) {
			throw new Answer("验证码错误");
		}
		codes.remove(purpose + ":" + phone);
	}

	static String money(double amount) {
		return String.valueOf(amount);
	}

	JSONObject route(String path, Request r) {
		if (path.startsWith("/sms/outbox/")) {
			List<String> sent = outbox.get(path.substring(12));
			return ok("", new JSONArray(sent == null ? new ArrayList<String>() : sent));
		}
		if (path.startsWith("/sms/reg/TA/")) {
			String phone = path.substring(12);
			if (techs.containsKey(phone)) {
				throw new Answer("该手机号已注册");
			}
			sendCode("reg", phone);
			return ok("短信验证码已发送", null);
		}
		if (path.startsWith("/sms/upPwd/TA/")) {
			String phone = path.substring(14);
			if (!techs.containsKey(phone)) {
				throw new Answer("该手机号未注册");
			}
			sendCode("upPwd", phone);
			return ok("短信验证码已发送", null);
		}
		if (path.startsWith("/sms/modPhone/TA/")) {
			auth(r);
			String phone = path.substring(17);
			if (techs.containsKey(phone)) {
				throw new Answer("该手机号已注册");
			}
			sendCode("modPhone", phone);
			return ok("短信验证码已发送", null);
		}
		switch (path) {
		case "/tech/reg":
			return register(r);
		case "/tech/login":
			return login(r);
		case "/tech/findPwd": {
			Tech tech = techs.get(r.get("userName"));
			if (tech == null) {
				throw new Answer("该手机号未注册");
			}
			checkCode("upPwd", tech.phone, r.get("verifyCode"));
			tech.password = decode(r.get("password"));
			return ok("密码重置成功", null);
		}
		case "/tech/upPwd": {
			Tech tech = auth(r);
			if (!tech.password.equals(decode(r.get("oldPassword")))) {
				throw new Answer("原密码错误");
			}
			tech.password = decode(r.get("newPassword"));
			return ok("密码修改成功", null);
		}
		case "/tech/mod/phone": {
			Tech tech = auth(r);
			String phone = r.get("phoneNo");
			if (techs.containsKey(phone)) {
				throw new Answer("该手机号已注册");
			}
			checkCode("modPhone", phone, r.get("verifyCode"));
			techs.remove(tech.phone);
			tech.phone = phone;
			techs.put(phone, tech);
			return ok("手机号修改成功", null);
		}
		default:
			return Calls.route(this, path, r);
		}
	}

	JSONObject register(Request r) {
		String phone = r.get("username");
		if (techs.containsKey(phone)) {
			throw new Answer("该手机号已注册");
		}
		checkCode("reg", phone, r.get("verifyCode"));
		String password = decode(r.get("password"));
		if (password.length() < 6) {
			throw new Answer("密码不能小于6位");
		}
		Tech tech = new Tech();
		tech.id = "T" + (techs.size() + 1);
		tech.phone = phone;
		tech.password = password;
		tech.iconPath = picture("avatar-" + tech.id, 0xc0c0c0);
		techs.put(phone, tech);
		return ok("注册成功", null);
	}

	JSONObject login(Request r) {
		Tech tech = techs.get(r.get("phoneno"));
		if (tech == null || !tech.password.equals(decode(r.get("password")))) {
			throw new Answer("账号或密码错误");
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, tech);
		return ok("登录成功", obj("token", token, "step", tech.step()));
	}

	// ---- helpers for the other calls ----

	List<Order> ordersOf(Tech tech, LocalDate day) {
		List<Order> list = new ArrayList<>();
		for (Order o : orders) {
			if (o.tech == tech && (day == null || o.date.equals(day))) {
				list.add(o);
			}
		}
		return list;
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String week(LocalDate day) {
		return WEEK[day.getDayOfWeek().getValue() - 1];
	}

	static boolean before(String begin, String end) {
		try {
			return LocalTime.parse(begin).isBefore(LocalTime.parse(end));
		} catch (RuntimeException e) {
			return false;
		}
	}

	static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
}
