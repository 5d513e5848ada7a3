/*
 * Has one method, exitGame, where a game runs its own shutdown once the player confirms leaving.
 */
package com.miyu.game.lib.callback;

public interface MiYuGameExitCallback {

	void exitGame();
}
