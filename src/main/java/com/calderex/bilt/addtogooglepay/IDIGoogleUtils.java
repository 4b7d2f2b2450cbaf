/*
 * Keeps at most one helper, bound to one Activity, and reports Google Pay wallet results to the
 * listener set by registerCallBack. A wallet read chains three Tap and Pay tasks, namely active
 * wallet id, stable hardware id and token list, and ends with exactly one success or failure
 * callback. The read also stores the card network, display name and last digits that a later push
 * uses, so a read must come before pushToWallet or pushToWalletCardless. A push starts Google's
 * tokenization flow from the Activity with request code PUSH_TOKENIZE_REQUEST.
 */
package com.calderex.bilt.addtogooglepay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.TapAndPayStatusCodes;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the Google Pay wallet for one provisioning screen: reads the wallet information,
 * pushes the card and checks whether a card is already in the wallet. Results reach the listener
 * from the main thread's queue, so after the screen's onResume has registered it.
 */
public class IDIGoogleUtils {
    /**
     * The request code given to pushTokenize, so the Activity can tell this flow's result apart.
     */
    public static final int PUSH_TOKENIZE_REQUEST = 200;

    public interface GoogleUtilityListener {
        void onSuccessForGoogle(int operationCode, Bundle successData);

        void onFailureForGoogle(int operationCode, String message);

        void onDataChangeCallback();
    }

    public interface CardAddedCallback {
        void onResult(boolean isAdded);
    }

    /**
     * The shared helper; getInstance replaces it when another Activity asks.
     */
    private static IDIGoogleUtils instance;

    private final Activity activity;
    private final TapAndPayClient client;
    private final TapAndPay.DataChangedListener dataChangedListener;
    private GoogleUtilityListener listener;
    private int network;
    private String displayName, lastDigits;

    private IDIGoogleUtils(Activity activity) {
        this.activity = activity;
        client = TapAndPay.getClient(activity);
        // Forwards wallet data changes to the listener, or drops them while no listener is
        // registered.
        dataChangedListener = () -> {
            if (listener != null) {
                listener.onDataChangeCallback();
            }
        };
        client.registerDataChangedListener(dataChangedListener);
    }

    /** One helper at a time: a new screen replaces the previous one's. */
    public static IDIGoogleUtils getInstance(Activity activity) {
        // The same Activity gets the cached helper; a different one first unregisters the old
        // helper's data listener so the old screen stops being notified.
        if (instance == null || instance.activity != activity) {
            if (instance != null) {
                instance.client.removeDataChangedListener(instance.dataChangedListener);
            }
            instance = new IDIGoogleUtils(activity);
        }
        return instance;
    }

    public static int getPaymentNetwork(String name) {
        // Names must match exactly in upper case; "visa" or any other name throws
        // IllegalArgumentException.
        switch (name) {
            case "VISA":
                return TapAndPay.CARD_NETWORK_VISA;
            case "MASTERCARD":
                return TapAndPay.CARD_NETWORK_MASTERCARD;
            case "AMEX":
                return TapAndPay.CARD_NETWORK_AMEX;
            case "DISCOVER":
                return TapAndPay.CARD_NETWORK_DISCOVER;
            default:
                throw new IllegalArgumentException("Unknown card network " + name);
        }
    }

    private static int getTokenServiceProvider(int network) {
        switch (network) {
            case TapAndPay.CARD_NETWORK_VISA:
                return TapAndPay.TOKEN_PROVIDER_VISA;
            case TapAndPay.CARD_NETWORK_AMEX:
                return TapAndPay.TOKEN_PROVIDER_AMEX;
            case TapAndPay.CARD_NETWORK_DISCOVER:
                return TapAndPay.TOKEN_PROVIDER_DISCOVER;
            // Any network other than Visa, Amex and Discover, Mastercard included, maps to the
            // Mastercard token provider.
            default:
                return TapAndPay.TOKEN_PROVIDER_MASTERCARD;
        }
    }

    public void registerCallBack(GoogleUtilityListener listener) {
        this.listener = listener;
    }

    /** Success 300 with the wallet information for the server; failures 1, 2 (no wallet), 3 (card in wallet). */
    public void getWalletInformation(int network, String cardholderName, String localizedDescription, String primaryAccountSuffix) {
        readWallet(false, network, localizedDescription, primaryAccountSuffix);
    }

    /** Success 500 with device_id and wallet_id; failures as getWalletInformation. */
    public void getWalletInformationForCardless(int network, String cardholderName, String localizedDescription, String primaryAccountSuffix) {
        readWallet(true, network, localizedDescription, primaryAccountSuffix);
    }

