package com.cyteria.checkout

import android.content.Context
import android.content.ContextWrapper

import androidx.lifecycle.LifecycleOwner

/**
 * Walks up the Context wrapper chain looking for a [LifecycleOwner].
 *
 * Unwraps via [ContextWrapper.getBaseContext] until it finds a [LifecycleOwner]
 * or runs out of wrappers.
 */
fun Context.getLifecycleOwner(): LifecycleOwner? {
    // The loop stops at the first context that is not a ContextWrapper, so that innermost base
    // context is tested here.
    var ctx: Context = this
    while (ctx is ContextWrapper) {
        if (ctx is LifecycleOwner) return ctx
        ctx = ctx.baseContext
    }
    if (ctx is LifecycleOwner) return ctx
    return null
}
