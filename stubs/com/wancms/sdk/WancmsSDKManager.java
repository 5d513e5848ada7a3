/* Stand-in for the channel platform's SDK, a sign-in and billing service that is not rebuilt. */
package com.wancms.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class WancmsSDKManager {

	public static final String TAG = "WancmsSDK";

	/** Whether the platform answers a payment as paid; only tests set it. */
	public static boolean paid = false;

	private static final WancmsSDKManager INSTANCE = new WancmsSDKManager();

	public static WancmsSDKManager getInstance(Context context) {
		return INSTANCE;
	}

	public void showLogin(Context context, boolean b, final OnLoginListener listener) {
		final EditText name = new EditText(context);
		new AlertDialog.Builder(context).setTitle("登录").setView(name)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						LogincallBack callBack = new LogincallBack();
						callBack.username = name.getText().toString();
						callBack.logintime = System.currentTimeMillis() / 1000;
						try {
							callBack.sign = String.format("%032x", new BigInteger(1, MessageDigest
									.getInstance("MD5").digest((callBack.username + callBack.logintime)
											.getBytes(StandardCharsets.UTF_8))));
						} catch (NoSuchAlgorithmException e) {
							throw new IllegalStateException(e);
						}
						listener.loginSuccess(callBack);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						LoginErrorMsg errorMsg = new LoginErrorMsg();
						errorMsg.msg = "login cancelled";
						listener.loginError(errorMsg);
					}
				}).show();
	}

	public void showFloatView() {
		log("showFloatView");
	}

	public void showPay(Context context, String roleId, String money, String serverId,
			String productName, String productDesc, String orderid, OnPaymentListener listener) {
		log("showPay", roleId, money, serverId, productName, productDesc, orderid, paid);
		if (paid) {
			listener.paymentSuccess(new PaymentCallbackInfo());
		} else {
			listener.paymentError(new PaymentErrorMsg());
		}
	}

	public void setRoleDate(Context context, String roleId, String roleName, String level,
			String serverId, String serverName, String extra) {
		log("setRoleDate", roleId, roleName, level, serverId, serverName, extra);
	}

	public void recycle() {
		log("recycle");
	}

	private static void log(String call, Object... given) {
		Log.i(TAG, call + " " + Arrays.toString(given));
	}
}
