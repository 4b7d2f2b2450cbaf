package com.galvelio.modules.vgs

import com.verygoodsecurity.vgsshow.core.listener.VGSOnResponseListener
import com.verygoodsecurity.vgsshow.core.network.model.VGSResponse
import expo.modules.kotlin.Promise

/**
 * Resolves on success; rejects VGS_SHOW_ERROR with the response's message on error.
 */
class ShowResponseListener(private val promise: Promise) : VGSOnResponseListener {
  override fun onResponse(response: VGSResponse) {
    when (response) {
      is VGSResponse.Success -> promise.resolve(null)
      is VGSResponse.Error -> promise.reject("VGS_SHOW_ERROR", response.message, null)
    }
  }
}
