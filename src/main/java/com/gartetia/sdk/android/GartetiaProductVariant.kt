/*
 * Enumerates the two product variants, each with its lowercase query string.
 */
package com.gartetia.sdk.android

enum class GartetiaProductVariant(val queryValue: String) {
    RENT("rent"),

    HOA("hoa"),
}
