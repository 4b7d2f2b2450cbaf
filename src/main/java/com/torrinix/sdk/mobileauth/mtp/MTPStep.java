package com.torrinix.sdk.mobileauth.mtp;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.AuthConfig;
import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.internal.AuthLocalException;
import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.HttpClient;
import com.torrinix.sdk.mobileauth.process.Step;

import java.util.Collections;

import org.json.JSONObject;

/**
 * The carrier-token variant of the authentication step: instead of opening the auth URL over the
 * cellular network, it hands the auth URL, the carrier and the phone number to the token's
 * endpoint, authorized by the token, and gets the vfp back.
 */
public class MTPStep implements Step<MTPStep.Input, String> {
    public interface Input {
        AuthConfig getAuthConfig();

        String getAuthUrl();
    }

    @Override
    public AsyncResult<String> execute(Input input, AuthenticationContext context) {
        try {
            AuthConfig config = input.getAuthConfig();
            MTPCarriers carrier = config.getMTPCarrier();
            String endpoint = config.getMTPEndPoint();
            JSONObject body = new JSONObject()
                    .put("authUrl", input.getAuthUrl())
                    .put("mno", carrier != null ? carrier.getVal() : JSONObject.NULL)
                    .put("phoneNumber", config.getMTPPhoneNumber());

            HttpClient.Response response = HttpUtils.sendJson("POST", endpoint, body,
                    Collections.singletonMap("Authorization", "Bearer " + config.getMTPToken()),
                    config.getTimeouts().getConnection());
            context.addRequest(new AuthenticationContext.RequestStatus(endpoint, response.getCode()));
            if (response.getCode() != 200) {
                throw new AuthLocalException(ErrorCode.AUTH_INVALID_RESPONSE, "MTP status=" + response.getCode());
            }
            return AsyncResult.completed(new JSONObject(response.getBody()).getString("vfp"));
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
