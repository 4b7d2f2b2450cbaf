package com.galvelio.modules.prove

/** Resolves the SNA endpoint URL for a backend environment. */
object ApiConstants {
    private const val DEV_HOST = "https://dev.api.app.example"
    private const val STAGING_HOST = "https://staging.api.app.example"
    private const val PROD_HOST = "https://api.app.example"
    private const val SNA_PATH = "/auth/sna"
    // Setting: a host that replaces the environment's host (the stand-in server sets it).
    private const val HOST_SETTING = "prove.apiHost"

    fun snaUrl(environment: String?): String {
        // Null or any unrecognized environment falls back to production.
        val host = System.getProperty(HOST_SETTING) ?: when (environment) {
            "dev" -> DEV_HOST
            "staging" -> STAGING_HOST
            else -> PROD_HOST
        }
        // SNA_PATH begins with a slash, so the hosts must not end with one.
        return "$host$SNA_PATH"
    }
}
