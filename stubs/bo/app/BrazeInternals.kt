/* Stand-in for the Braze SDK's obfuscated internals that bo/app/zf.kt calls (an outside engagement service). */
package bo.app

class j9

class ag(val a: Any?, val c: Any?)

open class m9 {
    open fun a(a: Any?, c: Any?, j9: j9, d: Long) {}
}
