/*
 * Stand-in for VGS Show's VGSResponse (not served by the registry): the outcome of a reveal request.
 */
package com.verygoodsecurity.vgsshow.core.network.model

sealed class VGSResponse(val code: Int) {
    class Success(code: Int, val body: String) : VGSResponse(code)
    class Error(code: Int, val message: String) : VGSResponse(code)
}
