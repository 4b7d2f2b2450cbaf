/*
 * Public proximity options a caller passes to unlock, each matched one-to-one internally.
 */
package co.minelor.core.api

enum class UnlockProximity {
    TOUCH,
    NEARBY,
    REMOTE,
}
