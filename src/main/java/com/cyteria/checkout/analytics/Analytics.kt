/*
 * Gives each analytics event a fixed lower-case string as sent to the analytics host. Code passes
 * the constant's value rather than typing the string, so a rename of the Kotlin name leaves the
 * wire name unchanged.
 */
package com.cyteria.checkout.analytics

object Analytics {
    /** Analytics event names as sent to the analytics host. */
    enum class Events(val value: String) {
        SDK_APPLICATION_OPEN("sdk_application_open"),
        SDK_PARTNER_IMPRESSION_LOG("sdk_partner_impression_log"),
        EMBED_START_BUTTON_LOAD("embed_start_button_load"),
        EMBED_START_BUTTON_CLICK("embed_start_button_click"),
        EMBED_START_BUTTON_TRIGGER("embed_start_button_trigger"),
        EMBED_START_BUTTON_KILL_CLICK("embed_start_button_kill_click"),
        EMBED_INTERSTITIAL_VIEW("embed_interstitial_view"),
        EMBED_INTERSTITIAL_BUTTON_CLICK("embed_interstitial_button_click"),
        EMBED_INTERSTITIAL_CLOSE_BUTTON_CLICK("embed_interstitial_close_button_click"),
    }
}
