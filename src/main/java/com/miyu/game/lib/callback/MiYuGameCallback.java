/*
 * Receives a request's outcome: success with a result string, failure, or cancel.
 */
package com.miyu.game.lib.callback;

public interface MiYuGameCallback {

	void onMiYuGameSucess(String result);

	void onMiYuGameFailure();

	void onMiYuGameCancel();
}
