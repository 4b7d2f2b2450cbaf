/*
 * Launches the card scan screen for JavaScript and turns its outcome into a promise result.
 * scanCard copies each option present in the ReadableMap into an intent extra, stores the promise
 * in a field and starts the activity for result. onActivityResult later picks out that request by
 * its code and either resolves with the card as a map or rejects. The stored promise is the only
 * state linking the two calls.
 */
package com.torrator.dyscan.reactnative;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.torrator.android.dyscan.CreditCard;
import com.torrator.android.dyscan.DeclineReasons;
import com.torrator.android.dyscan.DyScanActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.fullstory.FS;

public class RNDyScanModuleImpl implements ActivityEventListener {

    public static final String NAME = "RNDyScanModule";

    private final ReactApplicationContext context;
    /**
     * Holds the pending scan promise between scanCard and onActivityResult; a later scanCard
     * replaces it, so only the most recent caller is settled.
     */
    private Promise promise;

    public RNDyScanModuleImpl(ReactApplicationContext context) {
        this.context = context;
        // Registering here is what routes activity results to onActivityResult; without it the
        // stored promise would never be settled.
        this.context.addActivityEventListener(this);
    }

    public String getName() {
        return NAME;
    }

    /**
     * Request code that tags the scan launch, so onActivityResult can tell its result apart from
     * those of other activities.
     */
    public static final int DYSCAN_SCAN = 23169;

    public void scanCard(ReadableMap options, Promise promise) {
        // Stored first, so both the reject below and the later activity result settle this same
        // promise.
        this.promise = promise;

        Activity activity = context.getCurrentActivity();
        Intent intent = new Intent(context, DyScanActivity.class);
        // Always set; each option below is copied only when its key is present, and otherwise its
        // extra is left out.
        intent.putExtra("is_react_native", true);

        if (options.hasKey("awaitScanStorage"))
            intent.putExtra("await_scan_storage", options.getBoolean("awaitScanStorage"));
        if (options.hasKey("enableSidewaysScanning"))
            intent.putExtra("sideways_scanning_enabled", options.getBoolean("enableSidewaysScanning"));
        if (options.hasKey("showCorners"))
            intent.putExtra("show_corners", options.getBoolean("showCorners"));

        if (options.hasKey("cornerThickness"))
            intent.putExtra("corner_thickness", (float) options.getDouble("cornerThickness"));
        if (options.hasKey("cornerInactiveColor")) {
            try {
                // parseColor takes strings such as #RRGGBB or #AARRGGBB. An unparsable one throws
                // IllegalArgumentException, which is logged and leaves this extra unset rather
                // than failing the scan; the two color options below follow the same rule.
                intent.putExtra("corner_inactive_color", Color.parseColor(options.getString("cornerInactiveColor")));
            } catch (IllegalArgumentException ignored) {
                FS.log_d("DYS", "Failed to parse color " + options.getString("cornerInactiveColor"));
            }
        }
        if (options.hasKey("cornerCompletedColor")) {
            try {
                intent.putExtra("corner_completed_color", Color.parseColor(options.getString("cornerCompletedColor")));
            } catch (IllegalArgumentException ignored) {
                FS.log_d("DYS", "Failed to parse color " + options.getString("cornerCompletedColor"));
            }
        }
        if (options.hasKey("bgColor")) {
            try {
                intent.putExtra("bg_color", Color.parseColor(options.getString("bgColor")));
            } catch (IllegalArgumentException ignored) {
                FS.log_d("DYS", "Failed to parse color " + options.getString("bgColor"));
            }
        }

        if (options.hasKey("bgOpacity"))
            intent.putExtra("bg_opacity", (int) (options.getDouble("bgOpacity")*0xff / 1.0));

        if (options.hasKey("showTorratorLogo"))
            intent.putExtra("show_torrator_logo", options.getBoolean("showTorratorLogo"));
        if (options.hasKey("showCardOverlay"))
            intent.putExtra("show_card_overlay", options.getBoolean("showCardOverlay"));
        if (options.hasKey("showHelperText"))
            intent.putExtra("show_helper_text", options.getBoolean("showHelperText"));
        if (options.hasKey("showRotateButton"))
            intent.putExtra("show_rotate_button", options.getBoolean("showRotateButton"));

        if (options.hasKey("helperTextString"))
            intent.putExtra("helper_text_string", options.getString("helperTextString"));
        if (options.hasKey("helperTextSize"))
            intent.putExtra("helper_text_size_sp", (float) options.getDouble("helperTextSize"));
        if (options.hasKey("helperTextFontFamily"))
            intent.putExtra("helper_text_font_family", options.getString("helperTextFontFamily"));
        if (options.hasKey("helperTextPosition"))
            intent.putExtra("helper_text_position", options.getString("helperTextPosition"));

        if (options.hasKey("lightTorchWhenDark"))
            intent.putExtra("light_torch_when_dark", options.getBoolean("lightTorchWhenDark"));
        if (options.hasKey("vibrateOnCompletion"))
            intent.putExtra("vibrate_on_completion", options.getBoolean("vibrateOnCompletion"));

        // Passed through as strings, so leading zeros are kept.
        if (options.hasKey("expectedBIN"))
            intent.putExtra("expected_bin", options.getString("expectedBIN"));
        if (options.hasKey("expectedLastFourDigits"))
            intent.putExtra("expected_last_four_digits", options.getString("expectedLastFourDigits"));
        if (options.hasKey("needsReview"))
            intent.putExtra("needs_review", options.getBoolean("needsReview"));

        // With no current activity the scan is not started and the promise rejects.
        if (activity != null)
            activity.startActivityForResult(intent, DYSCAN_SCAN);
        else
            promise.reject("no_activity", "There is no current activity to start the scan from");
    }

