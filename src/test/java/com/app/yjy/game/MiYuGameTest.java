/*
 * Checks login, account change, payment, role reports, exit and splash, each test against a fresh
 * SdkServer on a free port. All tests share one callback that queues each outcome as a string: a
 * success gives its result text, and the other cases give failure or cancel. outcome drains that
 * queue while idling the main looper, so work posted back to the UI thread can run. Static state
 * survives between tests, so setUp resets the platform's paid flag. It also points miyu.server at
 * the new port before onCreate.
 */
package com.app.yjy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.wancms.sdk.WancmsSDKManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MiYuGameTest {

	/**
	 * A thread-safe queue, because outcomes can arrive off the test thread while the test polls
	 * for them.
	 */
	private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
	private final MiYuGameCallback callback = new MiYuGameCallback() {
		public void onMiYuGameSucess(String result) {
			outcomes.add(result);
		}

		public void onMiYuGameFailure() {
			outcomes.add("failure");
		}

		public void onMiYuGameCancel() {
			outcomes.add("cancel");
		}
	};
	private SdkServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		WancmsSDKManager.paid = false;
		// Port 0 lets the system pick a free port, so tests clash neither with 8866 nor with each
		// other.
		server = new SdkServer(0);
		// Util.init reads this property when it runs, so it must be set before anything that
		// initialises the client.
		System.setProperty("miyu.server", "http://localhost:" + server.getPort() + "/");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MiYuGame.onCreate(activity, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until a callback gives its outcome. */
	private String outcome() throws InterruptedException {
		// Up to 200 rounds of one idle plus a 50 ms wait, about ten seconds, before the test
		// fails.
		for (int i = 0; i < 200; i++) {
			idle();
			String outcome = outcomes.poll(50, TimeUnit.MILLISECONDS);
			if (outcome != null) {
				return outcome;
			}
		}
		throw new AssertionError("no outcome");
	}

	/** Types name into the platform's login dialog, presses button and waits for the outcome. */
	private String answerLogin(String name, int button) throws InterruptedException {
		// Idles first so that the dialog queued by the login call is shown before it is looked up.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(button).performClick();
		return outcome();
	}

	private JSONObject login(String name) throws Exception {
		MiYuGame.login(activity, callback);
		return new JSONObject(answerLogin(name, AlertDialog.BUTTON_POSITIVE));
	}

	private String pay(int amount) throws InterruptedException {
		MiYuGame.pay(activity, "10001", "game-order", amount, "gems60", "60 gems", "gems", "60",
				"1", 10, "party", "r1", "hero", "s1", "server one", "content", "0", "game",
				callback);
		return outcome();
	}

	private static String platformLog() {
		// Everything logged under the platform tag, joined into one string for substring checks.
		return ShadowLog.getLogsForTag(WancmsSDKManager.TAG).toString();
	}

	@Test
	public void loginChecksEachAccountWithTheServer() throws Exception {
		JSONObject alice = login("alice");
		JSONObject bob = login("bob");
		assertEquals("alice", alice.getString("username"));
		assertEquals("bob", bob.getString("username"));
		// The server gives each new name its own uid, so two accounts must not share one.
		assertNotEquals(alice.getString("uid"), bob.getString("uid"));

		MiYuGame.login(activity, callback);
		// Cancelling the platform dialog must end in failure, not cancel.
		assertEquals("failure", answerLogin("carol", AlertDialog.BUTTON_NEGATIVE));

		// With the server stopped, the POST fails with an IOException, which Util turns into
		// failure.
		server.stop();
		MiYuGame.login(activity, callback);
		assertEquals("failure", answerLogin("dave", AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void changeAccountGivesTheNewAccount() throws Exception {
		login("alice");
		MiYuGame.changeAccount(activity, callback);
		JSONObject bob = new JSONObject(answerLogin("bob", AlertDialog.BUTTON_POSITIVE));
		assertEquals("bob", bob.getString("username"));
	}

	@Test
	public void payOpensAnOrderThenAsksThePlatform() throws Exception {
		// paid is false, so the server opens the order but payment fails. The log must show the
		// 650 passed to showPay as 6.5, together with the orderid the server gave.
		assertEquals("failure", pay(650));
		Map<String, String> order = server.orders.poll();
		assertEquals("650", order.get("amount"));
		assertTrue(platformLog().contains("showPay [r1, 6.5, s1, gems, 60 gems, "
				+ order.get("orderid") + ","));

		// With paid set, the success result is a fixed message rather than the server reply.
		WancmsSDKManager.paid = true;
		assertEquals("支付成功", pay(650));

		ShadowLog.clear();
		// The server refuses an amount of 0, so the platform's showPay must never be reached.
		assertEquals("failure", pay(0));
		assertFalse(platformLog().contains("showPay"));
	}

	@Test
	public void roleReportsReachTheServer() throws Exception {
		MiYuGame.selectServer(activity, "10001", "s1", "server one", "game", "ext",
				MiYuGame.SELECTSERVER);
		Map<String, String> report = server.reports.poll(10, TimeUnit.SECONDS);
		assertEquals("1", report.get("action"));
		// A server-select report has no role yet, so its roleId must arrive as the text NULL.
		assertEquals("NULL", report.get("roleId"));

		MiYuGame.enterGame(activity, "10001", "s1", "server one", "r1", "hero", "12", "party",
				"game", "warrior", "3", "100", "ext", MiYuGame.ENTERGAME, 1700000000L, 1700000100L);
		report = server.reports.poll(10, TimeUnit.SECONDS);
		assertEquals("3", report.get("action"));
		assertEquals("r1", report.get("roleId"));
		assertEquals("1700000000", report.get("roleCTime"));
		// The platform gets role id, name, level, server id and server name, with null as the last
		// argument rather than the ext value.
		assertTrue(platformLog().contains("setRoleDate [r1, hero, 12, s1, server one, null]"));
	}

	@Test
	public void exitRunsTheCallbackOnlyOnConfirm() {
		final int[] exits = { 0 };
		MiYuGameExitCallback exit = new MiYuGameExitCallback() {
			public void exitGame() {
				exits[0]++;
			}
		};
		MiYuGame.exitGame(activity, exit);
		// Cancel must not run the exit callback; only confirm does, and only once.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, exits[0]);

		MiYuGame.exitGame(activity, exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, exits[0]);
	}

	@Test
	public void splashCloses() throws Exception {
		MiYuGame.splash(activity, true);
		Dialog splash = ShadowDialog.getLatestDialog();
		idle();
		assertTrue(splash.isShowing());
		// Sleeps past the splash's display time, which this test expects to be under 3.5 seconds.
		Thread.sleep(3500);
		idle();
		assertFalse(splash.isShowing());
	}
}
