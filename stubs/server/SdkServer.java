/* Stand-in for the library's own server (a game's server, not rebuilt), on the JDK's HTTP server. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SdkServer implements HttpHandler {

	/** The fields of each accepted order (with the orderid it was given) and of each report. */
	public final BlockingQueue<Map<String, String>> orders = new LinkedBlockingQueue<>();
	public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();

	private final Map<String, String> uids = new HashMap<>();
	private int lastOrder;
	private final HttpServer http;

	/** Starts the server on localhost at port, or on any free port for 0. */
	public SdkServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		Map<String, Object> reply = new HashMap<>();
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/login")) {
			String username = form.get("username");
			if (md5(username + form.get("logintime")).equals(form.get("sign"))) {
				uids.putIfAbsent(username, String.valueOf(10000 + uids.size() + 1));
				reply.put("result", 1);
				reply.put("username", username);
				reply.put("uid", uids.get(username));
			} else {
				reply.put("result", 0);
				reply.put("msg", "bad sign");
			}
		} else if (path.equals("/pay")) {
			if (Integer.parseInt(form.get("amount")) > 0) {
				form.put("orderid", "MY" + ++lastOrder);
				orders.add(form);
				reply.put("result", 1);
				reply.put("orderid", form.get("orderid"));
				reply.put("callback", "http://localhost:" + getPort() + "/notify");
			} else {
				reply.put("result", 0);
				reply.put("msg", "amount must be above 0");
			}
		} else if (path.equals("/report")) {
			reports.add(form);
			reply.put("result", 1);
		}
		byte[] out = new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
