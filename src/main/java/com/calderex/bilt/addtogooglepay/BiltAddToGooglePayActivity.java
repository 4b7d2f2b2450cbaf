/*
 * Runs the native side of adding a card to Google Pay as a loader screen launched by the bridge
 * module. onCreate reads the intent extras, registers with the module and starts a wallet lookup
 * through IDIGoogleUtils, taking a cardless path when a cardUuid comes without a card number.
 * Results return through the GoogleUtilityListener callbacks. Operation 300 posts the card and
 * wallet data to the server and pushes the server's reply to the wallet. Operation 500 asks
 * JavaScript for provisioning data, which comes back through completeProvisioningWithData.
 * Outcomes reach JavaScript as device events, and onActivityResult closes the screen after a push
 * result.
 */
package com.calderex.bilt.addtogooglepay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calderex.bilt.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fullstory.FS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BiltAddToGooglePayActivity extends AppCompatActivity implements IDIGoogleUtils.GoogleUtilityListener {
    private IDIGoogleUtils idiGoogleUtils;
    /**
     * Copied from the intent in onCreate. number, expirationDate and cvv go to the server in
     * operation 300, and primaryAccountSuffix is reused for the cardless push and the added-card
     * check.
     */
    private String primaryAccountSuffix, number, expirationDate, cvv, walletJsonString, authHeader, apiHost;

    private String cardUuid;
    private String opaquePaymentCardBase64;

    /**
     * True only when cardUuid is non-empty and number is null or empty. For example, a cardUuid
     * with an empty number gives true, while any non-empty number selects the card-number path
     * even when a cardUuid is present.
     */
    private boolean isCardlessFlow = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.google_pay_loader);
        // Registered before the lookup starts, so completeProvisioning calls from JavaScript can
        // reach this instance once a 500 callback asks for data.
        BiltActivityStarterModule.setCurrentActivity(this);
        idiGoogleUtils = IDIGoogleUtils.getInstance(this);

        primaryAccountSuffix = intent.getStringExtra("primaryAccountSuffix");
        number = intent.getStringExtra("number");
        expirationDate = intent.getStringExtra("expirationDate");
        cvv = intent.getStringExtra("cvv");
        authHeader = intent.getStringExtra("authHeader");
        apiHost = intent.getStringExtra("apiHost");
        cardUuid = intent.getStringExtra("cardUuid");

        String cardholderName = intent.getStringExtra("cardholderName");
        String localizedDescription = intent.getStringExtra("localizedDescription");

        isCardlessFlow = cardUuid != null && !cardUuid.isEmpty() &&
                (number == null || number.isEmpty());

        try {
            // Both paths fix the payment network to MASTERCARD and differ only in the
            // IDIGoogleUtils method they call.
            if (isCardlessFlow) {
                idiGoogleUtils.getWalletInformationForCardless(
                        IDIGoogleUtils.getPaymentNetwork("MASTERCARD"),
                        cardholderName,
                        localizedDescription,
                        primaryAccountSuffix
                );
            } else {
                idiGoogleUtils.getWalletInformation(
                        IDIGoogleUtils.getPaymentNetwork("MASTERCARD"),
                        cardholderName,
                        localizedDescription,
                        primaryAccountSuffix
                );
            }

        } catch (Exception e) {
            // Any exception while starting the lookup closes the screen with onFailureForGoogle.
            onFailureForGoogle(1, "Could not start the Google Pay lookup: " + e.getMessage());
        }
    }  // onCreate


    @Override
    public void onResume(){
        super.onResume();
        // Registers this activity as the callback target on each resume, after onCreate has
        // already started the lookup.
        idiGoogleUtils.registerCallBack(this);
    }
    /**
     * Events go out through the React context held by the bridge module. If no module has been
     * constructed yet, the event is dropped.
     */
    public void sendEvent(String eventName, WritableMap data) {
        ReactApplicationContext context = BiltActivityStarterModule.getReactContext();
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName,data);
        }
        else {
            FS.log_e("BiltAddToGooglePay", "sendEvent failed: ReactApplicationContext is null for event " + eventName);
        }
    }
    @Override
    public void onFailureForGoogle(int operationCode, String message) {
        WritableMap errorMap = Arguments.createMap();
        errorMap.putString("message", message);
        // Codes 1, 2 and 3 send onFailureForGoogle, walletNotInitialized and cardAlreadyExists
        // with the caller's message. Any other code, for example 7, sends onFailureForGoogle with
        // the generic text instead. Every branch finishes the activity.
        switch (operationCode) {
            case 1: {
                sendEvent("onFailureForGoogle", errorMap);
                finish();
                break;
            }
            case 2: {
                sendEvent("walletNotInitialized", errorMap);
                finish();
                break;
            }
            case 3: {
                sendEvent("cardAlreadyExists", errorMap);
                finish();
                break;
            }
            default:
                errorMap.putString("message", "Something went wrong while trying to add your card!");
                sendEvent("onFailureForGoogle", errorMap);
                finish();
        }
    }

    @Override
    public void onSuccessForGoogle(int operationCode, Bundle successData) {
        switch (operationCode) {
            // Sends the card fields and the wallet information to apiHost's provision-digital-card
            // endpoint. A network error closes the screen with onFailureForGoogle; a response goes
            // to onServerResponse.
            case 300: {
                walletJsonString = successData.getString("passthrufromapp_wallet_information");
                // apiHost is used as a prefix with nothing added between it and the path, so a
                // host ending in a slash yields a double slash before payment.
                String cardUrl = String.format("%s/payment/provision-digital-card", apiHost);
                // A new Volley request queue is created on each 300 callback.
                RequestQueue queue = Volley.newRequestQueue(BiltAddToGooglePayActivity.this);
                final JSONObject baseJson = new JSONObject();
                final JSONObject cardJson = new JSONObject();
                try {
                    cardJson.put("number", number);
                    cardJson.put("expirationDate", expirationDate);
                    cardJson.put("cvv", cvv);

                    baseJson.put("passthruFromApp", walletJsonString);
                    baseJson.put("tokenizedCardDetails", cardJson);
                } catch (JSONException e) {
                    // A JSONException leaves the bodies partly filled, and the request is still
                    // sent.
                    e.printStackTrace();
                }
                JsonObjectRequest cardRequest = new JsonObjectRequest(Request.Method.POST,
                        cardUrl, baseJson, this::onServerResponse, error -> {
                    onFailureForGoogle(1, "Provisioning request failed: " + error);
                }) {
                    // The Authorization value is the authHeader extra exactly as JavaScript passed
                    // it.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> cardParams = new HashMap<String, String>();
                        cardParams.put("Authorization", authHeader);
                        return cardParams;
                    }
                };
                queue.add(cardRequest);
                break;
            }

            // Cardless path: sends the device and wallet ids to JavaScript, which answers through
            // the bridge module's completeProvisioningWithData or completeProvisioningWithError.
            // The screen stays open while it waits.
            case 500: {
                String deviceId = successData.getString("device_id");
                String walletId = successData.getString("wallet_id");

                WritableMap map = Arguments.createMap();
                map.putString("deviceId", deviceId);
                map.putString("walletId", walletId);

                sendEvent("requestProvisioningData", map);
                break;
            }
            // Code 400 and any unknown code take no action and leave the screen open.
            case 400: {
                String pendingVerificationToken = successData.getString("pending_verification_token");
                break;
            }
            default:
                break;
        }


    }

    /**
     * Pushes the opaque card together with the suffix from the intent. If the push throws,
     * JavaScript receives onFailureForGoogle and the screen closes.
     */
    public void completeProvisioningWithData(String opaquePaymentCardBase64) {
        this.opaquePaymentCardBase64 = opaquePaymentCardBase64;
        try {
            idiGoogleUtils.pushToWalletCardless(opaquePaymentCardBase64, primaryAccountSuffix);
        } catch (Exception e) {
            WritableMap errMap = Arguments.createMap();
            errMap.putString("message", "pushToWalletCardless failed: " + e.getMessage());
            sendEvent("onFailureForGoogle", errMap);
            finish();
        }
    }
    /**
     * Forwards JavaScript's error text unchanged as onFailureForGoogle and closes the screen.
     */
    public void completeProvisioningWithError(String errorString) {
        WritableMap errorMap = Arguments.createMap();
        errorMap.putString("message", errorString);
        sendEvent("onFailureForGoogle", errorMap);
        finish();
    }

    @Override
    public void onDataChangeCallback() {
        // Rechecks the suffix whenever wallet data changes, then tells JavaScript to hide or show
        // its add-to-Google-Pay option. The activity stays open either way.
        idiGoogleUtils.hasCardBeenAddedToGooglePay(primaryAccountSuffix, isAdded -> {
            if (isAdded) {
                sendEvent("hideAddToGooglePay",null);
            } else {
                sendEvent("showAddToGooglePay",null);
            }
        });
    }


    /**
     * Only a statusCode of SUCCESS continues. Any other status, a missing key or an exception from
     * the push closes the screen with onFailureForGoogle.
     */
    public void onServerResponse(JSONObject response) {
        try {
            if(response.getString("statusCode").equals("SUCCESS")){
                // The server's passthruToIdiSdk string is pushed to the wallet unchanged.
                String idiJsonString = response.getString("passthruToIdiSdk");
                idiGoogleUtils.pushToWallet(idiJsonString);
            } else {
                onFailureForGoogle(1, "Provisioning failed: " + response.getString("statusCode"));
            }
        }catch (Exception e){
            onFailureForGoogle(1, "Provisioning failed: " + e.getMessage());
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a push, RESULT_OK sends hideAddToGooglePay and then addedToGooglePay. Any result
        // code, including a cancel, closes the screen.
        if (requestCode == IDIGoogleUtils.PUSH_TOKENIZE_REQUEST) {
            if (resultCode == RESULT_OK) {
                sendEvent("hideAddToGooglePay",null);
                sendEvent("addedToGooglePay",null);
            }
            finish();
        } else if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK: {
                    sendEvent("hideAddToGooglePay",null);
                    break;
                }
                case RESULT_CANCELED: {
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the module's reference, so later completeProvisioning calls are dropped instead
        // of reaching a destroyed activity.
        BiltActivityStarterModule.clearCurrentActivity();
    }
}
