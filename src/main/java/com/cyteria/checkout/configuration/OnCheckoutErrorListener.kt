/*
 * Callback receiving an error as plain text; lambdas can implement it.
 */
package com.cyteria.checkout.configuration

fun interface OnCheckoutErrorListener {
    fun onError(error: String)
}
