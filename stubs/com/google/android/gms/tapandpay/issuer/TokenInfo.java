/*
 * Stand-in for Google Pay's TokenInfo (com.google.android.gms.tapandpay.issuer): one token of the device wallet.
 */
package com.google.android.gms.tapandpay.issuer;

public class TokenInfo {
    private final String fpanLastFour;
    private final int tokenState;

    public TokenInfo(String fpanLastFour, int tokenState) {
        this.fpanLastFour = fpanLastFour;
        this.tokenState = tokenState;
    }

    public String getFpanLastFour() {
        return fpanLastFour;
    }

    public int getTokenState() {
        return tokenState;
    }
}
