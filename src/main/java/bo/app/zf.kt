/*
 * Stores fixed arguments and repeats one call on every invocation, as a suspending function.
 */
package bo.app

class zf(
    val a: m9,
    val b: ag,
    val c: j9,
    val d: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        a.a(b.a, b.c, c, d)
    }
}
