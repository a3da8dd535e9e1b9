// Part of the backend stand-in: the order endpoints (order/, news/, replay/, judge/ and pay/ except the top-up): a tourist publishes a tour, visa or ticket order, guides quote, the tourist accepts a quote or pays it with the balance, finishes (the guide then gets the payment) and evaluates.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {

	static class Order {
		String id, owner, target = "", guide = "", money = "", time;
		int kind, status = 1;
		boolean paid;
		final Map<String, String> fields = new HashMap<String, String>();
		final List<Reply> replies = new ArrayList<Reply>();
	}

	static class Reply {
		String id, guide, money, content;
		int read = 1, edited = 1;
		Order order;
	}

	static class Judge {
		String id, orderId, from, to, content, created;
		int one, two, three, sum;
	}

	abstract static class Guarded implements BackendServer.Api {
		@Override
		public Object handle(Req req) {
			User me = Db.auth(req);
			synchronized (OrderApi.class) {
				return run(req, me);
			}
		}

		abstract Object run(Req req, User me);
	}

	private static final String[][] PLACES = { { "中国", "北京", "上海", "广州" }, { "日本", "东京", "大阪" }, { "泰国", "曼谷", "清迈" },
			{ "法国", "巴黎", "尼斯" } };
	private static final String[] LANGUAGES = { "中文", "英语", "日语", "泰语", "法语" };
	private static final String[] FIELDS = { "fromCountry", "fromCity", "country", "city", "fromTime", "endTime", "num", "playTime",
			"language", "translate", "receive", "traffic", "travel", "remark" };
	private static final List<String> OPTIONS = Arrays.asList("translate", "receive", "traffic", "travel");
	private static final String[] STATES = { "已取消", "待接单", "已接单", "已完成" };
	private static final int PAGE = 10;
	private static final int OWNER = 1, GUIDE = 2, OPEN = 3, REPLIED = 4, PUBLIC = 5, TARGET = 6, PARTY = 7;
	private static final int YK = 1, DY = 2, NEW = 3, PROFILE = 4;
	private static final List<Order> orders = new ArrayList<Order>();
	private static final List<Judge> judges = new ArrayList<Judge>();
	private static int nextId = 1;

	static void register() {
		on(new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				List<Object> list = new ArrayList<Object>();
				for (String[] place : PLACES) {
					List<Object> cities = new ArrayList<Object>();
					for (int j = 1; j < place.length; j++) {
						cities.add(map("cityName", place[j]));
					}
					list.add(map("countryName", place[0], "cityList", cities));
				}
				return Db.ok(map("list", list));
			}
		}, "order/order_select_all");
		on(new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < PLACES.length; i++) {
					list.add(map("countryId", String.valueOf(i + 1), "name", PLACES[i][0]));
				}
				return Db.ok(map("list", list));
			}
		}, "order/order_select_country");
		on(new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				int country = req.i("countryId", 0);
				if (country < 1 || country > PLACES.length) {
					return Db.err(0, "请先选择国家");
				}
				List<Object> list = new ArrayList<Object>();
				for (int j = 1; j < PLACES[country - 1].length; j++) {
					list.add(map("countryId", String.valueOf(country), "cityId", String.valueOf(country * 100 + j), "name", PLACES[country - 1][j]));
				}
				return Db.ok(map("list", list));
			}
		}, "order/order_select_city");
		on(new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < LANGUAGES.length; i++) {
					list.add(map("languageId", String.valueOf(i + 1), "name", LANGUAGES[i]));
				}
				return Db.ok(map("list", list));
			}
		}, "order/order_select_language");

		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				return publish(req, me, 1, "fromTime endTime country city ?traffic ?remark");
			}
		}, "order/trip_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				String target = "";
				if (req.i("type", 1) == 2) {
					User guide = Db.userById(req.p("toUserId"));
					if (guide == null || guide == me) {
						throw fail("请选择导游");
					}
					target = guide.userId;
				}
				Object answer = publish(req, me, 1,
						"country city fromTime num playTime ?language ?remark ?translate ?receive ?traffic ?travel");
				orders.get(orders.size() - 1).target = target;
				return answer;
			}
		}, "order/tourism_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				return publish(req, me, 2, "fromTime country num ?remark");
			}
		}, "order/embassy_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				return publish(req, me, 2, "country fromTime endTime num");
			}
		}, "order/visa_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				return publish(req, me, 5, "country city address fromTime num");
			}
		}, "order/entranc_ticket_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				int type = req.i("type", 0);
				if (type != 1 && type != 2) {
					throw fail("请选择票的种类");
				}
				return publish(req, me, 2 + type, "fromCountry fromCity toCountry>country toCity>city fromTime ?returnTime status>trip num");
			}
		}, "order/ticket_run_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				own(order(req.p("orderId")), me, 1).status = 0;
				return Db.done("订单已取消");
			}
		}, "order/delete_order", "news/new_delete_order");

		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Order o = seen(order(req.p("orderId")), me);
				Reply r = replyBy(o, me.userId.equals(o.owner) ? o.guide : me.userId);
				User owner = Db.userById(o.owner);
				Map<String, Object> info = map("img", owner.img, "sex", num(owner.sex, 1), "name", owner.name, "age", owner.age, "pg", pg(owner));
				return Db.ok(map("list", detail(o, me, r), "userinfo", info));
			}
		}, "order/order_detail", "news/new_tour_detail_no", "news/new_tour_detail_yes", "news/pay_tour_detail", "news/new_ticket_detail",
				"news/pay_ticket_detail");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Reply r = reply(req.p("replyId"));
				if (me.userId.equals(r.order.owner)) {
					r.read = 2;
				} else if (!me.userId.equals(r.guide)) {
					throw fail("报价不存在");
				}
				return Db.ok(map("list", detail(r.order, me, r)));
			}
		}, "news/ticket_reply_detail");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Order o = order(req.p("orderId"));
				if (!o.owner.equals(me.userId)) {
					throw fail("不是您的订单");
				}
				List<Object> list = new ArrayList<Object>();
				int from = (Math.max(1, req.i("page", 1)) - 1) * PAGE;
				for (int i = from; i < o.replies.size() && i < from + PAGE; i++) {
					Reply r = o.replies.get(i);
					Map<String, Object> row = person(Db.userById(r.guide));
					row.putAll(map("replyId", r.id, "money", r.money, "read", r.read, "orderStatus", r.edited));
					list.add(row);
				}
				return Db.ok(map("list", list));
			}
		}, "news/new_reply_list");

		list("order/tourist_order_list", OWNER, 6, true, YK);
		list("order/history_order_list", OWNER, 8, true, YK);
		list("order/guide_order_new", OPEN, 2, true, DY);
		list("order/guide_reply_list", REPLIED, 2, true, DY);
		list("order/guide_finish_list", GUIDE, 12, true, DY);
		list("news/tourist_new_order", OWNER, 2, false, NEW);
		list("news/tourist_pay_order", OWNER, 4, false, PROFILE);
		list("news/tourist_finish_order", OWNER, 8, false, PROFILE);
		list("news/guide_new_order", PUBLIC, 2, false, PROFILE);
		list("news/guide_receive_order", GUIDE, 4, false, PROFILE);
		list("news/guide_finish_order", GUIDE, 8, false, PROFILE);
		list("news/custom_new_order", TARGET, 2, false, PROFILE);
		list("news/custom_receive_order", TARGET, 4, false, PROFILE);
		list("news/custom_finish_order", TARGET, 8, false, PROFILE);
		list("news/history_order", PARTY, 8, false, PROFILE);

		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Order o = order(req.p("orderId"));
				if (o.owner.equals(me.userId)) {
					throw fail("不能回复自己的订单");
				}
				state(o, 1);
				if (o.target.length() > 0 && !o.target.equals(me.userId)) {
					throw fail("该订单已指定导游");
				}
				if (replyBy(o, me.userId) != null) {
					throw fail("您已回复过该订单");
				}
				Reply r = new Reply();
				r.id = String.valueOf(nextId++);
				r.order = o;
				r.guide = me.userId;
				r.money = price(req.p("money"));
				r.content = req.p("content", "");
				o.replies.add(r);
				return Db.done("回复成功");
			}
		}, "order/guide_order_reply", "replay/replay_add_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				edit(reply(req.p("replyId")), me, req);
				return Db.done("修改成功");
			}
		}, "order/guide_order_editReply");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Order o = order(req.p("orderId"));
				edit(replyBy(o, me.userId), me, req);
				Map<String, Object> answer = Db.done("修改成功");
				answer.put("result", map("userId", o.owner));
				return answer;
			}
		}, "replay/replay_edit_order");

		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Order o = own(order(req.p("orderId")), me, 1);
				Reply r = replyBy(o, req.p("toUserId", ""));
				if (r == null) {
					throw fail("该导游未报价");
				}
				int payType = req.i("payType", 0);
				if (req.p("payType") == null) {
					accept(o, r, false);
					return Db.done("已确认订单");
				}
				if (payType < 1 || payType > 3) {
					throw fail("请选择支付方式");
				}
				return Db.ok(map("id", "ch_" + Long.toString(System.currentTimeMillis(), 36) + o.id, "object", "charge", "created",
						System.currentTimeMillis() / 1000, "channel", payType == 2 ? "wx" : payType == 3 ? "upacp" : "alipay", "order_no",
						"O" + o.id, "amount", Integer.parseInt(r.money) * 100, "currency", "cny", "subject", "订单支付", "body",
						"订单" + o.id + "支付" + r.money + "元", "paid", false));
			}
		}, "order/tourist_order_sure");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Reply r = reply(req.p("rpId"));
				Order o = own(r.order, me, 1);
				int money = Integer.parseInt(r.money);
				synchronized (me) {
					if (!me.payPass.equals(req.p("payPass"))) {
						throw fail("支付密码错误");
					}
					int balance = Integer.parseInt(me.money);
					if (money > balance) {
						throw fail("余额不足");
					}
					me.money = String.valueOf(balance - money);
				}
				MemberApi.record(me, "支付订单" + o.id, 2, money);
				accept(o, r, true);
				return Db.done("支付成功");
			}
		}, "pay/pay_balance_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Order o = own(order(req.p("orderId")), me, 2);
				o.status = 3;
				if (o.paid) {
					User guide = Db.userById(o.guide);
					int money = Integer.parseInt(o.money);
					synchronized (guide) {
						guide.money = String.valueOf(Integer.parseInt(guide.money) + money);
					}
					MemberApi.record(guide, "订单" + o.id + "收入", 1, money);
				}
				Map<String, Object> answer = Db.done("订单已完成");
				answer.put("result", map("userId", o.guide));
				return answer;
			}
		}, "order/tourist_order_finish", "pay/pay_order_finish");

		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				Order o = order(req.p("orderId"));
				boolean owner = o.owner.equals(me.userId);
				if (!owner && !o.guide.equals(me.userId)) {
					throw fail("不是您的订单");
				}
				if (o.status != 3) {
					throw fail("订单未完成");
				}
				if (!req.p("toUserId", "").equals(owner ? o.guide : o.owner)) {
					throw fail("评价对象错误");
				}
				for (Judge j : judges) {
					if (j.orderId.equals(o.id) && j.from.equals(me.userId)) {
						throw fail("您已评价过该订单");
					}
				}
				Judge j = new Judge();
				j.one = req.i("level_one", 0);
				j.two = req.i("level_two", 0);
				j.three = req.i("level_three", 0);
				if (Math.min(j.one, Math.min(j.two, j.three)) < 1 || Math.max(j.one, Math.max(j.two, j.three)) > 5) {
					throw fail("请为每一项打分");
				}
				j.sum = (j.one + j.two + j.three) / 3;
				j.id = String.valueOf(nextId++);
				j.orderId = o.id;
				j.from = me.userId;
				j.to = owner ? o.guide : o.owner;
				j.content = req.p("content", "");
				j.created = now();
				synchronized (judges) {
					judges.add(j);
				}
				Db.userById(j.to).pg = String.valueOf(judgeSummary(j.to, false).get("pg_sum"));
				return Db.done("评价成功");
			}
		}, "judge/judge_order");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				String userId = req.p("userId", "").length() > 0 ? req.p("userId") : me.userId;
				return Db.ok(map("list", judgeRows(userId, true, req.i("page", 1)), "judge", judgeSummary(userId, false)));
			}
		}, "judge/judge_me_list");
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				return Db.ok(map("list", judgeRows(me.userId, false, req.i("page", 1))));
			}
		}, "judge/judge_him_list");
	}

	/** The evaluations that others gave the user, newest first, each as evaluateId, content, level_one/two/three, level_sum, name and img of the author, created. */
	public static List<Map<String, Object>> judgesOf(String userId) {
		synchronized (judges) {
			return judgeRows(userId, true, 0);
		}
	}

	/** The user's evaluation summary: pg_sum (the rounded average), count, pg_one..pg_five (how many evaluations of each level); strings when text. */
	public static Map<String, Object> judgeSummary(String userId, boolean text) {
		int[] counts = new int[6];
		int total = 0;
		synchronized (judges) {
			for (Judge j : judges) {
				if (j.to.equals(userId)) {
					counts[0]++;
					counts[j.sum]++;
					total += j.sum;
				}
			}
		}
		int average = counts[0] == 0 ? 0 : Math.round((float) total / counts[0]);
		Object[] values = { average, counts[0], counts[1], counts[2], counts[3], counts[4], counts[5] };
		String[] keys = { "pg_sum", "count", "pg_one", "pg_two", "pg_three", "pg_four", "pg_five" };
		Map<String, Object> summary = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			summary.put(keys[i], text ? String.valueOf(values[i]) : values[i]);
		}
		return summary;
	}

	private static List<Map<String, Object>> judgeRows(String userId, boolean about, int page) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int skip = (Math.max(1, page) - 1) * PAGE;
		for (int i = judges.size() - 1; i >= 0 && (page == 0 || list.size() < PAGE); i--) {
			Judge j = judges.get(i);
			if ((about ? j.to : j.from).equals(userId) && skip-- <= 0) {
				User u = Db.userById(about ? j.from : j.to);
				list.add(map("evaluateId", j.id, "content", j.content, "level_one", j.one, "level_two", j.two, "level_three", j.three,
						"level_sum", j.sum, "name", u.name, "img", u.img, "created", j.created));
			}
		}
		return list;
	}

	private static void list(String path, final int role, final int states, final boolean tourOrVisa, final int format) {
		on(new Guarded() {
			@Override
			Object run(Req req, User me) {
				List<Object> list = new ArrayList<Object>();
				int skip = (Math.max(1, req.i("page", 1)) - 1) * PAGE;
				for (int i = orders.size() - 1; i >= 0 && list.size() < PAGE; i--) {
					Order o = orders.get(i);
					if ((states >> o.status & 1) == 1 && (!tourOrVisa || o.kind <= 2) && is(o, me.userId, role) && skip-- <= 0) {
						list.add(row(o, me, format));
					}
				}
				return Db.ok(map("list", list));
			}
		}, path);
	}

	private static boolean is(Order o, String userId, int role) {
		boolean owner = o.owner.equals(userId), open = !owner && o.target.length() == 0;
		switch (role) {
		case OWNER:
			return owner;
		case GUIDE:
			return o.guide.equals(userId);
		case OPEN:
			return open && replyBy(o, userId) == null;
		case REPLIED:
			return !owner && replyBy(o, userId) != null;
		case PUBLIC:
			return open;
		case TARGET:
			return o.target.equals(userId);
		default:
			return owner || o.guide.equals(userId);
		}
	}

	private static Map<String, Object> row(Order o, User me, int format) {
		boolean owner = o.owner.equals(me.userId);
		Reply r = replyBy(o, owner ? o.guide : me.userId);
		String money = r == null ? "" : r.money;
		if (format == YK) {
			List<Object> replies = new ArrayList<Object>();
			for (Reply each : o.replies) {
				if (o.status == 1 || each == r) {
					User g = Db.userById(each.guide);
					replies.add(map("userId", g.userId, "login_name", g.phone, "money", each.money, "name", g.name, "person_status",
							String.valueOf(g.personType), "img", g.img, "pg", String.valueOf(pg(g))));
				}
			}
			return map("orderId", o.id, "type", String.valueOf(o.kind), "status", String.valueOf(o.status), "publishTime", o.time,
					"reply_list", replies);
		}
		if (format == NEW) {
			String read = "2";
			for (Reply each : o.replies) {
				read = each.read == 1 ? "1" : read;
			}
			String place = (o.kind == 3 || o.kind == 4 ? value(o, "fromCity") + "-" : "") + value(o, "country") + value(o, "city") + value(o, "address");
			return map("orderId", o.id, "type", String.valueOf(o.kind), "time", o.time, "address", place, "read", read, "num",
					String.valueOf(o.replies.size()), "money", o.money);
		}
		User other = Db.userById(owner && o.guide.length() > 0 ? o.guide : o.owner);
		Map<String, Object> row = map("orderId", o.id, "money", money, "publishTime", o.time, "time", o.time, "replyId", r == null ? "" : r.id);
		if (format == DY) {
			for (String key : FIELDS) {
				row.put(key, field(o, key));
			}
			row.putAll(map("type", String.valueOf(o.kind), "userId", other.userId, "login_name", other.phone, "name", other.name, "img",
					other.img, "person_status", String.valueOf(other.personType), "pg", String.valueOf(pg(other))));
			return row;
		}
		row.putAll(person(other));
		row.putAll(map("type", o.kind, "status", owner ? 1 : 2, "read", r == null ? 1 : 2, "orderStatus", r == null ? 0 : r.edited));
		return row;
	}

	private static Map<String, Object> person(User u) {
		return map("userId", u.userId, "name", u.name, "img", u.img, "authImg", u.auth_img, "ancestralHome", u.ancestral_home, "country",
				u.country, "city", u.city, "address", u.country + u.city, "occupation", u.occupation, "language", u.language, "pg", pg(u),
				"personType", u.personType);
	}

	private static Map<String, Object> detail(Order o, User me, Reply r) {
		Map<String, Object> m = map("orderId", o.id, "type", o.kind, "status", num(value(o, "trip"), 1), "publishTime", o.time, "time",
				value(o, "fromTime"), "time_one", value(o, "fromTime"), "time_two", value(o, "endTime"), "time_three", value(o, "returnTime"), "toCountry",
				value(o, "country"), "toCity", value(o, "city"), "toAddress", value(o, "address"));
		for (String key : FIELDS) {
			m.put(key, field(o, key));
		}
		String other = o.owner;
		if (o.owner.equals(me.userId) && (r != null || o.guide.length() > 0)) {
			other = r != null ? r.guide : o.guide;
		}
		User u = Db.userById(other);
		m.putAll(map("money", r == null ? "" : r.money, "content", r == null ? "" : r.content, "phone", u.phone, "login_name", u.phone,
				"name", u.name, "img", u.img));
		return m;
	}

	private static Object publish(Req req, User me, int kind, String fields) {
		Order o = new Order();
		for (String field : fields.split(" ")) {
			String[] names = field.replace("?", "").split(">");
			String value = req.p(names[0], "").trim();
			if (value.length() == 0 && !field.startsWith("?")) {
				throw fail("请填写完整的订单信息");
			}
			o.fields.put(names[names.length - 1], value);
		}
		o.id = String.valueOf(nextId++);
		o.owner = me.userId;
		o.kind = kind;
		o.time = now();
		orders.add(o);
		return Db.done("发布成功");
	}

	private static Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id) && o.status > 0) {
				return o;
			}
		}
		throw fail("订单不存在");
	}

	private static Order seen(Order o, User me) {
		boolean party = o.owner.equals(me.userId) || o.guide.equals(me.userId);
		if (!party && (o.status != 1 || o.target.length() > 0 && !o.target.equals(me.userId))) {
			throw fail("订单不存在");
		}
		return o;
	}

	private static Order own(Order o, User me, int status) {
		if (!o.owner.equals(me.userId)) {
			throw fail("不是您的订单");
		}
		return state(o, status);
	}

	private static Order state(Order o, int status) {
		if (o.status != status) {
			throw fail("订单" + STATES[o.status]);
		}
		return o;
	}

	private static Reply reply(String id) {
		for (Order o : orders) {
			for (Reply r : o.replies) {
				if (r.id.equals(id) && o.status > 0) {
					return r;
				}
			}
		}
		throw fail("报价不存在");
	}

	private static Reply replyBy(Order o, String userId) {
		for (Reply r : o.replies) {
			if (r.guide.equals(userId)) {
				return r;
			}
		}
		return null;
	}

	private static void edit(Reply r, User me, Req req) {
		if (r == null || !r.guide.equals(me.userId)) {
			throw fail("报价不存在");
		}
		state(r.order, 1);
		r.money = price(req.p("money"));
		r.content = req.p("content", r.content);
		r.edited = 2;
		r.read = 1;
	}

	private static void accept(Order o, Reply r, boolean paid) {
		o.status = 2;
		o.guide = r.guide;
		o.money = r.money;
		o.paid = paid;
	}

	private static String price(String text) {
		try {
			long money = Math.round(Double.parseDouble(text.trim()));
			if (money > 0 && money <= 10000000) {
				return String.valueOf(money);
			}
		} catch (Exception e) {
			// not a number: refused below
		}
		throw fail("请输入正确的价格");
	}

	private static String value(Order o, String key) {
		String value = o.fields.get(key);
		return value == null ? "" : value;
	}

	/** The order's field; the options that the forms choose by number (translate, receive, traffic, travel) as numbers, 0 where none was sent. */
	private static Object field(Order o, String key) {
		return OPTIONS.contains(key) ? num(value(o, key), 0) : value(o, key);
	}

	private static int num(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static int pg(User u) {
		return num(u.pg, 0);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static RuntimeException fail(String msg) {
		return new Db.Refused(Db.err(0, msg));
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static void on(BackendServer.Api api, String... paths) {
		for (String path : paths) {
			BackendServer.route(path, api);
		}
	}
}
