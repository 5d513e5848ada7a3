/* Stand-in for a part of the channel platform SDK (sign-in, billing). */
package com.wancms.sdk.domain;

public interface OnPaymentListener {

	void paymentSuccess(PaymentCallbackInfo info);

	void paymentError(PaymentErrorMsg errorMsg);
}
