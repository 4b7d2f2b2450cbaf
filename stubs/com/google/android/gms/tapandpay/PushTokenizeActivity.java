/*
 * Stand-in for Google Pay's add-card screen that a push tokenize opens. It shows the card it was given; the user's
 * answer (console `result OK|CANCELED`) is the result the calling activity receives.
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
}
