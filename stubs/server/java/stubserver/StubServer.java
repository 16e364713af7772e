// Stand-in for the company's EasyImprove backend (test/dev only): a small HTTP server answering the /ygs/inf/* calls.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1:port. The data comes from stubs/server/seed.json and stubs/server/photos, relative
 * to the working directory (the system property stubserver.dir names another folder). Every start
 * begins from the seed again; everything later is kept in memory only.
 */
public final class StubServer {

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final Store mStore;

	private StubServer(HttpServer server, ExecutorService executor, Store store) {
		mServer = server;
		mExecutor = executor;
		mStore = store;
	}

	/** Starts a server with fresh seeded state on 127.0.0.1:port (0 picks a free port). */
	public static StubServer start(int port) throws IOException {
		File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
		if (!new File(dir, "seed.json").isFile()) {
			throw new IOException("stub server seed not found: " + new File(dir, "seed.json").getAbsolutePath());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Store store;
		try {
			store = new Store(dir, "127.0.0.1:" + server.getAddress().getPort());
		} catch (JSONException e) {
			server.stop(0);
			throw new IOException("bad stub server seed: " + e.getMessage(), e);
		}
		ExecutorService executor = Executors.newCachedThreadPool();
		final StubServer stub = new StubServer(server, executor, store);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stub.handle(exchange);
			}
		});
		server.setExecutor(executor);
		server.start();
		return stub;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** The last verification mail sent to this user (the mail outbox stand-in), or null. */
	public String lastMail(String userName) {
		synchronized (mStore) {
			return mStore.lastMail(userName);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("EasyImprove stub server listening on http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
				return;
			}
			String action = path.substring(path.lastIndexOf('/') + 1);
			JSONObject p = new JSONObject();
			Map<String, Multipart.Part> parts = Collections.emptyMap();
			for (Map.Entry<String, String> e : Multipart.parseForm(exchange.getRequestURI().getRawQuery()).entrySet()) {
				p.put(e.getKey(), e.getValue());
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = Multipart.readAll(exchange.getRequestBody());
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parts = Multipart.parse(type, body);
				Multipart.Part json = parts.get("json");
				if (json != null && !json.text().trim().isEmpty()) {
					JSONObject o = new JSONObject(json.text());
					for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
						String k = it.next();
						p.put(k, o.get(k));
					}
				}
			} else if (body.length > 0) { // the forgotten-password screen's form POSTs (x-www-form-urlencoded)
				for (Map.Entry<String, String> e : Multipart.parseForm(new String(body, StandardCharsets.UTF_8)).entrySet()) {
					p.put(e.getKey(), e.getValue());
				}
			}
			JSONObject reply;
			synchronized (mStore) {
				reply = dispatch(action, p, parts);
			}
			System.out.println("[stubserver] " + exchange.getRequestMethod() + " " + path + " " + p.optString("objType", "")
					+ " -> " + reply.optString("message", reply.optString("retMsg")));
			send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject reply = new JSONObject();
			try {
				reply.put("message", "服务器内部错误: " + e);
			} catch (JSONException ignored) {
				// the key is not null
			}
			send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject dispatch(String action, JSONObject p, Map<String, Multipart.Part> parts) throws Exception {
		try {
			switch (action) {
				case "register":
					return ok(mStore.register(p));
				case "checkAuth":
					return ok(mStore.checkAuth(p));
				case "login":
					return ok(mStore.login(p));
				case "changePasswd":
					mStore.changePasswd(p);
					return ok(null);
				case "genVerifyCode":
					mStore.genVerifyCode(p);
					return retMsg("OK");
				case "resetPasswd":
					mStore.resetPasswd(p);
					return retMsg("OK");
				case "getMetaData":
					mStore.userOf(p);
					return ok(mStore.metaData());
				case "listObjects":
					mStore.userOf(p);
					return ok(mStore.listObjects(p));
				case "getObject":
					mStore.userOf(p);
					return ok(mStore.getObject(p));
				case "saveObject":
					return ok(mStore.saveObject(p, parts, mStore.userOf(p)));
				case "delObject":
					mStore.delObject(p, mStore.userOf(p));
					return ok(null);
				default:
					return new JSONObject().put("message", "未知接口: " + action);
			}
		} catch (Store.ApiError e) {
			if (action.equals("genVerifyCode") || action.equals("resetPasswd")) {
				return retMsg(e.getMessage());
			}
			return new JSONObject().put("message", e.getMessage()).put("value", JSONObject.NULL);
		}
	}

	private static JSONObject ok(Object value) throws JSONException {
		return new JSONObject().put("message", "OK").put("value", value == null ? JSONObject.NULL : value);
	}

	/** The form-POST replies of the forgotten-password screen carry their result as retMsg. */
	private static JSONObject retMsg(String msg) throws JSONException {
		return new JSONObject().put("retMsg", msg).put("message", msg);
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] data;
		synchronized (mStore) {
			data = mStore.file(name);
		}
		if (data == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png";
		send(exchange, 200, type, data);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
