/* Stand-in for a part of the channel platform SDK (sign-in, billing). */
package com.wancms.sdk.domain;

public class PaymentCallbackInfo {
}
