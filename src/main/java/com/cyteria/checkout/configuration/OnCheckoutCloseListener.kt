/*
 * Parameterless callback; being a fun interface, a lambda can implement it.
 */
package com.cyteria.checkout.configuration

fun interface OnCheckoutCloseListener {
    fun onClose()
}
