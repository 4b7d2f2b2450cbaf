/*
 * Serializes a device descriptor together with SDK and handset details into JSON, encodes it as
 * URL-safe Base64 without line breaks, and returns a copy of the descriptor carrying that text
 * through withDesc. Besides the SDK version and API level, the JSON holds a device name, mcc and
 * mnc when the network operator is known, the ip and mno when set, and a shortened error summary
 * when the descriptor has one.
 */
package com.torrinix.sdk.mobileauth.internal;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.Version;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDescriptorEncoder {
    private static final int MAX_ERR_MSG_LENGTH = 32;

    private final Context context;

    public DeviceDescriptorEncoder(Context context) {
        this.context = context;
    }

    public DeviceDescriptor encode(DeviceDescriptor descriptor) throws Exception {
        String raw = formatData(descriptor).toString();
        String encodedDescriptor = Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        return descriptor.withDesc(encodedDescriptor);
    }

    private JSONObject formatData(DeviceDescriptor dd) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("sdk", Version.CODE);
        obj.put("accept", "json");
        JSONObject deviceInfo = new JSONObject();
        // The nested object is attached before it is filled; org.json stores the reference, so the
        // later puts on deviceInfo still appear in the output.
        obj.put("device", deviceInfo);

        deviceInfo.put("os", ClientError.ANDROID_OS);
        deviceInfo.put("ver", "" + Build.VERSION.SDK_INT);
        deviceInfo.put("model", getDeviceName());

        String[] mnoInfo = getMNO();
        if (mnoInfo.length == 2) {
            deviceInfo.put("mcc", mnoInfo[0]);
            deviceInfo.put("mnc", mnoInfo[1]);
        }

        if (dd.getIp() != null) {
            deviceInfo.put("ip", dd.getIp());
        }

        if (dd.getMno() != null) {
            deviceInfo.put("mno", dd.getMno());
        }

        if (dd.getError() != null) {
            JSONObject errInfo = new JSONObject();
            final String msg = dd.getError().getMessage();
            errInfo.put("msg", Utils.cutEllipsis(msg, MAX_ERR_MSG_LENGTH));
            // Step and error codes are added only for an AuthProcessException; any other error
            // contributes just its shortened message.
            if (dd.getError() instanceof AuthProcessException) {
                AuthProcessException exc = (AuthProcessException)dd.getError();
                if (exc.getStepCode() != null) {
                    errInfo.put("st", exc.getStepCode().getCode());
                }
                if (exc.getErrorCode() != null) {
                    errInfo.put("er", exc.getErrorCode().getCode());
                }
            }
            obj.put("error", errInfo);
        }
        return obj;
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer Foo with model Foo 5 gives Foo 5, and with
        // model 5 also gives Foo 5; the prefix check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private String[] getMNO() {
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String mno = manager.getNetworkOperator();
            if (!TextUtils.isEmpty(mno)) {
                // The operator string is the three-digit MCC followed by the MNC, so 310260 splits
                // into 310 and 260; an empty value or any exception yields an empty array, and mcc
                // and mnc are then left out.
                return new String[]{mno.substring(0, 3), mno.substring(3)};
            }
        } catch (Exception ignored) {
        }
        return new String[0];
    }
}
