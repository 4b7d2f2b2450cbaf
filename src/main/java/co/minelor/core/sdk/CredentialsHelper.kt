/*
 * Builds the list of credentials exposed to callers by going through each provider registration
 * and turning its ACS credentials into InternalSeamCredential entries, which are then converted to
 * SeamCredential. The sandbox integration maps ACS credentials directly; any other integration
 * matches them against its locally listed credentials. While building the list, the code refills a
 * map from credential id to internal credential id, which getIntegrationCredentialId reads, so
 * lookups reflect only the latest listMergedCredentials call. updateCredentials rebuilds the list
 * and notifies the listener only when the result differs from the last list it delivered.
 */
package co.minelor.core.sdk

import co.minelor.common.models.InternalSeamCredential
import co.minelor.common.models.InternalSeamCredentialError
import co.minelor.common.models.InternalUnlockProximity
import co.minelor.common.models.ProviderName
import co.minelor.common.models.SeamSchema
import co.minelor.core.api.SeamCredential
import co.minelor.core.sandbox.SandboxIntegration
import co.minelor.core.util.areCredentialListsEqual
import co.minelor.core.util.toSeamCredential
import co.minelor.integrations.common.SeamIntegration
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal class CredentialsHelper(private val seamIntegrationsHelper: SeamIntegrationsHelper) {
    /**
     * Last list handed to credentialsListener; null until the first delivery, and treated as empty
     * when compared.
     */
    private var lastCredentialsList: List<SeamCredential>? = null
    /**
     * Maps credential id to internal credential id; it holds only entries from the most recent
     * listMergedCredentials call.
     */
    private val integrationsCredentialsMap = mutableMapOf<String, String>()
    internal var credentialsListener: (List<SeamCredential>) -> Unit = {}

    fun listMergedCredentials(): List<SeamCredential> {
        val providerRegistrations: Map<String, PhoneRegistration> = seamIntegrationsHelper.phoneRegistrations
        val mergedCredentials: MutableList<SeamCredential> = mutableListOf()
        // Clearing first drops ids of credentials that are no longer present, so stale lookups
        // return null.
        integrationsCredentialsMap.clear()

        providerRegistrations.forEach { (key, phoneRegistration) ->
            val seamIntegration = seamIntegrationsHelper.getIntegration(key)
            val acsCredentials: List<ProviderSessionAcsCredential>? = seamIntegrationsHelper.getAcsCredentials(key)
            // A null acsCredentials list counts as empty, so such a provider contributes only
            // unmanaged credentials, or none for the sandbox.
            val credentials: List<InternalSeamCredential> = if (seamIntegration is SandboxIntegration) {
                createSandboxInternalSeamCredentials(phoneRegistration.providerName, acsCredentials ?: emptyList())
            } else {
                mergeWithLocalCredentials(seamIntegration, acsCredentials ?: emptyList(), phoneRegistration.providerName)
            }

            //map credential id to internal credential id
            credentials.forEach { credential ->
                credential.id?.let { id ->
                    integrationsCredentialsMap[id] = credential.internalCredentialId
                }
            }
            mergedCredentials.addAll(credentials.map { it.toSeamCredential() })
        }
        return mergedCredentials
    }

    /**
     * Every sandbox credential is managed, touch only and error free; its internal id is the ACS
     * credential id, or an empty string when that id is null.
     */
    private fun createSandboxInternalSeamCredentials(providerName: ProviderName?, acsCredentials: List<ProviderSessionAcsCredential>): List<InternalSeamCredential> {
        return acsCredentials.map { acsCredential ->
            InternalSeamCredential(
                id = acsCredential.acsCredentialId,
                supportedUnlockProximities = listOf(InternalUnlockProximity.TOUCH),
                internalCredentialId = acsCredential.acsCredentialId ?: "",
                name = acsCredential.displayName,
                location = null,
                isManaged = true,
                expiry = acsCredential.endsAt?.toLocalDateTime(TimeZone.currentSystemDefault()),
                cardNumber = null,
                code = null,
                errors = emptyList(),
                providerName = providerName?.serialName ?: ""
            )
        }
    }

    fun updateCredentials() {
        val newCredentialsList = listMergedCredentials()
        // Because a null previous list compares as empty, a first result equal to an empty list
        // does not invoke the listener and leaves lastCredentialsList null.
        if (!areCredentialListsEqual(newCredentialsList, lastCredentialsList ?: emptyList())) {
            lastCredentialsList = newCredentialsList
            credentialsListener.invoke(newCredentialsList)
        }
    }

    /**
     * Returns null for a null id or for an id that did not appear in the last listing.
     */
    fun getIntegrationCredentialId(credentialId: String?): String? {
        credentialId?.let {
            return integrationsCredentialsMap[it]
        }
        return null
    }

    private fun mergeWithLocalCredentials(
        seamIntegration: SeamIntegration?,
        acsCredentials: List<ProviderSessionAcsCredential>,
        providerName: ProviderName?,
    ): List<InternalSeamCredential> {
        val unmanagedCredentials: List<SeamSchema.InternalCredential> = seamIntegration?.listCredentials() ?: emptyList()
        val credentials = mutableListOf<InternalSeamCredential>()

        // Unmanaged entries are listed on their own only when the integration supports it, but
        // unmanagedCredentials is still used below to match ACS credentials.
        if (seamIntegration?.isUnmanagedCredentialSupported() == true) {
            unmanagedCredentials.forEach { unmanagedCredential ->
                credentials.add(
                    InternalSeamCredential(
                        id = unmanagedCredential.credentialId,
                        supportedUnlockProximities = seamIntegration.getAvailableProximities(),
                        internalCredentialId = unmanagedCredential.credentialId,
                        name = unmanagedCredential.displayName ?: "",
                        location = null,
                        isManaged = false,
                        expiry = unmanagedCredential.expiry,
                        cardNumber = unmanagedCredential.cardNumber,
                        code = unmanagedCredential.code,
                        errors = seamIntegration.checkIntegrationUnlockErrors().distinctBy { it::class },
                        providerName = seamIntegration.providerName.serialName
                    )
                )
            }
        }

        // Each ACS credential becomes a managed entry. When it matches a local credential, the
        // unmanaged entry with that internal id is removed, so the credential appears once, as
        // managed, and carries the local card number and code.
        acsCredentials.forEach { acsCredential ->
            val unmanagedCredential = unmanagedCredentials.find { unmanagedCredential ->
                seamIntegration?.isSameCredential(unmanagedCredential, acsCredential) == true
            }

            // Errors are later reduced to one per class, so integration errors, Loading and
            // Expired each appear at most once.
            val errors = mutableListOf<InternalSeamCredentialError>()
            errors.addAll(seamIntegration?.checkIntegrationUnlockErrors() ?: emptyList())
            // An unmatched ACS credential gets a Loading error and an empty internal credential
            // id.
            if (unmanagedCredential == null) {
                errors.add(InternalSeamCredentialError.Loading())
            } else {
                credentials.removeAll { it.internalCredentialId == unmanagedCredential.credentialId }
            }
            if (acsCredential.endsAt?.let { isCredentialExpired(it) } == true) {
                errors.add(InternalSeamCredentialError.Expired())
            }

            credentials.add(
                InternalSeamCredential(
                    id = acsCredential.acsCredentialId,
                    supportedUnlockProximities = seamIntegration?.getAvailableProximities() ?: emptyList(),
                    internalCredentialId = unmanagedCredential?.credentialId ?: "",
                    name = acsCredential.displayName,
                    location = null,
                    isManaged = true,
                    expiry = acsCredential.endsAt?.toLocalDateTime(TimeZone.currentSystemDefault()),
                    cardNumber = unmanagedCredential?.cardNumber,
                    code = unmanagedCredential?.code,
                    errors = errors.distinctBy { it::class },
                    providerName = seamIntegration?.providerName?.serialName ?: providerName?.serialName ?: "",
                )
            )
        }

        return credentials
    }

    /**
     * Uses a strict comparison, so an endsAt exactly equal to the current time does not count as
     * expired.
     */
    private fun isCredentialExpired(endsAt: Instant) = endsAt < Clock.System.now()
}
