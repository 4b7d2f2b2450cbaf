/*
 * Parameterless open callback; a lambda can implement this fun interface.
 */
package com.cyteria.checkout.configuration

fun interface OnCheckoutOpenListener {
    fun onOpen()
}
