/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.kotlin

interface Promise {
    fun resolve(value: Any?)
    fun resolve() = resolve(null)
    fun reject(code: String, message: String?, cause: Throwable?)
}
