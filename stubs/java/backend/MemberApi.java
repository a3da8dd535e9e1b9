// Part of the backend stand-in: the member endpoints (profile and its image uploads, intro, applying as a guide, real-name check) and the wallet (balance, top-up charges, withdrawal, transaction details).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MemberApi {

	private static final String[] PROFILE = { "name", "phone", "age", "img", "auth_img", "sex", "country", "city", "year",
			"occupation", "ancestral_home", "language", "id_card", "type_one", "type_two", "type_three" };
	private static final String[] CHANNELS = { "支付宝", "微信", "银行卡" };
	private static final int PAGE = 10;
	private static final Map<String, String> contactPhones = new HashMap<String, String>();
	private static final Map<String, List<Map<String, Object>>> details = new HashMap<String, List<Map<String, Object>>>();
	private static final List<Map<String, Object>> charges = new ArrayList<Map<String, Object>>();

	static void register() {
		BackendServer.route("user/person_info", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				synchronized (user) {
					for (String field : PROFILE) {
						info.put(field, get(user, field));
					}
				}
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("userinfo", info);
				return Db.ok(result);
			}
		});
		BackendServer.route("user/edit_person_info", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				int status = req.i("status", 0);
				if (status == 1 || status == 6) {
					byte[] image = req.file("image");
					if (image == null || image.length == 0) {
						return Db.err(0, "请选择图片");
					}
					String path = Db.saveFile(image, "image.jpg");
					if (status == 1) {
						user.img = path;
					} else {
						user.bgImg = path;
					}
					Map<String, Object> result = new LinkedHashMap<String, Object>();
					result.put("img", path);
					return Db.ok(result);
				}
				String value = req.p("name", "").trim();
				if (value.length() == 0) {
					return Db.err(0, "信息不能为空");
				}
				String field = status == 2 ? "name" : status == 3 ? "phone" : status == 4 ? "sex" : status == 5 ? "age"
						: status == 7 ? "language" : status == 9 ? "type_one" : status == 10 ? "type_three"
						: status == 11 ? "type_two" : status == 8 ? "city" : null;
				if (field == null) {
					return Db.err(0, "参数错误");
				}
				if (status == 8) {
					String[] place = value.split("-", 2);
					if (place.length < 2) {
						return Db.err(0, "请选择国家城市");
					}
					synchronized (user) {
						user.country = place[0];
						user.city = place[1];
					}
					return Db.done("修改成功");
				}
				String error = check(field, value);
				if (error != null) {
					return Db.err(0, error);
				}
				synchronized (user) {
					set(user, field, value);
				}
				return Db.done("修改成功");
			}
		});
		BackendServer.route("user/user_intro", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("intro", user.intro);
				return Db.ok(result);
			}
		});
		BackendServer.route("user/person_edit_intro", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				user.intro = req.p("intro", "").trim();
				return Db.done("保存成功");
			}
		});
		BackendServer.route("user/application", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				String[] fields = { "name", "phone", "age", "sex", "year", "occupation", "ancestral_home", "language", "img",
						"auth_img", "id_card", "type_one", "type_two", "type_three" };
				String error = missing(req, fields);
				if (error == null && req.p("country", "").trim().length() + req.p("city", "").trim().length() == 0) {
					error = "请选择国家城市";
				}
				if (error == null && !"2".equals(req.p("type_one")) && !"2".equals(req.p("type_two"))
						&& !"2".equals(req.p("type_three"))) {
					error = "请选择申请的职能";
				}
				synchronized (user) {
					if (error == null && user.status == 2) {
						error = "正在审核中,请耐心等待";
					}
					if (error == null && user.status == 3) {
						error = "您已通过审核";
					}
					if (error != null) {
						return Db.err(2, error);
					}
					for (String field : fields) {
						set(user, field, req.p(field).trim());
					}
					user.country = req.p("country", "").trim();
					user.city = req.p("city", "").trim();
					user.status = 2;
				}
				return Db.done("申请已提交，请等待审核");
			}
		});
		BackendServer.route("user/user_auth", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				String[] fields = { "name", "phone", "age", "sex", "img", "id_card" };
				String error = missing(req, fields);
				if (error != null) {
					return Db.err(2, error);
				}
				synchronized (user) {
					if (user.personStatus == 2) {
						return Db.err(0, "正在审核中,请耐心等待");
					}
					if (user.personStatus == 3 || user.personType == 2) {
						return Db.err(0, "您已通过实名认证");
					}
					for (String field : fields) {
						set(user, field, req.p(field).trim());
					}
					user.personStatus = 2;
				}
				return Db.done("提交成功，请等待审核");
			}
		});
		BackendServer.route("user/user_money", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("money", user.money);
				return Db.ok(result);
			}
		});
		BackendServer.route("pay/pay_order", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				int money = req.i("money", 0);
				int type = req.i("type", 0);
				if (money <= 0) {
					return Db.err(0, "金额错误");
				}
				if (type < 1 || type > 3) {
					return Db.err(0, "请选择支付方式");
				}
				Map<String, Object> charge = new LinkedHashMap<String, Object>();
				synchronized (charges) {
					charge.put("id", "ch_" + Long.toString(System.currentTimeMillis(), 36) + charges.size());
					charge.put("object", "charge");
					charge.put("created", System.currentTimeMillis() / 1000);
					charge.put("channel", type == 2 ? "wx" : type == 3 ? "upacp" : "alipay");
					charge.put("order_no", String.format("R%s%06d", user.userId, charges.size() + 1));
					charge.put("amount", money * 100);
					charge.put("currency", "cny");
					charge.put("subject", "余额充值");
					charge.put("body", CHANNELS[type - 1] + "充值" + money + "元");
					charge.put("paid", false);
					charge.put("userId", user.userId);
					charges.add(charge);
				}
				return Db.ok(charge);
			}
		});
		BackendServer.route("order/user_out_order", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				int money = req.i("money", 0);
				int type = req.i("type", 0);
				String account = req.p("bankCard", "").trim();
				if (money <= 0) {
					return Db.err(0, "金额错误");
				}
				if (type < 1 || type > 3 || account.length() == 0) {
					return Db.err(0, "请填写收款账号");
				}
				synchronized (user) {
					if (!user.payPass.equals(req.p("payPass"))) {
						return Db.err(0, "支付密码错误");
					}
					int balance = Integer.parseInt(user.money);
					if (money > balance) {
						return Db.err(0, "余额不足");
					}
					user.money = String.valueOf(balance - money);
				}
				record(user, "转出到" + CHANNELS[type - 1] + " " + account, 2, money);
				return Db.done("转出成功");
			}
		});
		BackendServer.route("user/transaction_details", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				int from = (Math.max(1, req.i("page", 1)) - 1) * PAGE;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				synchronized (details) {
					List<Map<String, Object>> all = details.get(user.userId);
					for (int i = from; all != null && i < all.size() && i < from + PAGE; i++) {
						list.add(all.get(all.size() - 1 - i));
					}
				}
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("list", list);
				return Db.ok(result);
			}
		});
	}

	/** Adds a line to the user's transaction details: status 1 is income, 2 an expense. */
	static void record(User user, String name, int status, int money) {
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		line.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		line.put("name", name);
		line.put("status", status);
		line.put("money", String.valueOf(money));
		synchronized (details) {
			List<Map<String, Object>> list = details.get(user.userId);
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				details.put(user.userId, list);
			}
			list.add(line);
		}
	}

	private static String missing(Req req, String[] fields) {
		for (String field : fields) {
			if (req.p(field, "").trim().length() == 0) {
				return "信息不全";
			}
			String error = check(field, req.p(field).trim());
			if (error != null) {
				return error;
			}
		}
		return null;
	}

	private static String check(String field, String value) {
		if ((field.equals("sex") || field.startsWith("type_")) && !value.matches("[12]")) {
			return "参数错误";
		}
		if (field.equals("age") && !value.matches("\\d{1,3}")) {
			return "年龄格式错误";
		}
		return null;
	}

	private static String get(User user, String field) {
		if (field.equals("phone")) {
			synchronized (contactPhones) {
				String phone = contactPhones.get(user.userId);
				return phone == null ? user.phone : phone;
			}
		}
		try {
			return (String) User.class.getField(field).get(user);
		} catch (Exception e) {
			throw new IllegalArgumentException(field, e);
		}
	}

	/** The login name stays the account's phone; an edited phone is kept as the contact phone. */
	private static void set(User user, String field, String value) {
		if (field.equals("phone")) {
			synchronized (contactPhones) {
				contactPhones.put(user.userId, value);
			}
			return;
		}
		try {
			User.class.getField(field).set(user, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(field, e);
		}
	}
}
