/*
 * Walks one player through the whole library flow against a local server on port 8866, printing
 * each outcome instead of asserting it. The steps run in a fixed order: create, splash, login
 * through the platform dialog, pay, report the server choice and game entry, confirm exit,
 * destroy. settle must follow each step that talks to the server, because replies arrive on a
 * worker thread.
 */
package com.app.yjy.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.SdkServer;

/** A game's part, with the server stand-in on 8866: mvn -B test -Dtest=ExampleGame */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		// 8866 is the port Util falls back to when miyu.server is unset, so no property is needed
		// for this run.
		SdkServer server = new SdkServer(8866);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MiYuGameCallback print = new MiYuGameCallback() {
			public void onMiYuGameSucess(String result) {
				System.out.println("success: " + result);
			}

			public void onMiYuGameFailure() {
				System.out.println("failure");
			}

			public void onMiYuGameCancel() {
				System.out.println("cancel");
			}
		};
		MiYuGame.onCreate(activity, null);
		MiYuGame.splash(activity, true);
		MiYuGame.login(activity, print);
		settle();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(login).getView()).setText("player1");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		MiYuGame.pay(activity, "10001", "order1", 650, "gems60", "60 gems", "gems", "60", "1", 10,
				"party", "r1", "hero", "s1", "server one", "content", "0", "game", print);
		settle();
		MiYuGame.selectServer(activity, "10001", "s1", "server one", "game", "", MiYuGame.SELECTSERVER);
		MiYuGame.enterGame(activity, "10001", "s1", "server one", "r1", "hero", "10", "party",
				"game", "warrior", "1", "60", "", MiYuGame.ENTERGAME, 1700000000L, 1700000000L);
		settle();
		MiYuGame.exitGame(activity, new MiYuGameExitCallback() {
			public void exitGame() {
				System.out.println("exitGame");
			}
		});
		// Presses confirm on the exit dialog, the case that is meant to run the exitGame callback
		// printed above.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MiYuGame.onDestroy(activity);
		settle();
		// Prints every order and report the server took in, so the run can be checked by eye.
		System.out.println("orders: " + server.orders + "\nreports: " + server.reports);
		server.stop();
	}

	/** Runs the UI thread, lets the server answer, and runs what that posted. */
	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// A fixed one-second wait for the server; a reply slower than that misses the second idle
		// and its outcome is not printed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
