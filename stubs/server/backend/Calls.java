/*
 * The back end's stand-in, continued: the calls made after login, for onboarding and profile, the
 * main screen's tabs and the personal centre's screens, each computed from BackEnd's state.
 */
package backend;

import static backend.BackEnd.money;
import static backend.BackEnd.obj;
import static backend.BackEnd.ok;

import backend.BackEnd.Answer;
import backend.BackEnd.Comment;
import backend.BackEnd.Order;
import backend.BackEnd.Recipe;
import backend.BackEnd.Request;
import backend.BackEnd.Tech;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Calls {

	static JSONObject route(BackEnd b, String path, Request r) {
		if (path.equals("/vegetableTechSendTime")) {
			JSONArray slots = new JSONArray();
			for (int minutes = 8 * 60; minutes <= 21 * 60; minutes += 30) {
				slots.put(String.format("%02d:%02d", minutes / 60, minutes % 60));
			}
			return ok("", slots);
		}
		if (path.equals("/version/TA")) {
			String name = "update-" + b.version + ".apk";
			b.files.putIfAbsent("/files/" + name, new byte[4096 + b.version]);
			return ok("", obj("url", BackEnd.HOST + "/files/" + name, "version", b.version, "name", name));
		}
		Tech t;
		switch (path) {
		case "/tech/identify/show":
			t = b.auth(r);
			if (t.cardId == null) {
				throw new Answer("待认证");
			}
			return ok("", obj("realName", t.realName, "cardId", t.cardId, "frontPath", t.frontPath, "backPath", t.backPath));
		case "/tech/identify":
			t = b.auth(r);
			if (r.get("realName").isEmpty() || r.get("cardId").isEmpty() || !r.files.containsKey("file0")
					|| !r.files.containsKey("file1")) {
				throw new Answer("请填写姓名、身份证号并上传照片");
			}
			t.realName = r.get("realName");
			t.cardId = BackEnd.decode(r.get("cardId"));
			t.frontPath = b.store("id0-" + t.id + "-" + b.files.size() + ".png", r.files.get("file0"));
			t.backPath = b.store("id1-" + t.id + "-" + b.files.size() + ".png", r.files.get("file1"));
			t.checkStatus = "2";
			return ok("提交成功，等待审核", null);
		case "/tech/VEGETABLE/health/show":
			t = b.auth(r);
			if (t.certCode == null) {
				throw new Answer("请上传健康证");
			}
			return ok("", obj("realName", t.realName, "certCode", t.certCode, "iconPath", t.healthPath));
		case "/tech/VEGETABLE/health/save":
			t = b.auth(r);
			if (r.get("certCode").isEmpty() || !r.files.containsKey("file0")) {
				throw new Answer("请填写健康证号并上传照片");
			}
			t.certCode = r.get("certCode");
			t.healthPath = b.store("health-" + t.id + "-" + b.files.size() + ".png", r.files.get("file0"));
			t.authStatus = "W";
			return ok("提交成功，等待审核", null);
		case "/tech/service/scope/query":
			t = b.auth(r);
			return ok("", t.addr == null ? obj("area", b.areas) : obj("area", b.areas, "addr", t.addr));
		case "/tech/service/scope/save":
			return saveAddress(b, b.auth(r), r);
		case "/tech/bankcard/query":
			t = b.auth(r);
			return ok("", t.card == null ? obj("banks", b.banks) : obj("banks", b.banks, "card", t.card));
		case "/tech/bankcard/save":
			return saveCard(b, b.auth(r), r);
		case "/tech/VEGETABLE/profile":
			t = b.auth(r);
			return ok("", obj("authStatus", t.authStatus, "iconPath", t.iconPath, "techName", str(t.realName), "phoneNo",
					t.phone, "cardNo", t.card == null ? "" : t.card.optString("cardNo"), "checkStatus", t.checkStatus,
					"techResume", t.intro));
		case "/tech/mod/intro":
			t = b.auth(r);
			t.intro = r.get("intro");
			if (r.files.containsKey("file")) {
				t.iconPath = b.store("icon-" + t.id + "-" + b.files.size() + ".png", r.files.get("file"));
			}
			return ok("保存成功", null);
		case "/tech/VEGETABLE/center":
			return center(b, b.auth(r));
		case "/tech/VEGETABLE/performance":
			return performance(b, b.auth(r));
		case "/tech/comment/display":
			return comments(b, b.auth(r), r);
		case "/tech/order/mine":
			return myOrders(b, b.auth(r), r);
		case "/tech/vegetable/shoppingList":
			return shoppingList(b, b.auth(r));
		case "/tech/valid/validToBuy":
			t = b.auth(r);
			if (shopping(b, t).isEmpty()) {
				throw new Answer("今日没有需要采购的菜品");
			}
			if (!b.purchases.add(t.id + ":" + BackEnd.today())) {
				throw new Answer("今日采购单已生成");
			}
			return ok("采购单已生成", null);
		case "/tech/vegetable/makeDishes":
			return makeDishes(b, b.auth(r));
		case "/tech/vegetable/sendList":
			return sendList(b, b.auth(r));
		case "/tech/time/query/vegetable/week":
			return week(b, b.auth(r));
		case "/tech/time/vegetable/week/work/set":
			return setWeek(b, b.auth(r), r);
		default:
			return null;
		}
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static JSONObject saveAddress(BackEnd b, Tech t, Request r) {
		try {
			for (int i = 0; i < b.areas.length(); i++) {
				JSONObject area = b.areas.getJSONObject(i);
				JSONArray cantons = area.getJSONArray("cantons");
				for (int j = 0; j < cantons.length(); j++) {
					JSONObject canton = cantons.getJSONObject(j);
					if (canton.getString("cantonId").equals(r.get("cantonID"))) {
						if (r.get("addr").isEmpty() || r.get("lat").isEmpty() || r.get("lng").isEmpty()) {
							throw new Answer("请填写详细地址");
						}
						t.addr = obj("addr", r.get("addr"), "areaName", area.getString("areaName"), "cantonName",
								canton.getString("cantonName"), "addrID", "AD-" + t.id, "areaID", area.getString("areaId"),
								"cantonID", canton.getString("cantonId"), "createDateTime", BackEnd.today() + " 00:00:00",
								"lat", r.get("lat"), "lng", r.get("lng"), "serverRadius", "3000", "status", "1", "techID", t.id);
						return ok("保存成功", null);
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		throw new Answer("系统没有您所在的区");
	}

	static JSONObject saveCard(BackEnd b, Tech t, Request r) {
		try {
			for (int i = 0; i < b.banks.length(); i++) {
				JSONObject bank = b.banks.getJSONObject(i);
				if (!bank.getString("bankId").equals(r.get("bankId"))) {
					continue;
				}
				JSONArray provinces = bank.getJSONArray("provinces");
				for (int j = 0; j < provinces.length(); j++) {
					JSONObject province = provinces.getJSONObject(j);
					if (province.getString("provinceId").equals(r.get("provinceId"))) {
						if (!r.get("cardNo").matches("\\d{12,19}")) {
							throw new Answer("银行卡号不正确");
						}
						if (r.get("branch").isEmpty() || r.get("cardName").isEmpty()) {
							throw new Answer("输入内容不能为空");
						}
						t.card = obj("bankId", r.get("bankId"), "bankName", bank.getString("bankName"), "provinceId",
								r.get("provinceId"), "provinceName", province.getString("provinceName"), "branch",
								r.get("branch"), "cardNo", r.get("cardNo"), "cardName", r.get("cardName"));
						return ok("保存成功", null);
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		throw new Answer("请选择银行和开户省份");
	}

	static int[] evalCounts(BackEnd b, Tech t) {
		int[] counts = new int[3];
		for (Comment c : b.comments) {
			if (c.tech == t) {
				counts[1 - c.eval]++;
			}
		}
		return counts;
	}

	/** Confirmed orders by month: count, shopping expenses, delivery fees. */
	static TreeMap<YearMonth, double[]> months(BackEnd b, Tech t) {
		TreeMap<YearMonth, double[]> months = new TreeMap<>();
		for (Order o : b.ordersOf(t, null)) {
			if (o.confirmed) {
				double[] m = months.computeIfAbsent(YearMonth.from(o.date), k -> new double[3]);
				m[0]++;
				m[1] += o.shopping();
				m[2] += o.serviceCharge;
			}
		}
		return months;
	}

	static JSONObject center(BackEnd b, Tech t) {
		TreeMap<YearMonth, double[]> months = months(b, t);
		double[] now = months.getOrDefault(YearMonth.now(), new double[3]);
		double[] settled = new double[3];
		int done = 0;
		for (Map.Entry<YearMonth, double[]> e : months.entrySet()) {
			done += (int) e.getValue()[0];
			if (e.getKey().isBefore(YearMonth.now())) {
				settled[1] += e.getValue()[1];
				settled[2] += e.getValue()[2];
			}
		}
		int[] counts = evalCounts(b, t);
		int total = counts[0] + counts[1] + counts[2];
		int score = total == 0 ? 5 : Math.round((5f * counts[0] + 3 * counts[1] + counts[2]) / total);
		JSONObject tech = obj("techName", str(t.realName), "imageId", "IMG-" + t.id, "checkStatus", t.checkStatus,
				"skillScore", String.valueOf(score), "punctualityScore", String.valueOf(score), "communicationScore",
				String.valueOf(score), "techLevel", String.valueOf(Math.min(25, 1 + done / 5)), "iconPath", t.iconPath,
				"sumOrderDone", String.valueOf(done), "sumOrderDoneThismonth", String.valueOf((int) now[0]));
		return ok("", obj("deliveryFeeSettled", money(settled[2]), "shoppingExpensesSettled", money(settled[1]),
				"vegetabletechnician", tech, "commentTotal", obj("goodEval", String.valueOf(counts[0]), "middleEval",
						String.valueOf(counts[1]), "badEval", String.valueOf(counts[2])),
				"orderVegetable", obj("orderVegetableId", "OVS-" + t.id, "orderId", "OS-" + t.id, "techId", t.id,
						"deliveryFee", money(now[2]), "shoppingExpenses", money(now[1]))));
	}

	static JSONObject performance(BackEnd b, Tech t) {
		TreeMap<YearMonth, double[]> months = months(b, t);
		double[] now = months.getOrDefault(YearMonth.now(), new double[3]);
		JSONArray list = new JSONArray();
		for (Map.Entry<YearMonth, double[]> e : months.descendingMap().entrySet()) {
			list.put(obj("createDateTime", e.getKey().format(BackEnd.MONTH), "sumOrderDoneThismonth",
					String.valueOf((int) e.getValue()[0]), "shoppingExpenses", money(e.getValue()[1]), "deliveryFee",
					money(e.getValue()[2])));
		}
		return ok("", obj("orderVegetable", obj("sumOrderDoneThismonth", String.valueOf((int) now[0]),
				"shoppingExpenses", money(now[1]), "deliveryFee", money(now[2])), "orderVegetableList", list));
	}

	static int page(String value) {
		try {
			return Math.max(1, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static <T> List<T> slice(List<T> all, int page, int limit) {
		if (page > 1 && (page - 1) * limit >= all.size()) {
			throw new Answer("已经是最后一页");
		}
		return all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit));
	}

	static JSONObject pager(int page, int limit, int rows) {
		return obj("limit", String.valueOf(limit), "offset", String.valueOf(page), "totalPage",
				String.valueOf((rows + limit - 1) / limit), "totalRows", String.valueOf(rows));
	}

	static JSONObject comments(BackEnd b, Tech t, Request r) {
		int eval = Integer.parseInt(r.get("eval").isEmpty() ? "1" : r.get("eval"));
		List<Comment> all = new ArrayList<>();
		for (Comment c : b.comments) {
			if (c.tech == t && c.eval == eval) {
				all.add(c);
			}
		}
		int page = page(r.get("offset"));
		JSONArray list = new JSONArray();
		for (Comment c : slice(all, page, 10)) {
			JSONArray images = new JSONArray();
			for (int i = 0; i < c.pictures; i++) {
				images.put(obj("imagePath", c.order.items.keySet().iterator().next().img));
			}
			list.put(obj("branchId", "BR" + c.order.id, "commentText", c.text, "evaluaction", String.valueOf(c.eval),
					"imageId", "", "imagePath", t.iconPath, "industryCode", "VEGETABLE", "nickName", c.nickName,
					"orderId", c.order.id, "techId", t.id, "techName", str(t.realName), "createDateTime",
					c.order.date + " 20:00", "userId", "U" + c.order.phone, "images", images));
		}
		int[] counts = evalCounts(b, t);
		JSONObject answer = ok("", obj("counts", obj("goodEval", String.valueOf(counts[0]), "middleEval",
				String.valueOf(counts[1]), "badEval", String.valueOf(counts[2])), "Comments", list));
		return put(answer, "pager", pager(page, 10, all.size()));
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONArray gifts(Order o) {
		return o.gift == null ? new JSONArray() : new JSONArray().put(obj("giftName", o.gift, "giftNum", "1"));
	}

	static JSONObject myOrders(BackEnd b, Tech t, Request r) {
		List<Order> all = new ArrayList<>();
		for (Order o : b.ordersOf(t, null)) {
			if (r.get("status").isEmpty() || r.get("status").equals(String.valueOf(o.confirmed))) {
				all.add(o);
			}
		}
		all.sort((x, y) -> y.date.compareTo(x.date)); // newest first
		int page = page(r.get("pageNum"));
		JSONArray list = new JSONArray();
		for (Order o : slice(all, page, 10)) {
			JSONArray prods = new JSONArray();
			for (Map.Entry<Recipe, Integer> e : o.items.entrySet()) {
				prods.put(obj("prodName", e.getKey().name, "prodNum", String.valueOf(e.getValue())));
			}
			String[] address = o.address.split("(?<=区)", 2);
			list.put(obj("branchId", "BR" + o.id, "finishDateTime", o.confirmed ? o.date + " 19:30" : "",
					"branchStatusName", o.confirmed ? "已确认" : "未确认", "serverDate", o.date.toString(), "serverTime",
					o.sendTime, "serviceAddress", obj("userName", o.customer, "telPhone", o.phone, "userAddress",
							address[0], "userAddressDetail", address[1]),
					"serviceCharge", money(o.serviceCharge), "prodAmount", money(o.shopping()), "orderAmount",
					money(o.shopping() + o.serviceCharge), "payAmount", money(o.pay()), "prodInOrders", prods,
					"gifts", gifts(o)));
		}
		return put(ok("", list), "pager", pager(page, 10, all.size()));
	}

	/** Today's materials summed over today's orders: name -> {quantity, unit, id}. */
	static Map<String, String[]> shopping(BackEnd b, Tech t) {
		Map<String, String[]> sums = new LinkedHashMap<>();
		for (Order o : b.ordersOf(t, LocalDate.now())) {
			for (Map.Entry<Recipe, Integer> e : o.items.entrySet()) {
				for (String[] m : e.getKey().materials) {
					String[] sum = sums.computeIfAbsent(m[0], k -> new String[] { "0", m[2], "M" + (sums.size() + 1) });
					sum[0] = String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(m[1]) * e.getValue());
				}
			}
		}
		return sums;
	}

	static JSONObject shoppingList(BackEnd b, Tech t) {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String[]> e : shopping(b, t).entrySet()) {
			list.put(obj("materialName", e.getKey(), "purchaseType", "1", "shoppingId",
					BackEnd.today() + "-" + e.getValue()[2], "showType", "", "sumQuantity", e.getValue()[0], "unitName",
					e.getValue()[1]));
		}
		String filed = b.purchases.contains(t.id + ":" + BackEnd.today()) ? "1" : "0";
		return ok("", obj("modPurchaseType", filed, "date", BackEnd.today(), "shoppingList", list));
	}

	static JSONObject makeDishes(BackEnd b, Tech t) {
		JSONArray dishes = new JSONArray();
		Map<String, Integer> gifts = new LinkedHashMap<>();
		for (Order o : b.ordersOf(t, LocalDate.now())) {
			for (Map.Entry<Recipe, Integer> e : o.items.entrySet()) {
				JSONArray materials = new JSONArray();
				for (String[] m : e.getKey().materials) {
					materials.put(obj("material", m[0], "quantity", String.valueOf(Integer.parseInt(m[1]) * e.getValue()),
							"unitName", m[2]));
				}
				dishes.put(obj("orderVegetableId", o.id + "-" + e.getKey().id, "prodNum", String.valueOf(e.getValue()),
						"price", money(e.getKey().price), "imgPath", e.getKey().img, "recipeId", e.getKey().id,
						"recipeName", e.getKey().name, "makeDishesList", materials));
			}
			if (o.gift != null) {
				gifts.merge(o.gift, 1, Integer::sum);
			}
		}
		JSONArray giftInfos = new JSONArray();
		for (Map.Entry<String, Integer> g : gifts.entrySet()) {
			giftInfos.put(obj("giftName", g.getKey(), "giftNum", String.valueOf(g.getValue())));
		}
		return ok("", obj("date", BackEnd.today(), "oDetailList", dishes, "giftInfos", giftInfos));
	}

	static JSONObject sendList(BackEnd b, Tech t) {
		JSONArray list = new JSONArray();
		for (Order o : b.ordersOf(t, LocalDate.now())) {
			JSONArray details = new JSONArray();
			for (Map.Entry<Recipe, Integer> e : o.items.entrySet()) {
				details.put(obj("prodNum", String.valueOf(e.getValue()), "recipeId", e.getKey().id, "recipeName",
						e.getKey().name));
			}
			list.put(obj("ordervegetableId", o.id, "sendTime", o.sendTime, "servaddrId", "SA-" + o.phone,
					"userAddressDeatil", o.address, "userName", o.customer, "userPhone", o.phone, "serviceCharge",
					money(o.serviceCharge), "shoppingVgetableCharge", money(o.shopping()), "payAmount", money(o.pay()),
					"orderVegetableDetailList", details, "giftInfos", gifts(o)));
		}
		return ok("", list);
	}

	static JSONObject week(BackEnd b, Tech t) {
		JSONArray days = new JSONArray();
		for (int i = 0; i < 7; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			String[] set = t.week.getOrDefault(day.toString(), new String[] { "09:00", "18:00", "W" });
			int count = b.ordersOf(t, day).size();
			days.put(obj("week", BackEnd.week(day), "dayOfWeek", day.toString(), "beginTime", set[0], "endTime", set[1],
					"statusDay", count > 0 ? "O" : set[2], "orderCount", count));
		}
		return ok("", days);
	}

	static JSONObject setWeek(BackEnd b, Tech t, Request r) {
		Map<String, String[]> week = new LinkedHashMap<>();
		try {
			JSONObject json = new JSONObject(r.get("workTimeJson"));
			for (int i = 0; i < 7; i++) {
				LocalDate day = LocalDate.now().plusDays(i);
				JSONObject set = json.optJSONObject(day.toString());
				if (set == null) {
					throw new Answer("缺少" + day + "的服务时间");
				}
				String status = set.getString("status");
				String begin = set.getString("beginTime");
				String end = set.getString("endTime");
				if (status.equals("1") && !BackEnd.before(begin, end)) {
					throw new Answer(day + " 的终止时间必须大于起始时间");
				}
				String[] old = t.week.getOrDefault(day.toString(), new String[] { "09:00", "18:00", "W" });
				week.put(day.toString(), status.equals("1") ? new String[] { begin, end, "W" }
						: new String[] { old[0], old[1], status.equals("0") ? "R" : old[2] });
			}
		} catch (JSONException e) {
			throw new Answer("服务时间格式错误");
		}
		t.week.putAll(week);
		return ok("保存成功", null);
	}
}
