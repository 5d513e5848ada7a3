/* Stand-in for a part of the channel platform SDK (sign-in, billing). */
package com.wancms.sdk.domain;

public interface OnLoginListener {

	void loginSuccess(LogincallBack callBack);

	void loginError(LoginErrorMsg errorMsg);
}
