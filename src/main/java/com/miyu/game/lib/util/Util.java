/*
 * Sends login checks, order requests and role reports to one server base address as URL-encoded
 * POST forms. init reads that address from the miyu.server system property. Each public method
 * flattens its arguments into alternating name/value pairs and passes them to post. post does the
 * network call on a new thread and returns at once. init must run before any request, so that
 * requests go to the configured address. Outcomes reach the MiYuGameCallback on that worker
 * thread, not on the UI thread.
 */
package com.miyu.game.lib.util;

import android.content.Context;

import com.app.miyu.game.LogUtil;
import com.miyu.game.lib.callback.MiYuGameCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

/** Client of the library's own server: it checks logins, opens orders and takes reports. */
public class Util {

	static String server;

	/**
	 * Reads the property again on every call, so a later init picks up a changed miyu.server; with
	 * no property set, local port 8866 is used.
	 */
	public static void init(Context context) {
		server = System.getProperty("miyu.server", "http://localhost:8866/");
	}

	public static void checkLogin(Context context, String username, String logintime,
			String token, String sign, MiYuGameCallback callback) {
		// checkResult is true here, so a reply whose result field is not 1 ends in
		// onMiYuGameFailure instead of success.
		post("login", new String[] { "username", username, "logintime", logintime,
				"token", token, "sign", sign }, true, callback);
	}

	public static void getPayInfo(Context context, String uid, String orderId, int amount,
			String productId, String productDesc, String productName,
			String yuanbao, String vip, int level, String partyName,
			String roleId, String roleName, String serverId, String serverName,
			String content, String balance, MiYuGameCallback callback) {
		// Ints are sent as decimal text, so amount 650 goes out as amount=650. checkResult is
		// false, so any parseable reply goes to onMiYuGameSucess, even one with result 0, and the
		// caller must read its result.
		post("pay", new String[] { "uid", uid, "orderId", orderId, "amount", amount + "",
				"productId", productId, "productDesc", productDesc, "productName", productName,
				"yuanbao", yuanbao, "vip", vip, "level", level + "", "partyName", partyName,
				"roleId", roleId, "roleName", roleName, "serverId", serverId,
				"serverName", serverName, "content", content, "balance", balance }, false, callback);
	}

	public static void repUserInfo(Context context, String uid, String serviceid,
			String serviceName, String roleId, String roleName, String level,
			String partyName, String vip, String ext, long roleCTime,
			long rolechangeTime, int action) {
		// Sent with no callback, so the reply, or any error, is only written to the log.
		post("report", new String[] { "uid", uid, "serviceid", serviceid,
				"serviceName", serviceName, "roleId", roleId, "roleName", roleName,
				"level", level, "partyName", partyName, "vip", vip, "ext", ext,
				"roleCTime", roleCTime + "", "rolechangeTime", rolechangeTime + "",
				"action", action + "" }, false, null);
	}

	/**
	 * POSTs the name/value pairs in fields to server + path on a new thread, logs the reply and
	 * hands it to callback; with checkResult, a result other than 1 is a failure.
	 */
	private static void post(final String path, final String[] fields,
			final boolean checkResult, final MiYuGameCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					// Names sit at even indexes and values at odd ones, so fields must have even
					// length. For example {"level","10","vip",null} yields level=10&vip=null&: a
					// null value becomes the text null, and the trailing & stays.
					for (int i = 0; i < fields.length; i += 2) {
						form.append(fields[i]).append('=')
								.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"))
								.append('&');
					}
					URLConnection connection = new URL(server + path).openConnection();
					// Enabling output makes the connection send the form as the body of a POST.
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole reply as one token.
					String reply = new Scanner(connection.getInputStream(), "UTF-8")
							.useDelimiter("\\A").next();
					LogUtil.showLog(path + " " + reply);
					// optInt gives 0 when result is missing or not a number, and for login that
					// counts as a failure.
					int result = new JSONObject(reply).optInt("result");
					if (checkResult && result != 1) {
						callback.onMiYuGameFailure();
					} else if (callback != null) {
						callback.onMiYuGameSucess(reply);
					}
				} catch (IOException | JSONException e) {
					// Connection errors and replies that are not JSON both end here, and they
					// reach the callback only when there is one.
					LogUtil.showLog(path + " " + e);
					if (callback != null) {
						callback.onMiYuGameFailure();
					}
				}
			}
		}).start();
	}
}
