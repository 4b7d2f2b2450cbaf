package com.galvelio.modules.vgs

import com.verygoodsecurity.vgsshow.VGSShow
import com.verygoodsecurity.vgsshow.core.listener.VGSOnResponseListener
import com.verygoodsecurity.vgsshow.core.network.model.VGSResponse
import expo.modules.kotlin.Promise

/**
 * Settles a card reveal's promise from its response, then leaves the show so a later response cannot settle it again.
 */
class BiltVgsResponseListener(
  private val show: VGSShow,
  private val promise: Promise
) : VGSOnResponseListener {
  override fun onResponse(response: VGSResponse) {
    show.clearResponseListeners()
    ShowResponseListener(promise).onResponse(response)
  }
}
