/*
 * Two-valued state telling whether the app runs in background or foreground.
 */
package co.minelor.platform.models

sealed class AppFocusState {
    data object Background : AppFocusState()
    data object Foreground : AppFocusState()
}