    /** The scanned card as JavaScript receives it, from the scan screen and from the scan view alike. */
    static WritableMap toWritableMap(CreditCard creditCard) {
        WritableMap result = Arguments.createMap();
        // Each CreditCard getter fills one JavaScript key; timestamp is sent as a double.
        result.putString("scanId", creditCard.getScanId());
        result.putString("payloadId", creditCard.getPayloadId());
        result.putString("cardNumber", creditCard.getCardNumber());
        result.putInt("expiryMonth", creditCard.getExpiryMonth());
        result.putInt("expiryYear", creditCard.getExpiryYear());
        result.putDouble("timestamp", creditCard.getTimestamp());
        result.putString("cardOrientation", creditCard.getCardOrientation());
        result.putBoolean("isFraud", creditCard.isFraud());

        DeclineReasons declineReasons = creditCard.getDeclineReasons();
        WritableMap declineReasonsMap = Arguments.createMap();
        // With no decline reasons the map stays empty but is still attached, so JavaScript always
        // finds a declineReasons object, just without its flags.
        if (declineReasons != null) {
            declineReasonsMap.putBoolean("formatMismatch", declineReasons.isFormatMismatch());
            declineReasonsMap.putBoolean("numberMismatch", declineReasons.isNumberMismatch());
            declineReasonsMap.putBoolean("generatedImage", declineReasons.isGeneratedImage());
            declineReasonsMap.putBoolean("rateLimited", declineReasons.isRateLimited());
            declineReasonsMap.putBoolean("tamperedFeatures", declineReasons.isTamperedFeatures());
        }
        result.putMap("declineReasons", declineReasonsMap);
        return result;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This listener receives results for every activity started through the React context, so
        // any other request code is ignored.
        if (requestCode == DYSCAN_SCAN) {
            // resultCode is not read: the presence of the scan result extra alone decides success,
            // and a missing intent or extra counts as cancellation.
            if (data != null && data.hasExtra("com.torrator.android.dyscan.scanResult")) {
                CreditCard creditCard = data.getParcelableExtra("com.torrator.android.dyscan.scanResult");
                WritableMap result = toWritableMap(creditCard);

                // If no promise is stored, the result is dropped.
                if (promise != null)
                    promise.resolve(result);
            } else {
                if (promise != null)
                    promise.reject("user_cancelled", "The user cancelled");
            }
        }
    }

    /**
     * New intents play no part in the scan flow.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // ignore
    }
}