    private void readWallet(boolean cardless, int network, String displayName, String lastDigits) {
        // Stored before the tasks start, so push can use them even if the read later fails.
        this.network = network;
        this.displayName = displayName;
        this.lastDigits = lastDigits;
        client.getActiveWalletId().addOnCompleteListener(walletTask -> {
            if (!walletTask.isSuccessful()) {
                Exception e = walletTask.getException();
                // Only an ApiException with the no-active-wallet status gives failure 2; every
                // other task failure gives 1.
                if (e instanceof ApiException
                        && ((ApiException) e).getStatusCode() == TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET) {
                    listener.onFailureForGoogle(2, "No Google Pay wallet is set up on this device");
                } else {
                    listener.onFailureForGoogle(1, "Could not read the Google Pay wallet: " + e);
                }
                return;
            }
            String walletId = walletTask.getResult();
            client.getStableHardwareId().addOnCompleteListener(idTask -> {
                if (!idTask.isSuccessful()) {
                    listener.onFailureForGoogle(1, "Could not read the device id: " + idTask.getException());
                    return;
                }
                String deviceId = idTask.getResult();
                // The card counts as already present when the token list holds a matching token,
                // and the read then ends with failure 3.
                hasCardBeenAddedToGooglePay(lastDigits, isAdded -> {
                    if (isAdded) {
                        listener.onFailureForGoogle(3, "This card is already in Google Pay");
                        return;
                    }
                    Bundle data = new Bundle();
                    if (cardless) {
                        data.putString("device_id", deviceId);
                        data.putString("wallet_id", walletId);
                        listener.onSuccessForGoogle(500, data);
                    } else {
                        Map<String, String> info = new HashMap<>();
                        info.put("walletId", walletId);
                        info.put("deviceId", deviceId);
                        // The server gets a JSON text such as {"walletId":"w1","deviceId":"d1"};
                        // key order is not fixed, since it comes from a HashMap.
                        data.putString("passthrufromapp_wallet_information", new JSONObject(info).toString());
                        listener.onSuccessForGoogle(300, data);
                    }
                });
            });
        });
    }

    /** Pushes the card the server answered with ({"opaquePaymentCard": base64}). */
    public void pushToWallet(String idiJsonString) throws JSONException {
        // Uses the last digits stored by the most recent wallet read; a missing
        // "opaquePaymentCard" key throws JSONException.
        push(new JSONObject(idiJsonString).getString("opaquePaymentCard"), lastDigits);
    }

    public void pushToWalletCardless(String opaquePaymentCardBase64, String primaryAccountSuffix) {
        push(opaquePaymentCardBase64, primaryAccountSuffix);
    }

    private void push(String opaquePaymentCardBase64, String lastDigits) {
        // The base64 card is decoded to bytes; network and display name come from the most recent
        // wallet read.
        PushTokenizeRequest request = new PushTokenizeRequest.Builder()
                .setOpaquePaymentCard(Base64.decode(opaquePaymentCardBase64, Base64.DEFAULT))
                .setNetwork(network)
                .setTokenServiceProvider(getTokenServiceProvider(network))
                .setDisplayName(displayName)
                .setLastDigits(lastDigits)
                .build();
        client.pushTokenize(activity, request, PUSH_TOKENIZE_REQUEST);
    }

    public void hasCardBeenAddedToGooglePay(String primaryAccountSuffix, CardAddedCallback callback) {
        // A failed token listing reports false, so a wallet read then goes on to success.
        client.listTokens().addOnCompleteListener(task ->
                callback.onResult(task.isSuccessful() && isCardAdded(task.getResult(), primaryAccountSuffix)));
    }

    /** True when any token with these last four digits is active, pending or suspended. */
    static boolean isCardAdded(List<TokenInfo> tokenList, String primaryAccountSuffix) {
        for (TokenInfo tokenItem : tokenList) {
            // TextUtils.equals treats two nulls as equal; a matching token in any state other than
            // active, pending or suspended does not count.
            if (TextUtils.equals(tokenItem.getFpanLastFour(), primaryAccountSuffix)) {
                int state = tokenItem.getTokenState();
                if (state == TapAndPay.TOKEN_STATE_ACTIVE
                        || state == TapAndPay.TOKEN_STATE_PENDING
                        || state == TapAndPay.TOKEN_STATE_SUSPENDED) {
                    return true;
                }
            }
        }
        return false;
    }
}
