/*
 * Stand-in for Google Pay's add-card screen that a push tokenize opens. It shows the card it was given; the user's
 * answer (console `result OK|CANCELED`) is the result the calling activity receives; an OK adds the card to the
 * wallet as an active token.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PushTokenizeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Add " + getIntent().getStringExtra("displayName") + " ending in "
                + getIntent().getStringExtra("lastDigits") + " to Google Pay?");
        setContentView(text);
    }

    @Override
    public void finish() {
        if (resultCode() == RESULT_OK) {
            TapAndPay.getClient(this).addToken(getIntent());
        }
        super.finish();
    }

    /** The result set on this screen, which Robolectric (this stand-in's host) keeps in the activity's shadow. */
    private int resultCode() {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, this);
            return (int) shadow.getClass().getMethod("getResultCode").invoke(shadow);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
