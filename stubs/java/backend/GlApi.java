// Part of the backend stand-in: travel guides (index/home, index/home_info, strategy/*, likes, collections under user/), their image uploads, a user's intro, and finding people (index/find_person, index/see_user_brief).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GlApi {

	static class Strategy {
		String strategyId;
		String userId;
		String title;
		String img;
		String content;
		String tag;
		int num;
		Set<String> likers = new HashSet<String>();
	}

	private static final int PAGE = 10;
	private static final List<Strategy> strategies = new ArrayList<Strategy>();
	private static final Map<String, List<String>> collections = new HashMap<String, List<String>>();
	private static int nextId = 1;

	static void register() {
		route("index/home", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				String key = req.p("strategyName", "").trim();
				List<Strategy> found = new ArrayList<Strategy>();
				for (Strategy s : strategies) {
					if (s.title.contains(key) || s.tag.contains(key)) {
						found.add(s);
					}
				}
				return list(page(found, req.i("page", 1), PAGE));
			}
		});
		route("index/home_info", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				Strategy s = strategy(req.p("strategyId"));
				if (s == null) {
					return Db.err(0, "攻略不存在");
				}
				User viewer = Db.userByToken(req.p("token"));
				String viewerId = viewer == null ? req.p("userId", "") : viewer.userId;
				User author = Db.userById(s.userId);
				s.num++;
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("strategyId", s.strategyId);
				info.put("title", s.title);
				info.put("img", s.img);
				info.put("content", s.content);
				info.put("num", String.valueOf(s.num));
				info.put("good", String.valueOf(s.likers.size()));
				info.put("status", collected(viewerId).contains(s.strategyId) ? 2 : 1);
				Map<String, Object> userinfo = new LinkedHashMap<String, Object>();
				userinfo.put("userId", author.userId);
				userinfo.put("login_name", author.phone);
				userinfo.put("name", author.name);
				userinfo.put("age", author.age);
				userinfo.put("sex", number(author.sex));
				userinfo.put("img", author.img);
				userinfo.put("pg", number(author.pg));
				userinfo.put("personType", author.personType);
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("list", info);
				result.put("userinfo", userinfo);
				return Db.ok(result);
			}
		});
		route("strategy/user_operate_strategy", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User me = Db.auth(req);
				Strategy s = strategy(req.p("strategyId"));
				if (s == null) {
					return Db.err(0, "攻略不存在");
				}
				boolean like = "1".equals(req.p("type"));
				if (like ? !s.likers.add(me.userId) : !s.likers.remove(me.userId)) {
					return Db.err(0, like ? "您已经赞过了" : "您还没有赞过");
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("good", String.valueOf(s.likers.size()));
				Map<String, Object> answer = Db.done(like ? "点赞成功" : "已取消点赞");
				answer.put("result", single(info));
				return answer;
			}
		});
		route("user/collection_add", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				List<String> mine = collected(Db.auth(req).userId);
				Strategy s = strategy(req.p("strategyId"));
				if (s == null) {
					return Db.err(0, "攻略不存在");
				}
				if (mine.contains(s.strategyId)) {
					return Db.err(0, "已收藏");
				}
				mine.add(0, s.strategyId);
				return Db.done("收藏成功");
			}
		});
		route("user/collection_delete", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				if (!collected(Db.auth(req).userId).remove(req.p("strategyId", ""))) {
					return Db.err(0, "未收藏");
				}
				return Db.done("已取消收藏");
			}
		});
		route("user/collection_list", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				List<Strategy> found = new ArrayList<Strategy>();
				for (String id : collected(Db.auth(req).userId)) {
					if (strategy(id) != null) {
						found.add(strategy(id));
					}
				}
				return list(page(found, req.i("page", 1), PAGE));
			}
		});
		route("user/person_intro", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User user = "1".equals(req.p("type")) ? Db.auth(req) : Db.userById(req.p("userId"));
				if (user == null) {
					return Db.err(0, "用户不存在");
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("intro", user.intro);
				info.put("auth_img", user.auth_img);
				return Db.ok(single(info));
			}
		});
		route("strategy/person_strategy", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				String me = Db.auth(req).userId;
				List<Strategy> found = new ArrayList<Strategy>();
				for (Strategy s : strategies) {
					if (s.userId.equals(me)) {
						found.add(s);
					}
				}
				return list(page(found, req.i("page", 1), PAGE));
			}
		});
		route("strategy/person_strategy_info", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				Strategy s = strategy(req.p("strategyId"));
				if (s == null) {
					return Db.err(0, "攻略不存在");
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("strategyId", s.strategyId);
				info.put("title", s.title);
				info.put("img", s.img);
				info.put("content", s.content);
				return Db.ok(single(info));
			}
		});
		route("strategy/delete_strategy", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User me = Db.auth(req);
				Strategy s = strategy(req.p("strategyId"));
				if (s == null || !s.userId.equals(me.userId)) {
					return Db.err(0, "攻略不存在");
				}
				strategies.remove(s);
				return Db.done("删除成功");
			}
		});
		route("strategy/person_add_strategy_img", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				Db.auth(req);
				Object img;
				if ("2".equals(req.p("type"))) {
					List<String> paths = new ArrayList<String>();
					for (int i = 0; req.file("image" + i) != null; i++) {
						paths.add(save(req, "image" + i));
					}
					img = paths;
				} else {
					img = req.file("image") == null ? null : save(req, "image");
				}
				if (img == null || "[]".equals(img.toString())) {
					return Db.err(0, "请选择图片");
				}
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("img", img);
				return Db.ok(result);
			}
		});
		route("strategy/person_add_strategy", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User me = Db.auth(req);
				Strategy s = new Strategy();
				s.title = req.p("title", "").trim();
				s.content = req.p("content", "").replaceAll("<img src=\"https?://[^/\"]+/lv/", "<img src=\"");
				if (s.title.length() == 0 || s.content.trim().length() == 0) {
					return Db.err(0, "标题和内容不能为空");
				}
				s.strategyId = String.valueOf(nextId++);
				s.userId = me.userId;
				s.img = req.p("img", "");
				s.tag = req.p("tag", "");
				strategies.add(0, s);
				return Db.done("发布成功");
			}
		});
		route("index/find_person", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				int sex = req.i("sex", 3);
				String city = req.p("cityName", "").trim();
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (int id = 1; Db.userById(String.valueOf(id)) != null; id++) {
					User u = Db.userById(String.valueOf(id));
					if ((sex == 3 || String.valueOf(sex).equals(u.sex)) && u.city.contains(city)
							&& (req.i("auth", 1) != 2 || u.personType == 2) && (req.i("guide", 1) != 2 || u.status == 3)) {
						found.add(person(u));
					}
				}
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("list", page(found, req.i("page", 1), 20));
				result.put("searchInfo", city.length() == 0 ? "全部城市" : city);
				return Db.ok(result);
			}
		});
		route("index/see_user_brief", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User u = Db.userById(req.p("userId"));
				if (u == null) {
					return Db.err(0, "用户不存在");
				}
				Map<String, Object> info = person(u);
				info.put("city", u.city);
				info.put("age", u.age);
				info.put("login_name", u.phone);
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				List<Map<String, Object>> posts = BbsApi.postsOf(u.userId);
				Object bbs = new ArrayList<Object>();
				if (posts.size() > 0) {
					Map<String, Object> post = new LinkedHashMap<String, Object>(posts.get(0));
					post.put("replytNum", post.remove("commentNum"));
					bbs = post;
				}
				result.put("bbs", bbs);
				result.put("judge", OrderApi.judgeSummary(u.userId, true));
				result.put("userInfo", info);
				return Db.ok(result);
			}
		});
	}

	private static void route(String path, final BackendServer.Api api) {
		BackendServer.route(path, new BackendServer.Api() {
			@Override
			public Object handle(Req req) throws Exception {
				synchronized (GlApi.class) {
					return api.handle(req);
				}
			}
		});
	}

	private static Strategy strategy(String id) {
		for (Strategy s : strategies) {
			if (s.strategyId.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static List<String> collected(String userId) {
		List<String> list = collections.get(userId);
		if (list == null) {
			list = new ArrayList<String>();
			collections.put(userId, list);
		}
		return list;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	private static Map<String, Object> list(List<Strategy> page) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Strategy s : page) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("strategyId", s.strategyId);
			item.put("title", s.title);
			item.put("img", s.img);
			item.put("good", String.valueOf(s.likers.size()));
			items.add(item);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("list", items);
		return Db.ok(result);
	}

	private static Map<String, Object> single(Map<String, Object> info) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("list", info);
		return result;
	}

	private static Map<String, Object> person(User u) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("userId", u.userId);
		info.put("name", u.name);
		info.put("img", u.img);
		info.put("sex", u.sex);
		info.put("person_status", String.valueOf(u.personType));
		info.put("guideName", u.occupation);
		info.put("intro", u.intro);
		return info;
	}

	private static String save(Req req, String field) {
		String name = req.fileName(field);
		return Db.saveFile(req.file(field), name != null && name.contains(".") ? name : "image.jpg");
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
