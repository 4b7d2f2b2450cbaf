package com.cyteria.checkout.types

enum class FlexEnvironment(val value: String) {
    LOCAL("local"),
    INT("int"),
    PROD("prod");

    /** LOCAL has no analytics host of its own and uses INT's. */
    fun toAnalyticsHostEnvironment(): FlexEnvironment = if (this == LOCAL) INT else this

    companion object {
        /** Case-insensitive; an unknown name gives null. */
        @JvmStatic
        fun fromString(value: String): FlexEnvironment? =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
    }
}
