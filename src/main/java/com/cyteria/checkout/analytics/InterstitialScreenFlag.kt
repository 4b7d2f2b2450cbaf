package com.cyteria.checkout.analytics

import org.json.JSONObject

/** `checkout-interstitial-screen` flag value: which interstitial to show and an optional extra bullet. */
internal data class InterstitialScreenFlag(
    val style: String?,
    val additionalBullet: String?,
) {
    companion object {
        /** Missing or empty fields decode to null. */
        fun decode(obj: JSONObject): InterstitialScreenFlag =
            InterstitialScreenFlag(
                style = obj.optString("style").takeUnless { it.isEmpty() },
                additionalBullet = obj.optString("additionalBullet").takeUnless { it.isEmpty() },
            )
    }
}
