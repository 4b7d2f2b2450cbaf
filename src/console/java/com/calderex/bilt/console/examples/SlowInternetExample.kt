package com.calderex.bilt.console.examples

import com.elsania.knot.utilities.SlowInternetConfig

/**
 * The slow-internet settings library: parses the config JSON given as the first argument for an optional locale,
 * platform and SDK version (defaults `en`, `android`, none) and prints the resolved settings.
 */
object SlowInternetExample {
    fun run(args: List<String>) {
        val c = SlowInternetConfig.parse(args.getOrNull(0), args.getOrElse(1) { "en" }, args.getOrElse(2) { "android" }, args.getOrNull(3))
        println("enabled=${c.enabled} timeoutMs=${c.timeoutMs} title=${c.title} description=${c.description}")
    }
}
