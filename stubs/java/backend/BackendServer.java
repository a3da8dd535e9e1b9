// Part of the backend stand-in: the server on port 80 (HTTP) and 443 (TLS) that sends http(s)://HOST/lv/<area>/<name> to the registered endpoints and serves stored files at /lv/files/<name>.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	public interface Api {
		Object handle(Req req) throws Exception;
	}

	private static final String KEYSTORE = "target/backend-keystore.jks";
	private static final Map<String, Api> ROUTES = new ConcurrentHashMap<String, Api>();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static boolean started;

	public static void main(String[] args) {
		start();
		System.out.println("backend stand-in listening on :80 and :443");
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			File store = new File(KEYSTORE);
			if (!store.exists()) {
				store.getAbsoluteFile().getParentFile().mkdirs();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example",
						"-ext", "SAN=dns:api.example,dns:api.server.example,dns:public.server.example,dns:public.example,dns:server.example",
						"-keystore", KEYSTORE, "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			}
			System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			char[] pass = "changeit".toCharArray();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(KeyStore.getInstance(store, pass), pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);

			UserApi.register();
			ChatApi.register();
			GlApi.register();
			BbsApi.register();
			OrderApi.register();
			MemberApi.register();

			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			};
			ExecutorService pool = Executors.newCachedThreadPool();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress(80), 0), https }) {
				server.createContext("/", handler);
				server.setExecutor(pool);
				server.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	public static void route(String path, Api api) {
		ROUTES.put(path, api);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/lv/files/")) {
				String name = path.substring("/lv/files/".length());
				byte[] data = Db.file(name);
				if (data != null) {
					String type = URLConnection.guessContentTypeFromName(name);
					send(exchange, 200, type == null ? "application/octet-stream" : type, data);
					return;
				}
			}
			Api api = path.startsWith("/lv/") ? ROUTES.get(path.substring(4)) : null;
			int status = 200;
			Object answer;
			if (api == null) {
				status = 404;
				answer = Db.err(404, "no such method");
			} else {
				try {
					answer = api.handle(new Req(exchange));
				} catch (Db.Refused e) {
					answer = e.answer;
				} catch (Exception e) {
					e.printStackTrace();
					status = 500;
					answer = Db.err(-1, String.valueOf(e));
				}
			}
			send(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
