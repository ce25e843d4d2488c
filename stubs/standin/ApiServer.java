/*
 * Stand-in for the app's HTTP API (APIConfiguration.getBaseUrl()), which can't be had: a
 * com.sun.net.httpserver server on 127.0.0.1 that hands each path to the endpoint an area file
 * registered, reads the parameters of a GET query, a POST form body or a multipart upload,
 * checks _custid and _token against the customer's latest login where the endpoint needs one,
 * and answers {"status":..,"msg":..,"data":..} as the app's request classes read it. Each area
 * keeps its endpoints, and its own state, in one file that registers them here.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

	/**
	 * One endpoint. It answers the reply's data (a JsonElement, or null for none) or, for a file,
	 * its bytes.
	 */
	public interface Endpoint {
		Object answer(Call call) throws Refusal;
	}

	/** A refused call, answered with its status and its message. */
	public static class Refusal extends Exception {
		final int mStatus;

		public Refusal(int status, String msg) {
			super(msg);
			mStatus = status;
		}
	}

	/** A file that is not there: answered with HTTP 404. */
	public static class NotFound extends Refusal {
		public NotFound() {
			super(404, "not found");
		}
	}

	/** One request: its parameters, the file it uploads and the customer its token is of. */
	public static class Call {
		public final Map<String, String> params = new HashMap<String, String>();
		public Store.Customer customer;
		public String fileName;
		public byte[] file;
		/** The reply's msg when the call succeeds. */
		public String msg = "";

		/** The parameter, "" when absent. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** Refuses the call unless sign is md5(md5(username + "_" + time)), as the app signs. */
		public void checkSign() throws Refusal {
			if (!Store.md5(Store.md5(param("username") + "_" + param("time"))).equals(param("sign"))) {
				throw new Refusal(1, "bad sign");
			}
		}
	}

	public final Store store;
	public final ImServer im;
	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<String, Endpoint>();
	private final Set<String> mOpen = ConcurrentHashMap.newKeySet();

	public ApiServer(Store store, ImServer im, int port) throws IOException {
		this.store = store;
		this.im = im;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
		AccountApi.register(this);
		FileApi.register(this);
		OfflineMsgApi.register(this);
		DynamicApi.register(this);
		FavoriteApi.register(this);
		PersonalApi.register(this);
		ChatPartsApi.register(this);
		GroupApi.register(this, WalletApi.register(this));
		FriendApi.register(this);
		mServer.start();
	}

	/** An endpoint that anybody may call. */
	public void open(String path, Endpoint endpoint) {
		mEndpoints.put(path, endpoint);
		mOpen.add(path);
	}

	/** An endpoint for a logged-in customer: _custid and _token must be of that customer's latest login. */
	public void customer(String path, Endpoint endpoint) {
		mEndpoints.put(path, endpoint);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			Endpoint endpoint = mEndpoints.get(path);
			Call call = new Call();
			readParams(exchange, call);
			JsonObject reply = new JsonObject();
			try {
				if (endpoint == null) {
					throw new NotFound();
				}
				if (!mOpen.contains(path)) {
					call.customer = loggedIn(call);
				}
				Object answer = endpoint.answer(call);
				if (answer instanceof byte[]) {
					send(exchange, 200, "application/octet-stream", (byte[]) answer);
					return;
				}
				reply.addProperty("status", 0);
				reply.addProperty("msg", call.msg);
				if (answer != null) {
					reply.add("data", (JsonElement) answer);
				}
			} catch (NotFound e) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			} catch (Refusal refusal) {
				reply.addProperty("status", refusal.mStatus);
				reply.addProperty("msg", refusal.getMessage());
			}
			send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		} finally {
			exchange.close();
		}
	}

	private Store.Customer loggedIn(Call call) throws Refusal {
		Store.Customer customer = null;
		try {
			customer = store.customers.get(Long.parseLong(call.param("_custid")));
		} catch (NumberFormatException e) {
			// no customer
		}
		if (customer == null || customer.token == null || !customer.token.equals(call.param("_token"))) {
			throw new Refusal(401, "please log in again");
		}
		return customer;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	private static void readParams(HttpExchange exchange, Call call) throws IOException {
		parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
		} else if (type.startsWith("multipart/form-data")) {
			readMultipart(type, body, call);
		}
	}

	private static void parseQuery(String query, Map<String, String> params) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Reads the parts of a multipart body: a part with a filename is the file, others are parameters. */
	private static void readMultipart(String type, byte[] body, Call call) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so indices into the text are indices into the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(boundary);
		while (start >= 0) {
			int end = text.indexOf("\r\n" + boundary, start + boundary.length());
			int headersEnd = text.indexOf("\r\n\r\n", start);
			if (end < 0 || headersEnd < 0 || headersEnd > end) {
				return;
			}
			String headers = text.substring(start, headersEnd);
			String content = text.substring(headersEnd + 4, end);
			String fileName = headerValue(headers, "filename=");
			if (fileName != null) {
				call.fileName = fileName;
				call.file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (headerValue(headers, "name=") != null) {
				call.params.put(headerValue(headers, "name="), new String(content.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8));
			}
			start = end + 2;
		}
	}

	/** A Content-Disposition value, quoted or not; null when absent. */
	private static String headerValue(String headers, String key) {
		int at = headers.indexOf("; " + key);
		if (at < 0) {
			return null;
		}
		String value = headers.substring(at + 2 + key.length()).split("[;\r\n]")[0].trim();
		return value.replace("\"", "");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
