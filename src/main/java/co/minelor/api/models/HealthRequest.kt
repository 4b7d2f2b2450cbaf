/*
 * Serializable class with no fields, so encoded instances carry no properties.
 */
package co.minelor.api.models

import kotlinx.serialization.Serializable

@Serializable
class HealthRequest
