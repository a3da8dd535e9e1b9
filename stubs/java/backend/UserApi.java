// Part of the backend stand-in: the account endpoints under user/ (login, codes, register, passwords, help and agreement pages, advice, chat users' names) and the update check app/version.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserApi {

	public static String appVersion = "1.0";

	static void register() {
		BackendServer.route("user/login", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.userByPhone(req.p("login_name"));
				if (user == null) {
					return Db.err(0, "用户不存在");
				}
				if (!user.password.equals(req.p("login_pass"))) {
					return Db.err(0, "密码错误");
				}
				Db.newToken(user);
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("userInfo", user);
				return Db.ok(result);
			}
		});
		BackendServer.route("user/user_send_code", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				String phone = req.p("login_name", "").trim();
				if (phone.length() == 0) {
					return Db.err(0, "手机号不能为空");
				}
				Db.sendCode(phone);
				return Db.done("验证码已发送");
			}
		});
		BackendServer.route("user/register", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				String phone = req.p("login_name", "").trim();
				String password = req.p("login_pass", "");
				if (phone.length() == 0) {
					return Db.err(0, "手机号不能为空");
				}
				if (password.length() < 6) {
					return Db.err(0, "密码不能少于6位");
				}
				if (Db.userByPhone(phone) != null) {
					return Db.err(0, "该手机号已注册");
				}
				if (!Db.useCode(phone, req.p("authCode"))) {
					return Db.err(0, "验证码错误");
				}
				Db.addUser(phone, password);
				return Db.done("注册成功");
			}
		});
		BackendServer.route("user/find_pass", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				String phone = req.p("login_name", "").trim();
				User user = Db.userByPhone(phone);
				if (user == null) {
					return Db.err(0, "用户不存在");
				}
				if (!Db.useCode(phone, req.p("authCode"))) {
					return Db.err(0, "验证码错误");
				}
				user.password = Db.digits();
				Db.sms(phone, "new password " + user.password);
				return Db.done("新密码已通过短信发送");
			}
		});
		BackendServer.route("user/edit_pass", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				String error = newPassword(user.password, req);
				if (error != null) {
					return Db.err(0, error);
				}
				user.password = req.p("new_pass");
				return Db.done("修改成功");
			}
		});
		BackendServer.route("user/edit_pay_pass", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				String error = newPassword(user.payPass, req);
				if (error != null) {
					return Db.err(0, error);
				}
				user.payPass = req.p("new_pass");
				return Db.done("修改成功");
			}
		});
		BackendServer.route("user/user_help", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				return Db.ok("<html><body><h3>使用帮助</h3><p>攻略：浏览和发布旅游攻略，可收藏。</p><p>圈子：发布照片，评论和聊天。</p>"
						+ "<p>订单：游客发布旅游、签证、购票需求，导游报价，选定后用余额支付。</p><p>钱包：在账户余额中充值、提现，并修改支付密码。</p></body></html>");
			}
		});
		BackendServer.route("user/user_agree", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				return Db.ok("<html><body><h3>用户协议</h3><p>一、用户应以真实手机号注册，并妥善保管密码和支付密码。</p>"
						+ "<p>二、用户发布的内容应真实合法，不得侵犯他人权益。</p><p>三、订单款项经平台余额支付，服务完成后结算给导游。</p></body></html>");
			}
		});
		BackendServer.route("user/advise", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = Db.auth(req);
				String content = req.p("content", "").trim();
				if (content.length() == 0) {
					return Db.err(0, "内容不能为空");
				}
				Db.advices.add(user.userId + ": " + content);
				return Db.done("提交成功");
			}
		});
		BackendServer.route("user/user_info", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				Db.auth(req);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String name : req.p("login_name", "").split(",")) {
					if (name.length() > 0) {
						User user = Db.userByPhone(name);
						Map<String, String> info = new LinkedHashMap<String, String>();
						info.put("name", user == null ? name : user.name);
						info.put("img", user == null ? "" : user.img);
						list.add(info);
					}
				}
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("list", list);
				return Db.ok(result);
			}
		});
		BackendServer.route("app/version", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("version", appVersion);
				result.put("path", "http://api.example/lv/files/app.apk");
				result.put("log", "版本 " + appVersion + "：修复了已知问题。");
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("err", 0);
				answer.put("result", result);
				return answer;
			}
		});
	}

	private static String newPassword(String current, Req req) {
		String password = req.p("new_pass", "");
		if (!req.p("old_pass", "").equals(current)) {
			return "原密码错误";
		}
		if (password.length() < 6) {
			return "新密码不能少于6位";
		}
		if (!password.equals(req.p("rep_new_pass"))) {
			return "两次密码不一致";
		}
		return null;
	}
}
