// Part of the backend stand-in: the chat transport that the chat SDK stand-in uses (chat/send, chat/upload, chat/fetch); these answer err 0 on success.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatApi {

	static class Msg {
		int seq;
		String msgId;
		String from;
		String to;
		String type;
		String body;
		long time;
	}

	private static final List<Msg> messages = new ArrayList<Msg>();

	static void register() {
		BackendServer.route("chat/send", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				Msg msg = new Msg();
				msg.from = req.p("from");
				msg.to = req.p("to");
				msg.type = req.p("type");
				if (msg.from == null || msg.to == null || msg.type == null) {
					return Db.err(400, "from, to and type are required");
				}
				msg.msgId = req.p("msgId", "");
				msg.body = req.p("body", "");
				msg.time = Long.parseLong(req.p("time", String.valueOf(System.currentTimeMillis())));
				add(msg);
				return answer(null);
			}
		});
		BackendServer.route("chat/upload", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				byte[] data = req.file("file");
				if (data == null) {
					return Db.err(400, "file is required");
				}
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("url", "http://api.example/lv/" + Db.saveFile(data, req.fileName("file")));
				return answer(result);
			}
		});
		BackendServer.route("chat/fetch", new BackendServer.Api() {
			@Override
			public Object handle(Req req) {
				return answer(messagesTo(req.p("user", ""), req.i("after", 0)));
			}
		});
	}

	private static Map<String, Object> answer(Object result) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("err", 0);
		if (result != null) {
			answer.put("result", result);
		}
		return answer;
	}

	private static synchronized void add(Msg msg) {
		msg.seq = messages.size() + 1;
		messages.add(msg);
	}

	private static synchronized List<Msg> messagesTo(String user, int after) {
		List<Msg> list = new ArrayList<Msg>();
		for (int i = Math.max(0, after); i < messages.size(); i++) {
			if (messages.get(i).to.equals(user)) {
				list.add(messages.get(i));
			}
		}
		return list;
	}
}
