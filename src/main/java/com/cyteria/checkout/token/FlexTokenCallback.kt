package com.cyteria.checkout.token

/** Answers one [FlexTokenProvider.getToken] request. */
interface FlexTokenCallback {
    fun onSuccess(token: String)

    fun onError(error: Throwable)
}
