/*
 * Stand-in for VGS Show's VGSEnvironment (not served by the registry): the vault proxy environment.
 */
package com.verygoodsecurity.vgsshow.core

sealed class VGSEnvironment(val value: String) {
    class Live : VGSEnvironment("live")
    class Sandbox : VGSEnvironment("sandbox")
}
