/*
 * Stand-in for Google Pay's TapAndPay status codes (com.google.android.gms.tapandpay): the one the app tells apart.
 */
package com.google.android.gms.tapandpay;

public final class TapAndPayStatusCodes {
    public static final int TAP_AND_PAY_NO_ACTIVE_WALLET = 15002;

    private TapAndPayStatusCodes() {
    }
}
