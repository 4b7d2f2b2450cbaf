package com.torrinix.sdk.mobileauth;

import android.util.Base64;

import com.torrinix.sdk.mobileauth.mtp.MTPCarriers;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows easy configuration of all timeouts that are used by the authentication process.
 */
public class AuthConfig {
    /**
     * Defaults are in milliseconds: 10 s for the network (blocking) timeout, 10 s to connect, and
     * 120 s to keep the network active.
     */
    private int      networkTimeout         = 10000;
    private int      connectionTimeout      = 10000;
    private int      keepNetworkActiveTime  = 120000;
    private boolean  testMode               = false;
    private String   mtpToken;
    private MTPCarriers mno;
    private String   phoneNumber;

    /**
     * Instances come only from defaults() or the Builder.
     */
    private AuthConfig() { }

    /**
     * Returns a new authentication config instance set to default values
     */
    public static AuthConfig defaults() {
        return new AuthConfig();
    }

    /**
     * Returns a new builder to construct the authentication config
     */
    public static Builder builder() {
        return new Builder();
    }

    // -----------------------------------------------------------------------------------------
    public boolean isTestMode() {
        return testMode;
    }

    public Timeouts getTimeouts() {
        // A new Timeouts is built on each call from the current field values.
        return new Timeouts(networkTimeout, connectionTimeout);
    }

    public int getKeepNetworkActiveTime() {
        return keepNetworkActiveTime;
    }

    public boolean isMTPEnabled() {
        // MTP is enabled only by a non-null, non-empty token. The MTP getters below parse the
        // token, so they need this to hold.
        return (mtpToken != null && !mtpToken.isEmpty());
    }

    /**
     * Takes the second dot-separated segment of the token, base64url-decodes it as UTF-8 JSON and
     * returns its "mtp" object. A null token throws NullPointerException. A token without a dot
     * throws ArrayIndexOutOfBoundsException. A payload without an "mtp" object throws
     * JSONException.
     */
    private JSONObject getMtpPayload(String mtpToken) throws JSONException {
        String[] parts = mtpToken.split("\\.");
        String payload = parts[1];
        String payloadDecoded = new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8);
        JSONObject jsonPayload = new JSONObject(payloadDecoded);
        return jsonPayload.getJSONObject("mtp");
    }

    /**
     * A non-empty "mno" claim in the token must match the configured carrier's value, and the
     * token's carrier is returned. With no claim or an empty one, the configured carrier is
     * returned, which may be null.
     */
    public MTPCarriers getMTPCarrier() throws JSONException {
        MTPCarriers carrierInConfig = this.mno;
        JSONObject mtpPayload = getMtpPayload(this.mtpToken);
        if (mtpPayload.has("mno")) {
            String carrierInToken = mtpPayload.getString("mno");
            if (!carrierInToken.isEmpty()) {
                if (carrierInConfig == null || !Objects.equals(carrierInConfig.getVal(), carrierInToken)) {
                    throw new IllegalArgumentException("MTP Carrier conflicts with the MTP Carrier specified in the token claim.");
                }
                return MTPCarriers.valueOf(carrierInToken);
            }
        }
        return carrierInConfig;
    }

    /**
     * The same rule as the carrier: a non-empty token number must equal the configured one.
     * Objects.equals lets a null configured number conflict with it instead of throwing. With no
     * claim or an empty one, the configured number is returned.
     */
    public String getMTPPhoneNumber() throws JSONException {
        String phoneNumberInConfig = this.phoneNumber;
        JSONObject mtpPayload = getMtpPayload(this.mtpToken);
        if (mtpPayload.has("phoneNumber")) {
            String phoneNumberInToken = mtpPayload.getString("phoneNumber");
            if (!phoneNumberInToken.isEmpty()) {
                if (!Objects.equals(phoneNumberInConfig, phoneNumberInToken)) {
                    throw new IllegalArgumentException("MTP phone number conflicts with the number specified in the token claim.");
                }
                return phoneNumberInToken;
            }
        }
        return phoneNumberInConfig;
    }

    public String getMTPEndPoint() throws JSONException {
        JSONObject mtpPayload = getMtpPayload(this.mtpToken);
        // Throws JSONException when the "mtp" object has no "endp".
        return mtpPayload.getString("endp");
    }

    public String getMTPToken() {
        return mtpToken;
    }



    // -----------------------------------------------------------------------------------------
    public static class Builder {
        private AuthConfig config;

        public Builder() {
            this.config = new AuthConfig();
        }

        /**
         * Max time to wait for the blocking operations of the Network object #openConnectionBlocking method.
         * Default is 10 seconds.
         */
        public Builder blockingTimeout(int timeoutMillis) {
            config.networkTimeout = timeoutMillis;
            return this;
        }

        /**
         * Number of milliseconds till giving up on establishing an HTTP connection. Default is 10 seconds.
         */
        public Builder connectionTimeout(int timeoutMillis) {
            config.connectionTimeout = timeoutMillis;
            return this;
        }

        /**
         * Flag indicating that the authentication must be performed over a WIFI network instead of the cellular (for testing purposes)
         */
        public Builder testMode(boolean testMode) {
            config.testMode = testMode;
            return this;
        }

        /**
         * Enables MTP flow
         * @param mtpToken MTP JWT token
         */
        public Builder enableMTP(String mtpToken) {
            config.mtpToken = mtpToken;
            return this;
        }

        /**
         * @param mno name of the MTPCarriers constant to use as the MTP carrier
         */
        public Builder setMNO(String mno) {
            // Takes the enum constant name. An unknown name throws IllegalArgumentException, and
            // null throws NullPointerException.
            config.mno = MTPCarriers.valueOf(mno);
            return this;
        }

        /**
         * @param phoneNumber phone number to use for the MTP flow
         */
        public Builder setMTPMobileNumber(String phoneNumber) {
            config.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * @param keepNetworkActiveTime Maximum duration of keeping network enabled before and after auth process. Default is 120 seconds.
         */
        public Builder keepNetworkActiveTime(int keepNetworkActiveTime) {
            config.keepNetworkActiveTime = keepNetworkActiveTime;
            return this;
        }

        /**
         * Initializes an instance of the AuthConfig class with the given arguments.
         */
        public AuthConfig build() {
            // Returns the same instance the builder mutates, so setters called after build()
            // change the returned config.
            return config;
        }
    }

}
