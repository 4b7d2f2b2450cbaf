package com.elsania.knot.utilities;

import org.json.JSONArray;
import org.json.JSONObject;

/** Parsed slow-internet affordance settings. */
public class SlowInternetConfig {
    public final boolean enabled;
    public final long timeoutMs;
    public final String title;
    public final String description;

    public SlowInternetConfig(boolean enabled, long timeoutMs, String title, String description) {
        this.enabled = enabled;
        this.timeoutMs = timeoutMs;
        this.title = title;
        this.description = description;
    }

    /**
     * Compare two dot-separated version strings (e.g., "2.3.1" vs "2.4.0").
     * Returns negative if a < b, 0 if equal, positive if a > b.
     */
    public static int compareVersions(String a, String b) {
        String[] aParts = stripPreRelease(a).split("\\.");
        String[] bParts = stripPreRelease(b).split("\\.");
        int maxLen = Math.max(aParts.length, bParts.length);
        for (int i = 0; i < maxLen; i++) {
            // Missing segments count as 0, so "2.3" equals "2.3.0"; a suffix such as "-beta" is
            // dropped, so "2.3.1-beta" equals "2.3.1".
            int aVal = i < aParts.length ? parseSegment(aParts[i]) : 0;
            int bVal = i < bParts.length ? parseSegment(bParts[i]) : 0;
            if (aVal != bVal) {
                // Segments are never negative because any dash was stripped first, so this
                // subtraction cannot overflow.
                return aVal - bVal;
            }
        }
        return 0;
    }

    /** Strip pre-release suffix (e.g., "2.3.1-beta" → "2.3.1"). */
    private static String stripPreRelease(String version) {
        int dash = version.indexOf('-');
        return dash >= 0 ? version.substring(0, dash) : version;
    }

    /** Parse a single version segment (e.g., "3"). Falls back to 0 for non-numeric. */
    private static int parseSegment(String segment) {
        try {
            return Integer.parseInt(segment.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True if the override's platform and version bounds match the current environment. */
    private static boolean matchesOverride(JSONObject override, String platform, String sdkVersion) {
        // Platform must match (if specified)
        String overridePlatform = override.optString("platform", "");
        // An override with no platform matches every platform; the comparison ignores case.
        if (!overridePlatform.isEmpty() && !overridePlatform.equalsIgnoreCase(platform)) {
            return false;
        }

        // If sdkVersion is absent, skip version-range matching —
        // only allow platform-only overrides (no version bounds)
        if (sdkVersion == null || sdkVersion.isEmpty()) {
            // Without an SDK version, an override that merely has a bound key, even an empty one,
            // never matches.
            return !override.has("sdk_version_min") && !override.has("sdk_version_max");
        }

        // SDK version min (inclusive lower bound) — only skip if specified and sdk is below it
        String min = override.optString("sdk_version_min", "");
        if (!min.isEmpty() && compareVersions(sdkVersion, min) < 0) {
            return false;
        }

        // SDK version max (inclusive upper bound) — only skip if specified and sdk is above it
        String max = override.optString("sdk_version_max", "");
        return max.isEmpty() || compareVersions(sdkVersion, max) <= 0;
    }

    /**
     * Parse slow internet config JSON, resolving overrides and translations.
     * On any parse failure, returns a config with enabled=true, timeout=6000ms, no custom text.
     */
    public static SlowInternetConfig parse(String json, String locale, String platform, String sdkVersion) {
        if (json == null || json.isEmpty()) {
            return new SlowInternetConfig(true, 6000, null, null);
        }

        try {
            JSONObject root = new JSONObject(json);

            // Defaults — support both wrapped {"default": {...}} and flat {"enabled": true} formats
            JSONObject defaultObj = root.optJSONObject("default");
            boolean enabled;
            long timeoutMs;
            if (defaultObj != null) {
                // When "default" holds an object, any flat top-level keys are ignored.
                enabled = defaultObj.optBoolean("enabled", true);
                timeoutMs = defaultObj.optLong("timeout_ms", 6000);
            } else {
                enabled = root.optBoolean("enabled", true);
                timeoutMs = root.optLong("timeout_ms", 6000);
            }

            // Check overrides — first match wins
            JSONArray overrides = root.optJSONArray("overrides");
            // A null platform skips every override, including ones with no platform.
            if (overrides != null && platform != null) {
                for (int i = 0; i < overrides.length(); i++) {
                    JSONObject override = overrides.optJSONObject(i);
                    if (override == null) continue;
                    if (matchesOverride(override, platform, sdkVersion)) {
                        // has() keeps the default when the key is absent; the opt fallback keeps
                        // it when the value has the wrong type.
                        if (override.has("enabled")) enabled = override.optBoolean("enabled", enabled);
                        if (override.has("timeout_ms")) timeoutMs = override.optLong("timeout_ms", timeoutMs);
                        break;
                    }
                }
            }

            // Translations — locale fallback chain
            String title = null;
            String description = null;
            JSONObject translations = root.optJSONObject("translations");
            if (translations != null) {
                String localeKey = "en";
                if (locale != null && !locale.isEmpty()) {
                    // "pt-BR" and "pt_BR" both give "pt". A locale of just "-" splits into no
                    // parts, leaving "en".
                    String[] parts = locale.split(locale.contains("-") ? "-" : "_");
                    if (parts.length > 0) {
                        localeKey = parts[0].toLowerCase();
                    }
                }
                JSONObject translationObj = translations.optJSONObject(localeKey);
                if (translationObj == null) {
                    // An unknown language falls back to English; with neither present, title and
                    // description stay null.
                    translationObj = translations.optJSONObject("en");
                }
                if (translationObj != null) {
                    title = translationObj.optString("title", "");
                    description = translationObj.optString("description", "");
                    // Blank strings become null so callers treat them as no custom text.
                    if (title.isEmpty()) title = null;
                    if (description.isEmpty()) description = null;
                }
            }

            // Clamp timeout
            timeoutMs = Math.max(1000, Math.min(timeoutMs, 30000));

            // The clamp also covers override values, e.g. 500 becomes 1000 and 60000 becomes
            // 30000.
            return new SlowInternetConfig(enabled, timeoutMs, title, description);
        } catch (Exception e) {
            // Any parse failure → safe defaults
            return new SlowInternetConfig(true, 6000, null, null);
        }
    }
}
