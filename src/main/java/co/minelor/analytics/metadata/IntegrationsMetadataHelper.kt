/*
 * Keeps one process-wide registry of integration metadata keyed by name.
 */
package co.minelor.analytics.metadata

class IntegrationsMetadataHelper {
  private val integrationsMetadataMap: MutableMap<String, IntegrationMetadata> = mutableMapOf()

  fun addIntegrationMetadata(integrationName: String, integrationMetadata: IntegrationMetadata) {
    // Adding under an existing name replaces the earlier entry.
    integrationsMetadataMap[integrationName] = integrationMetadata
  }

  fun getIntegrationMetadata(integrationName: String): IntegrationMetadata? {
    return integrationsMetadataMap[integrationName]
  }

  fun getAllIntegrationsMetadata(): MutableMap<String, IntegrationMetadata> {
    // Returns the live map itself, so callers' changes alter the registry.
    return integrationsMetadataMap
  }

  companion object {
    private var instance: IntegrationsMetadataHelper? = null

    fun getInstance(): IntegrationsMetadataHelper {
      // The lock is taken only while no instance exists yet.
      return instance ?: synchronized(this) {
        instance ?: IntegrationsMetadataHelper().also { instance = it }
      }
    }
  }
}
