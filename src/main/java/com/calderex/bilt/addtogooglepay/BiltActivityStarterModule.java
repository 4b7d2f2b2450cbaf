/*
 * Provides a React Native bridge module that lets JavaScript start the Google Pay provisioning
 * screen, ask whether a card is already in Google Pay, and later hand provisioning results to that
 * screen. startCardProvisioning copies payload strings into intent extras and launches
 * BiltAddToGooglePayActivity. The activity stores itself in the static currentActivity field in
 * onCreate and clears it in onDestroy. The two completeProvisioning methods reach the activity
 * only while that field is set, so JavaScript must call them between those two points.
 */
package com.calderex.bilt.addtogooglepay;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fullstory.FS;
import com.google.android.gms.tapandpay.TapAndPay;


public class BiltActivityStarterModule extends ReactContextBaseJavaModule {

    /**
     * Static so the activity, which holds no reference to a module instance, can register itself.
     * It is null before the first onCreate and after any onDestroy.
     */
    private static BiltAddToGooglePayActivity currentActivity;
    /**
     * Set by the most recently constructed module. The activity reads it through getReactContext
     * to emit events, and hasCardBeenAddedToGooglePay uses it to build the TapAndPay client.
     */
    private static ReactApplicationContext reactContext;

    BiltActivityStarterModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    public static void setCurrentActivity(BiltAddToGooglePayActivity activity) {
        currentActivity = activity;
    }
    public static void clearCurrentActivity() {
        currentActivity = null;
    }

    public static ReactApplicationContext getReactContext() {
        return reactContext;
    }

    @Override
    public String getName() {
        return "BiltActivityStarter";
    }


    /**
     * Treats an absent key and an explicit null the same way, returning null for both, so
     * getString is never called on a missing entry.
     */
    private String safeGetString(ReadableMap payload, String key) {
        if (payload.hasKey(key) && !payload.isNull(key)) {
            return payload.getString(key);
        } else {
            return null;
        }
    }

    @ReactMethod
    public void startCardProvisioning(ReadableMap payload) {
        // Extracting data from payload
        String cardholderName = safeGetString(payload, "cardholderName");
        String primaryAccountSuffix = safeGetString(payload, "primaryAccountSuffix");
        String localizedDescription = safeGetString(payload, "localizedDescription");
        String number = safeGetString(payload, "number");
        String expirationDate = safeGetString(payload, "expirationDate");
        String cvv = safeGetString(payload, "cvv");
        String authHeader = safeGetString(payload, "authHeader");
        String apiHost = safeGetString(payload, "apiHost");
        String cardUuid = safeGetString(payload,"cardUuid");

        ReactApplicationContext context = getReactApplicationContext();
        Intent intent = new Intent(context, BiltAddToGooglePayActivity.class);

        // The activity reads these same keys in onCreate, so a renamed key must change in both
        // places; any of these values may be null.
        intent.putExtra("cardholderName", cardholderName);
        intent.putExtra("primaryAccountSuffix", primaryAccountSuffix);
        intent.putExtra("localizedDescription", localizedDescription);
        intent.putExtra("number", number);
        intent.putExtra("expirationDate", expirationDate);
        intent.putExtra("cvv", cvv);
        intent.putExtra("authHeader", authHeader);
        intent.putExtra("apiHost", apiHost);
        intent.putExtra("cardUuid", cardUuid);
        // Needed because the activity is started from the application context rather than from an
        // Activity; Android rejects such a start without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @ReactMethod
    public void hasCardBeenAddedToGooglePay(String primaryAccountSuffix, com.facebook.react.bridge.Promise promise) {
            // Resolves true if any token whose last four digits match is active, pending or
            // suspended. Matches in other states are passed over.
            // A failed listTokens also resolves false, so failure and "not added" look the same to
            // callers.
            TapAndPay.getClient(reactContext).listTokens().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    boolean isAdded = IDIGoogleUtils.isCardAdded(task.getResult(), primaryAccountSuffix);
                    FS.log_d("TapAndPay", "isAdded: " + isAdded);
                    promise.resolve(isAdded);
                } else {
                    FS.log_e("TapAndPay", "hasCardBeenAddedToGooglePay is unsuccessful");
                    promise.resolve(false);
                }
            });
    }
    @ReactMethod
    public void completeProvisioningWithData(ReadableMap payload) {
        // With no live activity, for example after it has already finished on an error, the
        // payload is discarded.
        if (currentActivity != null)
        {
            // A missing opaquePaymentCard key passes null on to the activity.
            String opaquePaymentCard = safeGetString(payload, "opaquePaymentCard");
            currentActivity.completeProvisioningWithData(opaquePaymentCard);
        }else{
            FS.log_e("BiltActivityStarter", "completeProvisioningWithData called but no current activity");
        }
    }

    @ReactMethod
    public void completeProvisioningWithError(String errorString) {
        if (currentActivity != null)
            currentActivity.completeProvisioningWithError(errorString);
        else
            FS.log_e("BiltActivityStarter", "completeProvisioningWithError called but no current activity");
    }
}
