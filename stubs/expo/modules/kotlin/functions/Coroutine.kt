/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.AsyncFunctionBuilder
import expo.modules.kotlin.modules.ExportedFunction

/** An async function whose body suspends; the host runs it in a coroutine and settles the promise with its result. */
@Suppress("FunctionName")
infix fun <R> AsyncFunctionBuilder.Coroutine(body: suspend () -> R) {
    functions[name] = ExportedFunction(name, true, emptyList()) { _, _ -> body() }
}
