package com.cyteria.checkout.token

/** Callback-style token source for callers that do not use coroutines. */
interface FlexTokenProvider {
    fun getToken(callback: FlexTokenCallback)
}
