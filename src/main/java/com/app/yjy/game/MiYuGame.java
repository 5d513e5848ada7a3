/*
 * Bridges a game to a login and payment SDK and the Util helper through static calls that share
 * the single sdkmanager field. onCreate initialises Util and, on the UI thread, stores the SDK
 * manager, which the SDK calls later dereference, so onCreate must run first. Login shows the SDK
 * login, then has Util.checkLogin verify the result before the game callback hears the outcome.
 * Payment asks Util.getPayInfo to place an order and opens the SDK pay screen with the returned
 * order id only when the result code is 1. Role events funnel through submitData to
 * Util.repUserInfo, and onDestroy recycles the SDK manager.
 */
package com.app.yjy.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.app.miyu.game.LogUtil;
import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.miyu.game.lib.callback.MiYuGameLogoutListener;
import com.miyu.game.lib.util.SplashDialog;
import com.miyu.game.lib.util.Util;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class MiYuGame {

	/**
	 * Assigned only inside onCreate's UI-thread runnable and holds null until that runnable has
	 * run; onDestroy recycles it but does not clear it.
	 */
	static WancmsSDKManager sdkmanager;

	public static void init(Context context) {
		
	}

	/**
	 * Shows the splash dialog at once and dismisses it after a fixed three-second sleep on a
	 * separate thread, so this call returns without waiting.
	 */
	public static void splash(Context context, boolean showSplash) {
		final SplashDialog dialog = new SplashDialog(context, showSplash);

		dialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					//3秒后跳出欢迎页
					Thread.sleep(3000);
					dialog.dismiss();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * The context is cast to Activity, so callers must pass one; the SDK login is started on that
	 * Activity's UI thread.
	 */
	public static void login(final Context context,
			final MiYuGameCallback callback) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sdkLogin(context,callback);
			}
		});
		
	}

	/**
	 * Shared by login and changeAccount. An SDK error goes straight to the caller, while an SDK
	 * success still needs the checkLogin verification before the caller is told anything.
	 */
	private static void sdkLogin(final Context context,
			final MiYuGameCallback callback) {
		sdkmanager.showLogin(context, false,
				new OnLoginListener() {

					@Override
					public void loginSuccess(
							LogincallBack sdkLoginCallBack) {
						// The floating view appears as soon as the SDK reports success, before
						// checkLogin has answered.
						sdkmanager.showFloatView();
						String userName = sdkLoginCallBack.username;
						String sign = sdkLoginCallBack.sign;
						long loginTime = sdkLoginCallBack.logintime;
						

						   	// The login time is sent as decimal text and the third argument as an
						   	// empty string; each outcome of the check is relayed to the caller's
						   	// callback unchanged.
						   	Util.checkLogin(context,  userName, loginTime+"", "", sign, 
						   					
								new MiYuGameCallback() {
							   		
								@Override
								public void onMiYuGameSucess(String result) {
									callback.onMiYuGameSucess(result);
									Log.e("login-success", result);
								}
							
								@Override
								public void onMiYuGameFailure() {
									Log.e("login-fail", "fail");
									callback.onMiYuGameFailure();
								}
							
								@Override
								public void onMiYuGameCancel() {
									Log.e("login-cancel", "cancel");
									callback.onMiYuGameCancel();
								}
							});
					}

					// An SDK login error reports failure only; the error text goes to the log, not
					// to the caller.
					@Override
					public void loginError(LoginErrorMsg errorMsg) {
						callback.onMiYuGameFailure();
						Log.e("login-fail", errorMsg.msg);
					}

					
				});
	
	}

	/**
	 * Switching account reuses the same login flow, so the caller gets the same success, failure
	 * or cancel signals as from login.
	 */
	public static void changeAccount(final Context context,
			final MiYuGameCallback callback) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sdkLogin(context, callback);
			}
		});
	}

	/**
	 * amount is in cents, as sdkPayment converts it; several arguments go only to getPayInfo, and
	 * just amount, description, name, role id and server id reach the SDK pay screen.
	 */
	public static void pay(final Context context, String uid, String orderId, final int amount,
			String productId, final String productDesc, final String productName,
			String yuanbao, String vip, int level,
			String partyName, final String roleId, String roleName,
			final String serverId, String serverName,
			String content, String balance,
			String gameName,
			final MiYuGameCallback callback) {

		Util.getPayInfo(context, uid, orderId, amount, productId,
				productDesc, productName, yuanbao, vip, level, partyName,
				roleId, roleName, serverId, serverName, content, balance,
				new MiYuGameCallback() {
					
					@Override
					public void onMiYuGameSucess(String result) {
						try {
							JSONObject json = new JSONObject(result);

							// optInt yields 0 when result is absent or not numeric, so such a
							// reply takes the failure branch.
							int resultCode = json.optInt("result");
							if (1 == resultCode) {// 返回1表示下单成功

								json.optString("callback");
								// The order id returned by the order request, not the caller's
								// orderId, is what the SDK payment receives.
								final String orderid = json.optString("orderid");
								((Activity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The pay screen is opened on the Activity's UI thread,
										// whichever thread delivered the order reply.
										sdkPayment(context,amount,
												productDesc,productName,roleId,serverId
												,callback,orderid);
									}
								});
							} else {
								callback.onMiYuGameFailure();
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is still reported as a failure rather
							// than left unanswered.
							e.printStackTrace();
							callback.onMiYuGameFailure();
						}
					}
					
					@Override
					public void onMiYuGameFailure() {
						callback.onMiYuGameFailure();
					}
					
					@Override
					public void onMiYuGameCancel() {
						callback.onMiYuGameCancel();
					}
				});
	}

	/**
	 * Divides cents by 100 as a float and passes the amount as text: 650 becomes 6.5f and is sent
	 * as "6.5", while 100 is sent as "1.0".
	 */
	static void sdkPayment(Context context, int amount, String productDesc,
			String productName, String roleId, String serverId,
			final MiYuGameCallback callback, String orderid) {
		
		// amount is in cents
		float money = amount/100f;
		
		sdkmanager.showPay(context,roleId,money+"" , serverId,productName
				,productDesc,orderid, new OnPaymentListener() {
					
					@Override
					public void paymentSuccess(PaymentCallbackInfo info) {
						// Success passes a fixed message as the result, not the
						// PaymentCallbackInfo contents; an error maps to failure with no detail.
						callback.onMiYuGameSucess("支付成功");
						
					}
					
					@Override
					public void paymentError(PaymentErrorMsg errorMsg) {
						callback.onMiYuGameFailure();
					}
				});
		
	}

	/**
	 * Asks for confirmation first; only the positive button calls callback.exitGame, and the
	 * negative button just closes the dialog.
	 */
	public static void exitGame(final Context context,
			final MiYuGameExitCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("你确定要离开吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						callback.exitGame();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	/**
	 * Action codes meant for the action argument of the reporting methods below, which forward it
	 * untouched to repUserInfo.
	 */
	public static final int SELECTSERVER = 1;
	public static final int CREATEROLE = 2;
	public static final int ENTERGAME = 3;
	public static final int LEVELCHANGE = 4;
	public static final int EXITGAME = 5;

	public static void selectServer(Context context, String uid,
			String serviceid, String serviceName, String gameName, String ext,
			int action) {
		LogUtil.showLog("母包 selectServer");
		// Before a role exists only the account and server are known, so role fields are filled
		// with the literal text NULL and both times with 0.
		submitData(context,uid,serviceid,serviceName,
				"NULL","NULL","NULL","NULL","NULL","NULL","NULL","NULL",
				ext,action,0,0);
	}

	public static void createRole(Context context, String uid,
			String serviceid, String serviceName, String roleId,
			String roleName, String level, String partyName,
			String gameName, String roleType, String vip, String gamemoney,
			String ext, int action,long roleCTime,long rolechangeTime) {
		LogUtil.showLog("母包 exitGame");
		submitData(context,uid, serviceid, serviceName, roleId, roleName,
				level, partyName, gameName, roleType, vip, gamemoney, 
				ext, action, roleCTime, rolechangeTime);
	}

	/**
	 * Besides the report, this also hands the role's id, name, level and server to the SDK on the
	 * UI thread, which needs sdkmanager already set by onCreate.
	 */
	public static void enterGame(final Context context,
			String uid, final String serviceid, final String serviceName,
			final String roleId, final String roleName, final String level,
			String partyName, String gameName, String roleType,
			String vip, String gamemoney, String ext, int action,long roleCTime,long rolechangeTime) {
		LogUtil.showLog("母包 exitGame");
		submitData(context,uid, serviceid, serviceName, roleId, roleName, level,
				partyName, gameName, roleType, vip, gamemoney, 
				ext, action, roleCTime, rolechangeTime);
		
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkmanager.setRoleDate(context, roleId, roleName
						,level, serviceid, serviceName, null);
				
			}
		});
	}

	public static void levelChange(Context context, String uid,
			String serviceid, String serviceName, String roleId,
			String roleName, String level, String partyName,
			String gameName, String roleType, String vip, String gamemoney,
			String ext, int action,long roleCTime,long rolechangeTime) {
		LogUtil.showLog("母包 exitGame");
		submitData(context,uid, serviceid, serviceName, roleId, roleName, level,
				partyName, gameName, roleType, vip, gamemoney, 
				ext, action, roleCTime, rolechangeTime);
	}

	public static void exitGame(Context context, String uid,
			String serviceid, String serviceName, String roleId,
			String roleName, String level, String partyName,
			String gameName, String roleType, String vip, String gamemoney,
			String ext, int action,long roleCTime,long rolechangeTime) {
		LogUtil.showLog("母包 exitGame");
		submitData(context,uid, serviceid, serviceName, roleId, roleName, level,
				partyName, gameName, roleType, vip, gamemoney, 
				ext, action, roleCTime, rolechangeTime);
	}

	
	/**
	 * Single path for every role report; repUserInfo takes vip before ext and the action code
	 * last, an order that differs from this method's parameters.
	 */
	private static void submitData(final Context context,
			final String uid, 
			final String serviceid,
			final String serviceName, 
			final String roleId,
			final String roleName, 
			final String level,
			final String partyName,
			final String gameName, 
			final String roleType, 
			final String vip,
			final String gamemoney,
			final String ext,
			final int action, 
			final long roleCTime, 
			final long rolechangeTime) {
		
		
		Util.repUserInfo(context, uid,
				 serviceid,
				  serviceName,
				  roleId,
				  roleName,
				  level,
				  partyName,
				  vip,
				  ext,
				  roleCTime,
				  rolechangeTime,
				  action);
		
	}

	/**
	 * These lifecycle hooks, like the others apart from onCreate and onDestroy, accept the call
	 * and do nothing.
	 */
	public static void onPause(Context context) {

	}

	public static void onResume(Context context) {

	}

	public static void onStart(Context context) {

	}

	public static void onStop(Context context) {

	}

	public static void onNewIntent(Intent newIntent, Context context) {

	}

	public static void onRestart(Context context) {

	}

	/**
	 * Util.init runs at once on the calling thread, while the SDK manager is obtained in a
	 * runnable posted to the UI thread.
	 */
	public static void onCreate(final Context context,
			MiYuGameLogoutListener logoutListener) {
		Util.init(context);
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkmanager = WancmsSDKManager.getInstance(context);
			}
		});
	}

	public static void onBackPressed(Context context) {

	}

	/**
	 * Releases the SDK manager on the UI thread; the field keeps the recycled instance afterwards.
	 */
	public static void onDestroy(Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sdkmanager.recycle();
			}
		});
	}

	public static void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {

	}
}
