/*
 * Stand-in for Google Pay's TapAndPay client (the device wallet). The wallet lives on this device in the
 * SharedPreferences file "tapandpay_wallet": "tokens" is a JSON array of the tokens pushed to it (issuerTokenId,
 * fpanLastFour, tokenState, network, tokenServiceProvider, displayName); a change of it is a wallet data change.
 * The wallet id and the stable hardware id are made once per device. Setting -Dtapandpay.wallet: "none" means the
 * device has no active wallet, "unavailable" that Google Pay cannot be reached. A push opens PushTokenizeActivity
 * (Google Pay's add-card screen), whose result goes back to the calling activity; only an OK there adds the token.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TapAndPayClient {
    /** SharedPreferences holds its change listeners weakly. */
    private static final Map<TapAndPay.DataChangedListener, SharedPreferences.OnSharedPreferenceChangeListener> changeListeners = new HashMap<>();

    private final SharedPreferences wallet;

    TapAndPayClient(Context context) {
        wallet = context.getApplicationContext().getSharedPreferences("tapandpay_wallet", Context.MODE_PRIVATE);
    }

    public Task<String> getActiveWalletId() {
        String setting = System.getProperty("tapandpay.wallet", "");
        if (setting.equals("none")) {
            return Tasks.forException(new ApiException(new Status(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET)));
        }
        if (setting.equals("unavailable")) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        }
        return Tasks.forResult(deviceValue("wallet_id"));
    }

    public Task<String> getStableHardwareId() {
        return Tasks.forResult(deviceValue("hardware_id"));
    }

    public Task<List<TokenInfo>> listTokens() {
        try {
            JSONArray tokens = new JSONArray(wallet.getString("tokens", "[]"));
            List<TokenInfo> list = new ArrayList<>();
            for (int i = 0; i < tokens.length(); i++) {
                JSONObject t = tokens.getJSONObject(i);
                list.add(new TokenInfo(t.optString("fpanLastFour"), t.optInt("tokenState")));
            }
            return Tasks.forResult(list);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Google Pay shows its add-card screen; its result goes to the caller. */
    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        Intent intent = new Intent(activity, PushTokenizeActivity.class)
                .putExtra("displayName", request.getDisplayName())
                .putExtra("lastDigits", request.getLastDigits())
                .putExtra("network", request.getNetwork())
                .putExtra("tokenServiceProvider", request.getTokenServiceProvider());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The add-card screen was answered OK: the wallet takes the card in as an active token. */
    void addToken(Intent push) {
        try {
            JSONArray tokens = new JSONArray(wallet.getString("tokens", "[]"));
            tokens.put(new JSONObject()
                    .put("issuerTokenId", UUID.randomUUID().toString())
                    .put("fpanLastFour", push.getStringExtra("lastDigits"))
                    .put("tokenState", TapAndPay.TOKEN_STATE_ACTIVE)
                    .put("network", push.getIntExtra("network", 0))
                    .put("tokenServiceProvider", push.getIntExtra("tokenServiceProvider", 0))
                    .put("displayName", push.getStringExtra("displayName")));
            wallet.edit().putString("tokens", tokens.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException("wallet data unreadable", e);
        }
    }

    public void registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener onChange = (prefs, key) -> {
            if ("tokens".equals(key)) {
                listener.onDataChanged();
            }
        };
        changeListeners.put(listener, onChange);
        wallet.registerOnSharedPreferenceChangeListener(onChange);
    }

    public void removeDataChangedListener(TapAndPay.DataChangedListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener onChange = changeListeners.remove(listener);
        if (onChange != null) {
            wallet.unregisterOnSharedPreferenceChangeListener(onChange);
        }
    }

    private String deviceValue(String key) {
        String value = wallet.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            wallet.edit().putString(key, value).apply();
        }
        return value;
    }
}
