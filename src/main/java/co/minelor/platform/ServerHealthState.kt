/*
 * Two-state server health that DeviceStateManager combines with connectivity to decide online.
 */
package co.minelor.platform

sealed class ServerHealthState {
    data object Healthy : ServerHealthState()
    data object Unhealthy : ServerHealthState()
}
