/*
 * Stand-in for VGS Show's response listener (not served by the registry).
 */
package com.verygoodsecurity.vgsshow.core.listener

import com.verygoodsecurity.vgsshow.core.network.model.VGSResponse

fun interface VGSOnResponseListener {
    fun onResponse(response: VGSResponse)
}
