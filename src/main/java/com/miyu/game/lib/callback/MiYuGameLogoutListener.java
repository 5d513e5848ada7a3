/*
 * A marker type with no methods, so it has nothing to call.
 */
package com.miyu.game.lib.callback;

public interface MiYuGameLogoutListener {
}
