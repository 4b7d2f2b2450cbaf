/*
 * Contract for provider state types that report whether they hold data.
 */
package co.minelor.phoneregistration.models

interface RegistrationProviderState {
    fun hasData(): Boolean
}
