// Part of the backend stand-in: the circle (forum) endpoints under bbs/: the feed, publishing a post with photos, comments, a user's posts and deleting a post.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BbsApi {

	static class Post {
		String bbsId;
		String userId;
		String content;
		List<String> images = new ArrayList<String>();
		long time = System.currentTimeMillis();
		List<String[]> comments = new ArrayList<String[]>();
	}

	private static final int PAGE_SIZE = 10;
	private static final List<Post> posts = new ArrayList<Post>();
	private static int nextPost = 1;

	static void register() {
		BackendServer.route("bbs/see_bbs_content", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				return list(feed(req.p("status", "1"), req.p("userId", ""), req.i("page", 1)));
			}
		});
		BackendServer.route("bbs/add_bbs_content", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User me = Db.auth(req);
				String content = req.p("content", "").trim();
				List<String> images = new ArrayList<String>();
				for (int i = 0; req.file("image" + i) != null; i++) {
					images.add(Db.saveFile(req.file("image" + i), req.fileName("image" + i)));
				}
				if (content.length() == 0 && images.isEmpty()) {
					return Db.err(0, "发布内容不能为空");
				}
				add(me.userId, content, images);
				return Db.done("发布成功");
			}
		});
		BackendServer.route("bbs/reply_bbs_content", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User me = Db.auth(req);
				String content = req.p("content", "").trim();
				if (content.length() == 0) {
					return Db.err(0, "请输入评论信息");
				}
				synchronized (BbsApi.class) {
					Post post = find(req.p("bbsId"));
					if (post == null) {
						return Db.err(0, "该圈子已删除");
					}
					post.comments.add(new String[] { me.userId, content });
					return list(comments(post));
				}
			}
		});
		BackendServer.route("bbs/person_comment_bbs_content", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				synchronized (BbsApi.class) {
					Post post = find(req.p("bbsId", req.p("bbsID")));
					if (post == null) {
						return Db.err(0, "该圈子已删除");
					}
					return list(comments(post));
				}
			}
		});
		BackendServer.route("bbs/person_bbs_content", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				return list(page(postsOf(req.p("userId", "")), req.i("page", 1)));
			}
		});
		BackendServer.route("bbs/delete_bbs_content", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				User me = Db.auth(req);
				synchronized (BbsApi.class) {
					Post post = find(req.p("bbsId"));
					if (post == null) {
						return Db.err(0, "该圈子已删除");
					}
					if (!post.userId.equals(me.userId)) {
						return Db.err(0, "只能删除自己发布的圈子");
					}
					posts.remove(post);
				}
				return Db.done("删除成功");
			}
		});
	}

	/** The user's posts, newest first: bbsId, content, publishTime ("yyyy-MM-dd"), images (list of "files/..." paths), commentNum (a string). */
	public static synchronized List<Map<String, Object>> postsOf(String userId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Post post : posts) {
			if (post.userId.equals(userId)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("bbsId", post.bbsId);
				item.put("content", post.content);
				item.put("publishTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(post.time)));
				item.put("images", new ArrayList<String>(post.images));
				item.put("commentNum", String.valueOf(post.comments.size()));
				list.add(item);
			}
		}
		return list;
	}

	private static synchronized List<Map<String, Object>> feed(String status, String userId, int page) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Post post : posts) {
			User author = Db.userById(post.userId);
			if ("3".equals(status) ? post.userId.equals(userId) : !"2".equals(status) || author.personType != 2) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("bbsId", post.bbsId);
				item.put("login_name", author.phone);
				item.put("name", author.name);
				item.put("img", author.img);
				item.put("content", post.content);
				item.put("publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(post.time)));
				item.put("images", new ArrayList<String>(post.images));
				item.put("comment", comments(post));
				list.add(item);
			}
		}
		return page(list, page);
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> list, int page) {
		int from = Math.max(0, (page - 1) * PAGE_SIZE);
		return new ArrayList<Map<String, Object>>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size())));
	}

	private static List<Map<String, String>> comments(Post post) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String[] reply : post.comments) {
			User user = Db.userById(reply[0]);
			Map<String, String> comment = new LinkedHashMap<String, String>();
			comment.put("login_name", user.phone);
			comment.put("name", user.name);
			comment.put("img", user.img);
			comment.put("content", reply[1]);
			list.add(comment);
		}
		return list;
	}

	/** Publishes a post, as bbs/add_bbs_content does; returns its bbsId. */
	public static synchronized String add(String userId, String content, List<String> images) {
		Post post = new Post();
		post.userId = userId;
		post.content = content;
		post.images.addAll(images);
		post.bbsId = String.valueOf(nextPost++);
		posts.add(0, post);
		return post.bbsId;
	}

	private static Post find(String bbsId) {
		for (Post post : posts) {
			if (post.bbsId.equals(bbsId)) {
				return post;
			}
		}
		return null;
	}

	private static Map<String, Object> list(Object list) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("list", list);
		return Db.ok(result);
	}
}
