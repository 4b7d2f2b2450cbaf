package com.cyteria.checkout.token

import com.cyteria.checkout.state.FlexState

/** Resolves the token through the loader that loadToken() set in [state]. */
internal class TokenResolver(private val state: FlexState) : TokenProvider {
    override suspend fun resolveToken(): String {
        val loader = state.tokenLoader
            ?: throw IllegalStateException("No token loader provided. Call loadToken() before opening checkout.")
        return loader()
    }
}
