package com.cyteria.checkout.token

/** Source of the checkout token. */
internal interface TokenProvider {
    suspend fun resolveToken(): String
}
