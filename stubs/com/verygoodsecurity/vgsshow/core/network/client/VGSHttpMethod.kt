/*
 * Stand-in for VGS Show's VGSHttpMethod (not served by the registry).
 */
package com.verygoodsecurity.vgsshow.core.network.client

enum class VGSHttpMethod { GET, POST }
