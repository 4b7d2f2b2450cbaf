package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Features the back-end turns on for one flow (keys from SupportedFeatures). They ride in the
 * auth URL's "features" query parameter as a comma-separated list of "key" or "key:value" items;
 * a key without a value means "true".
 */
public final class RemoteFeatures {
    static final String PARAM = "features";

    private final Map<String, String> values;

    public RemoteFeatures() {
        this(Collections.<String, String>emptyMap());
    }

    private RemoteFeatures(Map<String, String> values) {
        this.values = values;
    }

    /**
     * Returns null when the URL carries no features parameter.
     */
    public static Map<String, String> parseRemoteFeatures(String url) {
        String param = HttpUtils.getQueryParameters(url).get(PARAM);
        if (param == null) {
            return null;
        }
        Map<String, String> features = new HashMap<>();
        for (String item : param.split(",")) {
            if (item.isEmpty()) {
                continue;
            }
            int sep = item.indexOf(':');
            if (sep < 0) {
                features.put(item, "true");
            } else {
                features.put(item.substring(0, sep), item.substring(sep + 1));
            }
        }
        return features;
    }

    /**
     * A copy in which the given values replace those of the same keys.
     */
    public RemoteFeatures cloneWith(Map<String, String> overrides) {
        Map<String, String> merged = new HashMap<>(values);
        merged.putAll(overrides);
        return new RemoteFeatures(merged);
    }

    public String get(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
