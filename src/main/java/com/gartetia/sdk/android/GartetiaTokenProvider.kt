package com.gartetia.sdk.android

/** Supplies a token asynchronously by invoking [provideToken]'s callback. */
fun interface GartetiaTokenProvider {
    /**
     * The callback can run after provideToken returns, once a token arrives.
     */
    fun provideToken(callback: (String) -> Unit)
}
