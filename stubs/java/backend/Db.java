// Part of the backend stand-in: the data it holds in memory (users, verification codes, stored files, advice) and the answer helpers; err 1 is the app's success code, err 500 a token that a newer login replaced.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Db {

	public static class Refused extends RuntimeException {
		public final Map<String, Object> answer;

		public Refused(Map<String, Object> answer) {
			super(String.valueOf(answer.get("errMsg")));
			this.answer = answer;
		}
	}

	public static final List<String> advices = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Random random = new Random();
	private static int nextUser = 1;
	private static int nextFile = 1;

	public static Map<String, Object> ok(Object result) {
		Map<String, Object> answer = done("成功");
		if (result != null) {
			answer.put("result", result);
		}
		return answer;
	}

	public static Map<String, Object> done(String msg) {
		return err(1, msg);
	}

	public static Map<String, Object> err(int code, String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("err", code);
		answer.put("errMsg", msg);
		return answer;
	}

	public static User auth(Req req) {
		User user = userByToken(req.p("token"));
		if (user == null) {
			throw new Refused(err(500, "账号在其他设备登录"));
		}
		return user;
	}

	public static synchronized User userByToken(String token) {
		if (token != null && token.length() > 0) {
			for (User user : users.values()) {
				if (token.equals(user.token)) {
					return user;
				}
			}
		}
		return null;
	}

	public static synchronized User userById(String userId) {
		return userId == null ? null : users.get(userId);
	}

	public static synchronized User userByPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	public static synchronized User addUser(String phone, String password) {
		User user = new User();
		user.userId = String.valueOf(nextUser++);
		user.phone = phone;
		user.name = phone;
		user.password = password;
		users.put(user.userId, user);
		return user;
	}

	public static synchronized void newToken(User user) {
		user.token = UUID.randomUUID().toString().replace("-", "");
	}

	public static synchronized String digits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	public static void sms(String phone, String text) {
		System.out.println("SMS to " + phone + ": " + text);
	}

	public static String sendCode(String phone) {
		String code = digits();
		synchronized (Db.class) {
			codes.put(phone, code);
		}
		sms(phone, "code " + code);
		return code;
	}

	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public static synchronized boolean useCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	public static synchronized String saveFile(byte[] data, String name) {
		String ext = name != null && name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
		String stored = Long.toString(System.currentTimeMillis(), 36) + (nextFile++) + ext;
		files.put(stored, data);
		return "files/" + stored;
	}

	public static synchronized byte[] file(String name) {
		return files.get(name);
	}
}
